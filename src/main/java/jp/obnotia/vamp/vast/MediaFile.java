/*
 * Holds one media URL plus icon, opt-out and call-to-action values that the parser copies onto
 * every MediaFile of the same Linear. These three are therefore shared across files, not per-file.
 * The constructor fixes the URL; the other fields start null and stay null when the source lacks
 * them.
 */
package jp.obnotia.vamp.vast;

import android.content.Context;

import java.io.Serializable;

/**
 * VASTの {@code <MediaFile>} を保持するクラスです。
 * 同じ {@code <Linear>} の {@code <Icon>} の画像URLとクリック先（オプトアウトURL）、
 * AdInfo 拡張のコール・トゥ・アクションもあわせて持ちます。
 */
public class MediaFile implements Serializable {

    /**
     * コール・トゥ・アクションの文言です。
     */
    public static class CallToAction implements Serializable {
        private final String text;

        public CallToAction(String text) {
            this.text = text;
        }

        /**
         * 表示する文言を返します。
         *
         * @param context 表示するコンテキスト
         * @return 文言
         */
        public String getText(Context context) {
            // The context is ignored; the stored text is returned as given, possibly null.
            return text;
        }
    }

    private final String url;
    private String iconUrl;
    private String optOutUrl;
    private CallToAction callToAction;

    public MediaFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOptOutUrl() {
        return optOutUrl;
    }

    public void setOptOutUrl(String optOutUrl) {
        this.optOutUrl = optOutUrl;
    }

    public CallToAction getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(CallToAction callToAction) {
        this.callToAction = callToAction;
    }
}
