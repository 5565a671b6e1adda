/*
 * Stores and reads option rows in the FUNCTION_OPTION table, keyed by an integer type and an
 * option string, with the value, description, hint and extra data kept in VALUE and DATA_1 to
 * DATA_3. saveOptionWithData queries first, then updates an existing row or inserts a new one, and
 * returns 1 after an update, 2 after an insert and 0 when nothing changed or an error was logged.
 * getOption maps the first row matching type, option and value onto an ItemDetails, or returns
 * null.
 */
package com.vellevel.securitytoday.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellevel.securitytoday.base.database.DatabaseHelper;
import com.vellevel.securitytoday.base.item.ItemDetails;

public class FunctionOptionStore {

	/**
	 * Passes an empty DATA_3, so saving an existing option through this method clears any extra
	 * data stored earlier.
	 */
	public static int saveOption(Context context, int type, String option, String value, String desc, String hint) {
		return saveOptionWithData(context, type, option, value, desc, hint,"");
	}
	
	public static int saveOptionWithData(Context context, int type, String option, String value, String desc, String hint,String data) {
		int ret = 0;
		Cursor c = null;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			String strWhere = "TYPE=" + type + " AND OPTION=?";
			// String.valueOf turns a null option into the text "null", so the bound argument
			// itself is never null.
			String[] whereArgs = new String[]{String.valueOf(option)};
			c = db.query("FUNCTION_OPTION", null, strWhere, whereArgs, null, null, null);
			
			ContentValues values = new ContentValues();
			values.put("TYPE", type);
			values.put("OPTION", option);
			values.put("VALUE", value);
			values.put("DATA_1", desc);
			values.put("DATA_2", hint);
			values.put("DATA_3", data);  
			
			// Update and insert use the same full set of values, so an update rewrites every
			// column, TYPE and OPTION included, with the values just given.
			if(c != null && c.getCount() > 0){
				if(db.update("FUNCTION_OPTION", values, strWhere, whereArgs) > 0){
					ret = 1;
				}
			}
			else{
				if(db.insert("FUNCTION_OPTION", null, values) > 0){
					ret = 2;
				}
			}				
		} catch (Exception e) {
			SecurityLog.error(e.getMessage());
		} finally {
			if(c != null)
				c.close();
		}
		return ret;
	}
	
	public static ItemDetails getOption(Context context, int type, String option, String value) {
		ItemDetails ret = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
	
			String strWhere = "TYPE=" + type + " AND OPTION=? AND VALUE=?";
			String[] whereArgs = new String[]{String.valueOf(option), String.valueOf(value)};
			c = db.query("FUNCTION_OPTION", null, strWhere, whereArgs, null, null, null);
			
			ItemDetails detail = null;
			
			if(c != null){
				// Only the first matching row is read; any further duplicates are ignored.
				if(c.moveToFirst()){
					detail = new ItemDetails();
					detail.setOrder(c.getInt(c.getColumnIndex("TYPE")));
					detail.setLabel(c.getString(c.getColumnIndex("OPTION")));
					// The mapping does not follow the column names: VALUE comes back as the
					// description, and the desc and hint saved into DATA_1 and DATA_2 come back as
					// hint and badge.
					detail.setDescription(c.getString(c.getColumnIndex("VALUE")));
					detail.setHint(c.getString(c.getColumnIndex("DATA_1")));
					detail.setBadge(c.getString(c.getColumnIndex("DATA_2")));
					detail.setTooltip(c.getString(c.getColumnIndex("DATA_3")));
												
					ret = detail;
				}
			}			
			
		} catch (Exception e) {
			SecurityLog.error(e.getMessage());
		} finally {
			if(c != null)
				c.close();
		}
		return ret;
	}
	
}
