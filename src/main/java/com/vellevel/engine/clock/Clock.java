package com.vellevel.engine.clock;

import android.content.Context;

/**
 * Wall-clock time in epoch milliseconds, as the server expects for request times. The other
 * names are the forms the callers use.
 */
public class Clock {

    public static long now(Context context) {
        return System.currentTimeMillis();
    }

    public static long currentTimestamp(Context context) {
        return now(context);
    }

    public static long currentMillis(Context context) {
        return now(context);
    }

    public static long getCurrentTime(Context context) {
        return now(context);
    }

    public static long getRequestMillis(Context context) {
        return now(context);
    }

    public static long currentTimeMillis(Context context) {
        return now(context);
    }
}
