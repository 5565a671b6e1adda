/*
 * Every activity that extends this class starts a background certificate check when it is created.
 * If DeviceKeyProvider does not yet hold a valid certificate, the check asks it to verify one. A
 * failed verification, a connection timeout, an unknown host, or either of two known certificate
 * error messages each show a dialog whose button finishes the activity. When the certificate is
 * valid at the end of the check, the session key and a SHA-1 hash of the installed app are written
 * to EncryptedPreferences. Dialogs are posted back with runOnUiThread because the check itself
 * runs on a worker thread.
 */
package com.vellevel.securitytoday.base.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.preference.EncryptedPreferences;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.util.SecurityLog;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new thread starts on every onCreate, including each recreation of the activity.
        // verifyCertificate can throw connection exceptions, so it stays off the main thread.
        new Thread(new CertificateChecker()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class CertificateChecker implements Runnable {

        @Override
        public void run() {
            final DeviceKeyProvider keyProvider = DeviceKeyProvider.getInstance(getApplicationContext());

            // Verification runs only when no valid certificate is held yet. Otherwise only the
            // debug line at the else branch runs before the storing step.
            if (!keyProvider.isCertificateValid()) {
                try {
                    if (keyProvider.verifyCertificate()) {
                        SecurityLog.debug("certificate - success!");
                    } else {
                        // Dialogs must be built on the UI thread. The only button callback calls
                        // finish(), so a verification that returns false closes this screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NoticeDialog2.showResourceFlag(BaseActivity.this, R.string.error_certificate_fail, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                        finish();
                                    }
                                }, false).show();
                            }
                        });
                    }
                } catch (ConnectTimeoutException e) {
                    // A connect timeout gets its own message, connection_timeout_server, and
                    // likewise closes the activity when the button is pressed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog2.showResourceFlag(BaseActivity.this, R.string.connection_timeout_server, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                    finish();
                                }
                            }, false).show();
                        }
                    });

                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    // Failing to resolve the host shows connection_error_server instead of the
                    // timeout message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog2.showResourceFlag(BaseActivity.this, R.string.connection_error_server, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                    finish();
                                }
                            }, false).show();
                        }
                    });

                    e.printStackTrace();
                } catch (CertificateException2 e) {

                    // The exception message is matched exactly against two known strings. Any
                    // other message shows no dialog, only reaches the stack trace at the end, and
                    // leaves the activity open.
                    if ("Error! invalid svt code!".equals(e.getMessage())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NoticeDialog2.showResourceFlag(BaseActivity.this, R.string.error_invalid_svt, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                        finish();
                                    }
                                }, false).show();
                            }
                        });
                    } else if ("Error! invalid milisend!".equals(e.getMessage())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NoticeDialog2.showResourceFlag(BaseActivity.this, R.string.error_invalid_milisecond, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                        finish();
                                    }
                                }, false).show();
                            }
                        });
                    }

                    e.printStackTrace();
                }
            } else {
                SecurityLog.debug("certificate - success already!!");
            }

            // Validity is read again after the attempt, so both the already-valid path and a
            // successful verification reach the storing step. A false result or any caught
            // exception skips it.
            if (keyProvider.isCertificateValid()) {
                EncryptedPreferences pref = EncryptedPreferences.getInstance(getApplicationContext());

                // save session key
                pref.put("session_key_certification", keyProvider.getSessionKey());

                // The hash of the installed package is computed on this worker thread, before it
                // is stored next to the session key.
                String hash = FileHasher.sha1OfInstalledApp(getApplicationContext(), getPackageName(), true);

                pref.put("session_key_certification", keyProvider.getSessionKey());
                // Both values use fixed keys, so each check overwrites the values from the
                // previous run.
                pref.put("session_key_app_hash", hash);
            }
        }
    }
}
