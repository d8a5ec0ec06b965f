package com.socdm.adgeneration;

/**
 * Constants of the ad view.
 */
public class ADGConsts {
    /**
     * The middleware the app is built with. An app with a middleware loads ads even without the
     * Google Play services SDK.
     */
    public enum ADGMiddleware {
        NONE,
        UNITY
    }

    /**
     * Why no ad was received.
     */
    public enum ADGErrorCode {
        /**
         * Only for a failed or non-200 request; every other failure is NO_AD.
         */
        COMMUNICATION_ERROR,
        NO_AD
    }
}
