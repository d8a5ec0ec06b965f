package com.socdm.d.adgeneration.utils;

public class AdIDUtils {
    /**
     * Whether the Google Play services ads SDK is in the app.
     */
    public static boolean getGooglePSSet() {
        try {
            // Class.forName also initializes the class if it is found.
            Class.forName("com.google.android.gms.ads.MobileAds");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
