/*
 * Playback error kinds; VideoSurface reports UNSPECIFIED through its listener's notifyError.
 */
package jp.obnotia.vamp.player;

/**
 * 動画広告の再生で起きたエラーです。
 */
public enum VAMPPlayerError {
    UNSPECIFIED,
    FILE_NOT_FOUND
}
