package com.socdm.d.adgeneration.utils;

/**
 * Takes the result of a background task on the main thread.
 */
public interface AsyncTaskListener {
    /**
     * HttpRequestTask passes every result that is not an Exception here.
     */
    void onSuccess(Object result);

    void onError(Exception e);
}
