package jp.obnotia.vamp.core.http;

import java.io.Serializable;

public class HttpResponse implements Serializable {
    private final int statusCode;
    private final ResponseBody body;
    private final String error;

    public HttpResponse(int statusCode, ResponseBody body, String error) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ResponseBody getBody() {
        return body;
    }

    public String getError() {
        return error;
    }
}
