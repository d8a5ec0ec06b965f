/*
 * Exercises the maio rewarded-ad adapter and MaioManager, the single object that registers with
 * maio and routes each zone's callbacks to the listener of the adapter that loaded it. Tests
 * either play a full ad through playRewardedAd or call an adapter's maio listener and the manager
 * directly. They compare the event strings a RecordingListener collects. maio's static fields, the
 * adapter's static initialized flag and the manager singleton are reset around each test, so each
 * test starts with maio uninitialised.
 */
package jp.obnotia.vamp.mediation.maio;

import static jp.obnotia.vamp.mediation.RecordingListener.PLAYED_THROUGH;
import static jp.obnotia.vamp.mediation.RecordingListener.idle;
import static jp.obnotia.vamp.mediation.RecordingListener.playRewardedAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.RecordingListener;

@RunWith(RobolectricTestRunner.class)
public class MaioAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Running both before and after each test means each test starts with no manager instance, so
     * getInstance builds a new one.
     */
    @Before
    @After
    public void reset() {
        RecordingListener.resetSettings();
        MaioAds.initialized = false;
        MaioAds.adTestMode = false;
        MaioAds.listener = null;
        MaioAds.zoneIds.clear();
        MaioAdapter.initialized = false;
        MaioManager.instance = null;
    }

    private static AdapterConfiguration config(String placementID, String mediaId, String zoneId) {
        // A null zone gives no adapter parameters at all.
        return new AdapterConfiguration(MaioAdapter.class.getName(), placementID, mediaId,
                zoneId == null ? null : Collections.singletonMap("zoneId", zoneId), null, null);
    }

    private MaioAdapter prepared(String zoneId, RecordingListener listener) {
        MaioAdapter adapter = new MaioAdapter();
        // Padded media and zone ids are accepted.
        assertTrue(adapter.prepare(activity, config("p", " media ", " " + zoneId + " "), listener));
        return adapter;
    }

    @Test
    public void rewardedAdInitialisesReportsTheZoneShowableAndPlaysThrough() {
        // The first play starts maio from scratch, since reset left it uninitialised.
        assertEquals(PLAYED_THROUGH, playRewardedAd(activity, config("59756", "media", "zone")));
        assertTrue(MaioAds.adTestMode);
        // Initialised now: the showable zone is reported ready without a callback from maio.
        assertEquals(PLAYED_THROUGH, playRewardedAd(activity, config("59756", "media", "zone")));
    }

    @Test
    public void prepareRejectsBlankIdsAndLoadRejectsNonActivityAndEmptyStock() {
        RecordingListener listener = new RecordingListener();
        MaioAdapter adapter = new MaioAdapter();
        // A missing zone, a blank media id and a blank zone are each refused.
        assertFalse(adapter.prepare(activity, config("p", "media", null), listener));
        assertFalse(adapter.prepare(activity, config("p", " ", "zone"), listener));
        assertFalse(adapter.prepare(activity, config("p", "media", " "), listener));
        adapter.show(activity);

        adapter = prepared("zone", listener);
        // A non-Activity context at load is refused.
        adapter.load(activity.getApplication());
        // maio runs (another adapter has heard from it) but has nothing for this zone.
        MaioAdapter.initialized = true;
        adapter.load(activity);
        // The last entry, NO_ADSTOCK, comes from the load made after the static flag says maio is
        // running.
        assertEquals(Arrays.asList("2 INVALID_PARAMETER", "2 INVALID_PARAMETER", "2 NO_ADSTOCK"), listener.calls);
    }

    @Test
    public void skippedPlayFailsAndOtherZonesAreIgnored() {
        RecordingListener listener = new RecordingListener();
        MaioAdapter adapter = prepared("zone", listener);
        // The adapter's maio listener; calling it directly plays the callbacks maio would send.
        MaioAdsListenerInterface maio = adapter.adsListener;
        // A can-show change for any zone, even another one, sets the static initialized flag
        // shared by all adapters.
        maio.onChangedCanShow("other", true);
        assertTrue(MaioAdapter.initialized);
        maio.onStartedAd("other");
        maio.onFinishedAd(15, false, 15, "other");
        maio.onClickedAd("other");
        // Callbacks for "other" add nothing; only this adapter's zone is reported.
        maio.onClosedAd("other");
        // A close before any finish is a user cancel ("18 USER_CANCEL"), and losing the can-show
        // state is a network error.
        maio.onClosedAd("zone");
        maio.onChangedCanShow("zone", false);
        // A finish flagged as skipped fails the ad as a user cancel, and the close after it is
        // reported as "16".
        maio.onFinishedAd(3, true, 15, "zone");
        maio.onClosedAd("zone");
        // The next ad is closed before it finishes.
        adapter.show(activity);
        // The show itself adds nothing; closing before a finish is again a cancel.
        maio.onClosedAd("zone");
        maio.onFailed(FailNotificationReason.AD_STOCK_OUT, "other");
        maio.onFailed(FailNotificationReason.AD_STOCK_OUT, "zone");
        // A failure for another zone is ignored, but one with a null reason and an empty zone is
        // reported as a network error.
        maio.onFailed(null, "");
        assertEquals(Arrays.asList("18 USER_CANCEL", "2 ADNETWORK_ERROR", "2 USER_CANCEL", "16",
                "18 USER_CANCEL", "2 NO_ADSTOCK", "2 ADNETWORK_ERROR"), listener.calls);
    }

    @Test
    public void managerRegisteredWithMaioRoutesEachZoneToItsListenerAndRejectsASecondLoad() {
        final List<String> initialized = new ArrayList<>();
        MaioManager manager = MaioManager.getInstance();
        // A waiting listener is called once initialisation completes.
        manager.initializationListeners.add(() -> initialized.add("initialized"));
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        RecordingListener third = new RecordingListener();
        MaioAdapter zoneA = prepared("zoneA", first);
        MaioAdapter zoneB = prepared("zoneB", second);
        MaioAdapter zoneAAgain = prepared("zoneA", third);

        // Nothing can show before init, so the zone is not registered.
        manager.load("zoneA", zoneA.adsListener);
        // The manager is maio's listener, so every zone's callbacks arrive through it.
        MaioAds.init(activity, "media", manager);
        idle();
        assertTrue(manager.isInitialized());
        assertEquals(Collections.singletonList("initialized"), initialized);
        // Listeners are dropped once they have been notified.
        assertTrue(manager.initializationListeners.isEmpty());

        manager.load("zoneA", zoneA.adsListener);
        manager.load("zoneB", zoneB.adsListener);
        // A second load for zoneA while the first is registered is refused, so third hears only a
        // network error.
        manager.load("zoneA", zoneAAgain.adsListener);
        assertTrue(manager.show("zoneA"));
        idle();
        // The leading error in first comes from the load before init. zoneA's ready, open,
        // complete and close events then all reach first, and zoneB hears only that it loaded.
        assertEquals(Arrays.asList("2 ADNETWORK_ERROR", "1", "4", "40", "16"), first.calls);
        assertEquals(Collections.singletonList("1"), second.calls);
        assertEquals(Collections.singletonList("2 ADNETWORK_ERROR"), third.calls);
    }
}
