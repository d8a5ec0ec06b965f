/*
 * Carried by failure callbacks; VAMPRewardedAd uses UNKNOWN when an event has no error details.
 */
package jp.obnotia.vamp;

/**
 * 広告のロードと表示で起きたエラーです。
 */
public enum VAMPError {
    UNKNOWN,
    INVALID_PARAMETER,
    NO_ADSTOCK,
    NOT_LOADED_AD,
    ADNETWORK_ERROR,
    USER_CANCEL
}
