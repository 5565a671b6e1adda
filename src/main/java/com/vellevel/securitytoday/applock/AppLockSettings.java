/*
 * Lets the user choose when app lock engages and reach the lock and security settings. The radio
 * group writes 1 or 2 to "pref_app_lock_option" and then refreshes the lock watcher so it uses the
 * new choice. updateLockOptionSelection checks the button for the stored value in onCreate and
 * again in every onResume. A missing value counts as 1.
 */
package com.vellevel.securitytoday.applock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.settings.LockAndSecuritySetting;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

public class AppLockSettings extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.lock_setting)
    RippleLayout lockSetting;

    @Bind(R.id.lock_when_exit_app)
    RippleLayout lockWhenExitApp;

    @Bind(R.id.lock_when_screen_off)
    RippleLayout lockWhenScreenOff;

    @Bind(R.id.lock_option)
    RadioGroup lockOption;

    @Bind(R.id.lock_security_level_title)
    TextView lockSecurityLevelTitle;

    @Bind(R.id.lock_option_1)
    RadioButton lockOption1;

    @Bind(R.id.lock_option_2)
    RadioButton lockOption2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_lock_setting_layout);

        ButterKnife.bind(this);

        this.setSupportActionBar(toolbar);

        setTitle(R.string.app_lock_setting_title);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // on Android 5.0, set the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The window ignores setStatusBarColor unless it is told to draw the system bar
            // backgrounds itself.
            window.setStatusBarColor(this.getResources().getColor(R.color.sunny_01));
        }

        setupListeners();

    }

    private void setupListeners() {
        lockSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppLockSettings.this, LockAndSecuritySetting.class);
                // CLEAR_TOP reuses an existing LockAndSecuritySetting in the task instead of
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        lockOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons write a value; the watcher refresh runs for any
                // change.
                switch (checkedId) {
                    case R.id.lock_option_1:
                        PreferenceHelper.putInt(getApplicationContext(), "pref_app_lock_option", 1);
                        SecurityLog.debug("lockoption - APP_LOCK_OPTION_WHEN_EXIT_APP");
                        break;
                    case R.id.lock_option_2:
                        PreferenceHelper.putInt(getApplicationContext(), "pref_app_lock_option", 2);
                        SecurityLog.debug("lockoption - APP_LOCK_OPTION_WHEN_SCREEN_OFF");
                        break;
                }
                LockHelper.refreshWatcher(AppLockSettings.this.getApplicationContext());
            }
        });

        // The listener is attached first, so checking the stored button here can fire it, which
        // rewrites the same value and refreshes the watcher.
        updateLockOptionSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateLockOptionSelection();
    }

    private void updateLockOptionSelection() {
        // Default 1 when unset; values other than 1 or 2 leave the group as the layout set it.
        final int option = PreferenceHelper.getInt2(this.getApplicationContext(), "pref_app_lock_option", 1);

        if(1 == option) {
            lockOption1.setChecked(true);
        } else if(2 == option) {
            lockOption2.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
