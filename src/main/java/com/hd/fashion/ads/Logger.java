package com.hd.fashion.ads;

import android.content.Context;
import android.util.Log;

/**
 * The app's log lines: debug lines under the caller's tag, and logged exceptions.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "" + e.getMessage(), e);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void reportException(Throwable e) {
        logException(e);
    }

    /**
     * Logs an exception under the caller's tag, with the screen it happened in.
     */
    public static void logError(Context context, String tag, Throwable e) {
        Log.e(tag, context.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
}
