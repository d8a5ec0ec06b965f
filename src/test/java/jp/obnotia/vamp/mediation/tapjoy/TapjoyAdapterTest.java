/*
 * Exercises the Tapjoy rewarded-ad adapter and the TapjoyConnector it connects through, which
 * TapjoyConnectorProvider hands out as a shared instance. Loads made while the connector is
 * INITIALIZING wait in its list of initialisation listeners, and a connect failure fails them all
 * and returns the connector to UNINITIALIZED. Tests drive adapters through load and show with
 * main-looper idles, or call their placement and video listeners directly, and compare the strings
 * RecordingListener collects. Other tests check how limitedConnect picks the connection and which
 * privacy values reach Tapjoy.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import static jp.obnotia.vamp.mediation.RecordingListener.PLAYED_THROUGH;
import static jp.obnotia.vamp.mediation.RecordingListener.idle;
import static jp.obnotia.vamp.mediation.RecordingListener.playRewardedAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapjoy.TJError;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.RecordingListener;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Tapjoy's connection flags and privacy policy are static, as is the provider's instance,
        // so all are reset for the next test.
        RecordingListener.resetSettings();
        TapjoyConnectorProvider.instance = null;
        Tapjoy.connected = false;
        Tapjoy.limitedConnected = false;
        Tapjoy.privacyPolicy = new TJPrivacyPolicy();
    }

    private static AdapterConfiguration config(String sdkKey, String placement, String limitedConnect) {
        // Both keys are always present, with a null value when the argument is null.
        Map<String, String> params = new HashMap<>();
        params.put("placement", placement);
        params.put("limitedConnect", limitedConnect);
        return new AdapterConfiguration(TapjoyAdapter.class.getName(), "tapjoyPlacement", sdkKey, params, null, null);
    }

    private TapjoyAdapter prepared(String placement, RecordingListener listener) {
        TapjoyAdapter adapter = new TapjoyAdapter();
        // A padded key and placement are accepted.
        assertTrue(adapter.prepare(activity, config(" key ", " " + placement + " ", null), listener));
        return adapter;
    }

    @Test
    public void rewardedAdConnectsAsLimitedConnectSaysAndPlaysThrough() {
        // An upper-case "TRUE" still selects limited connect and leaves the full connection off.
        assertEquals(PLAYED_THROUGH, playRewardedAd(activity, config("key", "video", "TRUE")));
        assertTrue(Tapjoy.isLimitedConnected());
        assertFalse(Tapjoy.isConnected());

        // Another value, such as "yes", makes a full connection.
        assertEquals(PLAYED_THROUGH, playRewardedAd(activity, config("key", "video", "yes")));
        assertTrue(Tapjoy.isConnected());
    }

    @Test
    public void prepareRejectsBlankKeyOrPlacementAndNonActivityContext() {
        RecordingListener listener = new RecordingListener();
        TapjoyAdapter adapter = new TapjoyAdapter();
        assertFalse(adapter.prepare(activity, config(" ", "video", null), listener));
        assertFalse(adapter.prepare(activity, config("key", " ", null), listener));
        // With no adapter parameters at all, there is no placement.
        assertFalse(adapter.prepare(activity, new AdapterConfiguration(null, "p", "key", null, null, null), listener));
        // A non-Activity context is refused at prepare.
        assertFalse(adapter.prepare(activity.getApplication(), config("key", "video", null), listener));

        adapter = prepared("video", listener);
        adapter.load(activity.getApplication());
        adapter.show(activity);
        // A load with the Application context and a show before any load each report
        // INVALID_PARAMETER.
        assertEquals(Arrays.asList("2 INVALID_PARAMETER", "2 INVALID_PARAMETER"), listener.calls);
    }

    @Test
    public void handsConsentAndAgeToTapjoyOnlyWhenKnown() {
        prepared("video", null);
        // With consent and age both UNKNOWN, neither field is set.
        assertNull(Tapjoy.getPrivacyPolicy().userConsent);
        assertNull(Tapjoy.getPrivacyPolicy().belowConsentAge);

        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.ACCEPTED);
        VAMPPrivacySettings.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.FALSE);
        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.TRUE);
        prepared("video", null);
        assertEquals("1", Tapjoy.getPrivacyPolicy().userConsent);
        // ACCEPTED is passed as "1". belowConsentAge is true because of child-directed TRUE, even
        // though under-age is FALSE.
        assertTrue(Tapjoy.getPrivacyPolicy().belowConsentAge);

        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.DENIED);
        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.UNKNOWN);
        prepared("video", null);
        assertEquals("0", Tapjoy.getPrivacyPolicy().userConsent);
        // DENIED is passed as "0", and with child-directed back to UNKNOWN, belowConsentAge is
        // false again.
        assertFalse(Tapjoy.getPrivacyPolicy().belowConsentAge);
    }

    @Test
    public void queuesLoadsWhileConnectingAndFailsThemAllOnConnectFailure() {
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        TapjoyAdapter adapter = prepared("video", first);
        prepared("video2", second).load(activity);
        adapter.load(activity);
        // Both adapters get the non-limited connector because limitedConnect is null, so both
        // loads wait in its listener list while it connects.
        TapjoyConnector connector = TapjoyConnectorProvider.getInstance().getConnector(false);
        assertEquals(TapjoyConnector.State.INITIALIZING, connector.state);
        assertEquals(2, connector.initializationListeners.size());

        // The failure fails every waiting load with UNKNOWN, empties the list and returns the
        // connector to UNINITIALIZED.
        connector.onConnectFailure();
        assertEquals(Collections.singletonList("2 UNKNOWN"), first.calls);
        assertEquals(Collections.singletonList("2 UNKNOWN"), second.calls);
        assertEquals(TapjoyConnector.State.UNINITIALIZED, connector.state);
        assertTrue(connector.initializationListeners.isEmpty());

        // Connected now: the next load requests content at once.
        idle();
        // Clearing drops the UNKNOWN entry, so the list checked below starts with this load's
        // result.
        first.calls.clear();
        adapter.load(activity);
        idle();
        assertTrue(adapter.isReady());

        // Content ready for another placement adds nothing.
        adapter.placementListener.onContentReady(Tapjoy.getPlacement("other", null));
        adapter.placementListener.onRequestFailure(adapter.placement, new TJError(500, "server"));
        adapter.placementListener.onClick(adapter.placement);
        // Dismissal before the video ends is a user cancel.
        adapter.placementListener.onContentDismiss(adapter.placement);
        adapter.placement.contentAvailable = false;
        // A successful request with no content available is reported as NO_ADSTOCK.
        adapter.placementListener.onRequestSuccess(adapter.placement);
        adapter.videoListener.onVideoError(adapter.placement, "broken");
        assertEquals(Arrays.asList("1", "2 ADNETWORK_ERROR", "64", "18 USER_CANCEL", "2 NO_ADSTOCK",
                "2 ADNETWORK_ERROR"), first.calls);
    }

    @Test
    public void aSecondAdClosedBeforeItsVideoEndsIsACancel() {
        RecordingListener listener = new RecordingListener();
        TapjoyAdapter adapter = prepared("video", listener);
        adapter.load(activity);
        idle();
        adapter.show(activity);
        idle();
        adapter.load(activity);
        idle();
        adapter.show(activity);
        adapter.placementListener.onContentDismiss(adapter.placement);
        // The second show is not idled, so nothing it posts has run, and the dismissal alone
        // yields the cancel.
        assertEquals(Arrays.asList("1", "4", "40", "16", "1", "18 USER_CANCEL"), listener.calls);
    }

    @Test
    public void aListenerThatRetriesOnConnectFailureIsQueuedForTheNewConnect() {
        final List<String> calls = new ArrayList<>();
        final TapjoyConnector connector = TapjoyConnectorProvider.getInstance().getConnector(false);
        connector.initialize(activity, "key", false, new TapjoyConnector.InitializationListener() {
            public void onSuccess() { calls.add("success"); }
            public void onFail(String errorMessage) {
                calls.add("fail");
                // Retries from inside onFail, during the failure handling that empties the
                // listener list.
                connector.initialize(activity, "key", false, this);
            }
        });
        connector.onConnectFailure();
        // The retry started a new connect, so the state is INITIALIZING rather than UNINITIALIZED
        // and the retrying listener is queued. Idling then completes the new connect with success.
        assertEquals(TapjoyConnector.State.INITIALIZING, connector.state);
        idle();
        assertEquals(Arrays.asList("fail", "success"), calls);
    }
}
