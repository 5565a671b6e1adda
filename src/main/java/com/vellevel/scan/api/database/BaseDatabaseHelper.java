/*
 * Lets subclasses open a named, versioned SQLite database with the default cursor factory.
 */
package com.vellevel.scan.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
