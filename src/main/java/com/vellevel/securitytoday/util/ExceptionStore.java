/*
 * Records and looks up exception entries in the EXCEPTION_INFO table, each keyed by a value string
 * and an integer type, and also offers a deprecated read of package names from CHECK_EXCEPTION.
 * Each method gets the shared DatabaseHelper (or, for the deprecated read, DatabaseAccess) on
 * every call, prints and swallows any exception, and closes its cursor in a finally block.
 * saveException checks for a matching row before inserting, so a value and type pair is stored at
 * most once through it; removeException deletes by the same pair.
 */
package com.vellevel.securitytoday.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellevel.securitytoday.base.database.DatabaseAccess;
import com.vellevel.securitytoday.base.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ExceptionStore {
     /**
      * Collects the PACKAGE_NM column of every CHECK_EXCEPTION row in cursor order; a null cursor,
      * an empty table or a failing query all give an empty list, never null.
      */
     @Deprecated
    public static List<String> getCheckedPackageNames(Context context) {
        Cursor c = null;
        List<String> packages = new ArrayList<>();
        try {
            c = DatabaseAccess.query(
                    context, "CHECK_EXCEPTION",
                    null, null, null, null
            );

            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String pkgName = c.getString(c.getColumnIndex("PACKAGE_NM"));
                        packages.add(pkgName);
                        c.moveToNext();
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();

        }finally{
            if(c != null)
                c.close();
        }

        return packages;
    }

    /**
     * Returns true only when at least one EXCEPTION_INFO row matches both extVal and extType; a
     * null helper, a null extVal or any query failure gives false.
     */
    public static boolean hasException(Context context, int extType, String extVal) {

        Cursor c = null;
        DatabaseHelper helper = DatabaseHelper.getInstance(context);

        if(helper == null)
            return false;

        if(extVal == null)
            return false;

        try{

            // extVal goes in as a bound argument, so its text is matched literally, while the int
            // type is written straight into the selection.
            c = helper.getWritableDatabase().query(
                    "EXCEPTION_INFO",
                    null,
                    "EXT_VALUE=? AND EXT_TYPE=" + extType,
                    new String[]{extVal}, null, null, null
            );

            if(c != null) {
                if (c.getCount() > 0) {
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
        }

        return false;
    }

    /**
     * Inserts only when no row with the same value and type exists yet; an existing row is left as
     * it is, so a new extDesc does not replace the stored one.
     */
    public static void saveException(Context context, int extType, String extVal, String extDesc) {

        DatabaseHelper helper = DatabaseHelper.getInstance(context);

        if (helper == null || extVal == null)
            return;

        Cursor c = null;

        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            c = db.query("EXCEPTION_INFO",
                    null,
                    "EXT_VALUE=? AND EXT_TYPE=" + extType,
                    new String[]{extVal}, null, null, null
            );

            // A null cursor is treated like an empty result, so the insert still runs.
            if(c == null || c.getCount() < 1){
                ContentValues values = new ContentValues();
                values.put("EXT_VALUE", extVal);
                values.put("EXT_TYPE", extType);
                values.put("EXT_DESC", extDesc);
                // REG_DT holds the save time in epoch milliseconds.
                values.put("REG_DT", System.currentTimeMillis());

                db.insert("EXCEPTION_INFO", null, values);
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
        }
    }

    /**
     * Deletes every row matching the value and type and logs how many were removed, which is 0
     * when nothing matched.
     */
    public static void removeException(Context context, int extType, String extVal) {

        DatabaseHelper helper = DatabaseHelper.getInstance(context);

        if (helper == null || extVal == null)
            return;

        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            String where = "EXT_VALUE=? AND EXT_TYPE=" + extType;

            Integer i = db.delete("EXCEPTION_INFO", where, new String[]{extVal});

            SecurityLog.debug("removeException : " + i);

        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally{
            if(cursor != null)
                cursor.close();
        }
    }
}
