package com.vellevel.securitytoday.presenter;

import android.content.Context;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.memorybooster.item.CleanSettings;

/**
 * Battery grade from the level (CleanSettings' min interval, as DeviceStatusPresenter fills it):
 * under 20 bad, under 50 cloudy, else sunny; sunny while a save is fresh.
 */
public class BatteryStatus extends LinkedStatus {

    public BatteryStatus(Context context) {
        super(context);
    }

    public void setInfo(CleanSettings cleanSettings) {
        int level = cleanSettings.getMinIntervalSec();
        StatusLevel statusLevel;
        if (ExceptionWhitelist.getInstance(context).isCacheFresh() || level >= 50) {
            statusLevel = StatusLevel.SUNNY;
        } else if (level >= 20) {
            statusLevel = StatusLevel.CLOUDY;
        } else {
            statusLevel = StatusLevel.BAD;
        }
        setReading(statusLevel, R.string.battery_status_text, level);
    }
}
