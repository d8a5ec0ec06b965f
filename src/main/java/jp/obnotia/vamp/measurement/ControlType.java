package jp.obnotia.vamp.measurement;

/**
 * 計測SDKに伝えるプレイヤーの部品です。
 */
public enum ControlType {
    TOP_CONTAINER,
    BOTTOM_CONTAINER,
    COUNT_DOWN_VIEW,
    IMARK_BUTTON,
    SOUND_BUTTON_AREA,
    CLOSE_BUTTON
}
