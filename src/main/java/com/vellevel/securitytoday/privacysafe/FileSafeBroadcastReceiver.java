/*
 * Logs the action of each broadcast it receives and then checks whether that action equals the
 * safe-scan-file action string.
 */
package com.vellevel.securitytoday.privacysafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellevel.securitytoday.util.SecurityLog;

public class FileSafeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SecurityLog.debug("onReceive() - " + action);

        if("com.vellevel.securitytoday.ACTION_SAFE_SCAN_FILE".equals(action)) {

        }
    }
}
