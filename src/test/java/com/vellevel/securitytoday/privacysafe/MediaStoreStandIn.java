/*
 * Serves the MediaStore authority from an in-memory SQLite database with an images table and a
 * video table of the same columns. register installs it in Robolectric, addMedia writes a small
 * file in external storage and inserts its row through the content resolver, and rows counts the
 * rows for a path. Every provider call finds its table from the second segment of the uri, and the
 * database is made once in onCreate.
 */
package com.vellevel.securitytoday.privacysafe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's MediaStore for the tests: images and video tables (content://media/external/...)
 * in an in-memory database, and media files made in external storage with their rows.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Writes a file of a few bytes at path and adds its row; datetaken orders the sort tests. */
    public static File addMedia(Context context, File file, String mimeType, long dateTaken) throws IOException {
        // The parent folder is created first because FileOutputStream does not create folders.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The content is the file's own name, so a test that restores a.jpg can read back "a.jpg".
        out.write(file.getName().getBytes("UTF-8"));
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The title is the name without its last extension: "a10.jpg" gives "a10" and "c.mp4"
        // gives "c".
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Read after writing, so the size is the byte count of the name.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put("datetaken", dateTaken);
        values.put("bucket_display_name", file.getParentFile().getName());
        // A mime type beginning with "video/" goes to the video table, and any other type goes to
        // images.
        context.getContentResolver().insert(mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The number of rows of the table at uri whose _data is path. */
    public static int rows(Context context, Uri uri, String path) {
        Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path}, null);
        try {
            // The cursor is closed in finally even if getCount throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so each new provider starts with empty
        // tables.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"images", "video"}) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " _size INTEGER, title TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER,"
                            + " datetaken INTEGER, date_modified INTEGER, bucket_display_name TEXT, bucket_id TEXT,"
                            + " width INTEGER, height INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    // content://media/external/images/media: the second segment names the table
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause is passed, only what the caller gives.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the uri; a failed insert gives -1 as the id.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
