/*
 * Opens the vault's SQLite file as one shared instance and creates two tables with the same
 * columns, images and video. The column list holds every name DocumentItem annotates, so rows that
 * FileLoader.toValues builds from DocumentItem fields can be inserted as they are.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The vault's database behind SafeProvider: one table per vault kind (images, video), each row a
 * DocumentItem's columns.
 */
public class SafeDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "safe.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * _id autoincrements, which is why toValues leaves it out of new rows.
     */
    private static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
            + " title TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER,"
            + " date_modified INTEGER, bucket_display_name TEXT, bucket_id TEXT, width INTEGER, height INTEGER,"
            + " original_path TEXT, folder_name TEXT, name TEXT, created_time INTEGER, saved_time INTEGER)";

    private static SafeDatabaseHelper instance;

    private SafeDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so racing first calls still build only one helper.
     */
    public static synchronized SafeDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived singleton from holding an activity.
            instance = new SafeDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images" + COLUMNS);
        db.execSQL("CREATE TABLE video" + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
