/*
 * Narrows running processes down to the ones a memory clean may target, and remembers recently
 * handled packages so they are skipped for a while. All state is static: the context from the
 * first getInstance call, a map of ProcessMemoryInfo keyed by package name, and the last scan
 * time. Callers cache processes and call markScanTime. Until the configured expiry passes,
 * isCached reports those packages, and hasCleanableMemory and getCleanableApps skip them. Both
 * filters also drop ignored packages and, when asked, packages on an exception list.
 */
package com.vellevel.securitytoday.memorybooster.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.vellevel.securitytoday.base.config.ScanConfig;
import com.vellevel.securitytoday.base.config.TimeUnits;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels.ProcessInfo;
import com.vellevel.securitytoday.memorybooster.cleaner2.ProcessUtil;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.base.state.ResultHolder;
import com.vellevel.securitytoday.util.ExceptionStore;
import com.vellevel.securitytoday.util.FunctionOptionStore;
import com.vellevel.securitytoday.util.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessCleaner {

    private static ProcessCleaner instance;
    private static Context context;
    private static Map<String, ProcessMemoryInfo> processCache;
    private static long lastScanTime = 0;

    /**
     * This method takes no lock. Only the first call stores a context, and later arguments are
     * ignored, including by every method that reads the static context.
     */
    public static ProcessCleaner getInstance(Context _context) {
        if(instance == null) {
            instance = new ProcessCleaner();
            processCache = new HashMap<>();
            context = _context;
        }
        return instance;
    }

    /**
     * The result is a bit set: bit 1 means not found and bit 2 means excluded. Here it returns 2
     * when ExceptionStore has an entry for the package, and 0 otherwise.
     */
    public int checkPackageState(String packageName)
    {
        // check package
        PackageUtils.getPackageInfoSafe(context, packageName);
        // check exception
        return ExceptionStore.hasException(context, 1, packageName) ? 2 : 0;
    }

    /**
     * Before any markScanTime call, lastScanTime is 0, so nothing is cleared. After a mark, an
     * expired cache is emptied before the new entry goes in. A package that is already cached is
     * overwritten.
     */
    public void cacheProcess(ProcessMemoryInfo processMemoryInfo)
    {
        // clear old cached item
        if(lastScanTime > 0) {
            if (!isCacheValid())
                processCache.clear();
        }
        // cache item
        processCache.put(processMemoryInfo.getPackageName(), processMemoryInfo);
    }

    /**
     * A null list only triggers the expiry check.
     */
    public void cacheProcesses(List<ProcessMemoryInfo> processes)
    {
        // clear old cached item
        if(lastScanTime > 0) {
            if (!isCacheValid())
                processCache.clear();
        }
        // cache items
        if(processes != null)
        {
            for(ProcessMemoryInfo info : processes)
            {
                processCache.put(info.getPackageName(), info);
            }
        }
    }

    /**
     * This starts the expiry window that isCacheValid and isCached measure against.
     */
    public void markScanTime()
    {
        lastScanTime = System.currentTimeMillis();
    }

    public boolean isCacheValid()
    {
        // For example, with expiryMinutes set to 5, a mark at minute 0 is still valid at minute 4
        // but not at minute 6.
        return (System.currentTimeMillis() - lastScanTime) < TimeUnits.millisPerMinute * ScanConfig.expiryMinutes;
    }

    public boolean isCached(String packageName)
    {
        // An expired cache reports false even for packages still in the map.
        return isCacheValid() && processCache.containsKey(packageName);
    }

    /**
     * Returns true at the first remaining process with a positive total PSS, and false if none has
     * one. An empty or null result holder counts as cleanable.
     */
    public boolean hasCleanableMemory(boolean checkException)
    {
        List<ProcessInfo> infos = ResultHolder.getInstance().getEntries();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(infos != null && infos.size() > 0) {
            for (ProcessInfo info : infos) {
                // check exclude package
                if(isIgnored(info.getPackageName()))
                    continue;

                // check cache
                if(isCached(info.getPackageName()))
                    continue;

                // check package state
                if(checkException){
                    final int state = checkPackageState(info.getPackageName());
                    final boolean isNotFound = (state & 1) == 1;
                    final boolean isExcluded = (state & 2) == 2;
                    if(isNotFound || isExcluded || FunctionOptionStore.getOption(context, 1, "EXCEPTION_LIST", info.getPackageName()) != null)
                        continue;
                }

                // Only one pid is passed, so the result array has exactly one entry.
                android.os.Debug.MemoryInfo[] processInfoList = am.getProcessMemoryInfo(new int[]{info.pid});
                if(processInfoList[0].getTotalPss() > 0)
                    return true;
            }
        } else {
            // if there is no infos in result holder
            return true;
        }
        return false;
    }

    public List<ProcessInfo> getRunningApps(Context c) {
        return MemoryModels.getRunningProcesses(c);
    }


    /**
     * Lists processes from the given context. Ignored packages are always dropped, cached packages
     * only when excludeCached is set, and exception-listed packages only when excludeWhiteList is
     * set.
     */
    public List<ProcessInfo> getCleanableApps(Context c, boolean excludeCached, boolean excludeWhiteList) {
        List<ProcessInfo> outInfos = new ArrayList<>();
        List<ProcessInfo> infos = MemoryModels.getRunningProcesses(c);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(infos != null) {
            for(ProcessInfo info : infos) {
                if( isIgnored(info.getPackageName()) || (excludeCached && isCached(info.getPackageName())) )
                    continue;

                if(excludeWhiteList) {
                    final int state = checkPackageState(info.getPackageName());
                    final boolean isNotFound = (state & 1) == 1;
                    final boolean isExcluded = (state & 2) == 2;
                    if (isNotFound || isExcluded || FunctionOptionStore.getOption(context, 1, "EXCEPTION_LIST", info.getPackageName()) != null)
                        continue;
                    else
                        outInfos.add(info);
                } else
                    outInfos.add(info);
            }
        }

        return outInfos;
    }

    private boolean isIgnored(String packageName) {
        // missing package name or this app's own package
        if(packageName == null || context.getPackageName().equals(packageName))
            return true;

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = PackageUtils.getPackageInfoSafe(context, packageName).applicationInfo;
        } catch (Exception e) {
            // package lookup failed
            return true;
        }

        return (applicationInfo == null || ProcessUtil.isSystemProcess(applicationInfo.packageName));
    }

}
