/*
 * Clears one app's cache by driving the system Settings screens. start opens the app-details page
 * for the package, and process is then fed accessibility nodes with an event code: code 1 clicks
 * the storage entry, code 2 clicks the clear-cache button, and any other code ends the task. stop
 * and finish set progress to 2 or 3 and tell the listener whether the task finished or failed.
 */
package com.vellevel.securitytoday.fileclean.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vellevel.securitytoday.util.AccessibilityHelper;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.Task;

/**
 * Trigger Clear Cache of the target package name.
 */
public class ClearCacheAction extends Task {
    private final static String[] buttonLabels = {"android:id/button1", "com.htc:id/button1", "dlg_ok"};

    public ClearCacheAction(Context context, String appName) {
        super(context, appName);
    }

    @Override
    public void start() {
        // Every start counts as an attempt and marks the task started with progress 1 before the
        // page is opened.
        attempts++;
        setProgress(1);
        onReset();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(getPackageUri()));
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity; without it
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The explicit component names the standard Settings app-details activity, so
        // startActivity throws ActivityNotFoundException on a device without that component.
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        context.startActivity(intent);
        SecurityLog.debug("start() - " + Uri.parse(getPackageUri()));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean process(android.view.accessibility.AccessibilityNodeInfo accessibilityNodeInfo, int eventType) {
        boolean isClicked;
        switch (eventType) {
            case 1:
                // Click the storage menu button
                String storageSettingText = AccessibilityHelper.getSettingsString(context, "storage_settings");
                SecurityLog.debug("perform() - text " + storageSettingText + ", id : " + AccessibilityHelper.getSettingsId(context, "storage_settings"));
                isClicked = AccessibilityHelper.clickByText(accessibilityNodeInfo, storageSettingText);
                break;
            case 2:
                // Click the clear cache button
                String clearCacheText = AccessibilityHelper.getSettingsString(context, "clear_cache_btn_text");
                SecurityLog.debug("perform() - text " + clearCacheText + ", id : " + AccessibilityHelper.getSettingsId(context, "clear_cache_btn_text"));
                // Progress becomes 2 before the click is tried, so the task reads as finished even
                // if no matching button is found.
                setProgress(2);
                isClicked = AccessibilityHelper.clickByText(accessibilityNodeInfo, clearCacheText);
                break;
            default:
                // Any other event ends the task through stop and returns true, so the caller
                // treats the step as handled.
                isClicked = true;
                this.stop();
                break;
        }
        return isClicked;
    }

    @Override
    public void stop() {
        setProgress(2);
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    @Override
    public void finish() {
        setProgress(3);
        if (listener != null) {
            listener.onTaskFailed(this);
        }
    }
}
