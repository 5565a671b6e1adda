/*
 * When the locale changes and the pinned quick-menu notification preference is on, it refreshes
 * that notification through NotificationHelper.
 */
package com.vellevel.securitytoday.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellevel.securitytoday.util.NotificationHelper;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

public class LocaleReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SecurityLog.debug("LocaleReceiver - " + action);

        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            if (PreferenceHelper.getBoolean2(context, "pref_pin_noti_quick_menu", false)) {
                // Two updates run in this order with opposite flag pairs, (false, true) then
                // (true, false).
                NotificationHelper.updateNotification(context, false, true);
                NotificationHelper.updateNotification(context, true, false);
            }
        }
    }
}
