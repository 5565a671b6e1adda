/*
 * Picks the app locale from a fixed supported list and keeps per-locale string resources in the
 * LANG_PACK table, keyed by a language code and a locale text. saveLanguageResource queries first
 * and then updates or inserts, returning 1 after an update, 2 after an insert and 0 otherwise.
 * getLanguageResource asks for the requested language and the default English entry in one query
 * and returns the non-English row when both exist, so English serves as the fallback.
 */
package com.vellevel.securitytoday.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellevel.securitytoday.base.database.DatabaseHelper;

import java.util.Locale;

public class LanguagePack {

    /**
     * Locale.KOREA carries a country, so it only matches a device default of exactly ko_KR, not
     * plain ko.
     */
    public static final Locale[] SUPPORTED_LOCALES = {Locale.ENGLISH, Locale.KOREA};   //영문, 한국어
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /**
     * Returns the supported locale equal to the device default, or English when none is equal; a
     * ko_KR default gives Locale.KOREA, while fr_FR falls back to Locale.ENGLISH.
     */
    public static Locale getCurrentLocale(){
        Locale current = DEFAULT_LOCALE;

        for(Locale l : SUPPORTED_LOCALES){
            if(l.equals(Locale.getDefault())){
                current = l;
                break;
            }
        }

        return current;
    }

	public static int saveLanguageResource(Context context, String langCode, String res, String locale){
		int ret = 0;
		Cursor c = null;

		try{
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			String where = "LANG_CD=? AND LOCALE=?";
			String[] whereArgs = new String[]{String.valueOf(langCode), String.valueOf(locale)};
			c = db.query("LANG_PACK", null, where, whereArgs, null, null, null);
			
			ContentValues values = new ContentValues();
			values.put("LANG_CD", langCode);
			values.put("RESOURCE", res);
			// Locale text is stored lower-cased, which lines up with getLanguageResource querying
			// by a lower-cased language code.
			values.put("LOCALE", locale.toLowerCase());
			
			if(c != null && c.getCount() > 0){
				if(db.update("LANG_PACK", values, where, whereArgs) > 0){
					ret = 1;
				}
			}
			else{
				if(db.insert("LANG_PACK", null, values) > 0){
					ret = 2;
				}
			}
		}
		catch(Exception e){
			SecurityLog.error(e.getMessage());
		}
		finally{
			if(c != null)
				c.close();
		}
		
		return ret;
	}
	
	public static String getLanguageResource(Context context, String langCode, Locale locale){
		String ret = null;
		Cursor c = null;
		try{
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            // The two locale arguments are the requested language lower-cased, for example "ko",
            // and the default locale's text "en", so one query can return both rows.
            String where = "LANG_CD=? AND LOCALE IN(?,?)";
            String[] whereArgs = new String[]{String.valueOf(langCode),
                    locale.getLanguage().toLowerCase(), String.valueOf(DEFAULT_LOCALE)};
            c = db.query("LANG_PACK", null, where, whereArgs, null, null, null);
	
			if(c != null) {
                if (c.moveToFirst()) {
                    // With rows for "ko" and "en" the loop returns the "ko" resource; if every
                    // matching row is English, ret stays null.
                    if(c.getCount() > 1){
                        // prefer a row that is not the default locale
                        while (true) {
                            String strLocale = c.getString(c.getColumnIndex("LOCALE"));
                            if (!DEFAULT_LOCALE.getLanguage().equalsIgnoreCase(strLocale)) {
                                ret = c.getString(c.getColumnIndex("RESOURCE"));
                                break;
                            }
                            if(!c.moveToNext())
                                break;
                        }
                    }
                    else{
                        // A single row is returned whether it belongs to the requested language or
                        // to the English fallback.
                        ret = c.getString(c.getColumnIndex("RESOURCE"));
                    }
                }
            }
		}
		catch(Exception e){
			SecurityLog.error(e.getMessage());
		}
		finally{
			if(c != null)
				c.close();
		}
		return ret;
	}


}
