package jp.obnotia.vamp.vast;

import android.content.Context;

import java.io.Serializable;

/**
 * 広告の表記（AdInfo 拡張の {@code <Label>}）を保持するクラスです。
 */
public class AdInfo implements Serializable {

    private final String label;

    public AdInfo(String label) {
        this.label = label;
    }

    /**
     * 広告表記を返します。
     *
     * @param context 表示するコンテキスト
     * @return 広告表記
     */
    public String getLabel(Context context) {
        // The context is not used; the label is returned as parsed and is null when the extension
        // has no Label.
        return label;
    }
}
