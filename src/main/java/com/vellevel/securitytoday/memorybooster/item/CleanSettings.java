/*
 * Snapshot of three int settings taken from the BatteryMonitor singleton at construction.
 * minIntervalSec comes from getLevel, scanCount from getTemperature and killLimit from getPlugged.
 * lastScanTime starts at 0. The values are copied once, so later battery changes are not reflected
 * unless the setters are called.
 */
package com.vellevel.securitytoday.memorybooster.item;

import android.content.Context;

import com.vellevel.securitytoday.memorybooster.cleaner.BatteryMonitor;

public class CleanSettings {

    private int minIntervalSec;
    private int scanCount;
    private int killLimit;
    private long lastScanTime;

    public CleanSettings( Context context ) {
        this.minIntervalSec = BatteryMonitor.getInstance(context).getLevel();
        this.scanCount = BatteryMonitor.getInstance(context).getTemperature();

        if (BatteryMonitor.getInstance(context) != null) {
            if (BatteryMonitor.getInstance(context).getScale() != null) {
            }
            // killLimit is filled from the plugged value and keeps 0 when this branch is skipped.
            this.killLimit = BatteryMonitor.getInstance(context).getPlugged();
        }
    }

    public int getMinIntervalSec() {
        return minIntervalSec;
    }

    public void setMinIntervalSec(int minIntervalSec) {
        this.minIntervalSec = minIntervalSec;
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public int getKillLimit() {
        return killLimit;
    }

    public void setKillLimit(int killLimit) {
        this.killLimit = killLimit;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

}
