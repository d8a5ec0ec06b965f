/*
 * Holds one tracking URL, an optional offset for progress events and a fired flag. shouldFire
 * compares the playback position with the offset, read either as a time or as a percentage of the
 * duration. fire neither checks nor sets the flag, so markFired and isFired are how callers send a
 * tracker only once. fire substitutes macros, builds the URL and hands it to the NetworkLoader.
 * Malformed URLs, non-2xx statuses and network failures go to an optional listener.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.http.LoadCallback;
import jp.obnotia.vamp.core.http.NetworkLoader;
import jp.obnotia.vamp.core.util.OffsetParser;
import jp.obnotia.vamp.vast.error.AdError;

/**
 * VASTのトラッキングURLを保持するクラスです。
 * progress トラッカーはオフセット（時間形式、または再生時間に対する割合(%)）を持ちます。
 */
public class Tracker implements Serializable {

    private final String url;
    private final String offset;
    /**
     * Not transient, so a serialized tracker keeps its fired state.
     */
    private boolean fired;

    public Tracker(String url) {
        this(url, null);
    }

    /**
     * @param url    トラッキングURL
     * @param offset 送信するオフセット値（"HH:MM:SS(.mmm)" または "25%"）
     */
    public Tracker(String url, String offset) {
        this.url = url;
        this.offset = offset;
    }

    public boolean isFired() {
        return fired;
    }

    public void markFired() {
        fired = true;
    }

    /**
     * 再生位置がオフセットに達したかを返します。
     *
     * @param duration 動画の再生時間(msec)。割合のオフセットはこの値に対して換算します
     * @param position 現在の再生位置(msec)
     * @return オフセットに達していれば true。オフセットが読めない場合は false
     */
    public boolean shouldFire(long duration, float position) {
        long offsetMillis;
        if (OffsetParser.isTimeFormat(offset)) {
            offsetMillis = OffsetParser.parseTime(offset);
        } else if (OffsetParser.isPercentage(offset) && duration > 0) {
            float percentage = Float.parseFloat(offset.trim().replace("%", ""));
            // For example "25%" with a duration of 30000 ms gives round(30000 × 25 / 100) = 7500
            // ms.
            offsetMillis = Math.round(duration * percentage / 100.0f);
        } else {
            return false;
        }
        // The comparison includes equality, so in the 25% example a position of exactly 7500
        // fires.
        return offsetMillis <= position;
    }

    /**
     * URL中のマクロ（"[KEY]"）を values の値（URLエンコード）で置き換え、HTTP GETで送信します。
     * 送信に失敗した場合は listener に通知します。
     *
     * @param values   マクロ名（角括弧なし）と値。null の場合は置き換えません
     * @param listener 失敗を受け取るリスナー。null 可
     */
    public void fire(Map<String, String> values, final VastAd.UrlErrorListener listener) {
        // Trimmed so that whitespace around the URL does not make new URL fail.
        String target = url.trim();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // A null value replaces the macro with an empty string, so "[KEY]" simply
                // disappears from the URL.
                String value = entry.getValue() != null ? entry.getValue() : "";
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported.
                }
                // Every occurrence of the macro is replaced. Macros with no entry in values stay
                // in the URL as written.
                target = target.replace("[" + entry.getKey() + "]", value);
            }
        }
        final URL trackingUrl;
        try {
            // Only a URL that Java cannot parse is rejected here, and the error carries a null URL
            // because none could be built.
            trackingUrl = new URL(target);
        } catch (MalformedURLException e) {
            if (listener != null) {
                listener.onUrlError(null, new AdError(AdError.ErrorCode.NETWORK_ERROR, e.getMessage()));
            }
            return;
        }
        // Success is silent; only failures reach the listener.
        NetworkLoader.getInstance().load(trackingUrl.toString(), new LoadCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int status = response.getStatusCode();
                // Any status outside 200–299 is reported with the response's error text, e.g. 204
                // passes while 302 or 404 is reported.
                if ((status < 200 || status >= 300) && listener != null) {
                    listener.onUrlError(trackingUrl, new AdError(AdError.ErrorCode.NETWORK_ERROR, response.getError()));
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onUrlError(trackingUrl, new AdError(AdError.ErrorCode.NETWORK_ERROR, message));
                }
            }
        });
    }
}
