/*
 * Reads the sticky battery-status broadcast into a single shared instance and writes each reading,
 * together with the current used memory, as a row of BATTERY_INFO. It can then read those rows
 * back as hourly averages for today. getInstance creates the instance under double-checked locking
 * and takes one reading at that moment. Later readings happen only when updateBatteryState is
 * called again. queryBatteryHistory can only return what those inserts have stored.
 */
package com.vellevel.securitytoday.memorybooster.cleaner;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;

import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.base.database.DatabaseAccess;
import com.vellevel.securitytoday.memorybooster.item.CleanSettings;
import com.vellevel.securitytoday.memorybooster.model.MemoryModel;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BatteryMonitor {

    /**
     * volatile lets the unlocked first read in getInstance see a fully built instance that was
     * published by another thread.
     */
    private static volatile BatteryMonitor mInst = null;

    public int getPlugged() {
        return plugged;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
    }

    private int plugged;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private int level;

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    private int temperature;

    public MemoryModel getMemoryState() {
        return memoryState;
    }

    private MemoryModel memoryState;

    private BatteryMonitor(){

    }

    /**
     * Only the thread that creates the instance takes the initial reading, and it does so while
     * holding the class lock. Later calls return the same object with whatever values it last
     * stored.
     */
    public static BatteryMonitor getInstance(Context context) {
        BatteryMonitor ret = mInst;
        if (ret == null) {
            synchronized (BatteryMonitor.class) {
                ret = mInst;
                if (ret == null) {
                    mInst = ret = new BatteryMonitor();
                    ret.updateBatteryState(context);
                }
            }
        }
        return ret;
    }

    public List<CleanSettings> queryBatteryHistory(Context context)
    {
        List<CleanSettings> batteries = new ArrayList<>();
        long currentTime = Clock.currentTimeMillis(context);
        // Hour and minute are set to zero, but seconds and milliseconds keep the current clock
        // value, so the lower bound lands within the first minute of today.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date(currentTime));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        SecurityLog.debug(calendar.getTime().toString());
        // hourly averages since the start of today
        final String query = "SELECT  AVG(TEMP) AS TEMP, AVG(LEVEL) AS LEVEL, AVG(TIME) AS TIME FROM BATTERY_INFO GROUP BY strftime('%Y-%m-%d %H', TIME/ 1000, 'unixepoch') HAVING TIME >= " + calendar.getTimeInMillis() + " AND TIME <= " + currentTime + " ORDER BY TIME DESC";
        // Rows are grouped by the hour of TIME, which is read as epoch milliseconds and divided by
        // 1000 for unixepoch. The query keeps the groups whose average TIME lies between that
        // lower bound and now, newest first.
        Cursor cursor =  DatabaseAccess.rawSelect(context, query, null);

        // A null cursor or an empty result leaves the list empty. Each row's average level,
        // temperature and time are written into the min-interval, scan-count and last-scan-time
        // fields of a CleanSettings.
        if(cursor!=null && cursor.moveToFirst()) {
            do {
                CleanSettings cleanSettings = new CleanSettings(context);

                cleanSettings.setMinIntervalSec(cursor.getInt(cursor.getColumnIndex("LEVEL")));
                cleanSettings.setScanCount(cursor.getInt(cursor.getColumnIndex("TEMP")));
                cleanSettings.setLastScanTime(cursor.getLong(cursor.getColumnIndex("TIME")));

                batteries.add(cleanSettings);
            } while (cursor.moveToNext());
        }
        // The cursor is closed on both the empty and the filled path.
        if (cursor != null) {
            cursor.close();
        }
        return batteries;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    private int health;

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    private int voltage;

    public Integer getScale() {
        return scale;
    }

    private Integer scale;

    public void updateBatteryState(Context context) {
        // the battery broadcast is sticky, so a null receiver returns the latest status
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            // Any extra that is missing reads as -1. The platform reports temperature in tenths of
            // a degree Celsius and voltage in millivolts.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            SecurityLog.debug("taeho 20160622 level : "+ level + ", pluged : " + plugged);
            this.setLevel(level);
            this.setPlugged(plugged);
            this.setTemperature(temperature);
            this.setVoltage(voltage);
            this.setHealth(health);
            this.scale = scale;

            ContentValues contentValues = new ContentValues();
            contentValues.put("TIME", Clock.currentTimeMillis(context));
            contentValues.put("PLUGED", plugged);
            contentValues.put("SCALE", scale);
            contentValues.put("LEVEL", level);
            contentValues.put("TEMP", temperature);
            // Used memory is stored as its string form, not as a number.
            contentValues.put("MEM",String.valueOf( MemoryCleaner.getInstance().getUsedMemory(context)));

            DatabaseAccess.insert(context,"BATTERY_INFO", contentValues);
        }
    }

}
