/*
 * Runs the app lock screen from its start. The tests set a PIN and a backup email through the lock
 * screens, enter a stored PIN, lock and uninstall an app in the list, and change the relock
 * option. The lock screens are followed with LockScreens helpers: next reads the screen just
 * started, and returnResult hands a finished screen's result to the screen under it. setUp clears
 * the LockedAppStore and DatabaseHelper singletons and the started services. It also grants
 * usage-stats access and registers two launcher apps, Bank and Camera, so each test starts from
 * the same state.
 */
package com.vellevel.securitytoday.applock;

import static com.vellevel.securitytoday.lock.LockScreens.await;
import static com.vellevel.securitytoday.lock.LockScreens.idle;
import static com.vellevel.securitytoday.lock.LockScreens.next;
import static com.vellevel.securitytoday.lock.LockScreens.pressPin;
import static com.vellevel.securitytoday.lock.LockScreens.returnResult;
import static com.vellevel.securitytoday.lock.LockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.applock.cache.LockedAppStore;
import com.vellevel.securitytoday.base.database.DatabaseHelper;
import com.vellevel.securitytoday.base.receiver.ApplicationReceiver;
import com.vellevel.securitytoday.lock.BackupEmailSetActivity;
import com.vellevel.securitytoday.lock.PinLockActivity;
import com.vellevel.securitytoday.lock.PinLockSetActivity;
import com.vellevel.securitytoday.service.AppWatcherService;
import com.vellevel.securitytoday.settings.LockTypeSetting;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** App lock's gate, list and settings, from the screen's start. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * The launcher query that the package manager answers with the two apps; the uninstall test
     * removes Camera from it.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Nulling the static instances makes the next getInstance build fresh ones, so locks
        // stored in one test don't show up in another.
        ReflectionHelpers.setStaticField(LockedAppStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Usage-stats access is granted for this app's uid and package name.
        shadowOf(context.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(LAUNCHER,
                Arrays.asList(launcher("com.example.bank", "Bank"), launcher("com.example.camera", "Camera")));
    }

    @Test
    public void firstStartSetsAPinAndABackupEmailThenTheGateLetsIn() {
        ActivityController<AppLock> controller = Robolectric.buildActivity(AppLock.class).setup();
        AppLock appLock = controller.get();
        // AppLock is paused while the lock screens sit in front of it and is resumed only after
        // their results come back.
        controller.pause();

        LockTypeSetting types = next(appLock, LockTypeSetting.class);
        tap(types, R.id.pin_lock_type);
        PinLockSetActivity pinSet = next(types, PinLockSetActivity.class);
        Button right = (Button) pinSet.findViewById(R.id.lock_set_right_btn);
        // The PIN is entered and then confirmed, with the right button pressed after each entry.
        // After the second press the PIN screen finishes.
        pressPin(pinSet, "1234");
        right.performClick();
        pressPin(pinSet, "1234");
        right.performClick();
        assertTrue(pinSet.isFinishing());
        returnResult(pinSet, types);

        BackupEmailSetActivity email = next(types, BackupEmailSetActivity.class);
        ((EditText) email.findViewById(R.id.backup_email)).setText("owner@example.com");
        email.findViewById(R.id.right_btn).performClick();
        returnResult(email, types);
        assertTrue(types.isFinishing());
        returnResult(types, appLock);
        controller.resume();

        // Once the lock is set up, AppLock starts no further lock screen and stays open.
        assertNull(shadowOf(appLock).getNextStartedActivity());
        assertFalse(appLock.isFinishing());
        assertEquals("pinLock", PreferenceHelper.getString2(context, "lock_type", null));
        // The PIN is stored only as the FileHasher hash of 1234. The email is stored encrypted
        // with the device key and is checked by decrypting it.
        assertEquals(FileHasher.getSha1String("1234", false), PreferenceHelper.getString2(context, "pin_lock_pw", null));
        String key = DeviceKeyProvider.getInstance(context).getKey();
        assertEquals("owner@example.com", new String(AesCipher.decrypt(
                PreferenceHelper.getString2(context, "pref_backup_email", "").getBytes(), key.getBytes())));
        controller.destroy();
    }

    @Test
    public void theStoredPinOpensTheListWhereTheSwitchStartsTheWatcherAndAnAppIsLocked() throws Exception {
        PreferenceHelper.putString(context, "lock_type", "pinLock");
        PreferenceHelper.putString(context, "pin_lock_pw", FileHasher.getSha1String("2580", false));
        PreferenceHelper.putInt(context, "pin_lock_pw_length", 4);
        ActivityController<AppLock> controller = Robolectric.buildActivity(AppLock.class).setup();
        AppLock appLock = controller.get();
        controller.pause();
        PinLockActivity pin = next(appLock, PinLockActivity.class);
        pressPin(pin, "2580");
        // Returning the result of the correct PIN lets AppLock in without another gate.
        returnResult(pin, appLock);
        controller.resume();
        assertNull(shadowOf(appLock).getNextStartedActivity());

        SwitchCompat master = (SwitchCompat) appLock.findViewById(R.id.app_lock_switch);
        RecyclerView list = (RecyclerView) appLock.findViewById(R.id.recyclerview);
        // The switch is enabled once the list has loaded. The adapter then holds three items for
        // two apps; firstTitle reads position 1 as the first app row.
        await(master::isEnabled);
        assertEquals(3, list.getAdapter().getItemCount());
        master.performClick();
        // Turning the switch on starts AppWatcherService with flag 1.
        Intent watcher = shadowOf(appLock).getNextStartedService();
        assertEquals(AppWatcherService.class.getName(), watcher.getComponent().getClassName());
        assertEquals(1, watcher.getIntExtra("extra_app_watcher_flag", 0));
        idle(100);

        // Camera sorts after Bank until it is locked; locked apps come first
        ((SwitchCompat) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.switch_toggle)).performClick();
        // Locking Camera, which sits at position 2 behind Bank, moves it to the top and raises the
        // lock count to 1.
        TextView count = (TextView) appLock.findViewById(R.id.app_lock_count);
        await(() -> "Camera".equals(firstTitle(list)));
        assertEquals("1", count.getText().toString());
        assertTrue(LockedAppStore.getInstance(context).isLocked("com.example.camera"));

        // uninstalled: out of the store and, reloaded, out of the list
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(LAUNCHER, "com.example.camera");
        // The launcher entry is dropped first, and then the receiver is called directly with
        // PACKAGE_REMOVED. Camera leaves both the store and the reloaded list.
        new ApplicationReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.camera")));
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(LockedAppStore.getInstance(context).isLocked("com.example.camera"));
        controller.destroy();
    }

    @Test
    public void settingsStoreTheRelockOptionAndRefreshTheWatcher() {
        PreferenceHelper.putBoolean(context, "app_lock_enable", true);
        AppLockSettings settings = Robolectric.buildActivity(AppLockSettings.class).setup().get();
        // Consumes any service start from setup, so the next read is the one caused by the option
        // click.
        shadowOf(settings).getNextStartedService();
        settings.findViewById(R.id.lock_option_2).performClick();
        // The defaults passed to getInt2 differ from the expected values, so a missing write
        // fails.
        assertEquals(2, PreferenceHelper.getInt2(context, "pref_app_lock_option", 1));
        assertEquals(1, shadowOf(settings).getNextStartedService().getIntExtra("extra_app_watcher_flag", 0));
        settings.findViewById(R.id.lock_option_1).performClick();
        assertEquals(1, PreferenceHelper.getInt2(context, "pref_app_lock_option", 2));
    }

    private static String firstTitle(RecyclerView list) {
        // Position 1 is read as the first app row; it is null until that row is bound.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
    }

    private static ResolveInfo launcher(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives each app its label without needing resources.
        info.nonLocalizedLabel = label;
        return info;
    }
}
