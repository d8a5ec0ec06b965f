package jp.obnotia.vamp.vast;

import java.io.Serializable;

/**
 * VASTの {@code <Verification>}（計測スクリプトとそのパラメータ）を保持するクラスです。
 */
public class EventContext implements Serializable {

    private final String vendor;
    private final String scriptUrl;
    private final String parameters;

    public EventContext(String vendor, String scriptUrl, String parameters) {
        this.vendor = vendor;
        this.scriptUrl = scriptUrl;
        this.parameters = parameters;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }
}
