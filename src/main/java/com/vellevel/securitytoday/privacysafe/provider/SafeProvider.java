/*
 * Serves query, insert and delete on whichever table the URI's first path segment names, all
 * through the shared database from SafeDatabaseHelper, with the segment passed through
 * quoteTableName before it reaches SQL. In those three methods, exceptions are logged and
 * swallowed: query then yields null, insert returns the URI it was given without a row id, and
 * delete returns 0. Update and getType do no database work.
 */
package com.vellevel.securitytoday.privacysafe.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.vellevel.securitytoday.privacysafe.filebrowser.database.SafeDatabaseHelper;
import com.vellevel.securitytoday.util.SecurityLog;

/**
 * Content provider whose URI's first path segment names the table to work on.
 */
public class SafeProvider extends ContentProvider
{
    SafeDatabaseHelper dbHelper;

    @Override
    public boolean onCreate()
    {
        dbHelper = SafeDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Re-fetches the helper if it is still null, as each entry point does, so a call that
        // arrives while the field is unset does not fail.
        if (dbHelper == null)
        {
            dbHelper = SafeDatabaseHelper.getInstance(getContext());
        }
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SecurityLog.debug("query() - " + uri);

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // table name
            qb.setTables(quoteTableName(uri.getPathSegments().get(0)));
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e)
        {
            SecurityLog.error(e.getMessage());
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        if (dbHelper == null)
        {
            dbHelper = SafeDatabaseHelper.getInstance(getContext());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long _id = 0;

        SecurityLog.debug("insert() - " + uri);

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // SQLiteDatabase.insert returns -1 rather than throwing when the insert fails, so that
            // value is what gets appended as the row id.
            _id = db.insert(quoteTableName(uri.getPathSegments().get(0)), null, values);
            uri = Uri.withAppendedPath(uri, String.valueOf(_id));
        } catch (Exception e)
        {
            SecurityLog.error(e.getMessage());
        }

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if (dbHelper == null)
        {
            dbHelper = SafeDatabaseHelper.getInstance(getContext());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        SecurityLog.debug("delete() - " + uri);

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // A null selection deletes every row of the named table.
            count = db.delete(quoteTableName(uri.getPathSegments().get(0)), selection, selectionArgs);
        } catch (Exception e)
        {
            SecurityLog.error(e.getMessage());
            count = 0;
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if (dbHelper == null)
        {
            dbHelper = SafeDatabaseHelper.getInstance(getContext());
        }

        // No rows are changed, and callers always get 0.
        return 0;
    }

    private static String quoteTableName(String name)
    {
        // Doubles any embedded quotes and wraps the name in quotes, so my"tbl becomes "my""tbl"
        // and is read as a single identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
