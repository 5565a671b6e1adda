/*
 * Runs the lock and security settings screen, where each action can pass through a lock check
 * before it goes ahead. Request codes tell the actions apart: 1001 changes the lock type, 1002
 * changes the backup e-mail, 1003 resets the lock and 1004 returns the new e-mail. For 1001 and
 * 1002, confirmLock either opens the stored lock's screen or, with no lock set, calls onConfirmed
 * directly; 1003 opens the backup PIN screen. onActivityResult turns a returned lock with SUCCESS
 * status into onConfirmed for the same code, and stores the address that comes back under 1004.
 * The two switches write their preference as soon as they change.
 */
package com.vellevel.securitytoday.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ajalt.reprint.core.Reprint;
import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.lock.BackupEmailSetActivity;
import com.vellevel.securitytoday.lock.BaseLock;
import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.lock.PatternLock;
import com.vellevel.securitytoday.lock.PatternLockActivity;
import com.vellevel.securitytoday.lock.PinLock;
import com.vellevel.securitytoday.lock.PinLockActivity;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.PreferenceHelper;

/**
 * Lock and security settings. The lock screens' "forgot" button leads here, so the screen itself
 * asks for nothing: changing the lock type or the backup e-mail asks for the current lock first,
 * and a forgotten lock is reset after the backup PIN, then set anew in LockTypeSetting.
 */
public class LockAndSecuritySetting extends BaseActivity {

    /**
     * Filled in by ButterKnife.bind in onCreate; they are null until that call.
     */
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.lock_type_change) RippleLayout lockTypeChange;
    @Bind(R.id.backup_email_change) RippleLayout backupEmailChange;
    @Bind(R.id.lock_reset) RippleLayout lockReset;
    @Bind(R.id.hidden_pattern) SwitchCompat hiddenPattern;
    @Bind(R.id.use_fingerprint) SwitchCompat useFingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_and_security_setting_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.lock_and_security_setting_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Hands the up arrow to onBackPressed, so up and back take the same path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // setStatusBarColor exists only from Lollipop (API 21), and the bar shows the colour only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        // 1001 is handled in onConfirmed, once the current lock is confirmed or straight away when
        // none is set.
        lockTypeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLock(1001);
            }
        });
        // 1002 leads to the backup e-mail screen after the same check.
        backupEmailChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLock(1002);
            }
        });
        lockReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup PIN is rebuilt from preferences on each tap, with 4 digits when no
                // length was stored; the row is shown only while a backup PIN is stored (see
                // onResume).
                PinLock backupPin = new PinLock(PreferenceHelper.getString2(getApplicationContext(), "backup_pin_lock_pw", ""));
                backupPin.setPinLength(PreferenceHelper.getInt2(getApplicationContext(), "backup_pin_lock_pw_length", 4));
                Intent intent = new Intent(LockAndSecuritySetting.this, PinLockActivity.class);
                intent.putExtra("extra_lock", backupPin);
                // ConfirmBackupPin asks for the backup PIN instead of the current lock; a
                // successful result under 1003 resets the lock in onConfirmed.
                intent.putExtra("extra_lock_flag", PinLockActivity.LockType.ConfirmBackupPin);
                startActivityForResult(intent, 1003);
            }
        });

        // The stored value is set before the listener is attached, so restoring it does not write
        // the preference back.
        hiddenPattern.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "pref_hidden_pattern", false));
        hiddenPattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.putBoolean(getApplicationContext(), "pref_hidden_pattern", isChecked);
            }
        });

        // The fingerprint switch is offered only with a sensor present and at least one
        // fingerprint enrolled; otherwise it is hidden and its stored preference is left as it
        // was.
        if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
            useFingerprint.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "use_lock_type_fingerprint_lock", false));
            useFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceHelper.putBoolean(getApplicationContext(), "use_lock_type_fingerprint_lock", isChecked);
                }
            });
        } else {
            useFingerprint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a pattern lock is set with a backup PIN.
        boolean hasBackupPin = PreferenceHelper.getString2(getApplicationContext(), "backup_pin_lock_pw", "").length() > 0;
        // Checked on every resume, not once in onCreate, so the row follows the stored backup PIN
        // after returning from other screens, for example after a reset has cleared it.
        lockReset.setVisibility(hasBackupPin ? View.VISIBLE : View.GONE);
    }

    /** Asks for the stored lock on its own screen; with no lock set, goes on at once. */
    private void confirmLock(int requestCode) {
        // Any value other than "patternLock" or "pinLock", including the "none" default, counts as
        // no lock.
        String lockType = PreferenceHelper.getString2(getApplicationContext(), "lock_type", "none");
        Intent intent;
        if ("patternLock".equals(lockType)) {
            intent = new Intent(this, PatternLockActivity.class);
            intent.putExtra("extra_lock", new PatternLock(PreferenceHelper.getString2(getApplicationContext(), "pattern_lock_pw", null)));
        } else if ("pinLock".equals(lockType)) {
            PinLock pinLock = new PinLock(PreferenceHelper.getString2(getApplicationContext(), "pin_lock_pw", null));
            // A PIN length that was never stored defaults to 4, as for the backup PIN.
            pinLock.setPinLength(PreferenceHelper.getInt2(getApplicationContext(), "pin_lock_pw_length", 4));
            intent = new Intent(this, PinLockActivity.class);
            intent.putExtra("extra_lock", pinLock);
            intent.putExtra("extra_lock_flag", PinLockActivity.LockType.ConfirmPin);
        } else {
            // With no lock to confirm, the action runs at once and no activity result follows for
            // it.
            onConfirmed(requestCode);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    private void onConfirmed(int requestCode) {
        // Runs the action a request code stands for once its check has passed; called from
        // confirmLock when no lock is set, otherwise from onActivityResult.
        switch (requestCode) {
            case 1003:
                // The lock type decides which stored lock is cleared: the pattern for
                // "patternLock", the PIN for anything else. The backup PIN is cleared in both
                // cases.
                if ("patternLock".equals(PreferenceHelper.getString2(getApplicationContext(), "lock_type", "none"))) {
                    LockHelper.resetPatternLock(getApplicationContext());
                } else {
                    LockHelper.resetPinLock(getApplicationContext());
                }
                LockHelper.resetBackupPin(getApplicationContext());
                // falls through: the reset lock is set anew
            case 1001:
                startActivity(new Intent(this, LockTypeSetting.class));
                break;
            case 1002:
                // The e-mail screen sends the new address back under 1004, which onActivityResult
                // handles.
                Intent emailIntent = new Intent(this, BackupEmailSetActivity.class);
                emailIntent.putExtra("extra_backup_email_flag", BackupEmailSetActivity.Mode.ModifyBackupEmail);
                startActivityForResult(emailIntent, 1004);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004 is checked first because the e-mail screen returns an address, not a lock; without
        // the address extra nothing is stored.
        if (requestCode == 1004) {
            if (data != null && data.hasExtra("extra_email_address")) {
                String key = DeviceKeyProvider.getInstance(getApplicationContext()).getKey();
                // The address is encrypted with the key from DeviceKeyProvider, and the cipher
                // bytes are kept as a String in preferences; a null from encrypt leaves the old
                // value in place.
                byte[] encrypted = AesCipher.encrypt(data.getStringExtra("extra_email_address").getBytes(), key.getBytes());
                if (encrypted != null) {
                    PreferenceHelper.putString(getApplicationContext(), "pref_backup_email", new String(encrypted));
                }
            }
        } else if (data != null && data.hasExtra("extra_lock")) {
            // For the other codes the lock screen sends the lock back with its status. Only
            // SUCCESS goes on to onConfirmed, so a result without the lock or with any other
            // status does nothing.
            BaseLock lock = (BaseLock) data.getSerializableExtra("extra_lock");
            if (lock != null && lock.getStatus() == BaseLock.LockStatus.SUCCESS) {
                onConfirmed(requestCode);
            }
        }
        // super is called for every code, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
