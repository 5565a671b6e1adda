/*
 * Callbacks for the device status screen; DeviceStatusPresenter calls each from a worker thread,
 * in no fixed order.
 */
package com.vellevel.securitytoday.base.view;

import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.ScanStats;
import com.vellevel.securitytoday.memorybooster.item.CleanRecord;
import com.vellevel.securitytoday.memorybooster.item.CleanSettings;

import java.util.List;

public interface StatusView extends ViewCallback {

    /**
     * Both arguments are null when the detection store read fails or its stats are missing.
     */
    void showMalwareScan(List<AppScanResult> results, ScanStats stats);
    void showBatteryStatus(CleanSettings cleanSettings);
    void showMemoryStatus(CleanRecord cleanRecord);
    void showUsagePercent(int currentPercent);
    void showSettingsCount(int settingsCount);
}
