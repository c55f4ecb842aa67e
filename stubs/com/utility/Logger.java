// Stand-in for the maker's com.utility library, which no registry serves: logs through android.util.Log.
package com.utility;

import android.util.Log;

public class Logger {
    private static final String TAG = "FileManager";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void d(String message) {
        logDebug(message);
    }

    public static void e(Throwable throwable) {
        logException(throwable);
    }
}
