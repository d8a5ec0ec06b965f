/*
 * Fetches a URL on AsyncTask's background thread and reports on the main thread: the body string
 * goes to onSuccess and any failure goes to onError. doInBackground returns exceptions as values
 * instead of throwing them, so that onPostExecute can route them.
 */
package com.socdm.d.adgeneration.utils;

import android.os.AsyncTask;

import java.io.IOException;

import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.http.NetworkLoader;

/**
 * Sends an HTTP GET in the background and hands the body, or the failure, to the listener.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {
    private final String url;
    private final AsyncTaskListener listener;

    public HttpRequestTask(String url, AsyncTaskListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            HttpResponse response = NetworkLoader.getInstance().get(this.url);
            if (response.getStatusCode() != 200) {
                // A status other than 200 becomes an IOException carrying the response's error, so
                // a 404 reaches onError just like a network failure.
                return new IOException(response.getError());
            }
            return response.getBody().asString();
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            this.listener.onError((Exception) result);
        } else {
            this.listener.onSuccess(result);
        }
    }
}
