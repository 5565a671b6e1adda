/*
 * Keeps the set of locked apps as an in-memory map from package name to UsageRecord, backed by the
 * APP_PROTECTION table through DatabaseAccess. getInstance lazily creates one shared instance, and
 * its constructor fills the map from the table through loadLockedApps. The synchronized lock and
 * unlock methods change the map first and then the table, keyed by PACKAGE_NAME. loadLockedApps
 * reads the table again on each call and returns a new map. isExcluded is a separate static lookup
 * in ScanConfig's excluded list.
 */
package com.vellevel.securitytoday.applock.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.applock.usage.UsageRecord;
import com.vellevel.securitytoday.base.config.ScanConfig;
import com.vellevel.securitytoday.base.database.DatabaseAccess;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.HashMap;

public class LockedAppStore {
	private Context context;
	
	private HashMap<String, UsageRecord> lockedApps;
	/**
	 * volatile makes the double-checked locking in getInstance work, so a thread that sees a
	 * non-null instance also sees it fully constructed.
	 */
	private static volatile LockedAppStore instance;
	
	private LockedAppStore(Context context) {
		if (lockedApps == null) {
			lockedApps = new HashMap<String, UsageRecord>();
		} else {
			lockedApps.clear();
		}
		this.context = context;
		lockedApps = loadLockedApps();
	}
	
	/**
	 * Only the context passed on the first call is kept. Later callers get the same instance, and
	 * their context is ignored.
	 */
	public static LockedAppStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LockedAppStore.class) {
                // double check locking
                if (instance == null) {
                    instance = new LockedAppStore(context);
                }
            }
        }
        return instance;
	}
	
	public boolean isLocked(String app) {
		return (lockedApps != null && lockedApps.containsKey(app)) ? true : false;
	}
	
	/**
	 * Locking an app that is already in the map does nothing, so the first lock time is kept.
	 * Otherwise a UsageRecord is put in the map and a row is inserted with the package name and
	 * the current Clock time.
	 */
	public synchronized void lock(String app) {
		if (!lockedApps.containsKey(app)) {
			SecurityLog.debug("20160526 jdoe add : " + app);
			long time = Clock.now(context);
			UsageRecord record = new UsageRecord(app, time);
			
			lockedApps.put(app, record);
			
			ContentValues values = new ContentValues();
			values.put("PACKAGE_NAME", app);
			values.put("TIME", Clock.now(context));
			DatabaseAccess.insert(context, "APP_PROTECTION", values);
		}
	}
	
	/**
	 * Returns the row count from DatabaseAccess.delete. It returns 0 without touching the table
	 * when the app is not in the in-memory map.
	 */
	public synchronized int unlock(String app) {
		int result = 0;

		if (lockedApps.containsKey(app)) {
			SecurityLog.debug("20160526 jdoe remove : " + app);
			lockedApps.remove(app);
			
			String[] selectionArgs = {app};
			result = DatabaseAccess.delete(context, "APP_PROTECTION", "PACKAGE_NAME=?", selectionArgs);		
		}
		
		return result;
	}
	
	/**
	 * Any exception, such as a TIME value that Long.parseLong rejects, stops the read and returns
	 * the rows read so far. The cursor is closed in finally either way. A null or empty cursor
	 * gives an empty map. The result does not replace this instance's own map.
	 */
	public HashMap<String, UsageRecord> loadLockedApps() {
		HashMap<String, UsageRecord> lockedApps = new HashMap<String, UsageRecord>();
		
		Cursor cursor = null;
		try {
			cursor = DatabaseAccess.query(context, "APP_PROTECTION", null, null, null, null);
	
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					String packageName;
					String timestamp;
					UsageRecord usageRecord;
					
					while(!cursor.isAfterLast()) {
						packageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
						timestamp = cursor.getString(cursor.getColumnIndex("TIME"));
						usageRecord = new UsageRecord(packageName, Long.parseLong(timestamp));
						lockedApps.put(packageName, usageRecord);
						
						cursor.moveToNext();
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return lockedApps;						
	}    
	
	/**
	 * A null package name gives false. Otherwise it scans for an exact, case-sensitive match and
	 * stops at the first hit.
	 */
	public static boolean isExcluded(String packageName) {
		boolean isExcluded = false;
		if (packageName != null) {
			String[] excludedPackages = ScanConfig.excludedPackages;
			
			for (String excludedPackage : excludedPackages) {
				if (excludedPackage.equals(packageName)) {
					isExcluded = true;
					break;
				}
			}	
		}
		
		return isExcluded;
	}
}
