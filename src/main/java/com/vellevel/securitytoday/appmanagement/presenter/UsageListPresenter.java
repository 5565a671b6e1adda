/*
 * Gathers per-app foreground time for today, the current week and the current month, and hands
 * each list to a UsageStatsView. start2 stores the context, registers on MainThreadBus and starts
 * a load. resume reloads only after the access screen was opened, and bus events with count 1 or 3
 * also reload. Each load starts three background threads. Each thread queries the usage service
 * over its own interval, merges entries per package, drops system apps and this app, and sorts by
 * usage time, longest first. If the usage tab is off or access is missing, only the daily thread
 * reports, with a single item that leads to the access screen.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.fragment.AppTab;
import com.vellevel.securitytoday.appmanagement.view.UsageStatsView;
import com.vellevel.securitytoday.base.UsageStats;
import com.vellevel.securitytoday.base.event.LabeledCount;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.item.ActionInfo;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.TimeUtils;
import com.vellevel.engine.clock.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageListPresenter implements AppListPresenter {

    /**
     * Set by start2. Every load and every click handler reads it, so start2 must run before any
     * load.
     */
    Context context = null;
    /**
     * Stays null until attachView receives a UsageStatsView. Every thread checks it before
     * reporting.
     */
    UsageStatsView view = null;

    /**
     * Set by the access item's click handler and read by resume on the next return, so a reload
     * happens only after the user may have changed access.
     */
    private boolean needsRefresh = false;

    @Override
    public void attachView(ViewCallback v) {
        // A view of any other type is ignored, and view keeps its previous value.
        if (v instanceof UsageStatsView)
            view = ((UsageStatsView) v);
    }

    @Override
    public void start2(Context context) {
        this.context = context;
        // Registering lets onApplicationEvent receive LabeledCount posts; stop removes it.
        MainThreadBus.getInstance().register(this);

        loadUsageData();
    }

    @Override
    public void resume(Context context) {
        // Reloads once, then clears the flag so later resumes do not query again.
        if (needsRefresh) {
            loadUsageData();
            needsRefresh = false;
        }
    }

    private void loadUsageData() {
        // Daily list. It runs on a new thread because the usage and package queries block, so the
        // view methods below are called from this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Needs both the tab switch and usage access. Otherwise the single access item in
                // the else branch is shown.
                if (AppTab.usageTabEnabled == true && CommonUtils.isUsageAccessGranted(context) == true) {
                    List<Ordered> usagestats = null;

                    long intervalEndTime = System.currentTimeMillis();    // 쿼리 종료 시각
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(intervalEndTime));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);    // 자정
                    calendar.set(Calendar.MINUTE, 0);
                    // Milliseconds are left as they are, so the start is midnight plus the current
                    // millisecond. For example, now at 14:32:10.457 gives a start of 00:00:00.457
                    // today.
                    calendar.set(Calendar.SECOND, 0);

                    long intervalStartTime = calendar.getTimeInMillis();    // 쿼리 시작 시각

                    SecurityLog.debug("Daily usage : " + new Date(intervalStartTime) + " ~ " + new Date(intervalEndTime));
                    usagestats = buildUsageList(intervalStartTime, intervalEndTime);

                    // Sorting is skipped for an empty list. buildUsageList returns null below API
                    // 21, and that null passes straight to the view.
                    if (usagestats != null && usagestats.size() > 0) {
                        Collections.sort(usagestats, new UsageComparator());
                    }

                    if (view != null) {
                        view.setLoading(true);
                        view.showDailyUsage(usagestats);
                    }
                }

                else {
                    // Fallback: a one-item list whose click opens the usage access screen.
                    List<Ordered> usagestats = new ArrayList<>();

                    RichItem item = new RichItem();
                    item.setPriority(10);
                    item.setSelected(false);
                    item.setOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, UsageStats.class);
                            // NEW_TASK is set because context is not known to be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // Marks that access may change, so the next resume reloads.
                            needsRefresh = true;
                        }
                    });

                    item.setIcon(context.getResources().getDrawable(R.drawable.ic_app_management_blue));
                    item.setTitle(context.getString(R.string.accessibility_toolbar_title));

                    item.setSummary(context.getString(R.string.accessibility_desc));
                    usagestats.add(item);

                    if (view != null) {
                        view.setLoading(false);
                        view.showDailyUsage(usagestats);
                    }
                }
            }
        }).start();

        /**
         * Weekly
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppTab.usageTabEnabled == true && CommonUtils.isUsageAccessGranted(context) == true) {
                    List<Ordered> usagestats = null;

                    // The weekly and monthly ends come from Clock.currentTimeMillis(context), not
                    // System.currentTimeMillis.
                    long intervalEndTime = Clock.currentTimeMillis(context);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(intervalEndTime));

                    // 1 is Calendar.SUNDAY. A Sunday first steps back six days, for example Sunday
                    // the 14th to Monday the 8th, so the Monday chosen below comes before today.
                    if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                        calendar.add(Calendar.DAY_OF_MONTH, -6);
                    }

                    // 2 is Calendar.MONDAY. With hours, minutes and seconds zeroed, the start is
                    // that Monday at midnight, keeping the current milliseconds.
                    calendar.set(Calendar.DAY_OF_WEEK, 2);  // 월요일
                    calendar.set(Calendar.HOUR_OF_DAY, 0);  // 자정
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    long intervalStartTime = calendar.getTimeInMillis();

                    SecurityLog.debug("weekly usage : " + new Date(intervalStartTime) + " ~ " + new Date(intervalEndTime));
                    usagestats = buildUsageList(intervalStartTime, intervalEndTime);

                    if (usagestats != null && usagestats.size() > 0) {
                        Collections.sort(usagestats, new UsageComparator());
                    }

                    if (view != null) {
                        view.setLoading(true);
                        view.showWeeklyUsage(usagestats);
                    }
                }
            }
        }).start();

        /**
         * Monthly
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppTab.usageTabEnabled == true && CommonUtils.isUsageAccessGranted(context) == true) {
                    List<Ordered> usagestats = null;

                    long intervalEndTime = Clock.currentTimeMillis(context);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(intervalEndTime));
                    // The interval starts on the first of the month. On the 20th, for example, it
                    // spans from the 1st at 00:00 to now.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);     // 1일
                    calendar.set(Calendar.HOUR_OF_DAY, 0);      // 자정
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    long intervalStartTime = calendar.getTimeInMillis();
                    SecurityLog.debug("monthly usage : " + new Date(intervalStartTime) + " ~ " + new Date(intervalEndTime));
                    usagestats = buildUsageList(intervalStartTime, intervalEndTime);

                    if (usagestats != null && usagestats.size() > 0) {
                        Collections.sort(usagestats, new UsageComparator());
                    }

                    if (view != null) {
                        view.setLoading(true);
                        view.showMonthlyUsage(usagestats);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null below API 21, and an empty list when the service returns null. A stat is kept
     * only if it has more than one second in the foreground, its last use falls within beginTime
     * to endTime, and it belongs to a non-system app other than this one. map records each
     * package's index in the list, so a repeated package adds to that item's usageTime and keeps
     * the later lastUsageTime.
     */
    private List<Ordered> buildUsageList(long beginTime, long endTime) {
        List<Ordered> usagestats = null;

        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            PackageManager pm = context.getPackageManager();

            // With INTERVAL_BEST the service chooses the bucket size and may return several stats
            // for one package, which is why entries are merged below.
            List<android.app.usage.UsageStats> usages = usage.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);

            usagestats = new ArrayList<>();
            if (usages != null) {
                Map<String, Integer> map = new HashMap<String, Integer>();
                for (int i = 0; i < usages.size(); i++) {
                    android.app.usage.UsageStats stats = usages.get(i);
                    if (stats != null) {
                        // Stats with 1000 ms or less in the foreground are skipped, so exactly one
                        // second is dropped too.
                        if (stats.getTotalTimeInForeground() > 1000) {

                            try {
                                long usageTime = stats.getTotalTimeInForeground();
                                long lastUsageTime = stats.getLastTimeUsed();

                                // A stat whose last use lies outside the window is skipped, even
                                // if it carries foreground time.
                                if (lastUsageTime < beginTime || lastUsageTime > endTime)
                                    continue;

                                // getApplicationInfo throws for a package that is not installed.
                                // The catch below logs it, and the loop moves on to the next stat.
                                final ApplicationInfo appInfo = pm.getApplicationInfo(stats.getPackageName(), 0);
                                if (appInfo != null) {
                                    if (appInfo != null
                                            && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                            && !context.getPackageName().equalsIgnoreCase(appInfo.packageName)) {

                                        // Merge. For example, 60000 ms and then 30000 ms for one
                                        // package give usageTime 90000, with the later of the two
                                        // last-use times.
                                        if (map.containsKey(appInfo.packageName)) {
                                            RichItem item = (RichItem) usagestats.get(map.get(appInfo.packageName));

                                            Map<String, Object> extras = item.getExtras();
                                            // These casts rely on the first entry having stored
                                            // both times as long values.
                                            usageTime += (long) extras.get("usageTime");
                                            long lastUsageTime_ = (long) extras.get("lastUsageTime");
                                            if (lastUsageTime > lastUsageTime_) {
                                                lastUsageTime_ = lastUsageTime;
                                            }

                                            extras.put("usageTime", usageTime);
                                            extras.put("lastUsageTime", lastUsageTime_);
                                            item.setExtras(extras);

                                            item.setSummary(CommonUtils.formatDuration(context, usageTime));
                                            item.setFooter(context.getString(R.string.app_usage_last_usage_time,
                                                    TimeUtils.formatDate(lastUsageTime_, context.getString(R.string.date_format_7))));
                                        } else {
                                            RichItem item = new RichItem();
                                            item.setPriority(10);
                                            item.setSelected(false);

                                            item.setIcon(appInfo.loadIcon(pm));
                                            item.setTitle(appInfo.loadLabel(pm).toString());

                                            Map<String, Object> extras = new HashMap<String, Object>();
                                            extras.put("packageName", appInfo.packageName);
                                            extras.put("usageTime", usageTime);
                                            extras.put("lastUsageTime", lastUsageTime);
                                            item.setExtras(extras);

                                            item.setSummary(CommonUtils.formatDuration(context, usageTime));
                                            item.setFooter(context.getString(R.string.app_usage_last_usage_time, TimeUtils.formatDate(lastUsageTime, context.getString(R.string.date_format_7))));

                                            ActionInfo actionInfo = new ActionInfo();
                                            actionInfo.setIcon(new ColorDrawable(context.getResources().getColor(R.color.color05)));
                                            actionInfo.setTitle(context.getString(R.string.app_mangement_app_info));
                                            actionInfo.setOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.parse(appInfo.packageName));
                                                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                    context.startActivity(intent);
                                                }
                                            });
                                            item.setPrimary(actionInfo);

                                            actionInfo = new ActionInfo();
                                            actionInfo.setIcon(new ColorDrawable(context.getResources().getColor(R.color.color13)));
                                            actionInfo.setTitle(context.getString(R.string.app_mangement_app_delete));
                                            actionInfo.setOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PackageUtils.uninstallApplication(context, appInfo.packageName);
                                                }
                                            });
                                            item.setSecondary(actionInfo);

                                            usagestats.add(item);
                                            // Records the new item's position so later stats for
                                            // the same package find it.
                                            int index = usagestats.size() - 1;
                                            map.put(appInfo.packageName, index);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Logs the cause if there is one, otherwise the message. The stat
                                // is skipped.
                                SecurityLog.error(e.getCause() != null ? e.getCause().toString() : e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        return usagestats;
    }

    @Override
    public void refresh() {
        // Starts all three queries again and leaves needsRefresh unchanged.
        loadUsageData();
    }

    @Override
    public void stop() {
        // Only ends bus delivery. Threads that have already started still run and may still call
        // view.
        MainThreadBus.getInstance().unregister(this);
    }

    /**
     * Reloads for bus counts 1 and 3 and ignores any other count.
     */
    @com.squareup.otto.Subscribe
    public void onApplicationEvent(@NonNull LabeledCount labeledCount) {
        int command = labeledCount.getCount();
        switch (command) {
            case 1:
                loadUsageData();
                break;

            case 3:
                loadUsageData();
                break;
        }
    }

    /**
     * Orders RichItems by their "usageTime" extra, longest first, so 90000 sorts before 30000. Any
     * pair where either side is not a RichItem compares equal.
     */
    private class UsageComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareUsageTime((Ordered) lhs, (Ordered) rhs);
        }

        public int compareUsageTime(Ordered lhs, Ordered rhs) {
            if (lhs instanceof RichItem && rhs instanceof RichItem) {
                Map<String, Object> lhsExtras = ((RichItem) lhs).getExtras();
                Map<String, Object> rhsExtras = ((RichItem) rhs).getExtras();

                long lhsUsageTime = (long) lhsExtras.get("usageTime");
                long rhsUsageTime = (long) rhsExtras.get("usageTime");

                return (lhsUsageTime > rhsUsageTime) ? -1 : ((lhsUsageTime < rhsUsageTime) ? 1 : 0);
            }

            return 0;
        }
    }
}
