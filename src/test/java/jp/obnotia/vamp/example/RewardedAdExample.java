/*
 * Drives one rewarded ad from an Activity's lifecycle to its close. onCreate registers the
 * activity with the event dispatcher and starts a load over two adapter configurations, onReceived
 * shows the ad, and onClosed sets a flag. The test builds the activity, which runs onCreate, then
 * idles the main looper until that flag is set or ten passes have run. The ad and the flag are
 * fields that the callbacks and the test share.
 */
package jp.obnotia.vamp.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import jp.obnotia.vamp.VAMPActivityEventDispatcher;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPRewardedAd;
import jp.obnotia.vamp.VAMPRewardedAdListener;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.maio.MaioAdapter;
import jp.obnotia.vamp.mediation.vamp.VAMPAdapter;

/**
 * The README's example, run with Robolectric as the host: an Activity loads a rewarded ad from a
 * network with no ad (the SDK's own, given an empty VAST) and one that fills (maio), shows it and
 * prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdExample {

    /**
     * Acts as both the host Activity and the ad listener, so each callback the ad raises lands on
     * the object that owns the ad.
     */
    public static class ExampleActivity extends Activity implements VAMPRewardedAdListener {
        /**
         * One id shared by the dispatcher calls, the ad and both adapter configurations.
         */
        static final String PLACEMENT_ID = "example-placement";
        VAMPRewardedAd rewardedAd;
        /**
         * Written only by onClosed and read by the test's loop, which stops idling once it is
         * true.
         */
        boolean closed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers this activity with the dispatcher under PLACEMENT_ID before the ad is
            // created, so it is already the listener when the load starts.
            VAMPActivityEventDispatcher.getInstance().onCreate(savedInstanceState, PLACEMENT_ID, this);
            rewardedAd = new VAMPRewardedAd(PLACEMENT_ID);
            // The third argument is each network's own id. The first entry passes an empty VAST
            // document as ad parameter "adm", the second passes its zone as an adapter parameter,
            // and the unused maps are null.
            rewardedAd.load(this, Arrays.asList(
                    new AdapterConfiguration(VAMPAdapter.class.getName(), PLACEMENT_ID, "vamp", null, null,
                            Collections.singletonMap("adm", "<VAST version=\"3.0\"/>")),
                    new AdapterConfiguration(MaioAdapter.class.getName(), PLACEMENT_ID, "media-1",
                            Collections.singletonMap("zoneId", "zone-1"), null, null)));
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Pairs with the savedInstanceState given to the dispatcher in onCreate, storing its
            // entry for this placement in the same bundle.
            VAMPActivityEventDispatcher.getInstance().onSaveInstanceState(outState, PLACEMENT_ID);
        }

        @Override
        protected void onDestroy() {
            // Ends the registration made in onCreate for this placement before the Activity itself
            // is torn down.
            VAMPActivityEventDispatcher.getInstance().onDestroy(PLACEMENT_ID);
            super.onDestroy();
        }

        public void onLoadStart(String placementId) { print("onLoadStart"); }
        public void onLoadResult(String placementId, boolean isSuccess, String errorType) {
            print("onLoadResult success=" + isSuccess + " error=" + errorType);
        }
        public void onReceived(String placementId) {
            print("onReceived");
            // Because the ad is shown from the receive callback, no extra step is needed: it plays
            // as soon as an adapter has filled.
            rewardedAd.show(this);
        }
        public void onFailedToLoad(String placementId, VAMPError error) { print("onFailedToLoad " + error); }
        public void onFailedToShow(String placementId, VAMPError error) { print("onFailedToShow " + error); }
        public void onOpened(String placementId) { print("onOpened"); }
        public void onCompleted(String placementId) { print("onCompleted"); }
        public void onClosed(String placementId, boolean adClicked) {
            print("onClosed adClicked=" + adClicked);
            closed = true;
        }

        private static void print(String callback) {
            // Prints lines such as "example-placement: onOpened".
            System.out.println(PLACEMENT_ID + ": " + callback);
        }
    }

    @Test
    public void run() {
        // setup() runs the activity through create, start and resume, so by this point onCreate
        // has already started the load.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Each idle runs the main-looper tasks that are due. Callbacks can post further work,
        // hence the repeat, and the cap of ten ends a flow that never closes, leaving the
        // assertion to fail.
        for (int i = 0; i < 10 && !activity.closed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.closed);
    }
}
