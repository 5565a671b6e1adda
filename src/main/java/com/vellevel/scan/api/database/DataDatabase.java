/*
 * Wraps a database helper as a lazily created shared instance. The helper can be closed and
 * dropped, or have its file deleted and then be dropped; either way the next getInstance call
 * builds a fresh helper.
 */
package com.vellevel.scan.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.vellevel.fileutil.Logger;

import java.io.File;

public class DataDatabase extends BaseDatabaseHelper
{
    private static final String tag = DataDatabase.class.getSimpleName();
    private static DataDatabase instance = null;

    /**
     * Name and version matter only on the first call after creation or release; later calls return
     * the existing helper and ignore both arguments.
     */
    public static DataDatabase getInstance(Context context, String name, int version)
    {
        if(instance==null)
        {
            instance = new DataDatabase(context, name,version);
        }
        return instance;
    }

    /**
     * Acts on the shared instance, not on this object. If close throws, the message is logged and
     * the field keeps its old value.
     */
    public void release()
    {
        try
        {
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
                // getWritableDatabase opens the database, creating it if absent, so the path is
                // known even before any table exists.
                File file = new File(instance.getWritableDatabase().getPath());
                if (file.exists())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        // On API 16 and later this also removes the journal and other files SQLite
                        // keeps beside the database; older releases delete only the main file.
                        SQLiteDatabase.deleteDatabase(file);
                        Logger.logDebug("dataDatabase is deleteDatabase!");
                    }
                    else if (file.delete())
                    {
                        Logger.logDebug("dataDatabase is deleted!");
                    }
                }
            }
            release();
        }
        catch (Exception e)
        {
            Logger.logError(e.getMessage());
        }
    }


    public DataDatabase(Context context, String name, int version)
    {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2)
    {
    }
}
