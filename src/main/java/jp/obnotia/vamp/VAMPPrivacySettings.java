/*
 * Keeps three process-wide consent and age settings as static fields, each starting at UNKNOWN and
 * changed only through its setter. Setters store whatever they are given, null included, and
 * getters return it unchanged.
 */
package jp.obnotia.vamp;

/**
 * ユーザーの同意と年齢に関する設定です。
 */
public final class VAMPPrivacySettings {
    public enum ConsentStatus { UNKNOWN, ACCEPTED, DENIED }

    public enum UnderAgeOfConsent { UNKNOWN, TRUE, FALSE }

    /**
     * This ChildDirected value is separate from the child-directed state in ADGSettings; setting
     * one leaves the other as it was.
     */
    public enum ChildDirected { UNKNOWN, TRUE, FALSE }

    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private static UnderAgeOfConsent underAgeOfConsent = UnderAgeOfConsent.UNKNOWN;
    private static ChildDirected childDirected = ChildDirected.UNKNOWN;

    private VAMPPrivacySettings() {
    }

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public static UnderAgeOfConsent getUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static void setUnderAgeOfConsent(UnderAgeOfConsent value) {
        underAgeOfConsent = value;
    }

    public static ChildDirected getChildDirected() {
        return childDirected;
    }

    public static void setChildDirected(ChildDirected value) {
        childDirected = value;
    }
}
