package com.vellevel.engine;

/**
 * File names and versions of the engine's databases and downloads.
 */
public class AppConstants {

    /** The signature (detection) database, replaced or patched by an update. */
    public static final String DETECTION_DB_NAME = "detection.db";

    /** Where a downloaded patch database is opened before its rows are applied. */
    public static final String TMP_DB_NAME = "detection_patch.db";

    /** Scan, publish and update history. */
    public static final String HISTORY_DB_NAME = "history.db";

    /** The downloaded update archive, in the cache folder. */
    public static final String UPDATE_ZIP_NAME = "update.zip";

    /** SQLite version of the detection and patch databases. */
    public static final int DB_KEY = 1;

    /** HistoryDatabase.onUpgrade covers every version below this. */
    public static final int HISTORY_DB_VERSION = 5;

    /** The revision reported while no signature database is held. */
    public static final int DEFAULT_REVISION = 0;

    /** File extensions the file scan hashes, compared case-sensitively. */
    public static final String[] SCANNABLE_EXTENSIONS = {"apk"};
}
