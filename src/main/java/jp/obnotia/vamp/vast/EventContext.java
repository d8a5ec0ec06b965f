/*
 * Holds the script URL of one verification entry. The parser creates one for each Verification
 * element, with a null URL when no JavaScriptResource is present.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;

/**
 * VASTの {@code <Verification>}（計測スクリプト）を保持するクラスです。
 */
public class EventContext implements Serializable {

    private final String scriptUrl;

    public EventContext(String scriptUrl) {
        this.scriptUrl = scriptUrl;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }
}
