package jp.obnotia.vamp.player;

import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.vast.error.AdError;

/**
 * クリック・スルーです。クリックの時点では response も error も null で、
 * クリック・トラッカーを送った結果はそれぞれ後から届きます。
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
