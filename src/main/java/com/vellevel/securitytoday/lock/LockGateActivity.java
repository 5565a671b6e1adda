/*
 * Guards a screen behind the lock chosen in the lock_type preference, which is a PatternLock for
 * patternLock and a PinLock for pinLock. On each resume, while the lock's status is UNLOCKED, it
 * starts the pattern or PIN activity with the stored hashed password, or it opens the lock-type
 * settings when no lock exists. A result whose extra_lock has SUCCESS status becomes the current
 * lock and opens the gate; any other result finishes the activity. onPause resets the status to
 * UNLOCKED, while startWithLock and finish pass the lock along under extra_pattern_lock.
 */
package com.vellevel.securitytoday.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.settings.LockTypeSetting;
import com.vellevel.securitytoday.ui.util.CustomToast;
import com.vellevel.securitytoday.util.PreferenceHelper;

public class LockGateActivity extends BaseActivity {
    private BaseLock currentLock;
    /**
     * Stored so that finish() can send them again with the lock attached; RESULT_OK is used when
     * no subclass has set a code.
     */
    private int resultCode = RESULT_OK;
    private Intent resultIntent = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the preference is unset it reads as "none", which leaves currentLock null, and
        // checkLock then prompts for a lock type.
        String lockTypeName = PreferenceHelper.getString2(getApplicationContext(), "lock_type", "none");
        if ("patternLock".equals(lockTypeName)) {
            currentLock = new PatternLock();
        } else if ("pinLock".equals(lockTypeName)) {
            currentLock = new PinLock();
        }
        // A lock handed over by the starting activity replaces the fresh one, so a status it
        // already holds, such as SUCCESS, carries over instead of forcing a new prompt.
        if (getIntent() != null && getIntent().hasExtra("extra_pattern_lock")) {
            currentLock = (BaseLock) getIntent().getSerializableExtra("extra_pattern_lock");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String lockTypeName = PreferenceHelper.getString2(getApplicationContext(), "lock_type", "none");
        // The lock is replaced only when the stored type no longer matches, so an existing lock of
        // the right type keeps its status; if the type became "none", the old lock is kept.
        if ("patternLock".equals(lockTypeName) && !(currentLock instanceof PatternLock)) {
            currentLock = new PatternLock();
        } else if ("pinLock".equals(lockTypeName) && !(currentLock instanceof PinLock)) {
            currentLock = new PinLock();
        }
        checkLock();
    }

    /**
     * Acts only when there is no lock or its status is UNLOCKED; a SUCCESS, LOCKED or CANCEL lock
     * starts nothing, which is what leaves the gate open.
     */
    protected void checkLock() {
        if (currentLock == null) {
            Intent lockTypeSet = new Intent(this, LockTypeSetting.class);
            startActivityForResult(lockTypeSet, 1001);
            CustomToast.makeToast(this, R.string.lock_non_setting_lock_password, Toast.LENGTH_LONG).show();

        } else if (currentLock != null && currentLock.getStatus() == BaseLock.LockStatus.UNLOCKED) {
            String lockTypeName = PreferenceHelper.getString2(getApplicationContext(), "lock_type", "none");
            if ("patternLock".equals(lockTypeName)) {
                // The password is read at each check, so a changed stored hash applies at the next
                // prompt; it is null if the password was never saved.
                String password = PreferenceHelper.getString2(getApplicationContext(), "pattern_lock_pw", null);
                currentLock.setPassword(password);
                Intent patternLockIntent = new Intent(this, PatternLockActivity.class);
                patternLockIntent.putExtra("extra_lock", currentLock);
                startActivityForResult(patternLockIntent, 1002);

            } else if ("pinLock".equals(lockTypeName)) {
                String password = PreferenceHelper.getString2(getApplicationContext(), "pin_lock_pw", null);
                currentLock.setPassword(password);
                // The default of 4 matches the length that LockHelper.resetPinLock writes back.
                int pinLength = PreferenceHelper.getInt2(getApplication(), "pin_lock_pw_length", 4);
                ((PinLock)currentLock).setPinLength(pinLength);

                Intent pinLockIntent = new Intent(this, PinLockActivity.class);
                pinLockIntent.putExtra("extra_lock", currentLock);
                pinLockIntent.putExtra("extra_lock_flag", PinLockActivity.LockType.ConfirmPin);
                startActivityForResult(pinLockIntent, 1002);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Because of this reset, returning from any activity prompts again unless its result
        // brings back a non-UNLOCKED lock, which onActivityResult adopts before onResume runs.
        if (currentLock != null) {
            currentLock.setStatus(BaseLock.LockStatus.UNLOCKED);
        }
        super.onPause();
    }

    /**
     * Attaches the current lock so that the started activity receives it; a null intent is
     * replaced by an empty one so that the extra can still be added. Request code 0 is used.
     */
    public void startWithLock(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("extra_pattern_lock", currentLock);
        super.startActivityForResult(intent, 0);
    }

    public void startWithLock(Intent intent, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("extra_pattern_lock", currentLock);
        super.startActivityForResult(intent, requestCode);
    }

    public void startWithLock(Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("extra_pattern_lock", currentLock);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Subclasses should set results through these two methods rather than setResult, because
     * finish() applies the stored code and intent again, replacing a result that was set directly.
     */
    protected void setLockResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultIntent = data;
        super.setResult(resultCode, data);
    }
    /**
     * Any intent that was stored earlier is kept and still sent by finish().
     */
    protected void setLockResultCode(int resultCode) {
        this.resultCode = resultCode;
        super.setResult(resultCode);
    }

    @Override
    public void finish() {
        // The lock is always added to the result, so the caller's onActivityResult can take it
        // back from extra_pattern_lock.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        resultIntent.putExtra("extra_pattern_lock", currentLock);
        super.setResult(resultCode, resultIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the settings screen and the lock screen are judged only by the returned lock's
        // status; the resultCode argument is not consulted.
        switch (requestCode) {
            case 1001:
            case 1002:
                if (data != null && data.hasExtra("extra_lock")) {
                    BaseLock lock = (BaseLock) data.getSerializableExtra("extra_lock");
                    // A SUCCESS lock becomes current, and the checkLock call that follows starts
                    // nothing for it. A missing, null or non-SUCCESS lock finishes the gated
                    // activity.
                    if (lock != null && lock.getStatus() == BaseLock.LockStatus.SUCCESS) {
                        currentLock = lock;
                        checkLock();
                    } else {
                        finish();
                    }

                } else {
                    finish();
                }
                break;
        }

        // This runs for every request code, including after the switch above, so a lock returned
        // under extra_pattern_lock takes precedence.
        if (data != null && data.hasExtra("extra_pattern_lock")) {
            currentLock = (BaseLock) data.getSerializableExtra("extra_pattern_lock");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
