// Stand-in for Meta Audience Network (an ad service, not rebuilt): the process-wide settings.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {

    public static String mediationService;
    public static boolean testMode = false;
    public static boolean mixedAudience = false;

    public static void setMediationService(String service) {
        mediationService = service;
    }

    public static String getMediationService() {
        return mediationService;
    }

    /**
     * The flag is ignored in this stub, unlike Audience Network, which records it.
     */
    public static void setDebugBuild(boolean isDebug) {
    }

    public static void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    public static boolean isTestMode(Context context) {
        return testMode;
    }

    public static void setMixedAudience(boolean isMixedAudience) {
        mixedAudience = isMixedAudience;
    }

    public static boolean isMixedAudience() {
        return mixedAudience;
    }
}
