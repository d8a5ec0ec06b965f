package jp.obnotia.vamp.measurement;

/**
 * 計測セッションに伝えるイベントです。
 */
public enum TrackingEvent {
    IMPRESSION,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PAUSE,
    RESUME,
    SKIPPED,
    VOLUME_CHANGE_ON,
    VOLUME_CHANGE_OFF,
    BUFFER_START,
    BUFFER_END,
    USER_INTERACTION_CLICK,
    USER_CLICK_INTERACTION_INVITATIONACCEPTED,
    FINISH
}
