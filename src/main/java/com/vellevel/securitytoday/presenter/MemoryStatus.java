package com.vellevel.securitytoday.presenter;

import android.content.Context;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.item.CleanRecord;

/**
 * Memory grade from the used percent (CleanRecord's process count, as DeviceStatusPresenter
 * fills it): under 60 sunny, under 80 cloudy, else bad; sunny while a boost is fresh.
 */
public class MemoryStatus extends LinkedStatus {

    public MemoryStatus(Context context) {
        super(context);
    }

    public void setInfo(CleanRecord cleanRecord) {
        int usedPercent = cleanRecord.getProcessCount();
        StatusLevel level;
        if (ProcessCleaner.getInstance(context).isCacheValid() || usedPercent < 60) {
            level = StatusLevel.SUNNY;
        } else if (usedPercent < 80) {
            level = StatusLevel.CLOUDY;
        } else {
            level = StatusLevel.BAD;
        }
        setReading(level, R.string.memory_status_text, usedPercent);
    }
}
