/*
 * Static helpers for lock state: an in-process registry of names marked as unlocked, commands that
 * start or stop AppWatcherService according to the app_lock_enable preference, and resets that
 * return the stored pattern, PIN and backup PIN settings to their defaults.
 */
package com.vellevel.securitytoday.lock;

import android.content.Context;
import android.content.Intent;

import com.vellevel.securitytoday.service.AppWatcherService;
import com.vellevel.securitytoday.util.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class LockHelper {
	/**
	 * The map is static, so marks are shared by every caller in the process and last until clear()
	 * is called or the process ends; 1 is the only value ever stored.
	 */
	public static class UnlockRegistry {
		private static Map<String, Integer> unlockedNames = new HashMap<String, Integer>();
		
		public static boolean isUnlocked(String name) {
			// containsKey is checked before get, so an unknown name yields false instead of
			// unboxing a null value.
			return (unlockedNames != null? (unlockedNames.containsKey(name) && (unlockedNames.get(name) == 1? true : false)) : false);
		}
		
		public static void clear() {
			if (unlockedNames != null) unlockedNames.clear();
		}
		
		/**
		 * Marking a name that is already unlocked changes nothing.
		 */
		public static void markUnlocked(String name) {
			if (unlockedNames != null && !isUnlocked(name)) {
				unlockedNames.put(name, 1);
			}
		}
	}
	
	public static void refreshWatcher(Context context) {
		// When the preference is unset it reads as false, which stops the watcher.
		if (PreferenceHelper.getBoolean2(context, "app_lock_enable", false))
			startWatcher(context);
		else
			stopWatcher(context);
	}
	
	/**
	 * Both start and stop send their command through startService; only the extra_app_watcher_flag
	 * value differs, 1 here and 2 in stopWatcher.
	 */
	public static void startWatcher(Context context) {
        Intent watcher = new Intent(context, AppWatcherService.class);
        watcher.putExtra("extra_app_watcher_flag", 1);
        
        context.startService(watcher);
	}

	public static void stopWatcher(Context context) {
		Intent watcher = new Intent(context, AppWatcherService.class);
		watcher.putExtra("extra_app_watcher_flag", 2);
        
        context.startService(watcher);
	}

    /**
     * Setting lock_type to "none" makes LockGateActivity find no lock and send the user to the
     * lock-type settings; the fingerprint option is cleared together with the lock.
     */
    public static void resetPatternLock(Context context) {
        PreferenceHelper.putString(context, "pattern_lock_pw", "");
        PreferenceHelper.putString(context, "lock_type", "none");
        PreferenceHelper.putBoolean(context, "use_lock_type_fingerprint_lock", false);
    }

    public static void resetPinLock(Context context) {
        PreferenceHelper.putString(context, "pin_lock_pw", "");
        PreferenceHelper.putInt(context, "pin_lock_pw_length", 4);
        PreferenceHelper.putString(context, "lock_type", "none");
        PreferenceHelper.putBoolean(context, "use_lock_type_fingerprint_lock", false);
    }

    /**
     * Unlike the other resets, this one leaves lock_type and the fingerprint flag as they are.
     */
    public static void resetBackupPin(Context context) {
        PreferenceHelper.putString(context, "backup_pin_lock_pw", "");
        PreferenceHelper.putInt(context, "backup_pin_lock_pw_length", 4);
    }
}
