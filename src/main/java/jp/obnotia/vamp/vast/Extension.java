/*
 * Stores one extension's type and the trimmed text of each direct child, keyed by tag name. The
 * LinkedHashMap keeps document order, and a repeated name keeps only its last value.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * VASTの {@code <Extension>} を保持するクラスです。
 * type 属性と、子要素の名前ごとのテキストを持ちます。
 */
public class Extension implements Serializable {

    private final String type;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public Extension(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void putValue(String name, String value) {
        values.put(name, value);
    }

    /**
     * @param name 子要素の名前
     * @return 子要素のテキスト。無い場合は null
     */
    public String getValue(String name) {
        return values.get(name);
    }
}
