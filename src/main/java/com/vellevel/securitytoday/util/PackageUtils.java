/*
 * Package and task helpers: finding and launching the home screen, listing recently used apps, and
 * reading, checking or uninstalling packages. getHomeComponent uses getRecentApps to guess the
 * active launcher. getRecentApps in turn uses findMethodByName to call the usage stats service by
 * reflection. Most lookups report failure with null or false rather than by throwing.
 */
package com.vellevel.securitytoday.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.vellevel.securitytoday.applock.foreground.TaskRecord;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class PackageUtils {
    /**
     * Starts the chosen launcher; FLAG_ACTIVITY_NEW_TASK lets this run from a context that is not
     * an activity, such as a service.
     */
    public static void goHomeScreen(Context context) {
        SecurityLog.debug("[goHomeScreen]");
        Intent i = new Intent();
        i.setComponent(getHomeComponent(context));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Picks the launcher in four steps. First comes a component stored in ServiceState, used when
     * its status is on and its flag off. Next, among the activities that answer the MAIN/HOME
     * intent, the first package with preferred activities wins. Then comes the launcher that is
     * the top package of one of the last 30 tasks, and finally the first resolved entry. Returns
     * null only when no override applies and nothing resolves HOME.
     */
    public static ComponentName getHomeComponent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName retName = null;

        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);

        List<ResolveInfo> infoList = packageManager.queryIntentActivities(homeIntent, 0);

        ServiceState serviceState = ServiceState.getInstance(context);
        if (serviceState.isStatusOn() && !serviceState.isFlagOn() && serviceState.getComponentName() != null) {
            retName = serviceState.getComponentName();
        } else {
            if (infoList != null && infoList.size() > 0) {
                List<ComponentName> list;
                for (ResolveInfo info : infoList) {
                    if (info.activityInfo == null) continue;
                    list = new ArrayList<>();
                    // A package that has any preferred activity entries is taken as the default
                    // launcher.
                    packageManager.getPreferredActivities(new ArrayList<IntentFilter>(), list, info.activityInfo.packageName);
                    if (list.size() > 0) {
                        retName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                        break;
                    }
                }

                if (retName == null) {
                    // The first task, in list order, whose top package is among the launchers
                    // wins.
                    List<TaskRecord> recentTasks = PackageUtils.getRecentApps(context, 30);
                    if (recentTasks != null)
                    for (TaskRecord task : recentTasks) {
                        if (retName != null)
                            break;
                        String taskPackage = task.getTopPackage();
                        for (ResolveInfo info : infoList) {
                            if (taskPackage.equals(info.activityInfo.packageName)) {
                                retName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                                break;
                            }
                        }
                    }
                }

                if (retName == null) {
                    ResolveInfo info = infoList.get(0);
                    retName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
        }

        return retName;
    }

    /**
     * Matches on the name only, among the methods declared by the class itself and not inherited
     * ones. With overloads, whichever method getDeclaredMethods lists first is returned. Returns
     * null when nothing matches.
     */
    public static Method findMethodByName(Class<?> cls, String name) {
        Method[] method = cls.getDeclaredMethods();
        for (Method m : method) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns recent or running apps as TaskRecords. Returns null for a null context, a max of
     * zero or less, a missing ActivityManager, or an empty result on the API 21–22 and pre-21
     * branches.
     */
    public static List<TaskRecord> getRecentApps(Context context, int max) {
        if (context == null || max <= 0) {
            return null;
        }

        List<TaskRecord> recentList = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

        // From Android 6.0, or when 5.x reports a single process, fall back to usage stats
        if (Build.VERSION.SDK_INT < 23 && (Build.VERSION.SDK_INT < 21 || procList == null || procList.size() > 1)) {
            // On this branch the running process list is used and cut to max: with 5 processes and
            // a max of 30, max becomes 5.
            if (Build.VERSION.SDK_INT >= 21) {
                if (procList != null && procList.size() != 0) {
                    if (max > procList.size()) {
                        max = procList.size();
                    }

                    for (int i = 0; i < max; i++) {
                        recentList.add(new TaskRecord(procList.get(i), context));
                    }
                } else {
                    recentList = null;
                }
            } else {
                // Before API 21, getRunningTasks already returns at most max tasks, so no trimming
                // is needed.
                List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(max);
                if (taskList != null && taskList.size() != 0) {
                    for (int i = 0; i < taskList.size(); i++) {
                        recentList.add(new TaskRecord(taskList.get(i)));
                    }
                } else {
                    recentList = null;
                }
            }
        } else {
            // UsageStatsManager is reached through reflection; entries are added most recently used first
            Object mUsageStatsManager = context.getSystemService("usagestats");

            long ts = System.currentTimeMillis();
            // Only apps used within the last hour, from now minus one hour to now, are reported.
            Object[] param = new Object[]{0, (ts - DateUtils.HOUR_IN_MILLIS), ts};

            Method queryUsageStats = findMethodByName(mUsageStatsManager.getClass(), "queryUsageStats");
            try {
                List stats = (List) queryUsageStats.invoke(mUsageStatsManager, param);
                // The map is keyed by last-used time, so entries sharing a timestamp overwrite
                // each other and only one package per time survives.
                SortedMap<Long, Object> runningTask = new TreeMap<Long, Object>();
                for (Object usageStats : stats) {
                    Method m = findMethodByName(usageStats.getClass(), "getPackageName");
                    String packageName = (String) m.invoke(usageStats);

                    m = findMethodByName(usageStats.getClass(), "getLastTimeUsed");
                    long lastTimeUsed = (Long) m.invoke(usageStats);

                    runningTask.put(lastTimeUsed, usageStats);
                }
                while (!runningTask.isEmpty()) {
                    Method m = findMethodByName(runningTask.get(runningTask.lastKey()).getClass(), "getPackageName");
                    recentList.add(new TaskRecord((String) m.invoke(runningTask.get(runningTask.lastKey()))));
                    runningTask.remove(runningTask.lastKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A placeholder record keeps this branch from returning an empty list, including when
            // the reflection calls fail.
            if (recentList.isEmpty()) {
                recentList.add(new TaskRecord("empty.package.info"));
            }
        }

        return recentList;
    }


    /**
     * apk 파일로부터 PackageInfo 를 얻어 온다.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String apkFilePath) {
        PackageInfo packageInfo = null;

        // Returns null for a null or empty path, a missing file, or an archive that PackageManager
        // cannot parse. Flags of 0 fill only the basic fields.
        if (apkFilePath != null && apkFilePath.length() > 0 && new File(apkFilePath).exists()) {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);
        }
        return packageInfo;
    }

    /**
     * application 을 uninstall 한다.
     */
    public static void uninstallApplication(Context context, String packageName) {
        SecurityLog.debug("[applicationUnInstall] -> a_sPackageName = " + packageName);
        // A null context or an empty name does nothing.
        if (context == null || packageName == null || packageName.length() == 0) {
            return;
        }

        // Opens the system uninstall confirmation for the package and returns at once; whether the
        // app is removed depends on the user. NEW_TASK allows a context that is not an activity,
        // and EXCLUDE_FROM_RECENTS keeps the prompt out of the recent apps.
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Checks if the application package is on the device.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Any exception from the lookup, such as NameNotFoundException for an absent package,
        // counts as not installed.
        boolean installed = true;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                installed = false;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 설치된 패키지의 PackageInfo를 반환한다. 에러가 발생하면 null을 반환
     */
    public static PackageInfo getPackageInfoSafe(Context context, String packageName) {
        PackageInfo info = null;
        try {
            // GET_SIGNATURES fills the signatures array and GET_ACTIVITIES fills the activity
            // list; any failure is only logged.
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES
                    | PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            SecurityLog.debug(e.toString());
        }
        return info;
    }
}
