/*
 * Holds SDK-wide switches as static booleans, all false until set, along with a fixed SDK version
 * string; the private constructor means the class is never instantiated. Each flag has a plain
 * getter and setter with no checks and no side effects, so a change is seen by the next call to
 * that getter.
 */
package jp.obnotia.vamp;

/**
 * SDK全体の設定です。
 */
public final class VAMP {
    private static boolean testMode = false;
    private static boolean debugMode = false;
    /**
     * The two bidding flags are independent; turning on the test-mode flag does not turn on
     * bidding itself.
     */
    private static boolean metaAudienceNetworkBidding = false;
    private static boolean metaAudienceNetworkBiddingTestMode = false;

    private VAMP() {
    }

    public static String SDKVersion() {
        return "5.0.0";
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean useMetaAudienceNetworkBidding() {
        return metaAudienceNetworkBidding;
    }

    public static void setUseMetaAudienceNetworkBidding(boolean enabled) {
        metaAudienceNetworkBidding = enabled;
    }

    public static boolean isMetaAudienceNetworkBiddingTestMode() {
        return metaAudienceNetworkBiddingTestMode;
    }

    public static void setMetaAudienceNetworkBiddingTestMode(boolean enabled) {
        metaAudienceNetworkBiddingTestMode = enabled;
    }
}
