/*
 * Shows a lock screen that unlocks with a drawn pattern or, when enabled, with a fingerprint, and
 * reports the outcome on the main-thread event bus and as an activity result. The BaseLock passed
 * in extra_lock does the pattern comparison. On success it is marked SUCCESS, posted in a LockRef
 * and returned with RESULT_OK; on back it is marked CANCEL and posted. Wrong patterns and
 * fingerprint errors with code 1001 share one failure counter, and the fifth failure starts a
 * 30-second background countdown that disables the pattern view and sets lockedOut until it ends.
 * onResume clears the counter unless a lockout is running and restarts fingerprint listening,
 * which onPause cancels.
 */
package com.vellevel.securitytoday.lock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.LockRef;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.settings.LockAndSecuritySetting;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * 패턴 잠금
 */
public class PatternLockActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.header_title)
    TextView headerTitle;

    @Bind(R.id.header_img)
    ImageView headerImg;

    @Bind(R.id.header_img_desc)
    TextView headerImgDesc;

    @Bind(R.id.pattern_lock_pattern)
    PatternView mPatternView;

    @Bind(R.id.forgot_password_btn)
    RippleLayout forgotPasswordBtn;

    @Bind(R.id.pattern_lock_desc)
    TextView patternLockDesc;

    /**
     * Counts misses from both pattern and fingerprint; five or more starts the lockout. Reset to
     * zero by resetFailures when not locked out and at the end of the countdown.
     */
    private int failedAttempts = 0;
    /**
     * True while the countdown runs. While it is set, fingerprint success and code-1001 failures
     * are ignored and onResume does not reset the counter.
     */
    private boolean lockedOut = false;
    /**
     * Kept so onDestroy can interrupt a countdown that is still running.
     */
    private Thread lockoutThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_lock_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }
        mPatternView.setOnPatternListener(this);

        boolean isHiddenPattern = PreferenceHelper.getBoolean2(getApplicationContext(), "pref_hidden_pattern", false);
        // Stealth mode, read from pref_hidden_pattern, keeps the drawn path from being shown while
        // cells are still reported to the listener.
        mPatternView.setInStealthMode(isHiddenPattern);

        Bundle extras = getIntent().getExtras();
        // The generic title shows by default and is swapped for the locked app's icon and label
        // only when a package name extra is present and loading them succeeds.
        headerTitle.setVisibility(View.VISIBLE);
        if (extras.containsKey("extra_app_package_name")) {
            String packageName = extras.getString("extra_app_package_name");
            PackageInfo info = PackageUtils.getPackageInfoSafe(getApplicationContext(), packageName);
            PackageManager packageManager = getPackageManager();
            try {
                // The layout params are applied first, so an exception while loading the icon or
                // label is logged and leaves the image resized but the generic title still
                // visible.
                headerImg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                headerImg.setBackground(info.applicationInfo.loadIcon(packageManager));
                headerImgDesc.setText(info.applicationInfo.loadLabel(packageManager));

                headerImgDesc.setVisibility(View.VISIBLE);
                headerTitle.setVisibility(View.GONE);
            } catch (Exception ex) {
                SecurityLog.error(ex.getMessage());
            }
        }

        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //잠금 및 보안 설정 화면으로 이동.
                Intent intent = new Intent(PatternLockActivity.this, LockAndSecuritySetting.class);
                // Opens the lock and security settings with NEW_TASK and CLEAR_TOP; this screen
                // then finishes without posting a LockRef or setting a result.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PatternLockActivity.this.startActivity(intent);
                PatternLockActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A running countdown survives a pause and resume; otherwise each return to the screen
        // starts again with five tries.
        if (!lockedOut) {
            resetFailures();
        }
        // Re-registered on every resume because onPause cancels any pending authentication.
        authenticateFingerprint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Reprint.cancelAuthentication();
    }

    private void authenticateFingerprint() {

        // Listening starts only when hardware is present, a fingerprint is enrolled and the
        // use_lock_type_fingerprint_lock preference is on; every other case shows the pattern-only
        // prompt.
        if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
            boolean bUseFingerprint = PreferenceHelper.getBoolean2(getApplicationContext(),
                    "use_lock_type_fingerprint_lock", false);
            if (bUseFingerprint) {
                Reprint.authenticate(new AuthenticationListener() {
                    @Override
                    public void onSuccess(int moduleTag) {
                        // A success that arrives during a lockout is dropped; otherwise the same
                        // extra_lock object the pattern path uses is finished as a success.
                        if (!PatternLockActivity.this.lockedOut) {
                            BaseLock baseLock = (BaseLock) getIntent().getSerializableExtra("extra_lock");
                            finishWithResult(baseLock);
                        }
                    }

                    @Override
                    public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                        SecurityLog.debug(failureReason.name() + ", error code : " + errorCode + ", msg " + errorMessage);

                        // Only error code 1001 counts toward the lockout. Code 7 shows the
                        // supplied message, and other codes are only logged.
                        if (!PatternLockActivity.this.lockedOut && errorCode == 1001) {
                            failedAttempts++;

                            // Same threshold and handling as a wrong pattern in onPatternDetected,
                            // except that the prompt text names the fingerprint.
                            if (failedAttempts >= 5) {

                                try {
                                    lockoutThread = new Thread(new LockoutCountdown());
                                    lockoutThread.start();
                                    ButtonAnimator.shake(getApplicationContext(), forgotPasswordBtn);
                                } catch (Exception ex) {
                                    SecurityLog.error(ex.getMessage());
                                }
                            } else {
                                scheduleReset();

                                patternLockDesc.setText(R.string.pattern_lock_set_not_equal_fingerprint);
                                patternLockDesc.setVisibility(View.VISIBLE);

                                ButtonAnimator.shake(getApplicationContext(), patternLockDesc, 100L);
                            }
                        } else if (errorCode == 7) {
                            patternLockDesc.setText(errorMessage);
                            ButtonAnimator.shake(getApplicationContext(), patternLockDesc, 100L);
                        }
                    }
                });
                patternLockDesc.setText(R.string.pattern_lock_draw_pattern_or_fingerprint);
            } else {
                patternLockDesc.setText(R.string.pattern_lock_draw_pattern);
            }
        } else {
            patternLockDesc.setText(R.string.pattern_lock_draw_pattern);
        }
    }

    private void resetFailures() {
        failedAttempts = 0;
        lockedOut = false;
    }

    /**
     * Cancel the task to reset PatternView
     */
    protected void cancelReset() {
        mPatternView.removeCallbacks(resetPatternTask);
    }

    /**
     * Schedule the task to reset PatternView
     */
    protected void scheduleReset() {
        // Removing any pending reset first means rapid misses leave only one queued task, due one
        // second after the latest miss.
        cancelReset();
        mPatternView.postDelayed(resetPatternTask, 1000L);
    }

    /**
     * Clears the drawn pattern and restores the normal display mode.
     */
    private final Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
            // Returning to Correct undoes the Wrong display mode set on a miss.
            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed; a CANCEL LockRef is posted only when an extra_lock was
        // supplied, and no activity result is set.
        LockRef ref = new LockRef();
        if (getIntent().hasExtra("extra_lock")) {
            BaseLock baseLock = (BaseLock) getIntent().getSerializableExtra("extra_lock");
            baseLock.setStatus(BaseLock.LockStatus.CANCEL);
            ref.setLock(baseLock);
            MainThreadBus.getInstance().post(ref);
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {
        // Any clear reported by the pattern view closes the screen without setting a result or
        // posting a LockRef.
        finish();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    private void finishWithResult(BaseLock baseLock) {
        // Delivers the lock in two ways: as a LockRef event on the main-thread bus and as
        // extra_lock in the RESULT_OK data.
        baseLock.setStatus(BaseLock.LockStatus.SUCCESS);
        LockRef ref = LockRef.create();
        ref.setLock(baseLock);
        MainThreadBus.getInstance().post(ref);

        Intent intent = new Intent();
        intent.putExtra("extra_lock", baseLock);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // Without an extra_lock, the drawn pattern is ignored and no attempt is counted.
        if (getIntent() != null && getIntent().hasExtra("extra_lock")) {
            BaseLock baseLock = (BaseLock) getIntent().getSerializableExtra("extra_lock");
            // BaseLock compares itself with the drawn cell list through equals; a mismatch shows
            // the Wrong state and counts one failed attempt.
            if (baseLock.equals(pattern)) { //패트값이 일치한다면  종료
                finishWithResult(baseLock);
            } else {
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                failedAttempts++;
                // Example: misses one to four each schedule a reset and shake the prompt text. The
                // fifth miss starts the countdown and shakes the forgot-password button instead.
                if (failedAttempts >= 5) {
                    try {
                        lockoutThread = new Thread(new LockoutCountdown());
                        lockoutThread.start();
                        ButtonAnimator.shake(getApplicationContext(), forgotPasswordBtn);
                    } catch (Exception ex) {
                        SecurityLog.error(ex.getMessage());
                    }
                } else {
                    scheduleReset();

                    patternLockDesc.setText(R.string.pattern_lock_not_equal_pattern);
                    patternLockDesc.setVisibility(View.VISIBLE);

                    ButtonAnimator.shake(getApplicationContext(), patternLockDesc, 100L);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Interrupting makes the countdown loop stop at its next check; the steps after the
            // loop still run.
            if (lockoutThread != null && !lockoutThread.isInterrupted()) {
                lockoutThread.interrupt();
            }
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }

        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }

    }

    /**
     * Runs on its own thread and posts every view change through runOnUiThread. It first clears
     * and disables the pattern and sets lockedOut, then shows the remaining seconds each second,
     * then re-enables the view and restores the prompt.
     */
    private class LockoutCountdown implements Runnable {
        @Override
        public void run() {
            PatternLockActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPatternView.clearPattern();
                    mPatternView.setEnabled(false);

                    lockedOut = true;
                }
            });

            // Counts 30 down to 1, showing each value for about one second, so a full lockout
            // lasts roughly 30 seconds unless interrupted.
            for (int remaining = 30; remaining > 0; remaining--) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                final int finalRemaining = remaining;
                PatternLockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        patternLockDesc.setText(getString(R.string.pattern_lock_try_unlock_late, finalRemaining));
                    }
                });

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the flag; restore it so the loop stops
                    Thread.currentThread().interrupt();
                }
            }
            PatternLockActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPatternView.setEnabled(true);
                    // Clearing the flag in a post that runs before the authenticateFingerprint
                    // post lets the next fingerprint result count again.
                    lockedOut = false;
                    if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
                        boolean bUseFingerprint = PreferenceHelper.getBoolean2(getApplicationContext(),
                                "use_lock_type_fingerprint_lock", false);
                        if (bUseFingerprint) {
                            patternLockDesc.setText(R.string.pattern_lock_draw_pattern_or_fingerprint);
                        } else {
                            patternLockDesc.setText(R.string.pattern_lock_draw_pattern);
                        }
                    } else {
                        patternLockDesc.setText(R.string.pattern_lock_draw_pattern);
                    }
                }
            });
            // touches views, so it has to run on the UI thread
            PatternLockActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authenticateFingerprint();
                }
            });
            // Starting the counter again from zero gives the user five more tries after the
            // lockout ends.
            failedAttempts = 0;
        }
    }
}
