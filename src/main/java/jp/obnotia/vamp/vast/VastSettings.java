/*
 * Holds playback settings for VAST: a version, a tracking URL, an enabled flag and a repeat count
 * kept between 1 and 5. The constructor turns the settings on and passes the count through
 * setRepeatCount, so the range holds from construction on.
 */
package jp.obnotia.vamp.vast;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * VAST再生するためのコンフィグデータ構造を保持するクラスです。
 */
public class VastSettings implements Serializable {

    /**
     * The constructor always overwrites this through setRepeatCount, so the initial 2 is only the
     * value that method falls back to.
     */
    private int repeatCount = 2;
    private boolean enabled;
    private String version;
    private String trackingUrl;

    public VastSettings(String version, String trackingUrl, int repeatCount) {
        this.version = version;
        this.trackingUrl = trackingUrl;
        this.enabled = true;
        setRepeatCount(repeatCount);
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * 繰り返し回数を設定します。
     * 1～5の範囲外の場合は2を設定します。
     *
     * @param repeat 繰り返し回数
     */
    public void setRepeatCount(int repeat) {
        // Example: 0 or 6 become 2, while 3 stays 3.
        this.repeatCount = (repeat < 1 || repeat > 5) ? 2 : repeat;
    }

    /**
     * 有効にするかを設定します。
     * @param enable 有効にするか否か
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * バージョンを返します。
     * @return バージョン
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * トラッキングURLを返します。
     * @return トラッキングURL。未設定の場合は空文字
     */
    public String getTrackingUrl() {
        // Both null and an empty string come back as "", so callers never get null.
        return !TextUtils.isEmpty(this.trackingUrl) ? this.trackingUrl : "";
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
