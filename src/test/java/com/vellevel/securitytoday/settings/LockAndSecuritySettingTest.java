/*
 * Walks a forgotten pattern through to a new lock: the pattern screen's forgot button leads to
 * LockAndSecuritySetting, whose reset row asks for the backup PIN and, once it is entered, clears
 * the pattern, the backup PIN and the lock type. It then shows the backup e-mail row opening at
 * once with no lock set, prefilled by decrypting the stored address with the device key, and
 * saving the new address encrypted the same way. The LockScreens helpers tap, next, pressPin and
 * returnResult carry each step from screen to screen.
 */
package com.vellevel.securitytoday.settings;

import static com.vellevel.securitytoday.lock.LockScreens.next;
import static com.vellevel.securitytoday.lock.LockScreens.pressPin;
import static com.vellevel.securitytoday.lock.LockScreens.returnResult;
import static com.vellevel.securitytoday.lock.LockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.vellevel.engine.core.DeviceKeyProvider;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.lock.BackupEmailSetActivity;
import com.vellevel.securitytoday.lock.PatternLock;
import com.vellevel.securitytoday.lock.PatternLockActivity;
import com.vellevel.securitytoday.lock.PinLockActivity;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A forgotten pattern: the lock screen's "forgot" button, the backup PIN, a new lock; the backup e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LockAndSecuritySettingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The device key both encrypts the seeded address and decrypts the saved one, so the test
     * reads the stored value the way the settings screen does.
     */
    private final String key = DeviceKeyProvider.getInstance(context).getKey();

    @Test
    public void theBackupPinResetsAForgottenPatternAndLeadsToANewLock() {
        PreferenceHelper.putString(context, "lock_type", "patternLock");
        // The stored pattern value equals the one in the PatternLock put into the intent below.
        PreferenceHelper.putString(context, "pattern_lock_pw", "hash");
        PreferenceHelper.putString(context, "backup_pin_lock_pw", FileHasher.getSha1String("9876", false));
        // The length 4 matches the four digits of the backup PIN.
        PreferenceHelper.putInt(context, "backup_pin_lock_pw_length", 4);
        Intent intent = new Intent(context, PatternLockActivity.class).putExtra("extra_lock", new PatternLock("hash"));
        PatternLockActivity screen = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        tap(screen, R.id.forgot_password_btn);
        // The forgot button closes the pattern screen, and next then takes the settings screen it
        // started.
        assertTrue(screen.isFinishing());
        LockAndSecuritySetting settings = next(screen, LockAndSecuritySetting.class);

        // changing the lock type asks for the current lock
        tap(settings, R.id.lock_type_change);
        // While a pattern is still set, changing the lock type first opens the pattern screen; the
        // test only checks it and does not go on.
        assertEquals(PatternLockActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        tap(settings, R.id.lock_reset);
        PinLockActivity backupPin = next(settings, PinLockActivity.class);
        pressPin(backupPin, "9876");
        // Hands the backup PIN screen's result back to settings, which then clears the lock.
        returnResult(backupPin, settings);
        // After the reset the lock type is none and both stored secrets are empty strings rather
        // than removed.
        assertEquals("none", PreferenceHelper.getString2(context, "lock_type", null));
        assertEquals("", PreferenceHelper.getString2(context, "pattern_lock_pw", null));
        assertEquals("", PreferenceHelper.getString2(context, "backup_pin_lock_pw", null));
        // With the lock cleared, settings go straight on to choosing a new lock type.
        next(settings, LockTypeSetting.class);

        // with no lock left, the backup e-mail opens at once, the saved one filled in
        PreferenceHelper.putString(context, "pref_backup_email", new String(AesCipher.encrypt("old@example.com".getBytes(), key.getBytes())));
        // No lock is set now, so the e-mail screen opens without a lock check first.
        tap(settings, R.id.backup_email_change);
        BackupEmailSetActivity email = next(settings, BackupEmailSetActivity.class);
        EditText address = (EditText) email.findViewById(R.id.backup_email);
        // The field shows the seeded address decrypted with the device key.
        assertEquals("old@example.com", address.getText().toString());
        address.setText("new@example.com");
        // The right button saves; returnResult then passes the result to settings, which writes
        // the preference.
        email.findViewById(R.id.right_btn).performClick();
        returnResult(email, settings);
        // Decrypting the stored value with the same key must give back the new address.
        assertEquals("new@example.com", new String(AesCipher.decrypt(
                PreferenceHelper.getString2(context, "pref_backup_email", "").getBytes(), key.getBytes())));
    }
}
