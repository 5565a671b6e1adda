/*
 * Thin static accessors over one private SharedPreferences file named base_preference. Every
 * getter returns the caller's default when the key is absent, and every setter opens its own
 * editor and writes with commit.
 */
package com.vellevel.securitytoday.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("base_preference", Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key that was stored with a different type throws ClassCastException from
	 * SharedPreferences.
	 */
	public static int getInt2(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	public static boolean getBoolean2(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static String getString2(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static long getLong2(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putString(Context context, String key, String value) {

		// Logs only the key, not the value, through SecurityLog.debug before the write.
		SecurityLog.debug("20160528 minsu key : " + key);

		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}


}
