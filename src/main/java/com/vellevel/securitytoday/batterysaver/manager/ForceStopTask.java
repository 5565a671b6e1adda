/*
 * Runs one force stop as a two-step task. start opens the package's Settings details page and sets
 * progress 1. The accessibility side then calls process once per pass with a step number, and a
 * click on the confirm dialog calls stop. stop sets progress 2 and reports success to the
 * listener, while finish sets progress 3 and reports failure instead.
 */
package com.vellevel.securitytoday.batterysaver.manager;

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
 * Force-stops the target package through its Settings details screen: the accessibility service
 * presses "Force stop", then the confirming dialog's OK.
 */
public class ForceStopTask extends Task {
    /**
     * Dialog positive-button ids tried in turn: the standard platform id first, then one
     * vendor-specific id.
     */
    private final static String[] confirmButtonIds = {"android:id/button1", "com.htc:id/button1"};

    public ForceStopTask(Context context, String packageName) {
        super(context, packageName);
    }

    @Override
    public void start() {
        // Counts every launch of the details screen, so each repeated start adds one.
        attempts++;
        setProgress(1);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(getPackageUri()));
        // NEW_TASK is needed because context is not necessarily an Activity, and excluding from
        // recents keeps the Settings page out of the task list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        SecurityLog.debug("start() - " + getPackageUri());
    }

    /** Step 1 presses "Force stop" on the details screen; the next step presses the dialog's OK and ends the task. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean process(AccessibilityNodeInfo rootNode, int step) {
        if (step == 1) {
            // The button is matched by its text, taken under the Settings key "force_stop"; the
            // result tells whether a click happened.
            return AccessibilityHelper.clickByText(rootNode, AccessibilityHelper.getSettingsString(context, "force_stop"));
        }
        // Any step other than 1 is treated as the confirm dialog; when no id matches, false is
        // returned and the task is not stopped.
        boolean isClicked = AccessibilityHelper.clickByViewIds(rootNode, confirmButtonIds);
        if (isClicked) {
            stop();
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
        // finish reports through onTaskFailed; success is reported only from stop.
        setProgress(3);
        if (listener != null) {
            listener.onTaskFailed(this);
        }
    }
}
