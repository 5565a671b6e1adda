/*
 * Keeps hash lookup tables for scanning in a lazily created shared helper. There are white, black
 * and AV lists for apps and for URLs, each mapping a data hash to a detection name, plus release
 * info and a detection catalogue. The helper can be closed and dropped, or have its file deleted
 * first. After that, getInstance builds a new helper and onCreate rebuilds the empty tables.
 */
package com.vellevel.scan.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.vellevel.fileutil.Logger;

import java.io.File;

public class DetectionDatabase extends BaseDatabaseHelper
{
    private static final String tag = DetectionDatabase.class.getSimpleName();
    private static DetectionDatabase instance = null;

    /**
     * Arguments are used only when no instance exists, so after release or deleteDatabaseFile the
     * next call may pass a different name or version.
     */
    public static DetectionDatabase getInstance(Context context, String name, int version)
    {
        if(instance==null)
        {
            instance = new DetectionDatabase(context, name,version);
        }
        return instance;
    }

    public void release()
    {
        try
        {
            // Closing here affects every holder of the shared helper; if close throws, the field
            // is not cleared.
            if (instance != null)
                instance.close();

            instance = null;
        }
        catch (Exception e)
        {
            Logger.logError(e.getMessage());
        }
    }

    public void deleteDatabaseFile()
    {
        try
        {
            if(instance != null)
            {
                // Opening for write creates the file if it did not exist, so the exists check
                // normally passes.
                File file = new File(instance.getWritableDatabase().getPath());
                if (file.exists())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        SQLiteDatabase.deleteDatabase(file);
                        Logger.logDebug("dataDatabase is deleteDatabase!");
                    }
                    else if (file.delete())
                    {
                        Logger.logDebug("dataDatabase is deleted!");
                    }
                }
            }
            // Runs even when no file was found, so the helper is dropped unless an earlier step
            // threw.
            release();
        }
        catch (Exception e)
        {
            Logger.logError(e.getMessage());
        }
    }


    public DetectionDatabase(Context context, String name, int version)
    {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each list table uses DATA_HASH as its primary key, so a hash appears at most once per
        // table and a second insert of the same hash conflicts. IF NOT EXISTS lets these
        // statements run over an existing file without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS WHITE_APP (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS WHITE_APP (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS BLACK_APP (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS BLACK_APP (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS AV_APP (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS AV_APP (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS WHITE_URL (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS WHITE_URL (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS AV_URL (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS AV_URL (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS BLACK_URL (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS BLACK_URL (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT);");
        // RELS_INFO holds one row per release id, with an integer revision and a text date.
        db.execSQL("CREATE TABLE IF NOT EXISTS RELS_INFO (RELS_ID TEXT PRIMARY KEY, REVI_NO INTEGER,RELS_DT TEXT);");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS RELS_INFO (RELS_ID TEXT PRIMARY KEY, REVI_NO INTEGER,RELS_DT TEXT);");
        // SQLite gives NUMBER(8) numeric affinity and VARCHAR text affinity, and it does not
        // enforce the declared lengths.
        db.execSQL("CREATE TABLE IF NOT EXISTS AV_DETCT (DETCT_ID NUMBER(8) PRIMARY KEY, DETCT_NM VARCHAR(128), DETCT_DC VARCHAR(1024));");
        Log.d(tag, "CREATE TABLE IF NOT EXISTS AV_DETCT (DETCT_ID NUMBER(8) PRIMARY KEY, DETCT_NM VARCHAR(128), DETCT_DC VARCHAR(1024));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2)
    {
    }
}
