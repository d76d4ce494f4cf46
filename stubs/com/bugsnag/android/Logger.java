// Stand-in for the crash-reporting library's internal Logger (com.bugsnag.android): writes to
// logcat.
package com.bugsnag.android;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Bugsnag";

    private Logger() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
