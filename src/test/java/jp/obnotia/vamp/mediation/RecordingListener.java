/*
 * Collects callbacks as strings for the adapter tests to compare with assertEquals, and provides
 * shared helpers. One instance can serve as an app's rewarded-ad listener or as an adapter's event
 * listener, and both roles append to the same list. Adapter events are also kept whole.
 * playRewardedAd runs the app-side flow end to end through the event dispatcher, and resetSettings
 * puts the SDK's global switches back after a test.
 */
package jp.obnotia.vamp.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPActivityEventDispatcher;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.VAMPRewardedAd;
import jp.obnotia.vamp.VAMPRewardedAdListener;

/** Records what an adapter or the app's listener hears, as "type ERROR" or the callback name. */
public class RecordingListener implements VAMPRewardedAdListener, AdapterEventListener {
    /**
     * The app-side list for one ad that loads, opens, completes and closes without a click.
     * "onLoadResult true null" comes from concatenating a null error type.
     */
    public static final List<String> PLAYED_THROUGH = Arrays.asList("onLoadStart", "onLoadResult true null",
            "onReceived", "onOpened", "onCompleted", "onClosed false");

    /**
     * Both listener roles append here in arrival order, so a test reads one list whatever role the
     * instance played.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Filled only by onEvent, keeping each Event so tests can inspect its error info beyond the
     * short string in calls.
     */
    public final List<Event> events = new ArrayList<>();

    public void onEvent(Event event) {
        events.add(event);
        // An event of type 2 with error NO_ADSTOCK is recorded as "2 NO_ADSTOCK"; one without
        // error info is just its type, such as "1".
        calls.add(event.getType() + (event.getErrorInfo() == null ? "" : " " + event.getErrorInfo().getError()));
    }

    public void onReceived(String id) { calls.add("onReceived"); }
    public void onFailedToLoad(String id, VAMPError error) { calls.add("onFailedToLoad " + error); }
    public void onFailedToShow(String id, VAMPError error) { calls.add("onFailedToShow " + error); }
    public void onOpened(String id) { calls.add("onOpened"); }
    public void onCompleted(String id) { calls.add("onCompleted"); }
    public void onClosed(String id, boolean adClicked) { calls.add("onClosed " + adClicked); }
    public void onLoadResult(String id, boolean isSuccess, String errorType) { calls.add("onLoadResult " + isSuccess + " " + errorType); }
    public void onLoadStart(String id) { calls.add("onLoadStart"); }

    /**
     * Runs the tasks due on the main looper, so callbacks posted by a load or show are delivered
     * before the next check.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads and shows one rewarded ad as an app does; returns what the app's listener heard. */
    public static List<String> playRewardedAd(Activity activity, AdapterConfiguration configuration) {
        String placementID = configuration.getPlacementID();
        RecordingListener listener = new RecordingListener();
        // Passes no saved state and registers the new listener for the configuration's placement,
        // so the ad's callbacks for that id are recorded.
        VAMPActivityEventDispatcher.getInstance().onCreate(null, placementID, listener);
        VAMPRewardedAd ad = new VAMPRewardedAd(placementID);
        ad.load(activity, Collections.singletonList(configuration));
        idle();
        // Fails here if the single adapter produced no ad, before show is attempted.
        assertTrue(ad.isReady());
        ad.show(activity);
        idle();
        // Unregistering only after the second idle lets the close callbacks reach the listener
        // first.
        VAMPActivityEventDispatcher.getInstance().onDestroy(placementID);
        // Returns the listener's own list, not a copy.
        return listener.calls;
    }

    /**
     * These switches are static and global, so tests call this in teardown to stop one test's
     * settings reaching the next. Each is set to its off or UNKNOWN value.
     */
    public static void resetSettings() {
        VAMP.setTestMode(false);
        VAMP.setDebugMode(false);
        VAMP.setUseMetaAudienceNetworkBidding(false);
        VAMP.setMetaAudienceNetworkBiddingTestMode(false);
        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.UNKNOWN);
        VAMPPrivacySettings.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN);
        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.UNKNOWN);
    }
}
