/*
 * Fills the shared popup with battery data and points its button at the battery saver screen.
 */
package com.vellevel.securitytoday.base.widget;

import android.content.Intent;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.batterysaver.BatterySaver;
import com.vellevel.securitytoday.memorybooster.cleaner.BatteryMonitor;

/** The battery tile's popup: level, temperature and charging; leads to the battery saver. */
public class BatteryStatusWidget extends StatusWidget {

    @Override
    int getTitleId() {
        return R.string.main_battery;
    }

    @Override
    int getActionTextId() {
        return R.string.battery_saver_title;
    }

    @Override
    void showStatus(TextView value, TextView detail) {
        BatteryMonitor monitor = BatteryMonitor.getInstance(this);
        // Refreshes the monitor's stored state first, so the getters below return current values
        // instead of the last ones read.
        monitor.updateBatteryState(this);
        // The level is shown as a whole percent. In the detail line the temperature is divided by
        // 10.0, so 315 shows as 31.5, and any plugged value above zero picks the plugged text.
        value.setText(monitor.getLevel() + "%");
        // temperature in tenths of a degree
        detail.setText(getString(R.string.widget_battery_detail, monitor.getLevel(),
                String.valueOf(monitor.getTemperature() / 10.0),
                getString(monitor.getPlugged() > 0 ? R.string.widget_battery_plugged : R.string.widget_battery_unplugged)));
    }

    @Override
    Intent getActionIntent() {
        return new Intent(this, BatterySaver.class);
    }
}
