/*
 * Walks the pattern-lock setup from LockTypeSetting using the LockScreens helpers, which tap,
 * draw, press keys and pass results between screens. A three-cell pattern leaves the next button
 * disabled, the pattern must be drawn the same way twice, and then a backup PIN is confirmed
 * twice. Skipping the backup email finishes the type screen. The stored pattern then unlocks
 * PatternLockActivity, but only after five wrong draws have started a lockout countdown and that
 * countdown has been stopped.
 */
package com.vellevel.securitytoday.lock;

import static com.vellevel.securitytoday.lock.LockScreens.drawPattern;
import static com.vellevel.securitytoday.lock.LockScreens.await;
import static com.vellevel.securitytoday.lock.LockScreens.idle;
import static com.vellevel.securitytoday.lock.LockScreens.next;
import static com.vellevel.securitytoday.lock.LockScreens.pressPin;
import static com.vellevel.securitytoday.lock.LockScreens.returnResult;
import static com.vellevel.securitytoday.lock.LockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.settings.LockTypeSetting;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A pattern set through LockTypeSetting, then unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPatternIsSetWithABackupPinAndUnlocksAfterFiveWrongOnesAndTheLockout() throws Exception {
        LockTypeSetting types = Robolectric.buildActivity(LockTypeSetting.class).setup().get();
        // The ripple tap makes the type screen start the pattern setup screen, which next() takes
        // from the started intents and builds.
        tap(types, R.id.pattern_lock_type);
        PatternLockSetActivity patternSet = next(types, PatternLockSetActivity.class);
        drawPattern(patternSet, 0, 1, 2);
        assertFalse(patternSet.findViewById(R.id.lock_set_right_btn).isEnabled());
        drawPattern(patternSet, 0, 1, 2, 5);
        patternSet.findViewById(R.id.lock_set_right_btn).performClick();
        // A different second pattern is refused and the screen stays open; drawing the first
        // pattern again then confirms it.
        drawPattern(patternSet, 0, 1, 2, 4);
        patternSet.findViewById(R.id.lock_set_right_btn).performClick();
        assertFalse(patternSet.isFinishing());
        drawPattern(patternSet, 0, 1, 2, 5);
        patternSet.findViewById(R.id.lock_set_right_btn).performClick();
        // The setup screen's result goes back to the type screen, which saves the lock type and
        // moves on to the backup PIN.
        returnResult(patternSet, types);
        assertEquals("patternLock", PreferenceHelper.getString2(context, "lock_type", null));

        PinLockSetActivity backupPin = next(types, PinLockSetActivity.class);
        pressPin(backupPin, "9876");
        backupPin.findViewById(R.id.lock_set_right_btn).performClick();
        pressPin(backupPin, "9876");
        backupPin.findViewById(R.id.lock_set_right_btn).performClick();
        returnResult(backupPin, types);
        // The backup PIN is stored as the SHA-1 string of its digits rather than as the digits
        // themselves.
        assertEquals(FileHasher.getSha1String("9876", false), PreferenceHelper.getString2(context, "backup_pin_lock_pw", null));
        BackupEmailSetActivity email = next(types, BackupEmailSetActivity.class);
        // left_btn skips the backup email, and once its result is returned the type screen
        // finishes.
        email.findViewById(R.id.left_btn).performClick();
        returnResult(email, types);
        assertTrue(types.isFinishing());

        Intent intent = new Intent(context, PatternLockActivity.class)
                .putExtra("extra_lock", new PatternLock(PreferenceHelper.getString2(context, "pattern_lock_pw", null)));
        PatternLockActivity screen = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        TextView desc = (TextView) screen.findViewById(R.id.pattern_lock_desc);
        // Five wrong patterns, each followed by a second of main-looper time, start the lockout
        // countdown.
        for (int i = 0; i < 5; i++) {
            drawPattern(screen, 0, 1, 2, 4);
            idle(1000);
        }
        // The countdown runs on its own thread, which is read through reflection so the test can
        // end it early instead of waiting 30 seconds.
        Thread countdown = ReflectionHelpers.getField(screen, "lockoutThread");
        String countdownText = screen.getString(R.string.pattern_lock_try_unlock_late, 30);
        // Waits for the text of the 30-second countdown, since the countdown thread sets it
        // through the main thread.
        await(() -> countdownText.equals(desc.getText().toString()));
        assertEquals(countdownText, desc.getText().toString());
        // During the lockout even the right pattern leaves the screen open.
        drawPattern(screen, 0, 1, 2, 5);
        assertFalse(screen.isFinishing());

        // Interrupting and joining the thread ends the lockout, and idling then applies the reset
        // text posted to the main thread.
        countdown.interrupt();
        countdown.join();
        idle(10);
        assertEquals(screen.getString(R.string.pattern_lock_draw_pattern), desc.getText().toString());
        drawPattern(screen, 0, 1, 2, 5);
        // Once the lockout is over, the right pattern finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
