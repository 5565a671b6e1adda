/*
 * Stores scan history in a lazily created shared helper whose name and version come from fixed
 * constants. Each scan becomes a SCAN_HISTORY row with an autoincrement id, and detected apps and
 * URLs are rows tagged with that id in HISTORY_ID. Published hashes and applied update releases
 * have their own keyed tables. onUpgrade brings older files up to the layout that onCreate builds
 * for new ones.
 */
package com.vellevel.scan.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellevel.engine.AppConstants;

public class HistoryDatabase extends BaseDatabaseHelper
{
    private static final String tag = HistoryDatabase.class.getSimpleName();
    private static HistoryDatabase instance = null;

    /**
     * Takes no name or version, so every call yields the same helper for the process. This class
     * offers no release method.
     */
    public static HistoryDatabase getInstance(Context context)
    {
        if(instance==null)
        {
            instance = new HistoryDatabase(context, AppConstants.HISTORY_DB_NAME, AppConstants.HISTORY_DB_VERSION);
        }
        return instance;
    }


    public HistoryDatabase(Context context, String name, int version)
    {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLite gives the LONG type numeric affinity, so integer values stored in these columns
        // keep their integer form.
        db.execSQL("CREATE TABLE IF NOT EXISTS SCAN_HISTORY (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, SCAN_DATE LONG);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS SCAN_HISTORY (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, SCAN_DATE LONG);");

        db.execSQL("CREATE TABLE IF NOT EXISTS PUBLISH_AV (DATA_HASH TEXT PRIMARY KEY, PUBLISH_DATE LONG, PUBLISH INTEGER, DATA_1 TEXT, DATA_2 TEXT, DATA_3 TEXT, TYPE INTEGER);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS PUBLISH_AV (DATA_HASH TEXT PRIMARY KEY, PUBLISH_DATE LONG, PUBLISH INTEGER, DATA_1 TEXT, DATA_2 TEXT, DATA_3 TEXT, TYPE INTEGER);");

        // HISTORY_ID holds the SCAN_HISTORY _ID of its scan. No foreign key is declared, so the
        // link is kept only by the code that writes the rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY_AV_APP (_ID INTEGER PRIMARY KEY AUTOINCREMENT , DATA_HASH TEXT, LABEL TEXT, PCKAGE_NM TEXT, DETCT_NM TEXT, SOURCE TEXT, INSTALLED INTEGER, DETECTED_DATE LONG, SCAN_TYPE INTEGER DEFAULT 1, HISTORY_ID INTEGER);");
       Log.d(tag, "CREATE TABLE IF NOT EXISTS HISTORY_AV_APP (_ID INTEGER PRIMARY KEY AUTOINCREMENT , DATA_HASH TEXT, LABEL TEXT, PCKAGE_NM TEXT, DETCT_NM TEXT, SOURCE TEXT, INSTALLED INTEGER, DETECTED_DATE LONG, SCAN_TYPE INTEGER DEFAULT 1, HISTORY_ID INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY_AV_URL (_ID INTEGER PRIMARY KEY AUTOINCREMENT , DATA_HASH TEXT, URL TEXT, DETCT_NM LONG, SOURCE TEXT, HISTORY_ID INTEGER);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS HISTORY_AV_URL (_ID INTEGER PRIMARY KEY AUTOINCREMENT , DATA_HASH TEXT, URL TEXT, DETCT_NM LONG, SOURCE TEXT, HISTORY_ID INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS UPDATE_HISTORY (RELS_ID TEXT PRIMARY KEY, REVI_NO TEXT,RELS_DT TEXT,UPDATE_DT LONG);");
      Log.d(tag, "CREATE TABLE IF NOT EXISTS UPDATE_HISTORY (RELS_ID TEXT PRIMARY KEY, REVI_NO TEXT,RELS_DT TEXT,UPDATE_DT LONG);");

    }

    /**
     * A new layout needs both a column in onCreate and a new trailing if(oldVersion<N) block. A
     * fresh file skips this method, and ADD COLUMN fails on a column that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The branches are independent ifs, so one call applies every step from oldVersion up:
        // oldVersion 1 adds DETECTED_DATE through SCAN_TYPE, oldVersion 3 adds LABEL and SCAN_TYPE.
        if(oldVersion<2)
        {
            db.execSQL("ALTER TABLE HISTORY_AV_APP ADD COLUMN DETECTED_DATE LONG;");
           Log.d(tag, "ALTER TABLE HISTORY_AV_APP ADD COLUMN DETECTED_DATE LONG;");
        }
        // For example, oldVersion 2 skips the first block and runs this one and both after it,
        // adding DATA_1 to DATA_3, LABEL and SCAN_TYPE.
        if(oldVersion<3)
        {
            db.execSQL("ALTER TABLE PUBLISH_AV ADD COLUMN DATA_1 TEXT;");
            db.execSQL("ALTER TABLE PUBLISH_AV ADD COLUMN DATA_2 TEXT;");
            db.execSQL("ALTER TABLE PUBLISH_AV ADD COLUMN DATA_3 TEXT;");
            Log.d(tag, "ALTER TABLE PUBLISH_AV ADD COLUMN DATA_1 TEXT;");
            Log.d(tag, "ALTER TABLE PUBLISH_AV ADD COLUMN DATA_2 TEXT;");
            Log.d(tag, "ALTER TABLE PUBLISH_AV ADD COLUMN DATA_3 TEXT;");
        }
        if(oldVersion<4)
        {
            db.execSQL("ALTER TABLE HISTORY_AV_APP ADD COLUMN LABEL TEXT;");
            Log.d(tag, "ALTER TABLE HISTORY_AV_APP ADD COLUMN LABEL TEXT;");
        }
        if(oldVersion<5) {
            db.execSQL("ALTER TABLE HISTORY_AV_APP ADD COLUMN SCAN_TYPE INTEGER;");
            Log.d(tag, "ALTER TABLE HISTORY_AV_APP ADD COLUMN SCAN_TYPE INTEGER;");
        }
    }
}
