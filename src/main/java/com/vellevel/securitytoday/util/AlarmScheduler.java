/*
 * Arms a single wake-up alarm that broadcasts the BATTERY_CYCLE action three minutes from now. The
 * alarm fires once, so another cycle needs another call.
 */
package com.vellevel.securitytoday.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vellevel.securitytoday.base.config.TimeUnits;

public class AlarmScheduler {

    public static void scheduleBatteryCycle(Context context) {
        PendingIntent pi = PendingIntent.getBroadcast(context, 1001, new Intent("com.vellevel.securitytoday.action.BATTERY_CYCLE", null), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final long curTime = System.currentTimeMillis();
        final long interval = TimeUnits.millisPerMinute * 3L;

        // Cancelling the matching PendingIntent first means repeated calls move the alarm instead
        // of adding more.
        am.cancel(pi);

        SecurityLog.debug("20160622 hyunsoo ACTION_BATTERY_CYCLE : curTime : " + curTime + ", interval : " + interval);

        // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze; older versions use
        // plain set.
        if (Build.VERSION.SDK_INT < 23) {
            am.set(AlarmManager.RTC_WAKEUP, curTime + interval, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, curTime + interval, pi);
        }
    }
}
