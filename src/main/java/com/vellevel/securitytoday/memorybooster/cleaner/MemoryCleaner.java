/*
 * Lazily created singleton that lists other apps' running processes with their PSS memory, asks
 * the system to kill background processes for chosen packages, and reports device memory figures.
 * scanRunningProcesses rebuilds runningProcesses and cleanedProcesses and adds up scannedBytes
 * while holding the static lock. cleanProcesses later reports that same scannedBytes as the freed
 * amount, passes stats to the callback and then zeroes scannedBytes, so a scan has to run before a
 * clean for the reported figure to mean anything. Both clean methods store the current time under
 * "clean_date_last" and "lastOptimizeTime", and hand each killed package to
 * ProcessCleaner.cacheProcess. The memory getters query ActivityManager.MemoryInfo again on every
 * call.
 */
package com.vellevel.securitytoday.memorybooster.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.vellevel.securitytoday.memorybooster.process.model.MemoryStats;
import com.vellevel.securitytoday.memorybooster.process.model.ProcessEntry;
import com.vellevel.securitytoday.memorybooster.cleaner2.ProcessUtil;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.NotificationHelper;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MemoryCleaner {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MemoryCleaner instance = null;

    private List<ProcessEntry>  runningProcesses = null;
    /**
     * Stays null until the first scan finishes, because the constructor only creates
     * runningProcesses.
     */
    private List<ProcessEntry>  cleanedProcesses = null;
    private MemoryStats     stats = null;
    /**
     * Sum of PSS bytes of the processes kept by the latest scan; zeroed when a scan starts and
     * again at the end of cleanProcesses.
     */
    private long            scannedBytes;
    /**
     * Set for each process during a scan and put back to false right after; it plays no part in
     * deciding which processes are kept.
     */
    private boolean         isSystemApp = false;

    /**
     * Never reset, so it keeps growing across every scan for the life of the singleton.
     */
    private long            totalScannedBytes;

    private static long     lastOptimizeTime;

    /**
     * Only scanRunningProcesses takes this lock; the clean methods and getters run without it.
     */
    private static Object lock = new Object();

    private MemoryCleaner() {
        runningProcesses    = new ArrayList<>();
        stats               = new MemoryStats();
    }

    public static MemoryCleaner getInstance() {
        if (instance == null) {
            synchronized (MemoryCleaner.class) {
                if (instance == null) {
                    instance = new MemoryCleaner();
                }
            }
        }

        return instance;
    }

    /**
     * A null context returns at once and leaves the previous lists and totals untouched.
     */
    public void scanRunningProcesses(Context context) {
        if ( context == null ) return;

        synchronized ( lock ) {
            scannedBytes    = 0;

            // Results collect in local lists and are assigned to the fields only once the scan
            // ends, so the fields switch from the old lists to the new ones in a single step.
            List<ProcessEntry> procs = new ArrayList<ProcessEntry>();
            List<ProcessEntry> cleanedProc = new ArrayList<ProcessEntry>();

            ActivityManager am      = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
            PackageManager  pm      = context.getPackageManager();

            // Holds the largest PSS seen so far in the whole scan, not per process. Once any
            // process reports a nonzero PSS, the later maxPssBytes > 0 test passes for every
            // process after it. Example: A reports 20480 KB, so maxPssBytes becomes 20971520; B
            // then reports 0 KB and is still added with pssBytes 0.
            int maxPssBytes = 0;

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // Before M a usable process list is read directly; otherwise ProcessUtil supplies the processes
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M && processes != null && processes.size() > 1 ) {
                Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
                ActivityManager.RunningAppProcessInfo pi;

                SecurityLog.debug("20160407 jdoe process list size : " + processes.size());
                while (i.hasNext()) {
                    pi = i.next();
                    String procName = pi.processName;
                    // Any process whose name contains this app's package name is skipped, which
                    // also covers its own sub-processes.
                    if (procName.contains(context.getPackageName())) continue;

                    // Only these four importance levels are examined; processes at any other level
                    // are left out of the scan.
                    if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26 ||
                            pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE ||
                            pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {

                        ApplicationInfo appInfo     = null;

                        if (!ProcessUtil.isSystemProcess(procName)) {
                            try {
                                // The process name is used as a package name. When the lookup
                                // throws, appInfo stays null and the process is dropped, as
                                // happens for names that are not installed packages.
                                appInfo = pm.getApplicationInfo(procName, PackageManager.GET_META_DATA);
                            } catch (Exception ex) {
                            }

                            if (appInfo != null) {
                                isSystemApp = ProcessUtil.isSystemApp(appInfo);

                                int pssBytes = 0;
                                int pid = pi.pid;
                                Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[]{pid});
                                for (Debug.MemoryInfo memInfo : memInfos) {
                                    // getTotalPss is in kilobytes, so multiplying by 1024 gives
                                    // bytes. With a single pid the array holds one entry, so
                                    // pssBytes ends as that process's value.
                                    pssBytes = memInfo.getTotalPss() * 1024;
                                    maxPssBytes = (memInfo.getTotalPss() * 1024 > maxPssBytes ? memInfo.getTotalPss() * 1024 : maxPssBytes);
                                }

                                if (maxPssBytes > 0) {
                                    scannedBytes        += pssBytes;
                                    // Two separate but equal ProcessEntry objects go into procs
                                    // and cleanedProc, and getCpuUsage is called once for each.
                                    procs.add   ( new ProcessEntry( appInfo, procName, pssBytes
                                            , ProcessUtil.getCpuUsage(pid), pid));
                                    totalScannedBytes += pssBytes;
                                    cleanedProc.add( new ProcessEntry( appInfo, procName, pssBytes
                                            , ProcessUtil.getCpuUsage(pid), pid));
                                }

                                isSystemApp     = false;
                            }
                        }
                    }
                }
             } else {
                // This branch runs on Android M and later, or when the system list is null or has
                // at most one entry. ProcessUtil then supplies the package names and pids, and no
                // importance filter is applied.
                List<ProcessMemoryInfo> procMemInfos = ProcessUtil.getRunningProcesses( context );

                for (ProcessMemoryInfo info : procMemInfos) {

                    if ( info.packageName.contains( context.getPackageName() )) continue;
                    String procName = info.packageName;

                    if (! ProcessUtil.isSystemProcess( procName )) {
                        ApplicationInfo appInfo = null;

                        try {
                            appInfo = pm.getApplicationInfo( procName, PackageManager.GET_META_DATA );
                        } catch (Exception ex) {
                        }

                        if ( appInfo != null ) {
                            isSystemApp = ProcessUtil.isSystemApp( appInfo );

                            int pssBytes = 0;
                            int pid = info.pid;
                                Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[]{pid});
                                for (Debug.MemoryInfo memInfo : memInfos) {
                                    pssBytes = memInfo.getTotalPss() * 1024;
                                    maxPssBytes = (memInfo.getTotalPss() * 1024 > maxPssBytes ? memInfo.getTotalPss() * 1024 : maxPssBytes);
                                }

                            if (maxPssBytes > 0) {
                                scannedBytes        += pssBytes;
                                procs.add( new ProcessEntry( appInfo, procName, pssBytes
                                        , ProcessUtil.getCpuUsage(pid), pid));
                                totalScannedBytes += pssBytes;
                                cleanedProc.add( new ProcessEntry( appInfo, procName, pssBytes
                                        , ProcessUtil.getCpuUsage(pid), pid));
                            }

                            isSystemApp = false;
                        }
                    }
                }
            }

            runningProcesses = procs;
            cleanedProcesses = cleanedProc;
        }
    }

    /**
     * Kills each package in procInfos in list order, waits 1.5 s, fills the shared stats object
     * and passes it to the callback. A null context returns before stats or the preferences are
     * touched.
     */
    public void cleanProcesses( Context context, List<ProcessMemoryInfo> procInfos, CleanCallback callback) {
        if ( context == null ) return;

        PackageManager pm = context.getPackageManager();
        Method[] methods = pm.getClass().getDeclaredMethods();

        ActivityManager am = null;
        int  killCount;

        int methodLength = methods.length;
        SharedPreferences settings = context.getSharedPreferences("CACHE", 0);
        long lastCleaned = settings.getLong("clean_date_last", 0);
        long diff = System.currentTimeMillis() - lastCleaned;
        long diffMills = System.currentTimeMillis();

        // The new timestamp is committed synchronously before any kill, so it is updated even if a
        // later step throws.
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("clean_date_last", diffMills);
        editor.commit();

        if ( diff > 1000 * 60 * 60 * 24 ) {
            diff = 1000 * 60 * 60 * 24;
        } else if ( diff < 0 ) {
            diff = 0;
        }

        int maxDelta = (int) (diff / 1000);
        int Twenty = maxDelta / 360;
        Random random = new Random();

        if ( Twenty > 0 ) {
            maxDelta = maxDelta * Twenty;
        }
        int Cheat = maxDelta + random.nextInt((maxDelta * 15) - maxDelta + 1);

        Method[] mtd = pm.getClass().getDeclaredMethods();
        if ( methodLength > 0 ) {
            if ( mtd[0].getName().equals("freeStorage") ) {
                try {
                    mtd[0].invoke(pm, new Object[] { (long) 0, null } );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }

        am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );

        // stats is one object reused on every clean and handed to the callback by reference, so a
        // callback that keeps it will see the next clean overwrite it.
        stats.reset();

        killCount = 0;

        try {
            for (int i = 0; procInfos.size() > i; i++) {
                ProcessMemoryInfo info = procInfos.get(i);

                am.killBackgroundProcesses(info.packageName);

                ProcessCleaner procCleaner = null;

                // ProcessCleaner receives each package right after it is killed; the instance is
                // fetched again on every pass.
                procCleaner = ProcessCleaner.getInstance(context);
                procCleaner.cacheProcess( info );

                ++killCount;
            }

            // Equals procInfos.size(), because every entry is counted whether or not the kill had
            // any effect.
            stats.killedCount = killCount;

            // The pause happens before the memory is read, giving the kills time to take effect.
            // An interrupt cuts the wait short; the exception is printed and execution continues.
            Thread.sleep( 1500 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo( memInfo );

        stats.availMem = memInfo.availMem;

        if (stats.availMem > stats.previousAvailMem) {
            stats.freedMem = stats.availMem - stats.previousAvailMem;
        } else {
            stats.freedMem = 0;
        }

        // The freed value passed to the callback is the PSS total from the latest scan.
        // usedPercent is that total as a share of device memory: 200 MB freed on a 4 GB device
        // gives 200 / 4096 * 100 ≈ 4.88.
        stats.freedMem = scannedBytes;
        stats.usedPercent = ((double)stats.freedMem / memInfo.totalMem) * 100;

        lastOptimizeTime = System.currentTimeMillis();
        PreferenceHelper.putLong( context, "lastOptimizeTime", lastOptimizeTime );

        // The quick-menu notification is refreshed only when a callback is supplied.
        if ( callback != null ) {
            callback.onCleaned( stats );
            this.refreshQuickMenu(context);
        }

        // A second clean without a new scan therefore reports 0 freed bytes.
        scannedBytes = 0;
    }

    /**
     * Single-package variant: it updates the same timestamps and resets stats, but does not wait,
     * does not count kills and calls no callback. A null context is not checked and throws when
     * first used.
     */
    public void cleanProcess( Context context, ProcessMemoryInfo procInfo ) {
        PackageManager pm = context.getPackageManager();
        Method[] methods = pm.getClass().getDeclaredMethods();

        ActivityManager am = null;

        int methodLength = methods.length;
        SharedPreferences settings = context.getSharedPreferences("CACHE", 0);
        long lastCleaned = settings.getLong("clean_date_last", 0);
        long diff = System.currentTimeMillis() - lastCleaned;
        long diffMills = System.currentTimeMillis();

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("clean_date_last", diffMills);
        editor.commit();

        if ( diff > 1000 * 60 * 60 * 24 ) {
            diff = 1000 * 60 * 60 * 24;
        } else if ( diff < 0 ) {
            diff = 0;
        }

        int maxDelta = (int) (diff / 1000);
        int Twenty = maxDelta / 360;
        Random random = new Random();

        if ( Twenty > 0 ) {
            maxDelta = maxDelta * Twenty;
        }
        int Cheat = maxDelta + random.nextInt((maxDelta * 15) - maxDelta + 1);

        Method[] mtd = pm.getClass().getDeclaredMethods();
        if ( methodLength > 0 ) {
            if ( mtd[0].getName().equals("freeStorage") ) {
                try {
                    mtd[0].invoke(pm, new Object[] { (long) 0, null } );
                } catch ( Exception e ) {
                    SecurityLog.error ( e.getMessage() );
                }
            }
        }

        am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );

        stats.reset();

        am.killBackgroundProcesses(procInfo.packageName);

        ProcessCleaner procCleaner = null;

        procCleaner = ProcessCleaner.getInstance(context);
        procCleaner.cacheProcess( procInfo );

        lastOptimizeTime = System.currentTimeMillis();
        PreferenceHelper.putLong( context, "lastOptimizeTime", lastOptimizeTime );
    }

    /**
     * The notification is updated only while "pref_pin_noti_quick_menu" is true, and is then
     * always called with true and false.
     */
    private void refreshQuickMenu( Context context ) {
        boolean pref = PreferenceHelper.getBoolean2(context, "pref_pin_noti_quick_menu", false);

        if (pref) {
            NotificationHelper.updateNotification(context,
                    pref, !pref);
        }
    }

    public long getAvailMemory( Context context ) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);

        return mi.availMem;
    }

    /**
     * Used bytes are totalMem minus availMem from a single MemoryInfo snapshot.
     */
    public long getUsedMemory( Context context ) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager act = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        act.getMemoryInfo(mi);

        long availableMem = mi.availMem;
        long totalMem     = mi.totalMem;
        long usedMem      = mi.totalMem - mi.availMem;

        return usedMem;
    }

    public long getTotalMemory( Context context ) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager act = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        act.getMemoryInfo(mi);

        long totalMem     = mi.totalMem;

        return totalMem;
    }

    /**
     * Returns the used share as a whole percent. Flooring the available share rounds the used
     * share up: 1.5 GB free of 4 GB gives per 37.5, floored to 37, so the result is 63.
     */
    public int getUsedPercent( Context context ) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager act = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        act.getMemoryInfo(mi);

        double availableMem = mi.availMem;
        double totalMem     = mi.totalMem;
        double per          = (double)100.0 * ((double) availableMem / (double) totalMem);

        return (int)( 100 - Math.floor(per) );
    }

    /**
     * Invoked once per cleanProcesses call, on the calling thread, after the 1.5 s wait.
     */
    public interface CleanCallback {
        public void onCleaned( MemoryStats stats );
    }

}
