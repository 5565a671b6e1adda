/*
 * Keeps a periodic battery alarm going and records battery history. Each broadcast starts a worker
 * thread; for the battery-cycle action it reads the current battery state and stores it in the
 * BatteryMonitor singleton. When the level changed, it also inserts a BATTERY_INFO row and deletes
 * expired rows. When the level or the plug state changed, it posts an IntTriple on MainThreadBus.
 * onReceive schedules the next cycle itself, so the chain continues whatever the thread does.
 */
package com.vellevel.securitytoday.base.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.base.config.ScanConfig;
import com.vellevel.securitytoday.base.config.TimeUnits;
import com.vellevel.securitytoday.base.database.DatabaseAccess;
import com.vellevel.securitytoday.base.event.IntTriple;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.util.AlarmScheduler;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.memorybooster.cleaner.BatteryMonitor;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        SecurityLog.debug("action : " + action);

        // The work runs on a new thread so onReceive can return at once; context and action are
        // final so the Runnable can capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("com.vellevel.securitytoday.action.BATTERY_CYCLE".equals(action)) {
                    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // Registering a null receiver does not register anything; it just returns the
                    // current sticky ACTION_BATTERY_CHANGED intent, or null if there is none.
                    Intent batteryStat = context.getApplicationContext().registerReceiver(null, filter);
                    if (batteryStat != null) {
                        // Each extra falls back to -1 when it is missing.
                        int level = batteryStat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStat.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        int plugged = batteryStat.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        int temperature = batteryStat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                        int voltage = batteryStat.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                        int health = batteryStat.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

                        SecurityLog.debug("haneul 20160622 level : " + level + ", pluged : " + plugged);

                        // The previous values must be read before the setters below overwrite
                        // them. Otherwise both change checks would compare a value with itself and
                        // never fire.
                        int previousLevel = BatteryMonitor.getInstance(context).getLevel();
                        int previousPlugged = BatteryMonitor.getInstance(context).getPlugged();

                        BatteryMonitor.getInstance(context).setTemperature(temperature);
                        BatteryMonitor.getInstance(context).setPlugged(plugged);
                        BatteryMonitor.getInstance(context).setLevel(level);
                        BatteryMonitor.getInstance(context).setHealth(health);
                        BatteryMonitor.getInstance(context).setVoltage(voltage);

                        // Only a positive level that differs from the stored one writes a row, so
                        // a missing level of -1 never reaches the table.
                        if ((level > 0) && (previousLevel != level)) {
                            ContentValues cv = new ContentValues();
                            cv.put("TIME", Clock.now(context));
                            cv.put("PLUGED", plugged);
                            cv.put("SCALE", scale);
                            cv.put("LEVEL", level);
                            cv.put("TEMP", temperature);
                            cv.put("MEM", String.valueOf(MemoryCleaner.getInstance().getUsedMemory(context)));

                            DatabaseAccess.insert(context, "BATTERY_INFO", cv);

                            // drop battery records older than the kept period
                            long to = Clock.now(context) - TimeUnits.millisPerDay * ScanConfig.retryLimit;

                            // The cutoff is bound as a string to TIME<?. If retryLimit were 3, a
                            // row stamped three days and one millisecond ago would be removed.
                            long result = DatabaseAccess.delete(context, "BATTERY_INFO", "TIME<?", new String[]{to + ""});
                            SecurityLog.debug("20160427 haneul delete result : " + result);
                        }

                        // This check does not require level > 0. For example, plugging in the
                        // charger at an unchanged level still posts the triple even though no row
                        // is written.
                        if ((previousLevel != level) || (previousPlugged != plugged)) {
                            MainThreadBus.getInstance().post(IntTriple.of(plugged, level, temperature));
                        }
                    }
                }
            }
        }).start();

        // This runs on the caller thread for every action, not only the battery cycle, and it runs
        // before the worker finishes.
        AlarmScheduler.scheduleBatteryCycle(context);
    }
}
