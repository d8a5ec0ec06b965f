/*
 * Sends messages to the Android log under one shared tag; String.valueOf turns a null message into
 * the text "null".
 */
package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ADG";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
