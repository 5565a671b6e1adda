package com.vellevel.securitytoday.util;

import android.content.Context;

import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.R;

import java.text.SimpleDateFormat;

public class TimeUtils {

    /**
     * Formats epoch milliseconds with a new SimpleDateFormat in the default locale and time zone;
     * a null pattern gives null.
     */
    public static String formatDate(long time, String format) {
        if (format != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(time);
        } else
            return null;
    }

    /**
     * Reports elapsed time in the largest whole unit that stays under its limit, using integer
     * division at each step; months are 30 days and years are 12 such months. Example: 90,000 s
     * gives 1500 min and 25 hours, so day is 1 and the before_day text is used. A pastTime later
     * than now yields a negative count in the seconds branch.
     */
    public static String getRelativeTime(Context mContext, long pastTime) {
        String time;

        long second = ((Clock.getCurrentTime(mContext) - pastTime) / 1000);
        long min = second / 60;
        long hour = min / 60;
        long day = hour / 24;
        long month = day / 30;

        if (second < 60) {
            time = second + mContext.getString(R.string.before_sec);
        } else if (min < 60) {
            System.out.println(min);
            time = min + mContext.getString(R.string.before_min);
        } else if (hour < 24) {
            time = hour + mContext.getString(R.string.before_hour);
        } else if (day < 30) {
            time = day + mContext.getString(R.string.before_day);
        } else if (month < 12) {
            time = month + mContext.getString(R.string.before_month);
        } else {
            time = (month / 12) + mContext.getString(R.string.before_year);
        }

        return time;
    }
}
