// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): a network that fills. Connect
// succeeds, each placement's requested content becomes ready and showing it plays it through.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    public static boolean connected = false;
    public static boolean limitedConnected = false;
    public static TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    public static String getVersion() {
        return "12.10.0";
    }

    public static void setActivity(Activity activity) {
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    /**
     * Connects with the SDK key and reports the result to the listener on the main looper.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        // Ignores the key and flags and always succeeds; Tapjoy itself can call onConnectFailure.
        post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static void limitedConnect(Context context, String sdkKey, final TJConnectListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                limitedConnected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isLimitedConnected() {
        return limitedConnected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static TJPlacement getLimitedPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
