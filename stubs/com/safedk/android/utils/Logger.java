// Stand-in for the app-safety SDK's logger: the player calls it before starting an activity.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
