// Stand-in for the maio SDK (an ad service, not rebuilt): a network that fills. Init succeeds and
// fills every zone the app asks about; showing a zone plays its ad through. Callbacks go to the
// one SDK listener on the main looper.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class MaioAds {

    public static boolean initialized = false;
    public static boolean adTestMode = false;
    public static MaioAdsListenerInterface listener;
    /**
     * The zones the app has asked about; each is reported showable when init finishes.
     */
    public static Set<String> zoneIds = new LinkedHashSet<>();

    public static String getSdkVersion() {
        return "1.1.15";
    }

    public static void setAdTestMode(boolean adTestMode) {
        MaioAds.adTestMode = adTestMode;
    }

    public static void setMaioAdsListener(MaioAdsListenerInterface listener) {
        MaioAds.listener = listener;
    }

    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface listener) {
        MaioAds.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (MaioAds.listener == null) {
                    return;
                }
                MaioAds.listener.onInitialized();
                for (String zoneId : zoneIds) {
                    MaioAds.listener.onChangedCanShow(zoneId, true);
                }
            }
        });
    }

    public static boolean canShow(String zoneId) {
        // Any zone is showable once init has run; maio answers per zone.
        zoneIds.add(zoneId);
        return initialized;
    }

    public static void show(final String zoneId) {
        post(new Runnable() {
            @Override
            public void run() {
                MaioAdsListenerInterface current = MaioAds.listener;
                if (current == null) {
                    return;
                }
                if (!canShow(zoneId)) {
                    current.onFailed(FailNotificationReason.UNKNOWN, zoneId);
                    return;
                }
                // Fixed length, never skipped or clicked, unlike real maio ads.
                int duration = 15;
                current.onOpenAd(zoneId);
                current.onStartedAd(zoneId);
                current.onFinishedAd(duration, false, duration, zoneId);
                current.onClosedAd(zoneId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
