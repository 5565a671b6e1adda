/*
 * Reacts to package install, update and removal broadcasts. For added, changed or replaced
 * packages, when the device key is ready and the realtime-scan preference is on, it hashes the APK
 * and looks the hash up in SignatureDbManager. On a match it stores an AppScanResult and opens a
 * warning dialog. After that, every broadcast that carries data posts a LabeledCount of the
 * package name and an action code on MainThreadBus. Removal also unlocks the package in
 * LockedAppStore.
 */
package com.vellevel.securitytoday.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.engine.clock.Clock;
import com.vellevel.cache.database.DetectionStore;
import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.securitytoday.applock.cache.LockedAppStore;
import com.vellevel.securitytoday.base.event.LabeledCount;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.ui.util.CustomDialogActivity;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;

public class ApplicationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without a data URI are ignored entirely, including the bus post.
        if (intent.getData() != null) {
            // For a package URI, the scheme-specific part is the package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            SecurityLog.debug("ApplicationReceiver : " + action);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // Returning here also skips the bus post below, so add, change and replace events
                // are not announced until the key is ready.
                if (!DeviceKeyProvider.getInstance(context).isReady()) {
                    return;
                }

                // The preference defaults to true, so scanning is on unless it was explicitly
                // turned off.
                if (PreferenceHelper.getBoolean2(context, "pref_vaccine_realtime_scan", true) && packageName != null) {
                    try {
                        DetectionStore signatureDbManager = new SignatureDbManager(context);
                        AppScanResult appAvReport = null;

                        PackageManager packageManager = context.getPackageManager();
                        // This returns null when the package cannot be resolved, and then no scan
                        // takes place.
                        PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(context, packageName);

                        if (packageInfo != null) {
                            String targetFileSha1 = FileHasher.getFileSha1(new File(packageInfo.applicationInfo.sourceDir), true);
                            // A non-null entry means the APK's SHA-1 matched a stored record.
                            appAvReport = signatureDbManager.findEntry(targetFileSha1);

                            if (appAvReport != null) {
                                appAvReport.setSourceDir(packageName);
                                appAvReport.setFirstInstallTime(Clock.now(context));
                                appAvReport.setFlagged(true);
                                appAvReport.setFlaggedAt(packageInfo.firstInstallTime);
                                appAvReport.setLabel(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                                appAvReport.setScanFlags(2);
                                appAvReport.setPackageName(packageInfo.applicationInfo.sourceDir);
                                // The first argument is the current count of category 0 taken from
                                // the same store.
                                signatureDbManager.insertEntry(signatureDbManager.countByCategory(0), appAvReport);

                                Intent intentForDialog = new Intent(context, CustomDialogActivity.class);
                                // NEW_TASK is needed because a receiver's context is not an
                                // Activity.
                                intentForDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentForDialog.putExtra("dialog_type", 1000);
                                intentForDialog.putExtra("extra_app_av_report", appAvReport);
                                context.startActivity(intentForDialog);
                            }
                        }
                    } catch (DatabaseException dbex) {
                        dbex.printStackTrace();
                    } catch (CertificateException2 ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Codes: added 1, replaced 2, removed 3. Restarted, changed and any other action stay
            // 0.
            int actionType = 0;

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                actionType = 1;
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                actionType = 2;
            } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
                actionType = 0;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                actionType = 3;
                // A removed package's lock state is released so it does not stay in the locked
                // list.
                LockedAppStore.getInstance(context).unlock(packageName);
            }

            MainThreadBus.getInstance().post(LabeledCount.of(packageName, actionType));
        }
    }
}
