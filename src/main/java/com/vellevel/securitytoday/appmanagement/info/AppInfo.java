/*
 * Gathers display details for one installed package, all at construction time. The label, version
 * name, icon and a localized install date come from PackageManager. The usage lists are created,
 * and then a loop walks back through 24 one-hour windows, querying UsageStatsManager for each.
 * Every system call happens in the constructor, on the caller's thread, so the getters only return
 * stored fields. getUsage chooses one of the three lists by the period field.
 */
package com.vellevel.securitytoday.appmanagement.info;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppInfo {

    /**
     * The three lists are created empty in the constructor, and getUsage returns one of them.
     */
    List<TypedModel> dailyUsage = null;
    List<TypedModel> weeklyUsage = null;
    List<TypedModel> monthlyUsage = null;

    /**
     * Chooses the list getUsage returns: 0 is daily, 1 is weekly, 2 is monthly. It starts at 0, so
     * daily is returned until it changes.
     */
    int period = 0;

    private String appLabel;
    private String packageName;
    private String versionName;
    private Drawable appIcon;
    private String installDate;


    /**
     * Each of the three PackageManager lookups has its own try block. An unknown package leaves
     * only that lookup's fields null, construction does not abort, and the usage query below still
     * runs.
     */
    public AppInfo(Context context, String packageName) {
        this.packageName = packageName;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            appLabel = packageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;

            long installTime = packageInfo.firstInstallTime;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(installTime);

            // Calendar.MONTH counts from 0, hence the +1. The text is year 년 month 월 day 일 with no
            // zero padding, so a month index of 0 and day 7 print as 1월 7일.
            installDate = ""+cal.get(Calendar.YEAR)+"년 "+(cal.get(Calendar.MONTH) + 1)+"월 "+cal.get(Calendar.DATE)+"일";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            appIcon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // 사용 조회 ( 일, 주, 월 )
        dailyUsage = new ArrayList<>();
        weeklyUsage = new ArrayList<>();
        monthlyUsage = new ArrayList<>();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long currentTime = Clock.getCurrentTime(context);

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(currentTime);

        UsageStats usageStats = null;
        // Builds 24 back-to-back windows that end at currentTime. If currentTime is 14:37, the
        // first start is 13:37 cut to 13:00 and that window ends at 14:37; the next runs from
        // 12:00 to 13:00. Only the minutes are zeroed, so seconds and milliseconds stay as they
        // were.
        int i = 1;
        while (i <= 24) {
            // The offset is computed in int arithmetic, and its largest value, 3,600,000 × 24 =
            // 86,400,000, still fits.
            startCal.setTimeInMillis(currentTime - (1000 * 60 * 60 * i++));
            startCal.set(Calendar.MINUTE, 0);

            SecurityLog.debug("20160512 minsu start : "+startCal.get(Calendar.YEAR)+"/"+startCal.get(Calendar.MONTH)+"/"+startCal.get(Calendar.DATE)+" "+startCal.get(Calendar.HOUR_OF_DAY)+":"+startCal.get(Calendar.MINUTE));
            SecurityLog.debug("20160512 minsu end : "+endCal.get(Calendar.YEAR)+"/"+endCal.get(Calendar.MONTH)+"/"+endCal.get(Calendar.DATE)+" "+endCal.get(Calendar.HOUR_OF_DAY)+":"+endCal.get(Calendar.MINUTE));

            // queryUsageStats exists only from API 21, so on older devices every window is skipped
            // and usageStats stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final List<UsageStats> stats = usageStatsManager
                        .queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                                startCal.getTimeInMillis(), endCal.getTimeInMillis());

                // Keeps the first entry of this window whose package matches. A match in a later
                // iteration, which is an earlier hour, replaces the previous one.
                for (UsageStats stat : stats) {
                    if (stat.getPackageName().equals( packageName )) {
                        usageStats = stat;
                        break;
                    }
                }
            }

            // The next window ends where this one began, so the windows neither overlap nor leave
            // gaps.
            endCal.setTimeInMillis(startCal.getTimeInMillis());
        }
    }

    /**
     * Any period outside 0 to 2 falls through to dailyUsage as well.
     */
    public List<TypedModel> getUsage() {
        switch( period ) {
            case 0:
                return dailyUsage;

            case 1:
                return weeklyUsage;

            case 2:
                return monthlyUsage;
        }

        return  dailyUsage;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getVersionName() {
        return versionName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getInstallDate() {
        return installDate;
    }
}
