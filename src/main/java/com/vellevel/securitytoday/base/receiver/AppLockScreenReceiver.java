/*
 * Ties the app-lock watcher to the screen state. When app lock is enabled, the watcher stops on
 * screen off and starts again on screen on. On screen off with lock option 2, the unlock registry
 * is cleared.
 */
package com.vellevel.securitytoday.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

public class AppLockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean appLockEnable = PreferenceHelper.getBoolean2(context, "app_lock_enable", false);

        // Actions other than screen off and screen on fall through and do nothing.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (appLockEnable) {
                LockHelper.stopWatcher(context);
            }

            // The option is read whether or not app lock is enabled. It defaults to 1, so the
            // registry is cleared only when the stored value is 2.
            int lockType = PreferenceHelper.getInt2(context, "pref_app_lock_option", 1);
            if (2 == lockType) {
                LockHelper.UnlockRegistry.clear();
            }

            SecurityLog.debug("Screen went OFF");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (appLockEnable) {
                LockHelper.startWatcher(context);
            }
            SecurityLog.debug("Screen went ON");
        }
    }
}
