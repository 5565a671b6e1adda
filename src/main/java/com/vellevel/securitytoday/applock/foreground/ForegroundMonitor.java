/*
 * Works out which app is in front each time detectForeground is called and passes it to one
 * listener as a pair of TaskRecords, the new front app first and the previous one second. The path
 * depends on the SDK level. On M and later, or on Lollipop when at most one process is visible, it
 * reads the last 10 seconds of UsageStats and only reports once that package has a
 * MOVE_TO_FOREGROUND event. Before Lollipop it reads the top two running tasks. Otherwise it uses
 * the first foreground-importance process and the entry after it. The static lastPackage carries
 * the previously reported package between UsageStats passes, and nothing is reported until
 * setListener has been called.
 */
package com.vellevel.securitytoday.applock.foreground;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vellevel.securitytoday.util.SecurityLog;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 현재 전면의 애플리케이션을 감지하는 클래스
 *
 * SDK 버전에 따라 InUsageStatistics 퍼미션이 필요할 수 있다.
 */
public class ForegroundMonitor {

    /**
     * Added to sessionTermMillis on each UsageStats pass; nothing in this class schedules calls
     * with it.
     */
    private final int pollIntervalMs = 3000;

    private Context context;

    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;

    private long lastCheckTime = 0;

    private ForegroundListener listener;

    /**
     * Refreshed at the start of every detectForeground call; its size also helps choose which
     * detection path runs.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    /**
     * processIndex, processIterator and currentProcess are scratch state for the process scan and
     * are reset on each pass through that path.
     */
    private int processIndex = 0;
    private Iterator<ActivityManager.RunningAppProcessInfo> processIterator = null;
    private ActivityManager.RunningAppProcessInfo currentProcess = null;

    /**
     * Bucket size passed to queryUsageStats for the 10-second window.
     */
    int intervalType = UsageStatsManager.INTERVAL_DAILY;


    /**
     * Static, so it is shared by all instances; it is private and only feeds the debug log. For
     * example, a package last used 2000 ms ago gives 2000 + 3000 = 5000, and every pass that finds
     * no stats adds another 3000.
     */
    private static long sessionTermMillis = 1L;


    private PackageManager packageManager = null;

    /**
     * Public and static, so every constructor resets it to "" for all instances; on the UsageStats
     * path it becomes the second record of the next report.
     */
    public static String lastPackage;

    private String lastTopClass;

    /**
     * Keyed by last-used time, so lastKey() is the most recently used package; two stats with the
     * same time keep only the one later in the list.
     */
    private SortedMap<Long, UsageStats> recentUsage;

    /**
     * The ActivityManager and PackageManager are cached here, but the UsageStatsManager is fetched
     * inside detectForeground.
     */
    public ForegroundMonitor(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();

        lastPackage = "";

        recentUsage = new TreeMap<>();

    }


    /**
     * Without a listener, detectForeground still runs its queries but reports nothing.
     */
    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    /**
     * Takes one snapshot and reports at most one change per call; exceptions in the UsageStats
     * query and in the process-path report are caught and logged instead of thrown.
     */
    public void detectForeground() {
        runningProcesses = activityManager.getRunningAppProcesses();

        // M 이상이거나, LOLLIPOP 이상에서 프로세스 목록이 하나 이하로만 보이면 UsageStats 로 감지한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (runningProcesses != null && runningProcesses.size() <= 1))) {
            try {
                long startTime = 0;
                String tpName = "";

                long currentTime = System.currentTimeMillis();
                // The query window runs from 10 seconds before now up to now.
                long term = currentTime - 10000;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    List<UsageStats> resultAppList = usageStatsManager.queryUsageStats(intervalType, term, currentTime);

                    if (resultAppList != null) {
                        UsageStats app;
                        // Cleared on each pass so that an entry from an earlier call cannot win
                        // lastKey().
                        recentUsage.clear();

                        for (Iterator<UsageStats> iterator = resultAppList.iterator(); iterator.hasNext(); ) {
                            app = iterator.next();
                            app.getPackageName();

                            Long lastTime = app.getLastTimeUsed();

                            recentUsage.put(lastTime, app);
                        }

                        if (recentUsage == null || recentUsage.isEmpty()) {
                            sessionTermMillis += pollIntervalMs;
                        } else {
                            // The newest stat is used for both the name and the start time, e.g.
                            // stats last used at 1000 and 4000 give the package used at 4000.
                            tpName = recentUsage.get(recentUsage.lastKey()).getPackageName();
                            startTime = recentUsage.get(recentUsage.lastKey()).getLastTimeUsed();
                            sessionTermMillis = (System.currentTimeMillis() - startTime) + pollIntervalMs;
                        }

                        SecurityLog.debug("20160223 tpName : " + tpName + ", term: " + sessionTermMillis);

                        // Events are filtered to tpName inside the same 10-second window;
                        // startTime is passed only for logging.
                        if (hasForegroundEvents(usageStatsManager, tpName, term, currentTime, startTime)) {
                            try {
                                if (listener != null) {
                                    if (lastPackage == null) {
                                        lastPackage = tpName;
                                        lastTopClass = "";
                                        onForegroundChanged(new TaskRecord(tpName), null);
                                    } else {
                                        // The previous package is sent as the second record and
                                        // then replaced, so the next report pairs against this
                                        // one; the first report after construction pairs against
                                        // an empty package name.
                                        onForegroundChanged(new TaskRecord(tpName), new TaskRecord(lastPackage));
                                        lastPackage = tpName;
                                        lastTopClass = "";
                                    }
                                }
                            } catch (Exception e) {
                                SecurityLog.error(e.toString());
                            }
                        } else {
                            // lastPackage is left unchanged here, so a later report still pairs
                            // against the last package that was reported.
                            SecurityLog.debug("this is running from background");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                SecurityLog.error(e.toString());
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The first entry is the top task and the second entry, if present, is the task under
            // it.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);

            if (runningTasks == null || runningTasks.size() == 0)
                return;

            String tpName = runningTasks.get(0).topActivity.getPackageName();
            String bpName = runningTasks.get(0).topActivity.getClassName();
            if (listener != null) {
                // With only one task there is no previous app to report, so the second record is
                // null.
                if (runningTasks.size() == 1) {
                    onForegroundChanged(new TaskRecord(runningTasks.get(0)), null);
                } else {
                    onForegroundChanged(new TaskRecord(runningTasks.get(0)), new TaskRecord(runningTasks.get(1)));
                }

            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (runningProcesses == null || runningProcesses.size() == 0)
                return;

            String tpName = runningProcesses.get(0).pkgList[0];

            currentProcess = null;
            processIndex = 0;

            // Stops at the first process whose importance is IMPORTANCE_FOREGROUND, leaving
            // processIndex on it. If none matches, processIndex ends at the list size, and the
            // lookup below throws, which is caught and logged.
            for (processIterator = runningProcesses.iterator();
                 processIterator.hasNext(); processIndex++) {
                currentProcess = processIterator.next();
                int importance = currentProcess.importance;
                if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    break;
                }
            }

            try {
                if (listener != null) {
                    // When the foreground process is the last entry there is no following entry to
                    // pair it with.
                    if (runningProcesses.size() == 1 || runningProcesses.size() - 1 == processIndex) {
                        onForegroundChanged(new TaskRecord(runningProcesses.get(processIndex), context), null);
                    } else {
                        onForegroundChanged(new TaskRecord(runningProcesses.get(processIndex), context), new TaskRecord(runningProcesses.get(processIndex + 1), context));
                    }
                }
            } catch (Exception e) {
                SecurityLog.debug(e.toString());
            }
        }
    }

    /**
     * Sorts the window's events for tpName by timestamp and returns true as soon as one of them is
     * MOVE_TO_FOREGROUND, even if a later event moved it back; lastTime is used only in the log
     * line.
     */
    private boolean hasForegroundEvents(UsageStatsManager usageManager, String tpName, long startTime, long endTime, long lastTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageEvents eventList = usageManager.queryEvents(startTime, endTime);

            SortedMap<Long, UsageEvents.Event> eventSortedMap = new TreeMap<>();
            while (eventList.hasNextEvent()) {
                // getNextEvent fills the object it is given, so a new Event is needed for each map
                // value; reusing one would make every entry the same object.
                UsageEvents.Event event = new UsageEvents.Event();
                eventList.getNextEvent(event);
                if (event.getPackageName().equals(tpName)) {
                    eventSortedMap.put(event.getTimeStamp(), event);
                }
            }

            if (eventSortedMap != null) {
                Iterator iterator = eventSortedMap.keySet().iterator();
                UsageEvents.Event event;
                while (iterator.hasNext()) {
                    long lk = ((long) iterator.next());
                    event = eventSortedMap.get(lk);

                    SecurityLog.debug("package : " + event.getPackageName() + ", type : " + event.getEventType() + ", time : " + (lastTime - event.getTimeStamp()) + ", last time : " + (endTime - lastTime));
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * All three detection paths report through this method, which drops the call when no listener
     * is set.
     */
    private void onForegroundChanged(TaskRecord from, TaskRecord to) {

        if (listener != null) {
            listener.onForegroundChanged(from, to);
        }
    }
}
