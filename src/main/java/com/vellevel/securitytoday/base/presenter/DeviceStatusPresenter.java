/*
 * Collects device health figures on five worker threads and passes each result to the attached
 * StatusView as soon as it is ready: memory, battery, data-storage usage, stored malware
 * detections and a count of risky settings. attachView must run before start2, which registers the
 * presenter on MainThreadBus and starts the first load; resume reloads without registering again.
 * stop unregisters and interrupts the threads from the latest load. The view methods run on the
 * worker threads that compute the values, and battery events from the bus replace the battery
 * status shown.
 */
package com.vellevel.securitytoday.base.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.cache.database.DetectionStore;
import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.ScanStats;
import com.vellevel.securitytoday.base.event.IntTriple;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.view.StatusView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.device.root.RootDetector;
import com.vellevel.securitytoday.memorybooster.cleaner.BatteryMonitor;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.item.CleanRecord;
import com.vellevel.securitytoday.memorybooster.item.CleanSettings;
import com.vellevel.securitytoday.scanmalwares.store.ScanResultStore;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.List;

public class DeviceStatusPresenter implements StatusPresenterBase {
    Context context;
    private StatusView view;
    /**
     * Each load replaces these references with new threads, so stop reaches only the threads of
     * the most recent load.
     */
    private Thread memoryThread, cpuThread, malwareThread, batteryThread, rootThread;

    public DeviceStatusPresenter() {
    }


    @Override
    public void attachView(ViewCallback viewCall) {
        // Any ViewCallback that is not a StatusView fails here with a ClassCastException.
        this.view = ((StatusView) viewCall);
    }

    @Override
    public void start2(Context context) {
        this.context = context;
        // With no view attached, start2 neither registers for events nor loads, so attachView has
        // to come first.
        if (this.view != null) {
            MainThreadBus.getInstance().register(this);
            this.loadStatus2();
        }
    }

    @Override
    public void resume(Context context) {
        SecurityLog.debug("onResume() - " + this.view);
        if (this.view != null) {
            this.loadStatus2();
        }
    }

    /**
     * Starts the five threads without waiting for any of them; their results reach the view in
     * whatever order they finish.
     */
    private void loadStatus2() {
        SecurityLog.debug("loadStatus()");

        memoryThread = new Thread(new Runnable() {
            @Override

            public void run() {
                MemoryCleaner memoryCleaner = MemoryCleaner.getInstance();
                CleanRecord cleanRecord = new CleanRecord();
                // CleanRecord fields carry the memory figures: used percent goes into the process
                // count, available memory into freed bytes and total memory into the timestamp.
                cleanRecord.setProcessCount(memoryCleaner.getUsedPercent(context));
                cleanRecord.setFreedBytes(memoryCleaner.getAvailMemory(context));
                cleanRecord.setUsedBytes(memoryCleaner.getUsedMemory(context));
                cleanRecord.setTimestamp(memoryCleaner.getTotalMemory(context));
                view.showMemoryStatus(cleanRecord);
                // Only sets this thread's own interrupt flag as run ends; nothing after it reads
                // the flag.
                Thread.currentThread().interrupt();

            }
        });
        // A failure to start the thread is logged, and the remaining threads are still started.
        try {
            memoryThread.start();
        } catch (Exception E) {
            SecurityLog.error(E.getMessage());
        }
        batteryThread = new Thread(new Runnable() {
            @Override

            public void run() {
                BatteryMonitor batteryMonitor = BatteryMonitor.getInstance(context);
                batteryMonitor.updateBatteryState(context);
                CleanSettings cleanSettings = new CleanSettings(context);
                // The battery level travels in the minimum interval field; kill limit and scan
                // count are written back with the values CleanSettings already holds.
                cleanSettings.setMinIntervalSec(batteryMonitor.getLevel());
                cleanSettings.setKillLimit(cleanSettings.getKillLimit());
                cleanSettings.setScanCount(cleanSettings.getScanCount());
                view.showBatteryStatus(cleanSettings);
                Thread.currentThread().interrupt();

            }
        });
        try {
            batteryThread.start();
        } catch (Exception I) {
            SecurityLog.error(I.getMessage());
        }
        cpuThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final long total = com.vellevel.securitytoday.util.StorageUtils.getDataTotalBytes();
                final long free = com.vellevel.securitytoday.util.StorageUtils.getDataAvailableBytes();
                // Floating-point math lets the rounding take effect, e.g. total 64 GB, free 16 GB
                // gives 48*100/64 = 75; a zero total gives 0.
                int currentPercent = total > 0 ? (int) Math.round((total - free) * 100.0 / total) : 0;
                view.showUsagePercent(currentPercent);
                Thread.currentThread().interrupt();

            }
        });
        try {
            cpuThread.start();
        } catch (Exception D) {
            SecurityLog.error(D.getMessage());
        }
        malwareThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppScanResult> scanResults = null;
                try {
                    DetectionStore signatureDbManager = new SignatureDbManager(context);
                    // If the stats are null no entries are read, so the view receives a null list
                    // with null stats.
                    ScanStats scanStats = signatureDbManager.getRemoteClient();
                    if (scanStats != null) {
                        // Reads entries ordered by DETECTED_DATE descending, newest first.
                        scanResults = signatureDbManager.findEntries("SOURCE", null, "DETECTED_DATE DESC");

                        // A null or empty list is not passed to ScanResultStore.
                        if (scanResults != null && scanResults.size() > 0)
                            ScanResultStore.saveResults(context, scanResults);
                    }
                    // When a DatabaseException is thrown, the view gets a null list and null
                    // stats instead.
                    view.showMalwareScan(scanResults, scanStats);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    view.showMalwareScan(null, null);
                }
                Thread.currentThread().interrupt();

            }
        });
        try {
            malwareThread.start();
        } catch (Exception M) {
            SecurityLog.error(M.getMessage());
        }
        rootThread = new Thread(new Runnable() {
                                    @Override

                                    public void run() {
                                        // number of risky device settings that are turned on
                                        int settingsCount = 0;

                                        // Each enabled check adds one, giving 0 to 3; for example,
                                        // ADB enabled on a rooted device with unknown sources off
                                        // yields 2.
                                        if (RootDetector.isUnknownSourceEnabled(context)) {
                                            settingsCount++;
                                        }
                                        if (RootDetector.isAdbEnabled(context)) {
                                            settingsCount++;
                                        }
                                        if (RootDetector.isDeviceRooted(context)) {
                                            settingsCount++;
                                        }

                                        view.showSettingsCount(settingsCount);
                                        Thread.currentThread().interrupt();

                                    }

                                }
        );

        try {
            rootThread.start();
        } catch (Exception R) {
            SecurityLog.error(R.getMessage());
        }
    }

    @Override
    public void stop() {

        // Unregistering first stops further battery events from reaching the view while the
        // threads are interrupted.
        MainThreadBus.getInstance().unregister(this);
        if (memoryThread != null) {
            if (!memoryThread.isInterrupted()) {
                memoryThread.interrupt();
            }
        }
        if (batteryThread != null) {
            if (!batteryThread.isInterrupted()) {
                batteryThread.interrupt();
            }
        }
        if (cpuThread != null) {
            if (!cpuThread.isInterrupted()) {
                cpuThread.interrupt();
            }
        }
        if (malwareThread != null) {
            if (!malwareThread.isInterrupted()) {
                malwareThread.interrupt();
            }
        }

        if (rootThread != null) {
            if (!rootThread.isInterrupted()) {
                rootThread.interrupt();
            }
        }

    }

    /**
     * Otto calls this for each posted IntTriple, and only after start2 has registered the
     * presenter, so context and view are set. The second value becomes the minimum interval, the
     * first the kill limit and the third the scan count; for example, (10, 80, 3) gives kill limit
     * 10, interval 80 and scan count 3.
     */
    @com.squareup.otto.Subscribe
    public void onBatteryStatsChangeEvent(@NonNull IntTriple results) {
        CleanSettings cleanSettings = new CleanSettings(context);
        cleanSettings.setMinIntervalSec(results.getSecond());
        cleanSettings.setKillLimit(results.getFirst());
        cleanSettings.setScanCount(results.getThird());
        view.showBatteryStatus(cleanSettings);
    }
}
