package jp.obnotia.vamp.player;

import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.vast.error.AdError;

/**
 * クリック・トラッカーを送った結果です。
 */
public class ClickThroughEvent {
    private final HttpResponse response;
    private final AdError error;

    public ClickThroughEvent(HttpResponse response, AdError error) {
        this.response = response;
        this.error = error;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public AdError getError() {
        return error;
    }
}
