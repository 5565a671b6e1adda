/*
 * Drives AppWatcherService under Robolectric by feeding usage-stats foreground records and
 * watching for the PinLockActivity intents it starts. setUp clears the singletons and the unlock
 * registry, turns app lock on with a PIN and locks the bank package; start sets the lock option,
 * starts the service and brings the bank to the front. awaitLockScreen polls the started
 * activities while idling, and unlock opens the captured lock screen, enters the PIN and drains
 * the lock screens queued in the meantime. The tests cover both lock options, an excluded package
 * and a restart through the application's onCreate.
 */
package com.vellevel.securitytoday.service;

import static com.vellevel.securitytoday.lock.LockScreens.idle;
import static com.vellevel.securitytoday.lock.LockScreens.pressPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.vellevel.securitytoday.applock.cache.LockedAppStore;
import com.vellevel.securitytoday.base.config.ScanConfig;
import com.vellevel.securitytoday.base.database.DatabaseHelper;
import com.vellevel.securitytoday.lock.BaseLock;
import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.lock.PinLockActivity;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** The watcher sees the foreground app in the usage events and locks the locked ones. */
@RunWith(RobolectricTestRunner.class)
public class AppWatcherServiceTest {
    private static final String BANK = "com.example.bank";
    private static final String CAMERA = "com.example.camera";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppWatcherService> watcher;

    @Before
    public void setUp() {
        // Nulling the static instances makes each test build its store and database anew, so a
        // package locked in an earlier test does not carry over.
        ReflectionHelpers.setStaticField(LockedAppStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        LockHelper.UnlockRegistry.clear();
        PreferenceHelper.putBoolean(app, "app_lock_enable", true);
        PreferenceHelper.putString(app, "lock_type", "pinLock");
        // The stored PIN is the SHA-1 string of 2580, the same digits unlock presses later.
        PreferenceHelper.putString(app, "pin_lock_pw", FileHasher.getSha1String("2580", false));
        LockedAppStore.getInstance(app).lock(BANK);
    }

    @After
    public void tearDown() {
        // Each test assigns watcher before it can fail an await, so the service started in that
        // test is destroyed after it.
        watcher.destroy();
    }

    @Test
    public void underOption1ALockedAppIsLockedOnEveryEntry() throws Exception {
        start(1);
        // The first lock screen is for the bank that start brought to the front; unlocking it
        // begins each option test from an unlocked bank.
        unlock(awaitLockScreen(3000));
        foreground(CAMERA);
        // The camera is not locked, so a second with no lock screen is expected.
        assertNull(awaitLockScreen(1000));
        foreground(BANK);
        // Under option 1, coming back to the bank asks for the PIN again although it was unlocked
        // moments before.
        assertNotNull(awaitLockScreen(3000));
    }

    @Test
    public void underOption2AnUnlockHoldsUntilTheScreenGoesOff() throws Exception {
        start(2);
        unlock(awaitLockScreen(3000));
        foreground(CAMERA);
        assertNull(awaitLockScreen(1000));
        foreground(BANK);
        // Under option 2 the earlier unlock still holds when the bank comes back.
        assertNull(awaitLockScreen(1000));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast ends the unlock, so the bank, still in front, is locked again.
        assertNotNull(awaitLockScreen(3000));
    }

    @Test
    public void anExcludedPackageIsNotLocked() throws Exception {
        // excludedPackages is static, so the finally block puts back an empty array before any
        // other test runs.
        ScanConfig.excludedPackages = new String[]{BANK};
        try {
            start(1);
            assertNull(awaitLockScreen(1500));
        } finally {
            ScanConfig.excludedPackages = new String[0];
        }
        // Once the exclusion is lifted, the running watcher is expected to lock the bank that is
        // still in front.
        assertNotNull(awaitLockScreen(3000));
    }

    @Test
    public void aNewProcessStartsTheWatcherOnlyWhenAppLockIsOn() throws Exception {
        // the process starting again (a boot broadcast starts it too)
        app.onCreate();
        // The service is built from the intent the application's onCreate started, as the system
        // would start it.
        watcher = Robolectric.buildService(AppWatcherService.class, lastStartedService()).create().startCommand(0, 1);
        foreground(BANK);
        assertNotNull(awaitLockScreen(3000));
        watcher.destroy();

        // With app lock off, the same restart must lead to no lock screen for the bank.
        PreferenceHelper.putBoolean(app, "app_lock_enable", false);
        app.onCreate();
        watcher = Robolectric.buildService(AppWatcherService.class, lastStartedService()).create().startCommand(0, 1);
        foreground(BANK);
        assertNull(awaitLockScreen(1500));
    }

    /**
     * Drains the queue of started services and keeps the last one; returns null if none was
     * started.
     */
    private Intent lastStartedService() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    private void start(int option) {
        PreferenceHelper.putInt(app, "pref_app_lock_option", option);
        // startCommand(0, 1) passes no flags and start id 1.
        watcher = Robolectric.buildService(AppWatcherService.class, new Intent().putExtra("extra_app_watcher_flag", 1))
                .create().startCommand(0, 1);
        foreground(BANK);
    }

    private void unlock(Intent lockScreen) throws InterruptedException {
        // The lock screen must name the bank and carry a lock still in the LOCKED state.
        assertEquals(BANK, lockScreen.getStringExtra("extra_app_package_name"));
        BaseLock lock = (BaseLock) lockScreen.getSerializableExtra("extra_lock");
        assertEquals(BaseLock.LockStatus.LOCKED, lock.getStatus());
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class, lockScreen).setup().get();
        pressPin(screen, "2580");
        // the lock screens the watcher started before it heard of the unlock
        Thread.sleep(500);
        // Empties the started-activity queue so the next awaitLockScreen only sees screens started
        // after the unlock.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private void foreground(String pkg) {
        // Both records carry the current time, so the package reads as in front through the daily
        // usage stats and through the MOVE_TO_FOREGROUND event alike.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setTimeStamp(now)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** The first lock screen the watcher starts within the time, or null. */
    private Intent awaitLockScreen(long ms) throws InterruptedException {
        // Each round sleeps 50 ms for the watcher's own work, then calls idle(10) before reading
        // the queue.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle(10);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Other started activities are read and dropped; only PinLockActivity counts,
                // matching the pinLock type set in setUp.
                if (PinLockActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        return null;
    }
}
