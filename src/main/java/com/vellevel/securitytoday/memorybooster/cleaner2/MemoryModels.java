package com.vellevel.securitytoday.memorybooster.cleaner2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Running app processes as ActivityManager reports them, one entry per process.
 */
public class MemoryModels {

    /**
     * Never returns null: with no process list the result is empty.
     */
    public static List<ProcessInfo> getRunningProcesses(Context context) {
        List<ProcessInfo> infos = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            long now = System.currentTimeMillis();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                infos.add(new ProcessInfo(context, process, now));
            }
        }
        return infos;
    }

    public static class ProcessInfo {
        public int pid;
        public int uid;
        /** Time the process list was read. */
        public long timestamp;
        /** The app label, else the package name. */
        public String label;
        /** The process name. */
        public String name;
        /** From /proc/<pid>/stat; 0 and '?' when it cannot be read. */
        public int niceness;
        public char state = '?';
        private final String packageName;

        ProcessInfo(Context context, ActivityManager.RunningAppProcessInfo process, long timestamp) {
            this.pid = process.pid;
            this.uid = process.uid;
            this.timestamp = timestamp;
            this.name = process.processName;
            if (process.pkgList != null && process.pkgList.length > 0) {
                packageName = process.pkgList[0];
            } else if (name != null && name.indexOf(':') >= 0) {
                packageName = name.substring(0, name.indexOf(':'));
            } else {
                packageName = name;
            }
            label = packageName;
            try {
                label = getApplicationInfo(context, 0).loadLabel(context.getPackageManager()).toString();
            } catch (Exception e) {
                // not installed: the package name stays the label
            }
            readStat();
        }

        public String getPackageName() {
            return packageName;
        }

        public ApplicationInfo getApplicationInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        }

        /** The fields after the command name (which may hold spaces) start with the state; nice is the 17th. */
        private void readStat() {
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
                String line = reader.readLine();
                String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
                state = fields[0].charAt(0);
                niceness = Integer.parseInt(fields[16]);
            } catch (Exception e) {
                // no such process here
            }
        }
    }
}
