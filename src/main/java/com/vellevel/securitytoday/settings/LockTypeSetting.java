/*
 * Lets the user choose a pattern or PIN lock and leads them through set-up by a chain of child
 * activities whose results all return to onActivityResult. Tapping a row opens the matching set-up
 * screen together with any stored password. A successful pattern then asks for a backup PIN, and a
 * saved PIN or backup PIN leads on to the backup email screen. Each step writes its outcome to
 * preferences through PreferenceHelper. The email step hands a fresh lock of the stored type,
 * marked SUCCESS, back to this activity's caller and finishes.
 */
package com.vellevel.securitytoday.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.lock.BackupEmailSetActivity;
import com.vellevel.securitytoday.lock.BaseLock;
import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.lock.PatternLock;
import com.vellevel.securitytoday.lock.PatternLockSetActivity;
import com.vellevel.securitytoday.lock.PinLock;
import com.vellevel.securitytoday.lock.PinLockSetActivity;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

public class LockTypeSetting extends BaseActivity {

	/**
	 * Package-private so LockTypeSetting$$ViewBinder can assign it directly.
	 */
	@Bind(R.id.toolbar) Toolbar toolbar;

	@Bind(R.id.pattern_lock_type) RippleLayout patternLockType;
	@Bind(R.id.pin_lock_type) RippleLayout pinLockType;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_type_layout);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		setTitle(R.string.lock_type_setting_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
		}

		setupClickListeners();
	}

	private void setupClickListeners() {
		patternLockType.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// getString2 yields null when no pattern is stored, which chooses request code
				// 1001 (first set-up) over 1002 (change); the stored value, null or not, travels
				// to the set-up screen inside a PatternLock.
				String preExistPasswd =
						PreferenceHelper.getString2(LockTypeSetting.this.getApplicationContext(),
								"pattern_lock_pw", null);
				PatternLock existLock = new PatternLock(preExistPasswd);
				Intent lockActivity = new Intent(LockTypeSetting.this, PatternLockSetActivity.class);
				lockActivity.putExtra("extra_lock", existLock);
				if (preExistPasswd == null) {
					startActivityForResult(lockActivity, 1001);
				} else {
					startActivityForResult(lockActivity, 1002);
				}
			}
		});
		pinLockType.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				String preExistPasswd =
						PreferenceHelper.getString2(LockTypeSetting.this.getApplicationContext(),
								"pin_lock_pw", null);
				PinLock existLock = new PinLock(preExistPasswd);
				Intent lockActivity = new Intent(LockTypeSetting.this, PinLockSetActivity.class);
				lockActivity.putExtra("extra_lock", existLock);
				// SetPin marks this as the main PIN step, as opposed to the SetBackupPin step
				// requested after a pattern is saved.
				lockActivity.putExtra("extra_lock_set_flag", PinLockSetActivity.SetupStep.SetPin);
				if (preExistPasswd == null) {
					startActivityForResult(lockActivity, 1001);
				} else {
					startActivityForResult(lockActivity, 1002);
				}
			}
		});
	}

	/**
	 * resultCode is never read; each branch decides from the returned extras alone, and only a
	 * lock with SUCCESS status is stored.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1001:
				if (null != data && data.hasExtra("extra_lock")) {
					BaseLock lockData =
							(BaseLock) data.getSerializableExtra("extra_lock");
					if (null != lockData && lockData.getStatus() == BaseLock.LockStatus.SUCCESS) {
						// The returned lock's active flag is saved under the fingerprint key for
						// either lock type.
						PreferenceHelper.putBoolean(getApplicationContext(),
								"use_lock_type_fingerprint_lock", lockData.isActive());
						// The class of the returned lock, not the row that was tapped, decides
						// which keys are written and which step comes next.
						if (lockData instanceof PatternLock) {
							PreferenceHelper.putString(getApplicationContext(),
									"pattern_lock_pw", lockData.getPassword());
							PreferenceHelper.putString(getApplicationContext(),
									"lock_type",
									"patternLock");
							// To request backup PIN
							Intent pinSetActivitiyIntent =
									new Intent(LockTypeSetting.this, PinLockSetActivity.class);
							pinSetActivitiyIntent.putExtra("extra_lock_set_flag",
									PinLockSetActivity.SetupStep.SetBackupPin);
							startActivityForResult(pinSetActivitiyIntent, 1003);
						} else if (lockData instanceof PinLock) {
							PreferenceHelper.putString(getApplicationContext(),
									"pin_lock_pw", lockData.getPassword());
							// The PIN length is stored beside the PIN under its own key.
							PreferenceHelper.putInt(getApplicationContext(),
									"pin_lock_pw_length",
									((PinLock) lockData).getPinLength());
							PreferenceHelper.putString(getApplicationContext(),
									"lock_type", "pinLock");

							Intent emailIntent =
									new Intent(LockTypeSetting.this, BackupEmailSetActivity.class);
							startActivityForResult(emailIntent, 1004);
						}
					}
				}
				break;
			// A change to an existing lock performs the same writes as 1001, but passes
			// SetBackupEmail mode to the email screen and then calls clearLockData.
			// startActivityForResult returns at once, so clearLockData runs before the next screen
			// returns.
			case 1002:
				if (null != data && data.hasExtra("extra_lock")) {
					BaseLock lockData =
							(BaseLock) data.getSerializableExtra("extra_lock");
					if (null != lockData && lockData.getStatus() == BaseLock.LockStatus.SUCCESS) {
						PreferenceHelper.putBoolean(getApplicationContext(),
								"use_lock_type_fingerprint_lock", lockData.isActive());
						if (lockData instanceof PatternLock) {
							PreferenceHelper.putString(getApplicationContext(),
									"pattern_lock_pw", lockData.getPassword());
							PreferenceHelper.putString(getApplicationContext(),
									"lock_type",
									"patternLock");
							Intent pinSetActivitiyIntent =
									new Intent(LockTypeSetting.this, PinLockSetActivity.class);
							pinSetActivitiyIntent.putExtra("extra_lock_set_flag",
									PinLockSetActivity.SetupStep.SetBackupPin);
							startActivityForResult(pinSetActivitiyIntent, 1003);
						} else if (lockData instanceof PinLock) {
							PreferenceHelper.putString(getApplicationContext(),
									"pin_lock_pw", lockData.getPassword());
							PreferenceHelper.putInt(getApplicationContext(),
									"pin_lock_pw_length",
									((PinLock) lockData).getPinLength());
							PreferenceHelper.putString(getApplicationContext(),
									"lock_type", "pinLock");
							Intent emailIntent =
									new Intent(LockTypeSetting.this, BackupEmailSetActivity.class);
							emailIntent.putExtra("extra_backup_email_flag",
									BackupEmailSetActivity.Mode.SetBackupEmail);
							startActivityForResult(emailIntent, 1004);
						}
						clearLockData();
					}
				}
				break;
			case 1003:
				if (null != data && data.hasExtra("extra_lock")) {
					BaseLock lockData =
							(BaseLock) data.getSerializableExtra("extra_lock");
					if (null != lockData && lockData.getStatus() == BaseLock.LockStatus.SUCCESS) {
						// A successful backup PIN is stored with its length, then the email screen
						// is opened in SetBackupEmail mode.
						PreferenceHelper.putString(getApplicationContext(),
								"backup_pin_lock_pw", lockData.getPassword());
						PreferenceHelper.putInt(getApplicationContext(),
								"backup_pin_lock_pw_length",
								((PinLock) lockData).getPinLength());
						Intent emailIntent =
								new Intent(LockTypeSetting.this, BackupEmailSetActivity.class);
						emailIntent.putExtra("extra_backup_email_flag",
								BackupEmailSetActivity.Mode.SetBackupEmail);
						startActivityForResult(emailIntent, 1004);
					}
					// On cancel, the backup PIN is reset to an empty string with length 4 and no
					// email step starts, so this activity stays open.
					if (null != lockData && lockData.getStatus() == BaseLock.LockStatus.CANCEL) {
						PreferenceHelper.putString(getApplicationContext(),
								"backup_pin_lock_pw", "");
						PreferenceHelper.putInt(getApplicationContext(),
								"backup_pin_lock_pw_length", 4);
					}
				}
				break;
			case 1004:
				// Reached when the email screen returns; without an address extra, the stored
				// backup email is reset to an empty string.
				SecurityLog.debug("REQUEST_CREATE_BACKUP_EMAIL - " + data);
				if (null != data && data.hasExtra("extra_email_address")) {
					String backupEmail =
							data.getStringExtra("extra_email_address");
					if (null != backupEmail && backupEmail.length() > 0) {
						// The address is AES-encrypted with the key from DeviceKeyProvider, and
						// the bytes are stored as a String; a null or empty cipher result leaves
						// the preference as it was.
						String key =
								DeviceKeyProvider.getInstance(getApplicationContext()).getKey();
						byte[] mailEncryped = AesCipher.encrypt(backupEmail.getBytes(), key.getBytes());

						if (null != mailEncryped && mailEncryped.length > 0) {
							String emailEncrypt = new String(mailEncryped);
							PreferenceHelper.putString(getApplicationContext(),
									"pref_backup_email", emailEncrypt);
							SecurityLog.debug("emailEncrypt : " + emailEncrypt);
						}
					}
				} else {
					PreferenceHelper.putString(getApplicationContext(),
							"pref_backup_email", "");
				}

				// The lock returned to the caller is a new instance of whichever type "lock_type"
				// now holds, marked SUCCESS.
				BaseLock lock = null;
				String currentLockType = PreferenceHelper.getString2(getApplicationContext(),
						"lock_type", "none");

				if ("patternLock".equals(currentLockType)) {
					lock = new PatternLock();
				} else if ("pinLock".equals(currentLockType)) {
					lock = new PinLock();
				}

				lock.setStatus(BaseLock.LockStatus.SUCCESS);
				// data is null when the email screen returns no intent, so a new one is made to
				// carry the lock back.
				if (null == data) {
					data = new Intent();
				}
				data.putExtra("extra_lock", lock);
				setResult(RESULT_OK, data);
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Delegates to LockHelper.refreshWatcher with the application context.
	 */
	private void clearLockData() {
		LockHelper.refreshWatcher(getApplicationContext());
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
}
