package com.vellevel.securitytoday.batterysaver.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.vellevel.securitytoday.base.config.ScanConfig;
import com.vellevel.securitytoday.base.config.TimeUnits;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.memorybooster.cleaner2.ProcessUtil;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton of the battery saver: which running apps can be stopped, and a cache of the packages
 * stopped by the last save, valid for ScanConfig.expiryMinutes after markRefreshed. Excepted apps
 * are those of exception type 2 (the booster's ProcessCleaner keeps type 1 and its own cache).
 */
public class ExceptionWhitelist {

    private static ExceptionWhitelist instance;

    private final Context context;
    private final Map<String, ProcessMemoryInfo> processCache = new HashMap<>();
    private long refreshedTime = 0;

    private ExceptionWhitelist(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept (as its application context).
     */
    public static synchronized ExceptionWhitelist getInstance(Context context) {
        if (instance == null) {
            instance = new ExceptionWhitelist(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void markRefreshed() {
        refreshedTime = System.currentTimeMillis();
    }

    /**
     * Before the first markRefreshed nothing is fresh.
     */
    public synchronized boolean isCacheFresh() {
        return refreshedTime > 0
                && (System.currentTimeMillis() - refreshedTime) < TimeUnits.millisPerMinute * ScanConfig.expiryMinutes;
    }

    /**
     * Remembers a stopped package. An expired cache is emptied first.
     */
    public synchronized void cacheProcessInfo(ProcessMemoryInfo processMemoryInfo) {
        if (refreshedTime > 0 && !isCacheFresh()) {
            processCache.clear();
        }
        processCache.put(processMemoryInfo.getPackageName(), processMemoryInfo);
    }

    private synchronized boolean isCached(String packageName) {
        return isCacheFresh() && processCache.containsKey(packageName);
    }

    public boolean hasKillableApps(boolean checkException) {
        return !getKillableApps(checkException).isEmpty();
    }

    /**
     * Running apps, once per package, that are not this app, a system process or a system app,
     * not stopped within the cache time and, with checkException, not excepted (type 2).
     */
    public List<ProcessMemoryInfo> getKillableApps(boolean checkException) {
        List<ProcessMemoryInfo> apps = new ArrayList<>();
        List<String> added = new ArrayList<>();
        for (MemoryModels.ProcessInfo info : MemoryModels.getRunningProcesses(context)) {
            String packageName = info.getPackageName();
            if (packageName == null || packageName.equals(context.getPackageName()) || added.contains(packageName)
                    || ProcessUtil.isSystemProcess(packageName) || isCached(packageName)) {
                continue;
            }
            ApplicationInfo appInfo;
            try {
                appInfo = info.getApplicationInfo(context, 0);
            } catch (Exception e) {
                continue;
            }
            if (ProcessUtil.isSystemApp(appInfo)
                    || (checkException && ExceptionStore.hasException(context, 2, packageName))) {
                continue;
            }
            ProcessMemoryInfo psInfo = new ProcessMemoryInfo(String.valueOf(info.pid), packageName);
            psInfo.setLabel(info.label);
            apps.add(psInfo);
            added.add(packageName);
        }
        return apps;
    }
}
