/*
 * Dispatches quick-menu and widget button presses by action string. MAIN_LOGO, SCAN_MALWARES and
 * PHOTO_SAFE start their activity in a new task. BOOSTER cleans cleanable processes and reports
 * the result in a toast. LIGHT toggles the torch. After a boost or a torch change, the pinned
 * notification and every home-screen widget are refreshed. Every path, including unknown actions,
 * ends by broadcasting ACTION_CLOSE_SYSTEM_DIALOGS, and the activity-starting paths send it three
 * times.
 */
package com.vellevel.securitytoday.base.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.widget.WidgetProvider;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.process.model.MemoryStats;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.privacysafe.PhotoSafe;
import com.vellevel.securitytoday.scanmalwares.ScanMalwares;
import com.vellevel.securitytoday.splash.Splash;
import com.vellevel.securitytoday.ui.util.CustomToast;
import com.vellevel.securitytoday.util.NotificationHelper;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.TorchController;

import java.util.ArrayList;
import java.util.List;

public class RemoteViewReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {

		if ("MAIN_LOGO".equals(intent.getAction())) {
			// The shade is closed before the activity starts, and again afterwards through
			// closeSystemDialogs.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			Intent intent2 = new Intent(context, Splash.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
			closeSystemDialogs(context);
		} else if ("BOOSTER".equals(intent.getAction())) {
			closeSystemDialogs(context);

			// A null list shows the already-boosted toast. An empty non-null list still goes
			// through cleanProcesses and shows the completion toast.
			List<MemoryModels.ProcessInfo> processingApps = ProcessCleaner.getInstance(context).getCleanableApps(context, false, true);

			if (processingApps != null) {
                final List<ProcessMemoryInfo> cleanStats = new ArrayList<ProcessMemoryInfo>();

                for (int i = 0; i < processingApps.size(); i++) {
                    if (processingApps.get(i).getPackageName() != null) {
                        int state = ProcessCleaner.getInstance(context).checkPackageState(processingApps.get(i).getPackageName());
                        // Packages whose state has bit 1 or bit 2 set are skipped. For example,
                        // states 1, 2 and 3 are excluded, while 0 and 4 are cleaned.
                        if (((state & 1) != 1) && ((state & 2) != 2)) {
                            cleanStats.add(new ProcessMemoryInfo(String.valueOf(processingApps.get(i).pid), processingApps.get(i).getPackageName()));
                        }
                    }
                }

                // The callback may run after onReceive returns, which is why context is final.
                MemoryCleaner.getInstance().cleanProcesses(context, cleanStats, new MemoryCleaner.CleanCallback() {
					@Override
					public void onCleaned(MemoryStats result) {
						boolean pinNotiQuickMenu = PreferenceHelper.getBoolean2(context, "pref_pin_noti_quick_menu", false);
                        if (pinNotiQuickMenu) {
                            // Inside this branch pinNotiQuickMenu is true, so the third argument
                            // is always false.
                            NotificationHelper.updateNotification(context, true, pinNotiQuickMenu ? false : true);
                        }
                        // The clean time is recorded in ProcessCleaner before the widget and the
                        // toast update.
                        ProcessCleaner.getInstance(context).markScanTime();
						updateWidget(context);
						CustomToast.makeToast(context, R.string.quick_menu_complete_memory_boost, Toast.LENGTH_LONG).show();
					}
				});
			} else {
				CustomToast.makeToast(context, R.string.quick_menu_already_memory_boost, Toast.LENGTH_LONG).show();
			}
		} else if ("SCAN_MALWARES".equals(intent.getAction())) {
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			Intent i3ntent = new Intent(context, ScanMalwares.class);
			i3ntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i3ntent);
			closeSystemDialogs(context);
		} else if ("PHOTO_SAFE".equals(intent.getAction())) {
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			Intent i4ntent = new Intent(context, PhotoSafe.class);
			i4ntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i4ntent);
			closeSystemDialogs(context);
		} else if ("LIGHT".equals(intent.getAction())) {
            TorchController tController = TorchController.getInstance();

			// On a device without a flash only the toast appears; neither the notification nor the
			// widget is updated.
			if (tController.hasFlash(context)) {
                if (tController.isOn()) {
                    tController.turnOff(context);
                } else {
                    tController.turnOn(context);
                }

                boolean pinNotiQuickMenu = PreferenceHelper.getBoolean2(context, "pref_pin_noti_quick_menu", false);
                if (pinNotiQuickMenu) {
                    NotificationHelper.updateNotification(context, true, pinNotiQuickMenu ? false : true);
                }
                updateWidget(context);
			} else {
				CustomToast.makeToast(context, R.string.quick_menu_not_supported_flash_light, Toast.LENGTH_LONG).show();
			}
		}
		// This runs for every action, unknown ones included.
		closeSystemDialogs(context);
	}
	
	private void closeSystemDialogs(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Sends an explicit ACTION_APPWIDGET_UPDATE to WidgetProvider carrying all of its current
	 * widget ids, so each placed widget redraws. With no widgets placed, the id array is empty.
	 */
	private void updateWidget(Context context) {
		Intent updateIntent = new Intent(context, WidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
		context.sendBroadcast(updateIntent);
	}
}
