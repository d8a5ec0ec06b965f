package jp.obnotia.vamp.core.http;

/**
 * NetworkLoaderの結果をメインスレッドで受け取るコールバックです。
 */
public interface LoadCallback {
    void onResponse(HttpResponse response);

    void onFailure(String message);
}
