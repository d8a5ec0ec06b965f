/*
 * Exercises the Audience Network rewarded-ad adapter against the library's classes, whose static
 * fields the tests set and reset directly. Tests prepare an adapter from an AdapterConfiguration,
 * then drive it either through load and show with main-looper idles or by calling its listener
 * objects. They compare the event strings a RecordingListener collects. Other tests check the bid
 * used at load, the parameters collected for ad requests, the flags handed to AdSettings, and how
 * FANInitializer notifies listeners waiting on initialisation.
 */
package jp.obnotia.vamp.mediation.fan;

import static jp.obnotia.vamp.mediation.RecordingListener.PLAYED_THROUGH;
import static jp.obnotia.vamp.mediation.RecordingListener.idle;
import static jp.obnotia.vamp.mediation.RecordingListener.playRewardedAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.RecordingListener;

@RunWith(RobolectricTestRunner.class)
public class FANAdapterTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // VAMP's switches and the library's static flags survive between tests unless they are
        // cleared here.
        RecordingListener.resetSettings();
        AudienceNetworkAds.initialized = false;
        AdSettings.testMode = false;
        AdSettings.mixedAudience = false;
        AdSettings.mediationService = null;
    }

    /**
     * The placement id is fixed and there are no adapter parameters; only the network id and the
     * bid maps vary.
     */
    private static AdapterConfiguration config(String adID, Map<String, String> bidderParams, Map<String, String> adParams) {
        return new AdapterConfiguration(FANAdapter.class.getName(), "fanPlacement", adID, null, bidderParams, adParams);
    }

    /**
     * Fails the test if prepare refuses the configuration. The listener may be null when only the
     * adapter's fields are checked.
     */
    private FANAdapter prepared(AdapterConfiguration configuration, RecordingListener listener) {
        FANAdapter adapter = new FANAdapter();
        assertTrue(adapter.prepare(activity, configuration, listener));
        return adapter;
    }

    private String loadedBid(Map<String, String> bidderParams, Map<String, String> adParams) {
        FANAdapter adapter = prepared(config("123", bidderParams, adParams), null);
        adapter.load(activity);
        // Read straight after load, without idling; null means the load was made without a bid.
        return adapter.rewardedVideoAd.bid;
    }

    @Test
    public void rewardedAdInitialisesLoadsAndPlaysThrough() {
        assertEquals(PLAYED_THROUGH, playRewardedAd(activity, config("123", null, null)));
        assertTrue(AudienceNetworkAds.isInitialized(activity));
    }

    @Test
    public void oneAdapterReportsTheCloseOfEachAdItShows() {
        RecordingListener listener = new RecordingListener();
        FANAdapter adapter = prepared(config("123", null, null), listener);
        for (int i = 0; i < 2; i++) {
            adapter.load(activity);
            idle();
            adapter.show(activity);
            idle();
        }
        // The second round repeats the same four event types, so a reused adapter reports a full
        // cycle, close included, for each ad it shows.
        assertEquals(Arrays.asList("1", "4", "40", "16", "1", "4", "40", "16"), listener.calls);
    }

    @Test
    public void loadsWithTheBidOnlyWhenAudienceNetworkBiddingWonAndAdmIsGiven() {
        Map<String, String> bidder = Collections.singletonMap("successful_bidder", "AudienceNetworkBidding");
        Map<String, String> ad = Collections.singletonMap("adm", "bid markup");
        // The bid is the adm value, and it is used only when the winning bidder is
        // AudienceNetworkBidding. Another bidder or a missing ad map gives null.
        assertEquals("bid markup", loadedBid(bidder, ad));
        assertNull(loadedBid(Collections.singletonMap("successful_bidder", "other"), ad));
        assertNull(loadedBid(bidder, null));
    }

    @Test
    public void prepareRejectsBlankIdAndHandsOnTestModeAndChildDirected() {
        RecordingListener listener = new RecordingListener();
        // A placement id made only of whitespace is refused.
        assertFalse(new FANAdapter().prepare(activity, config(" ", null, null), listener));

        VAMP.setTestMode(true);
        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.TRUE);
        FANAdapter adapter = prepared(config(" 123 ", null, null), listener);
        // The padded id is trimmed and, in test mode, prefixed with the string shown plus "#".
        assertEquals("VID_HD_16_9_15S_APP_INSTALL#123", adapter.placementId);
        assertTrue(AdSettings.isTestMode(activity));
        // Child-directed TRUE turns on AdSettings mixed audience.
        assertTrue(AdSettings.isMixedAudience());
        adapter.show(activity);
        adapter.load(activity);
        idle();
        // Show before any load reports "2 NOT_LOADED_AD"; the later load then succeeds with "1".
        assertEquals(Arrays.asList("2 NOT_LOADED_AD", "1"), listener.calls);

        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.FALSE);
        prepared(config("123", null, null), listener);
        // Preparing again with child-directed FALSE turns mixed audience back off.
        assertFalse(AdSettings.isMixedAudience());
    }

    @Test
    public void mapsErrorCodesAndReportsOneCloseEvent() {
        RecordingListener listener = new RecordingListener();
        FANAdapter adapter = prepared(config("123", null, null), listener);
        Ad ad = new RewardedVideoAd(activity, "123");
        adapter.adListener.onError(ad, new AdError(1001, "no fill"));
        adapter.adListener.onError(ad, new AdError(9999, "new"));
        adapter.adListener.onError(new RewardedVideoAd(activity, "456"), new AdError(1001, "no fill"));
        // Code 1001 maps to NO_ADSTOCK and an unknown code to ADNETWORK_ERROR. An error for an ad
        // with another placement id is dropped, while a new ad object with the same id counts as
        // the adapter's own.
        assertEquals(Arrays.asList("2 NO_ADSTOCK", "2 ADNETWORK_ERROR"), listener.calls);
        assertTrue(listener.events.get(0).getErrorInfo().toString().contains("code=NO_FILL_ERROR_CODE "));
        // An unrecognised code is written as "Unknown Error:" followed by the number.
        assertTrue(listener.events.get(1).getErrorInfo().toString().contains("code=Unknown Error:9999 "));

        RecordingListener closedFirst = new RecordingListener();
        // Each close order gets a fresh adapter, so no state carries over between the three cases.
        RewardedVideoAdExtendedListener callbacks = callbacks(closedFirst);
        callbacks.onRewardedVideoClosed();
        callbacks.onRewardedVideoActivityDestroyed();
        RecordingListener destroyedFirst = new RecordingListener();
        callbacks = callbacks(destroyedFirst);
        callbacks.onRewardedVideoActivityDestroyed();
        callbacks.onRewardedVideoClosed();
        RecordingListener completed = new RecordingListener();
        callbacks = callbacks(completed);
        callbacks.onRewardedVideoCompleted();
        callbacks.onRewardedVideoClosed();
        callbacks.onRewardedVideoActivityDestroyed();
        // Only the first of close and activity destruction is reported, as one event. Closing
        // first without completion is a user cancel and destruction first is a network error.
        // After completion, the close is type 16 with no error.
        assertEquals(Collections.singletonList("18 USER_CANCEL"), closedFirst.calls);
        assertEquals(Collections.singletonList("18 ADNETWORK_ERROR"), destroyedFirst.calls);
        assertEquals(Arrays.asList("40", "16"), completed.calls);
    }

    private RewardedVideoAdExtendedListener callbacks(RecordingListener listener) {
        return (RewardedVideoAdExtendedListener) prepared(config("123", null, null), listener).adListener;
    }

    @Test
    public void requestParametersCarryTheBidderTokenOnlyWithBiddingOn() {
        FANAdapter adapter = new FANAdapter();
        // With bidding off, no parameters are collected.
        assertNull(adapter.collectParametersForAdRequest(activity));

        VAMP.setUseMetaAudienceNetworkBidding(true);
        // With bidding on, the bidder token is sent under "adgext_fanbuyeruid".
        assertEquals(Collections.singletonMap("adgext_fanbuyeruid", BidderTokenProvider.getBidderToken(activity)),
                adapter.collectParametersForAdRequest(activity));
        // Collecting also sets the AdSettings mediation service string, which carries the SDK
        // version.
        assertEquals("ACMEADS_" + VAMP.SDKVersion() + ":6.11.0.0", AdSettings.getMediationService());

        VAMP.setMetaAudienceNetworkBiddingTestMode(true);
        // Bidding test mode adds "adgext_testmode" with the value "1".
        assertEquals("1", adapter.collectParametersForAdRequest(activity).get("adgext_testmode"));
    }

    @Test
    public void initializerTellsEachWaitingListenerTheResultOnce() {
        final List<String> calls = new ArrayList<>();
        FANInitializer.InitializationListener waiting = new FANInitializer.InitializationListener() {
            public void onSuccess() { calls.add("success"); }
            public void onError(String message) { calls.add(message); }
        };
        FANInitializer initializer = new FANInitializer();
        // The null entry is skipped and the duplicate is called once per entry, giving two
        // successes.
        initializer.listeners.addAll(Arrays.asList(waiting, null, waiting));
        // Runs the library's initialisation with the initializer as its listener, so onInitialized
        // arrives during the idle below.
        AudienceNetworkAds.buildInitSettings(activity).withInitListener(initializer).initialize();
        idle();
        assertEquals(Arrays.asList("success", "success"), calls);

        AudienceNetworkAds.InitResult failed = new AudienceNetworkAds.InitResult() {
            public boolean isSuccess() { return false; }
            public String getMessage() { return "failed"; }
        };
        initializer.listeners.add(waiting);
        initializer.onInitialized(failed);
        initializer.onInitialized(failed);
        // The second round reports "failed" once for two onInitialized calls, and no earlier
        // listener hears it, so the list is emptied after each notification.
        assertEquals(Arrays.asList("success", "success", "failed"), calls);
    }
}
