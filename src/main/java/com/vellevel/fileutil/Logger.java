package com.vellevel.fileutil;

import android.util.Log;

/**
 * The engine's logger. Debug lines go out only while the debug switch is on; errors always do.
 * Null messages are dropped.
 */
public class Logger {

    private static final String TAG = "Engine";

    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void logDebug(String message) {
        if (debug && message != null) {
            Log.d(TAG, message);
        }
    }

    public static void logError(String message) {
        if (message != null) {
            Log.e(TAG, message);
        }
    }
}
