/*
 * Drives the PIN confirmation screen under Robolectric with a lock built from FileHasher's string
 * for 2580 and a PIN length of four, then checks what the screen shows and whether it finishes
 * with a successful result. The tests share two helpers: start launches a fresh PinLockActivity in
 * ConfirmPin mode, and assertUnlocked reads the finished screen's result code and the lock passed
 * back in its result intent. Private state such as the countdown thread and the failure count is
 * read by reflection, so those field names must match the activity's fields.
 */
package com.vellevel.securitytoday.lock;

import static com.vellevel.securitytoday.lock.LockScreens.await;
import static com.vellevel.securitytoday.lock.LockScreens.idle;
import static com.vellevel.securitytoday.lock.LockScreens.pressPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.PinEditBox;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** The PIN lock screen as the gate and the watcher open it. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fiveWrongPinsLockOutForThirtySecondsThenTheRightPinUnlocks() throws Exception {
        PinLockActivity screen = start();
        TextView desc = (TextView) screen.findViewById(R.id.lock_desc);
        // Each of the first four wrong entries shows the mismatch message. The fifth entry, after
        // the loop, is the one that starts the lockout.
        for (int i = 0; i < 4; i++) {
            pressPin(screen, "1111");
            assertEquals(screen.getString(R.string.pin_lock_not_match_pin), desc.getText().toString());
            idle(1000);
        }
        pressPin(screen, "1111");
        // The countdown thread is captured right after the fifth failure. This lets the test end
        // the 30-second wait later by interrupting the thread instead of waiting it out.
        Thread countdown = ReflectionHelpers.getField(screen, "countdownThread");
        String countdownText = screen.getString(R.string.pin_lock_try_unlock_late, 30);
        await(() -> countdownText.equals(desc.getText().toString()));
        assertEquals(countdownText, desc.getText().toString());
        // While the countdown runs, even the right PIN leaves the screen open.
        pressPin(screen, "2580");
        assertFalse(screen.isFinishing());

        // the 30 s are up
        countdown.interrupt();
        // Joining makes sure the thread has made its last update before the message is checked.
        // The short idle then lets the posted text change reach the view.
        countdown.join();
        idle(10);
        assertEquals(screen.getString(R.string.pin_lock_input_pin), desc.getText().toString());
        pressPin(screen, "2580");
        assertUnlocked(screen);
    }

    @Test
    public void aDeletedDigitLeavesItsSlotForTheNextOne() {
        PinLockActivity screen = start();
        // "<" removes the digit before it. Here 2, 5, delete, 5, 8, 0 leaves 2580, so the screen
        // unlocks.
        pressPin(screen, "25<580");
        assertUnlocked(screen);

        screen = start();
        // Here 2, 5, delete, 1, 1, 1 leaves 2111, which fails once: the mismatch message shows,
        // the screen stays open and failedAttempts is 1.
        pressPin(screen, "25<111");
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.pin_lock_not_match_pin),
                ((TextView) screen.findViewById(R.id.lock_desc)).getText().toString());
        assertEquals(1, (int) ReflectionHelpers.getField(screen, "failedAttempts"));

        PinLockSetActivity set = Robolectric.buildActivity(PinLockSetActivity.class, new Intent(context, PinLockSetActivity.class)
                .putExtra("extra_lock_set_flag", PinLockSetActivity.SetupStep.SetPin)).setup().get();
        // On the setup screen, 1, 2, 3, delete leaves two digits, and the PIN box's first child
        // then holds two views.
        pressPin(set, "123<");
        PinEditBox box = (PinEditBox) set.findViewById(R.id.pin_box);
        assertEquals(2, ((ViewGroup) box.getChildAt(0)).getChildCount());
    }

    @Test
    public void aRecognisedFingerUnlocksWhenTheOptionIsOn() {
        // The fingerprint manager's shadow reports hardware and one enrolled fingerprint. With the
        // fingerprint preference on, the prompt asks for a PIN or a fingerprint.
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        PreferenceHelper.putBoolean(context, "use_lock_type_fingerprint_lock", true);
        PinLockActivity screen = start();
        TextView desc = (TextView) screen.findViewById(R.id.lock_desc);
        assertEquals(screen.getString(R.string.pin_lock_input_pin_or_fingerprint), desc.getText().toString());

        // A failed read only shows the not-equal message. The success after it finishes the screen
        // once the looper has run for 300 ms.
        fingerprints.authenticationFails();
        idle(10);
        assertEquals(screen.getString(R.string.pin_lock_set_not_equal_fingerprint), desc.getText().toString());
        fingerprints.authenticationSucceeds();
        idle(300);
        assertUnlocked(screen);
    }

    private PinLockActivity start() {
        PinLock lock = new PinLock(FileHasher.getSha1String("2580", false));
        lock.setPinLength(4);
        Intent intent = new Intent(context, PinLockActivity.class)
                .putExtra("extra_lock", lock)
                .putExtra("extra_lock_flag", PinLockActivity.LockType.ConfirmPin);
        return Robolectric.buildActivity(PinLockActivity.class, intent).setup().get();
    }

    /**
     * Unlocked means three things: the screen is finishing, its result is RESULT_OK, and the lock
     * in its result extra reports SUCCESS.
     */
    private static void assertUnlocked(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        BaseLock lock = (BaseLock) shadowOf(screen).getResultIntent().getSerializableExtra("extra_lock");
        assertEquals(BaseLock.LockStatus.SUCCESS, lock.getStatus());
    }
}
