/*
 * Millisecond lengths of a minute and a day, as long constants.
 */
package com.vellevel.securitytoday.base.config;

public class TimeUnits {
    public static final long millisPerMinute = 60000L;
    public static final long millisPerDay = 86400000L;
}
