/*
 * Drives the app management screen and the app detail screen under Robolectric against seeded host
 * state: installed packages through ShadowPackageManager, usage buckets through
 * ShadowUsageStatsManager, running processes through ShadowActivityManager with the ProcessMemory
 * shadow supplying PSS, and package sizes. Each test seeds with install, used, running or sized,
 * starts an activity through start (which records its controller for tearDown), and picks a tab
 * page with page. The loaders deliver from other threads, so every check polls with await. rows
 * and ranks flatten the on-screen list and the top-three header into strings that are compared
 * with expected lists.
 */
package com.vellevel.securitytoday.appmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.d.j;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.fragment.AppMemory;
import com.vellevel.securitytoday.appmanagement.fragment.AppSize;
import com.vellevel.securitytoday.appmanagement.fragment.AppTab;
import com.vellevel.securitytoday.appmanagement.fragment.AppUsage;
import com.vellevel.securitytoday.base.UsageStats;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.receiver.ApplicationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * App management (jobs 1-5) and the app detail page (job 6) over what the host holds: usage
 * buckets, running processes and package sizes. The week and month windows end at Clock's time,
 * which here is the host's clock set to fixed dates; the day window ends at the machine's time
 * (the presenter reads System.currentTimeMillis), so today's uses are seeded just before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vellevel.engine.clock", shadows = AppManagementTest.ProcessMemory.class,
        qualifiers = "w360dp-h1200dp")
public class AppManagementTest {
    /**
     * Durations in milliseconds, as the usage buckets take them; 30 * MIN is 1,800,000 ms and
     * shows as "30:00".
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN;

    /**
     * Every system service the tests seed (package manager, usage stats, activity manager, app
     * ops) is fetched from this context, so the activities see the same seeded state.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers in start order, taken down by tearDown; the usage-access test destroys and
     * removes the first one itself, so its later get(0) is the second activity.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The host's answer to getProcessMemoryInfo (Robolectric gives none): PSS per pid, in KB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow instance itself; running fills it, keyed
         * by pid, and setUp clears it. Every pid the screen asks about must be registered, because
         * a missing key unboxes null into the int field.
         */
        static final Map<Integer, Integer> PSS = new HashMap<>();

        /**
         * Answers only for the first pid given, with a one-element array whose dalvikPss holds the
         * registered KB and whose other fields keep their defaults.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = PSS.get(pids[0]);
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Before
    public void setUp() {
        // AppTab's tab state is static and outlives a test, so each test starts from the same
        // values.
        AppTab.usageTabEnabled = false;
        AppTab.pageCount = 2;
        ProcessMemory.PSS.clear();
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys each activity still recorded, in start order.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    @Test
    public void usageTabListsTodayThisWeekAndThisMonthMostUsedFirst() {
        // One second before the machine's time; the expected "Last used" text is formatted from
        // this same value to the minute.
        long today = System.currentTimeMillis() - 1000;
        install("app.alpha", "Alpha", false);
        install("app.bravo", "Bravo", false);
        install("app.charlie", "Charlie", false);
        install("app.delta", "Delta", false);
        install("app.echo", "Echo", false);
        // Echo's time is the machine's present, past the fixed clock set below, so it falls only
        // in the day window and appears in neither the week nor the month list.
        used("app.echo", today, 5 * MIN);
        used("app.alpha", at(2024, Calendar.MARCH, 12, 10, 0), 30 * MIN);
        used("app.alpha", at(2024, Calendar.MARCH, 12, 11, 0), 20 * MIN);   // merged: 50 min
        used("app.bravo", at(2024, Calendar.MARCH, 11, 9, 0), 2 * HOUR);    // Monday
        used("app.charlie", at(2024, Calendar.MARCH, 1, 9, 0), 3 * HOUR);   // the 1st
        // The last day of the month before sits outside the month window that starts on the 1st,
        // so Delta is in no list.
        used("app.delta", at(2024, Calendar.FEBRUARY, 29, 23, 0), 4 * HOUR);
        // Set after seeding and before the activity starts, so the week and month windows end at
        // this time.
        SystemClock.setCurrentTimeMillis(at(2024, Calendar.MARCH, 13, 15, 0)); // a Wednesday

        AppManagement activity = start(AppManagement.class, null);
        ViewPager tabs = activity.findViewById(R.id.application_manager_viewpager);
        // With the usage-stats app-op left untouched, the pager shows the usage tab ahead of
        // memory and size.
        assertEquals(Arrays.asList("Usage", "Memory", "Size"), titles(tabs));
        AppUsage usage = page(activity, AppUsage.class);

        // Durations under an hour show as mm:ss ("05:00" for 5 minutes); an hour or more shows as
        // h:mm:ss ("2:00:00" for 2 * HOUR).
        String echo = "Echo 05:00 Last used " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today);
        await(() -> rows(usage), Arrays.asList(echo));
        // The rank header is a page of the usage page's inner pager; page 0 belongs to the day
        // list.
        await(() -> ranks(((ViewPager) usage.getView().findViewById(R.id.viewpager)), 0),
                Arrays.asList("Echo 05:00"));
        // Rank tab 1 is the week; the list below follows the selected rank tab.
        select(usage, 1);
        List<String> week = Arrays.asList(
                "Bravo 2:00:00 Last used 2024-03-11 09:00",
                "Alpha 50:00 Last used 2024-03-12 11:00");
        // Bravo's 120 minutes rank above Alpha's 50 minutes, and Bravo's Monday use falls inside a
        // week that starts on Monday.
        await(() -> rows(usage), week);
        await(() -> ranks(((ViewPager) usage.getView().findViewById(R.id.viewpager)), 1),
                Arrays.asList("Bravo 2:00:00", "Alpha 50:00"));
        select(usage, 2);
        // The month window reaches back to the 1st, which adds Charlie's 3 hours at the top.
        await(() -> rows(usage), Arrays.asList(
                "Charlie 3:00:00 Last used 2024-03-01 09:00", week.get(0), week.get(1)));

        ((TextView) usage.getView().findViewById(R.id.search_text)).setText("RAV");
        // "RAV" keeps only Bravo, so the filter matches part of the text while ignoring case;
        // neither Charlie nor Alpha contains it.
        await(() -> rows(usage), Arrays.asList(week.get(0)));
    }

    @Test
    public void onASundayTheWeekStartsOnTheMondayBeforeAndSystemAppsShortUseAndThisAppAreLeftOut() {
        install("app.alpha", "Alpha", false);
        install("app.bravo", "Bravo", false);
        install("app.system", "System", true);
        install("app.blink", "Blink", false);
        used("app.alpha", at(2024, Calendar.MARCH, 11, 0, 30), HOUR);       // Monday of this week
        // One hour before the week starts on Monday at 00:00, so Bravo shows in the month list but
        // not in the week list.
        used("app.bravo", at(2024, Calendar.MARCH, 10, 23, 0), 2 * HOUR);   // the Sunday before
        used("app.system", at(2024, Calendar.MARCH, 12, 9, 0), 3 * HOUR);
        // One second of foreground time, which keeps Blink out of both lists.
        used("app.blink", at(2024, Calendar.MARCH, 12, 9, 0), 1000);
        // The app's own package, with 3 hours of use, is also absent from every expected list.
        used(context.getPackageName(), at(2024, Calendar.MARCH, 12, 9, 0), 3 * HOUR);
        SystemClock.setCurrentTimeMillis(at(2024, Calendar.MARCH, 17, 15, 0)); // a Sunday

        AppUsage usage = page(start(AppManagement.class, null), AppUsage.class);
        select(usage, 1);
        // The week counts back to Monday 00:00, so Alpha's use at 00:30 counts while Sunday's does
        // not; System and Blink are absent.
        await(() -> rows(usage), Arrays.asList("Alpha 1:00:00 Last used 2024-03-11 00:30"));
        select(usage, 2);
        await(() -> rows(usage), Arrays.asList(
                "Bravo 2:00:00 Last used 2024-03-10 23:00",
                "Alpha 1:00:00 Last used 2024-03-11 00:30"));
    }

    @Test
    public void withoutUsageAccessOnlyMemoryAndSizeShowAndTheUsagePageAsksForAccess() {
        // The usage-stats app-op for this app's uid and package decides whether the usage tab and
        // its data are offered.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_IGNORED);
        ViewPager tabs = start(AppManagement.class, null).findViewById(R.id.application_manager_viewpager);
        // With the op ignored, only the two tabs without usage remain.
        assertEquals(Arrays.asList("Memory", "Size"), titles(tabs));
        // Destroyed here and removed, so tearDown does not destroy it again and the next activity
        // becomes started.get(0).
        started.remove(0).pause().stop().destroy();

        // Access withdrawn while the usage page is open: its next reload shows the prompt row,
        // which opens the usage access screen; back with access, the page loads the usage.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Access is granted again before this activity starts, so its usage page exists and loads
        // Alpha first.
        install("app.alpha", "Alpha", false);
        long today = System.currentTimeMillis() - 1000;
        used("app.alpha", today, 30 * MIN);
        AppManagement activity = start(AppManagement.class, null);
        AppUsage usage = page(activity, AppUsage.class);
        List<String> alpha = Arrays.asList("Alpha 30:00 Last used "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today));
        await(() -> rows(usage), alpha);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_IGNORED);
        // A package-removed broadcast for a package that was never installed is enough to make the
        // open page reload.
        new ApplicationReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:app.gone")));
        // The reload, now without access, shows a single prompt row: a title plus the
        // accessibility description as its summary.
        await(() -> rows(usage), Arrays.asList("Usage access "
                + context.getString(R.string.accessibility_desc)));
        // The rank header is hidden while the prompt row shows.
        assertEquals(View.GONE, usage.getView().findViewById(R.id.header).getVisibility());

        // Tapping the prompt row starts the UsageStats screen, which SettingsScreensTest shows
        // forwarding to the system usage access settings.
        list(usage).getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertEquals(UsageStats.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming the activity makes the page reload, and with access back it lists
        // Alpha again.
        started.get(0).pause().resume();
        await(() -> rows(usage), alpha);
    }

    @Test
    public void memoryTabRanksRunningAppsByTheirMemory() {
        install("app.alpha", "Alpha", false);
        install("app.bravo", "Bravo", false);
        install("app.charlie", "Charlie", false);
        install("app.system", "System", true);
        // PSS values are in KB; each call adds one process to the shadow's list and registers its
        // memory.
        running(101, "app.alpha", 20_000);
        running(102, "app.bravo", 80_000);
        running(103, "app.charlie", 50_000);
        // A system app with the largest memory, absent from the expected ranking.
        running(104, "app.system", 90_000);
        // A second process of Bravo; Bravo still shows once, with the 80,000 KB of its main
        // process.
        running(105, "app.bravo:remote", 5_000);

        AppMemory memory = page(start(AppManagement.class, null), AppMemory.class);
        // Highest memory first: 80,000 > 50,000 > 20,000 KB, each formatted by kb to match the
        // screen's text.
        List<String> ranked = Arrays.asList("Bravo " + kb(80_000), "Charlie " + kb(50_000), "Alpha " + kb(20_000));
        await(() -> rows(memory), ranked);
        // The header's three ranks match the first three rows.
        await(() -> ranks(memory.getView()), ranked);
    }

    @Test
    public void sizeTabRanksLauncherAppsByCodeDataAndCacheAndUninstallReloadsIt() {
        // The size shown is code + data + cache: 10,000,000 + 1,000,000 + 500,000 = 11,500,000
        // bytes for Alpha, which puts it between Bravo's 35,000,000 and Charlie's 2,000,000.
        sized("app.alpha", "Alpha", 10_000_000, 1_000_000, 500_000);
        sized("app.bravo", "Bravo", 30_000_000, 5_000_000, 0);
        sized("app.charlie", "Charlie", 2_000_000, 0, 0);
        AppManagement activity = start(AppManagement.class, null);
        AppSize size = page(activity, AppSize.class);
        List<String> ranked = Arrays.asList("Bravo " + bytes(35_000_000),
                "Alpha " + bytes(11_500_000), "Charlie " + bytes(2_000_000));
        await(() -> rows(size), ranked);
        await(() -> ranks(size.getView()), ranked);

        // The row's second action (as its ripple calls it) asks the system to uninstall.
        RichItem bravo = (RichItem) ((CardAdapter2) list(size).getAdapter()).getItem(1);
        // Position 1 is Bravo, because the adapter's position 0 is the header row.
        bravo.getSecondary().getOnClick().onClick(list(size).getChildAt(1));
        Intent delete = shadowOf(activity).getNextStartedActivity();
        // The uninstall request is an ACTION_DELETE intent whose data is the package URI.
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:app.bravo", delete.getDataString());

        // The launcher activity and the package are removed before the broadcast, so the reload no
        // longer finds Bravo.
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("app.bravo", "app.bravo.Main"));
        shadowOf(context.getPackageManager()).removePackage("app.bravo");
        new ApplicationReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:app.bravo")));
        await(() -> rows(size), Arrays.asList("Alpha " + bytes(11_500_000), "Charlie " + bytes(2_000_000)));
    }

    @Test
    public void appDetailShowsThePackageAndTheDayWeekAndMonthPages() {
        install("app.alpha", "Alpha", false);
        // The detail screen's icon must come from the package manager's icon for this package.
        shadowOf(context.getPackageManager()).setApplicationIcon("app.alpha", new ColorDrawable(Color.RED));
        // The package to show is passed in the "packageName" extra.
        ApplicationDetail detail = start(ApplicationDetail.class, "app.alpha");
        assertEquals("Alpha", text(detail, R.id.app_name));
        // Built from the versionName "1.2" that packageInfo sets.
        assertEquals("버전 1.2", text(detail, R.id.app_version));
        // Built from the firstInstallTime that packageInfo sets.
        assertEquals("설치일 2024년 3월 1일", text(detail, R.id.app_installed_date));
        assertEquals(Color.RED, ((ColorDrawable) ((ImageView) detail.findViewById(R.id.app_icon)).getDrawable()).getColor());

        ViewPager pages = detail.findViewById(R.id.slider_viewpager);
        assertEquals(Arrays.asList("일간", "주간", "월간"), titles(pages));
        // Switching to the week page and idling lets that page build its view before it is read.
        pages.setCurrentItem(1);
        idle();
        // instantiateItem returns the fragment the adapter already holds for position 1.
        Fragment week = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        assertEquals("5일 15시간 40분", ((TextView) week.getView().findViewById(R.id.label_total)).getText().toString());
        j data = ReflectionHelpers.getField(week.getView().findViewById(R.id.chart), "data");
        // The week chart's x labels cover the seven days of the week, Monday first.
        assertEquals(Arrays.asList("월", "화", "수", "목", "금", "토", "일"), data.xLabels);

        detail.findViewById(R.id.top_menu).performClick();
        // The second item of the top menu's popup shows a toast naming it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item2, 0);
        assertEquals("Menu 2", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates the activity through setup, records its controller, and runs posted main-thread work
     * before returning.
     */
    private <T extends android.app.Activity> T start(Class<T> type, String packageName) {
        Intent intent = new Intent(context, type);
        // The extra is added only for the detail screen; the management screen is started with
        // null.
        if (packageName != null) intent.putExtra("packageName", packageName);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Finds the page among the child fragments of the AppTab in the tab holder, and fails the test
     * when no such page is attached.
     */
    private static <T extends Fragment> T page(AppManagement activity, Class<T> type) {
        AppTab tab = (AppTab) activity.getSupportFragmentManager().findFragmentById(R.id.application_manager_tab_holder);
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Chooses which rank tab, and so which time window, the usage page's list shows.
     */
    private static void select(AppUsage usage, int rankTab) {
        ((ViewPager) usage.getView().findViewById(R.id.viewpager)).setCurrentItem(rankTab);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerview);
    }

    /** The shown rows: title, summary and (when shown) footer. */
    private static List<String> rows(Fragment page) {
        // Collects one string per visible row that has a title view, joining title, summary and
        // the second summary when it is visible.
        RecyclerView list = list(page);
        List<String> rows = new ArrayList<>();
        // A hidden list yields an empty result, which is what the empty and prompt states are
        // compared against.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a title view are left out.
            if (row.findViewById(R.id.title) == null) continue;
            String text = text(row, R.id.title) + " " + text(row, R.id.sub_title);
            if (row.findViewById(R.id.sub_title2).getVisibility() == View.VISIBLE) text += " " + text(row, R.id.sub_title2);
            rows.add(text);
        }
        return rows;
    }

    /**
     * Reads the header held on the given page of the rank pager.
     */
    private static List<String> ranks(ViewPager rankPages, int page) {
        return ranks(((Fragment) rankPages.getAdapter().instantiateItem(rankPages, page)).getView());
    }

    /**
     * Up to three "name duration" pairs from the header, in rank order; empty rank names are
     * skipped, so fewer apps give a shorter list.
     */
    private static List<String> ranks(View header) {
        List<String> ranks = new ArrayList<>();
        int[][] ids = {{R.id.rank1_name, R.id.rank1_duration}, {R.id.rank2_name, R.id.rank2_duration},
                {R.id.rank3_name, R.id.rank3_duration}};
        for (int[] id : ids) {
            if (text(header, id[0]).length() > 0) ranks.add(text(header, id[0]) + " " + text(header, id[1]));
        }
        return ranks;
    }

    /**
     * The page titles in adapter order, as the tabs show them.
     */
    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    /**
     * Looks the view up from either a View or an Activity root and returns its text.
     */
    private static String text(Object root, int id) {
        View view = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Runs what the loader threads post to the main thread until the screen shows the expected. */
    private static <T> void await(Supplier<T> shown, T expected) {
        // At most 300 rounds, each advancing the main looper by 250 ms and then sleeping 10 ms of
        // real time so the loader threads can progress; on a timeout, the final assertEquals
        // reports the last text seen.
        T last = null;
        for (int i = 0; i < 300; i++) {
            idle();
            last = shown.get();
            if (expected.equals(last)) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, last);
    }

    private static void idle() {
        // Advances the main looper's clock by 250 ms, running every message due within that span,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Local time in the default time zone, with seconds and milliseconds zero because clear()
     * resets every field; month is the zero-based Calendar constant.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private void install(String packageName, String label, boolean system) {
        // The package becomes visible to the package manager queries the screens make.
        shadowOf(context.getPackageManager()).installPackage(packageInfo(packageName, label, system));
    }

    private PackageInfo packageInfo(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version and install time are the same for every package; the detail test checks
        // both.
        info.versionName = "1.2";
        info.firstInstallTime = at(2024, Calendar.MARCH, 1, 12, 0);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A true flag marks the package as a system app, which the usage and memory lists leave
        // out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        return info;
    }

    /** A usage bucket over the whole month, last used at the given time. */
    private void used(String packageName, long lastUsed, long foreground) {
        // Each call adds a separate bucket; two calls for one package add up, as Alpha's 30 + 20
        // minutes do.
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The bucket starts at the beginning of February and ends far in the future, so it
        // overlaps every queried window; only the last-used time and the foreground total differ
        // between calls.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName)
                .setFirstTimeStamp(at(2024, Calendar.FEBRUARY, 1, 0, 0))
                .setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(lastUsed)
                .setTotalTimeInForeground(foreground)
                .build());
    }

    /**
     * The process name before any ':' is taken as the package, so "app.bravo:remote" belongs to
     * app.bravo.
     */
    private void running(int pid, String processName, int pssKb) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The current list is copied and extended, because setProcesses replaces the whole list.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        String packageName = processName.split(":")[0];
        processes.add(new ActivityManager.RunningAppProcessInfo(processName, pid, new String[]{packageName}));
        shadowOf(am).setProcesses(processes);
        ProcessMemory.PSS.put(pid, pssKb);
    }

    /**
     * Installs the package, attaches its sizes, and gives it a MAIN/LAUNCHER activity named
     * packageName + ".Main" so launcher queries resolve it.
     */
    private void sized(String packageName, String label, long code, long data, long cache) {
        install(packageName, label, false);
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Re-adds the installed package's own PackageInfo together with the stats, so sizes and
        // package details come from one entry.
        pm.addPackage(pm.getInternalMutablePackageInfo(packageName), stats);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private String kb(int kb) {
        // Converts KB to bytes with a long multiply, then formats with the same call and context
        // as bytes, so the text matches the screen's.
        return Formatter.formatShortFileSize(context, kb * 1024L);
    }

    private String bytes(long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }
}
