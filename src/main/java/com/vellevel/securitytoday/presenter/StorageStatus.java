/*
 * Grades a storage usage percent and hands the grade and storage text to LinkedStatus, which still
 * shows BAD while a linked malware status is BAD.
 */
package com.vellevel.securitytoday.presenter;

import android.content.Context;

import com.vellevel.securitytoday.R;

/**
 * Storage grade from the used percent: under 70 sunny, under 90 cloudy, else bad.
 */
public class StorageStatus extends LinkedStatus {

    public StorageStatus(Context context) {
        super(context);
    }

    public void setUsagePercent(int usagePercent) {
        StatusLevel level;
        // Bounds are exclusive, so 70 grades cloudy and 90 grades bad.
        if (usagePercent < 70) {
            level = StatusLevel.SUNNY;
        } else if (usagePercent < 90) {
            level = StatusLevel.CLOUDY;
        } else {
            level = StatusLevel.BAD;
        }
        setReading(level, R.string.storage_status_text, usagePercent);
    }
}
