/*
 * Drives the splash, the main screen, its tile popups, its three job pages and the feedback screen
 * under Robolectric, over host readings fixed in setUp. Each test asserts which screen a control
 * starts and what the tiles show. Screens started from worker threads are read through next. It
 * waits with HostSeeds.await until a started intent appears and then consumes it. The same waiting
 * covers tile text that is filled in later. setUp runs before each test, so every test sees the
 * same memory, battery, storage and debugging readings unless it changes them, as the battery test
 * does with battery(60).
 */
package com.vellevel.securitytoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevel.sdk.config.AppConfig;
import com.vellevel.securitytoday.appmanagement.AppManagement;
import com.vellevel.securitytoday.applock.AppLock;
import com.vellevel.securitytoday.base.event.IntTriple;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.widget.BatteryStatusWidget;
import com.vellevel.securitytoday.base.widget.MalwaresStatusWidget;
import com.vellevel.securitytoday.base.widget.MemoryStatusWidget;
import com.vellevel.securitytoday.base.widget.StorageStatusWidget;
import com.vellevel.securitytoday.base.widget.VulnerabilityStatusWidget;
import com.vellevel.securitytoday.batterysaver.BatterySaverResult;
import com.vellevel.securitytoday.event.Event;
import com.vellevel.securitytoday.feedback.FeedBack;
import com.vellevel.securitytoday.fileclean.FileClean;
import com.vellevel.securitytoday.fileclean.FileCleanResult;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.MemoryBoosterResult;
import com.vellevel.securitytoday.notice.Notice;
import com.vellevel.securitytoday.notice.NoticeDialog;
import com.vellevel.securitytoday.privacysafe.PrivacySafe;
import com.vellevel.securitytoday.scanmalwares.ScanMalwares;
import com.vellevel.securitytoday.scanuri.ScanUrl;
import com.vellevel.securitytoday.settings.Setting;
import com.vellevel.securitytoday.splash.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the main screen over what the host holds: 8 GB of memory with 3 GB free, the
 * battery at 15 %, a quarter of the data partition used and USB debugging on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * The application returned by HostSeeds.reset in setUp; system services, resources and
     * broadcasts all go through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // The reset comes first, because every reading below is registered on the application it
        // returns.
        app = HostSeeds.reset();
        // 8 GB total with 3 GB free means 5/8 = 62.5 % used. The memory tile shows this as 63 and
        // its popup as 63%.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 3_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 15 % is the level behind the battery tile's color09 and the status_bad sentence asserted
        // in the first test.
        battery(15);
        // 1000 blocks with 750 free and 750 available gives 250/1000 = 25 % used, which is the
        // storage tile's 25.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 750, 750);
        // With USB debugging on, the vulnerability tile counts 1.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
    }

    @Test
    public void startOpensTheMainScreenWithTheHostReadingsAndTheBatteryFollowsTheAlarm() throws Exception {
        // The notice URL rides on the launch intent as an array. MainActivity is expected to open
        // a NoticeDialog with that URL under paramNoticeUrl.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("paramNoticeList", new String[]{"http://notice.test/1"});
        // setup runs the activity from create through resume. By then Splash has finished and
        // armed the battery alarm whose PendingIntent action is checked next.
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals("com.vellevel.securitytoday.action.BATTERY_CYCLE",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        // Reusing the intent Splash started lets MainActivity receive the notice extra.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        final MainActivity main = controller.get();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeDialog.class.getName(), notice.getComponent().getClassName());
        assertEquals("http://notice.test/1", notice.getStringExtra("paramNoticeUrl"));
        // The storage and battery texts are not set at once, so the test waits for both before it
        // reads the other tiles.
        HostSeeds.await(() -> text(main, R.id.storage_status).equals("25") && text(main, R.id.battery_status).equals("15"));
        assertEquals("63", text(main, R.id.memory_status));
        assertEquals("1", text(main, R.id.vulnerability_status));
        assertEquals(app.getResources().getColor(R.color.color09),
                ((TextView) main.findViewById(R.id.battery_status)).getCurrentTextColor());
        assertEquals(app.getString(R.string.memory_status_text, 63, app.getString(R.string.status_cloudy)),
                text(main, R.id.status_text));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving the pager to page 1 switches status_text to the battery sentence, built from 15
        // and status_bad.
        HostSeeds.await(() -> text(main, R.id.status_text).equals(
                app.getString(R.string.battery_status_text, 15, app.getString(R.string.status_bad))));

        // the alarm Splash armed: its receiver samples the battery and the tile follows
        battery(60);
        // Sending the alarm's PendingIntent delivers the cycle broadcast. Its receiver reads the
        // sticky battery intent, which was just set to 60.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        HostSeeds.await(() -> text(main, R.id.battery_status).equals("60"));

        // After the destroy, a bus post followed by an idle main looper must leave the tile at 60.
        // This shows the destroyed screen no longer reacts to the bus.
        controller.pause().stop().destroy();
        MainThreadBus.getInstance().post(IntTriple.of(0, 99, 300));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", text(main, R.id.battery_status));
    }

    @Test
    public void aBootArmsTheBatteryCycle() {
        // The main looper is idled so the boot receiver runs before the alarm queue is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals("com.vellevel.securitytoday.action.BATTERY_CYCLE",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void buttonsTilesAndDrawerRowsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // ids and screens are parallel arrays: pressing ids[i] must start screens[i].
        int[] ids = {R.id.memory_status_widget, R.id.battery_status_widget, R.id.storage_status_widget,
                R.id.malwares_status_widget, R.id.vulnerability_status_widget, R.id.memory_booster_btn,
                R.id.battery_saver_btn, R.id.file_clean_btn, R.id.scan_malwares_btn, R.id.app_lock_btn,
                R.id.private_safe_btn};
        Class<?>[] screens = {MemoryStatusWidget.class, BatteryStatusWidget.class, StorageStatusWidget.class,
                MalwaresStatusWidget.class, VulnerabilityStatusWidget.class, MemoryBoosterResult.class,
                BatterySaverResult.class, FileClean.class, ScanMalwares.class, AppLock.class, PrivacySafe.class};
        for (int i = 0; i < ids.length; i++) {
            // HostSeeds.press taps the view. nextStarted waits for the started intent and consumes
            // it, so each press is checked against its own screen.
            HostSeeds.press(main.findViewById(ids[i]));
            assertEquals(screens[i].getName(), nextStarted(main));
        }

        // The event row stays hidden until AppConfig's event menu flag is set. Restoring the flag
        // and then restarting and resuming the screen shows the row for the drawer loop.
        assertEquals(View.GONE, main.findViewById(R.id.event).getVisibility());
        Bundle eventMenu = new Bundle();
        eventMenu.putBoolean("app_config_event_menu", true);
        AppConfig.getInstance().restoreState(eventMenu);
        try {
            controller.pause().stop().restart().resume();
        } finally {
            // The finally resets the flag on the AppConfig singleton. This keeps it out of later
            // tests even if the restart throws.
            eventMenu.putBoolean("app_config_event_menu", false);
            AppConfig.getInstance().restoreState(eventMenu);
        }
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        int[] rows = {R.id.app_mangement, R.id.url_check, R.id.notice, R.id.event, R.id.feedback, R.id.settings};
        Class<?>[] rowScreens = {AppManagement.class, ScanUrl.class, Notice.class, Event.class, FeedBack.class,
                Setting.class};
        for (int i = 0; i < rows.length; i++) {
            // The drawer is reopened, without animation, before each row is pressed.
            drawer.openDrawer(GravityCompat.START, false);
            HostSeeds.press(main.findViewById(rows[i]));
            assertEquals(rowScreens[i].getName(), nextStarted(main));
        }
        // The drawer shows the device model.
        assertEquals(android.os.Build.MODEL, text(main, R.id.model));

        // the first back only closes the open drawer
        main.onBackPressed();
        // With the drawer open, the back press raised no toast.
        assertNull(ShadowToast.getLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, the first back shows the repress toast and keeps the screen; the
        // second back finishes it.
        main.onBackPressed();
        assertEquals(app.getString(R.string.plz_repress_button_for_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tilePopupsShowTheirReadingAndLeadToTheirFeature() {
        // popups, values and leads are parallel: each popup shows values[i] in R.id.value, and its
        // action starts leads[i] and finishes the popup.
        Class<?>[] popups = {MemoryStatusWidget.class, BatteryStatusWidget.class, StorageStatusWidget.class,
                MalwaresStatusWidget.class, VulnerabilityStatusWidget.class};
        String[] values = {"63%", "15%", "25%", "0", "1"};
        String[] leads = {"com.vellevel.securitytoday.memorybooster.MemoryBooster",
                "com.vellevel.securitytoday.batterysaver.BatterySaver", FileClean.class.getName(),
                ScanMalwares.class.getName(), Settings.ACTION_SECURITY_SETTINGS};
        for (int i = 0; i < popups.length; i++) {
            @SuppressWarnings("unchecked")
            android.app.Activity popup = Robolectric.buildActivity((Class<android.app.Activity>) popups[i]).setup().get();
            assertEquals(values[i], text(popup, R.id.value));
            popup.findViewById(R.id.action).performClick();
            Intent lead = shadowOf(popup).getNextStartedActivity();
            ComponentName component = lead.getComponent();
            // The vulnerability popup leads to the security settings by action, with no component.
            // The ternary therefore compares the action there and the class name for the others.
            assertEquals(leads[i], component != null ? component.getClassName() : lead.getAction());
            assertTrue(popup.isFinishing());
        }
    }

    @Test
    @Config(shadows = HostSeeds.ProcessMemory.class)
    public void thePagesRunTheirJobsLockingTheScreenAndOpenTheirResults() throws Exception {
        HostSeeds.install("com.example.game", 0, 0, 0, 0);
        // The memory result below expects 20 000 × 1024 = 20 480 000, which is the last argument
        // of run times 1024.
        HostSeeds.run(102, "com.example.game", 30_000, 20_000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View[] pages = new View[3];
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Each pager child holds its page's main_button. Index 0 runs the memory job, 1 the
        // battery job and 2 the file clean job, as the results below show.
        for (int i = 0; i < 3; i++) {
            pages[i] = pager.getChildAt(i).findViewById(R.id.main_button);
        }

        pages[0].performClick();
        // While a job runs, the other feature buttons are disabled. A pause and resume enables
        // them again.
        assertFalse(main.findViewById(R.id.scan_malwares_btn).isEnabled());
        Intent result = next(main);
        assertEquals(MemoryBoosterResult.class.getName(), result.getComponent().getClassName());
        assertEquals(20_000 * 1024, result.getDoubleExtra("extra_optimized_memory", 0), 0);
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.scan_malwares_btn).isEnabled());

        pages[1].performClick();
        // The battery job finishes only after serviceEnded reports the game's service over; it
        // then counts one saved app.
        HostSeeds.serviceEnded(2, "com.example.game");
        result = next(main);
        assertEquals(BatterySaverResult.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("extra_saved_apps", 0));
        assertTrue(main.findViewById(R.id.scan_malwares_btn).isEnabled());

        pages[2].performClick();
        result = next(main);
        assertEquals(FileCleanResult.class.getName(), result.getComponent().getClassName());
        // The default of -1 makes a missing extra fail, and 0 means nothing was cleaned.
        assertEquals(0, result.getDoubleExtra("extra_cleaned_file_size", -1), 0);
    }

    @Test
    public void feedbackGoesToTheMailApp() {
        FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Nice app");
        feedback.findViewById(R.id.send).performClick();
        // The send button starts an intent that wraps the mail intent under EXTRA_INTENT. The mail
        // intent is SENDTO with mailto: and the typed text.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void battery(int level) {
        // The broadcast is sticky, so a later registration for ACTION_BATTERY_CHANGED gets it at
        // once. A scale of 100 makes the level a percentage, and plugged 0 means no charger.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen started, waiting for the ones started from a worker thread. */
    public static String nextStarted(android.app.Activity activity) throws Exception {
        return next(activity).getComponent().getClassName();
    }

    /**
     * The peek waits without consuming anything. The get then removes the intent, so back-to-back
     * calls return back-to-back starts.
     */
    private static Intent next(android.app.Activity activity) throws Exception {
        HostSeeds.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
