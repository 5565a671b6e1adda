/*
 * Runs the settings screen: five switches show and store boolean preferences, three rows open
 * other screens, and one row starts a signature database update. onCreate binds the views, sets up
 * the toolbar and status bar, and then calls initSettings. initSettings loads the switch states
 * and the stored database version and date before it attaches listeners. The update row checks the
 * network and reads a download type from the local server record; only F or A starts an
 * UpdateCheckTask on updateThread. The task reports back through updateListener, and onDestroy
 * interrupts that thread.
 */
package com.vellevel.securitytoday.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.update.ScanLifecycleListener;
import com.vellevel.engine.vaccine.ScanEntry;
import com.vellevel.engine.download.UpdateCheckTask;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.NotificationHelper;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.TimeUtils;

import org.json.simple.JSONObject;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class Setting extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.setting_app_version)
    TextView appVersionText;

    @Bind(R.id.checked_vaccine)
    SwitchCompat checkedVaccine;
    @Bind(R.id.checked_update)
    SwitchCompat checkedUpdate;
    @Bind(R.id.only_wifi_update)
    SwitchCompat checkedWiFiUpdate;
    @Bind(R.id.pin_noti_quick_menu_switch)
    SwitchCompat pinNotiQuickMenu;
    @Bind(R.id.scan_sdcard)
    SwitchCompat scanSdcard;

    @Bind(R.id.vaccine_version)
    TextView vaccineVersion;
    @Bind(R.id.vaccine_last_update_date)
    TextView vaccineLastUpdateDate;
    @Bind(R.id.vaccine_update)
    RippleLayout vaccineUpdate;

    @Bind(R.id.setting_lock_and_security)
    RippleLayout settingLockAndSecurity;

    @Bind(R.id.setting_help_desk_and_advice)
    RippleLayout settingHelpAndAdvice;

    @Bind(R.id.setting_developer_option)
    View developerOption;
    @Bind(R.id.setting_develop_info)
    RippleLayout developInfo;

    /**
     * These callbacks run on the update thread, so every visible effect goes through
     * showMessageDialog, which posts to the UI thread.
     */
    protected ScanLifecycleListener updateListener = new ScanLifecycleListener() {
        @Override
        public void onStart() {
            showMessageDialog(R.string.complete_db_update);
        }

        @Override
        public void onStartedAt(long timestamp) {
            Setting.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onStoppedAt(long timestamp) {
            Setting.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onError(final Exception e) {
            // When the exception is null, no message is shown; only a non-null exception selects a
            // dialog.
            if (e != null) {
                // Timeouts and unknown hosts both map to the same connection message, and any
                // other exception type gets the generic error text.
                if (e instanceof ConnectTimeoutException) {
                    showMessageDialog(R.string.connection_timeout_server);
                } else if (e instanceof UnknownHostException) {
                    showMessageDialog(R.string.connection_timeout_server);
                } else {
                    showMessageDialog(R.string.unknow_error);
                }
                e.printStackTrace();
            } else {
                Setting.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void onStop() {
            SecurityLog.debug("aboard update data!");
        }
    };
    /**
     * Holds the most recently started update thread so onDestroy can interrupt it. Each click that
     * starts an update replaces this reference and leaves any earlier thread running.
     */
    private Thread updateThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Must come after setContentView, because binding looks up views in the inflated layout;
        // every bound field is null until this call.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.title_setting);
        // setSupportActionBar just above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setStatusBarColor exists only from API 21, and the color shows only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        // Runs after binding because it reads and writes the bound views.
        initSettings();
    }

    private void initSettings() {
        // The defaults apply when a key has never been written: real-time scan and auto-update
        // start on, while Wi-Fi-only, the pinned quick menu and SD card scan start off. The states
        // are set before any listener is attached, so these calls write nothing back.
        checkedVaccine.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "pref_vaccine_realtime_scan", true));
        checkedUpdate.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "pref_vaccine_auto_update", true));
        checkedWiFiUpdate.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "pref_vaccine_only_wifi_update", false));
        pinNotiQuickMenu.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "pref_pin_noti_quick_menu", false));
        scanSdcard.setChecked(PreferenceHelper.getBoolean2(getApplicationContext(), "pref_vaccine_scan_sdcard", false));

        // If the package lookup throws, the label shows this fallback.
        String versionName = "unknown";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        appVersionText.setText(versionName);

        checkedVaccine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.putBoolean(getApplicationContext(), "pref_vaccine_realtime_scan", isChecked);
            }
        });
        checkedUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.putBoolean(getApplicationContext(), "pref_vaccine_auto_update", isChecked);
            }
        });
        checkedWiFiUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.putBoolean(getApplicationContext(), "pref_vaccine_only_wifi_update", isChecked);

            }
        });
        pinNotiQuickMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two flags passed to updateNotification are swapped between the checked and
                // unchecked cases. The notification is updated before the preference is stored.
                if (isChecked) {
                    NotificationHelper.updateNotification(getApplicationContext(), true, false);
                } else {
                    NotificationHelper.updateNotification(getApplicationContext(), false, true);
                }
                PreferenceHelper.putBoolean(getApplicationContext(), "pref_pin_noti_quick_menu", isChecked);
            }
        });

        scanSdcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.putBoolean(getApplicationContext(), "pref_vaccine_scan_sdcard", isChecked);
            }
        });

        settingLockAndSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting.this, LockAndSecuritySetting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // A DatabaseException here is only printed, and a null entry is skipped; in both cases the
        // two labels keep the text from the layout.
        try {
            SignatureDbManager sdm = new SignatureDbManager(getApplicationContext());
            ScanEntry entry = sdm.getFeatureStore();
            if (entry != null) {
                // An entry with no name shows its version as 0.
                vaccineVersion.setText(entry.getName() == null ? "0" : entry.getName());
                // The entry's getDuration value is formatted with the date_format_1 pattern and
                // inserted into the vaccine_update_desc string.
                vaccineLastUpdateDate.setText(getString(R.string.vaccine_update_desc,
                        TimeUtils.formatDate(entry.getDuration(), getString(R.string.date_format_1))));
            }
        } catch (DatabaseException e1) {
            e1.printStackTrace();
        }

        vaccineUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network connection, only the disconnected message is shown and no
                // database is read.
                if (CommonUtils.isNetworkConnected(getApplicationContext())) {
                    try {
                        // Replaces the UI thread's StrictMode policy with one that permits
                        // everything, so the database and local-server reads on this click run on
                        // the UI thread without StrictMode penalties. The policy stays in place
                        // after the click.
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                        SignatureDbManager sdm = new SignatureDbManager(getApplicationContext());
                        JSONObject localServer = sdm.getLocalServer();
                        String downloadType = null;
                        // A missing record or a missing key leaves downloadType null, which takes
                        // the already-up-to-date branch below.
                        if (localServer != null && localServer.containsKey("downloadType")) {
                            downloadType = (String) localServer.get("downloadType");
                            SecurityLog.debug("downloadType " + downloadType);
                        }

                        // Only F or A starts an update; any other value, null included, shows
                        // already_last_update. Calling equals on the literals keeps a null type
                        // from throwing.
                        if ("F".equals(downloadType) || "A".equals(downloadType)) {
                            UpdateCheckTask task = new UpdateCheckTask(getApplicationContext());
                            task.setListener(updateListener);
                            // The task runs on a new thread and reports through updateListener.
                            // The reference is kept so onDestroy can interrupt it.
                            updateThread = new Thread(task);
                            updateThread.start();
                        } else {
                            showMessageDialog(R.string.already_last_update);
                        }
                    } catch (DatabaseException e) {
                        e.printStackTrace();
                        // A database failure is the only caught case that shows a dialog.
                        showMessageDialog(R.string.unknow_error);
                    } catch (UnknownHostException e) {
                        // An unknown host or a connect timeout caught here only prints a stack
                        // trace, so the user sees no dialog.
                        e.printStackTrace();
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessageDialog(R.string.disconnected_network);
                }
            }
        });

        settingHelpAndAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting.this, HelpDeskAndAdvice.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        developInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting.this, DevelopInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the update thread on teardown unless its interrupt flag is already set.
        // Interrupting a thread that has already finished has no effect.
        if (updateThread != null && !updateThread.isInterrupted()) {
            updateThread.interrupt();
        }
    }

    /**
     * Posts the dialog to the UI thread, so both the update thread's callbacks and click handlers
     * can call this. The resource id is copied into a final local so the anonymous Runnable can
     * use it.
     */
    private void showMessageDialog(int resId) {
        final int m = resId;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MaterialDialog dialog = NoticeDialog2.showResource(Setting.this, m, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                // With cancelable off, back presses and outside touches do not close the dialog;
                // only the button callback above dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            }
        });


    }

}
