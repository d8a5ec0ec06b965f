// Stand-in for the maio SDK (an ad service, not rebuilt): why a zone failed.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    UNKNOWN,
    AD_STOCK_OUT,
}
