/*
 * Keeps the device's detection signatures and its local scan history in two SQLite databases, and
 * keeps the signatures current from a remote server. Lookups hash a given path string and search
 * the detection tables. When no signature matches, the value may be queued in PUBLISH_AV of the
 * history database. Updating has two steps: getLocalServer reports the current revision to the
 * server, then startScan downloads a full or patch archive and either swaps in a new detection
 * database or merges the patch rows in one transaction. Each successful update records the newest
 * release in UPDATE_HISTORY and clears the cache directory. clearAll opens the helpers that every
 * other method reads, so it must run first; the constructor calls it.
 */
package com.vellevel.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.vellevel.engine.AppConstants;
import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.sdk.network.ApiClient;
import com.vellevel.engine.clock.Clock;
import com.vellevel.sdk.network.HttpMethod;
import com.vellevel.engine.download.PublishUploadTask;
import com.vellevel.engine.update.ScanLifecycleListener;
import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.ScanEntry;
import com.vellevel.engine.vaccine.ScanStats;
import com.vellevel.engine.vaccine.UrlResult;
import com.vellevel.fileutil.Downloader;
import com.vellevel.fileutil.FileDownloader;
import com.vellevel.fileutil.Logger;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.Sha256Hasher;
import com.vellevel.framework.cmd.Cmd;
import com.vellevel.framework.cmd.Request;
import com.vellevel.framework.cmd.Response;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import com.vellevel.scan.api.database.DataDatabase;
import com.vellevel.scan.api.database.DetectionDatabase;
import com.vellevel.scan.api.database.HistoryDatabase;
import com.vaccine.sdk.R;

import net.lingala.zip4j.core.ZipFile;
import org.json.simple.JSONObject;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Most methods catch and print SQLite exceptions and return null, false or -1 instead, so callers
 * must check results rather than rely on exceptions; the explicit throws are the device-key
 * checks, the null-argument checks and the network and registration errors of getLocalServer.
 */
public class SignatureDbManager implements DetectionStore {

    /**
     * Background thread running PublishUploadTask. Only the newest one is tracked: clearAll
     * interrupts the previous thread before starting another, and stopScan interrupts it and drops
     * it.
     */
    private Thread updateThread;
    /**
     * Helper for the detection signature database. It stays null until that database file exists
     * on disk, so the lookup methods and getLastRevision check it before use.
     */
    private DetectionDatabase avDbHelper;
    /**
     * Helper for the history database, which holds the SCAN_HISTORY, UPDATE_HISTORY,
     * HISTORY_AV_APP, HISTORY_AV_URL and PUBLISH_AV tables. clearAll obtains it once and later
     * calls keep it.
     */
    private HistoryDatabase infoDbHelper;

    private Context context;
    private String lastKey = null;

    /**
     * Calls clearAll right away so both helpers are ready. If no detection database has been
     * installed yet, the detection helper stays null.
     */
    public SignatureDbManager(Context context) {
        this.context = context;
        clearAll();
    }

    // Opens the info and detection databases and starts the publish upload when allowed.
    @Override
    public void clearAll() {
        // The history helper is created only on the first call; later calls keep the same
        // instance.
        if (infoDbHelper == null) {
            infoDbHelper = HistoryDatabase.getInstance(context
            );
        }

        // The detection database is opened only if its file already exists, using
        // AppConstants.DB_KEY. On a fresh install avDbHelper therefore stays null until startScan
        // with type 0 moves a downloaded database into this path and calls clearAll again.
        File avDatabase = context.getDatabasePath(AppConstants.DETECTION_DB_NAME);
        if (avDatabase != null && avDatabase.exists()) {
            avDbHelper = DetectionDatabase.getInstance(context, AppConstants.DETECTION_DB_NAME, AppConstants.DB_KEY);
        }


        // The upload starts only when three conditions hold: the device key is ready, ScanState
        // reports a running scan and the network is connected. Otherwise an earlier upload thread,
        // if any, is left running untouched.
        if (infoDbHelper != null && DeviceKeyProvider.getInstance(context).isReady()) {
            if (ScanState.getInstance().isScanning() && CommonUtils.isNetworkConnected(context)) {
                try {
                    // The earlier thread is interrupted and dropped so that only the newest one is
                    // tracked; interrupt only asks that thread to stop and does not wait for it.
                    if (updateThread != null) {
                        updateThread.interrupt();
                        updateThread = null;

                    }

                    updateThread = new Thread(new PublishUploadTask(context, infoDbHelper));
                    updateThread.start();
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }
            }
        }

        // Debug logging follows the AppConfig test-mode flag again on every call.
        AppConfig config = AppConfig.getInstance();
        if (config != null) {
            Logger.setDebug(config.isTestMode());
        }
    }

    /**
     * Interrupts and forgets the upload thread, and does nothing when none is tracked; a later
     * clearAll may start a new one.
     */
    @Override
    public void stopScan() {
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
    }

    /**
     * Returns the highest REVI_NO in RELS_INFO of the detection database. It falls back to
     * AppConstants.DEFAULT_REVISION when the helper is null, the database is closed, the table is
     * empty or the query fails. Sorting descending with limit "1" picks the newest row, so rows
     * with revisions 118 and 125 give 125. getLocalServer sends this value, and the patch merge in
     * startScan uses it to skip rows that are already applied.
     */
    public int getLastRevision() {

        int lastScanMillis = AppConstants.DEFAULT_REVISION;
        if (avDbHelper != null) {
            SQLiteDatabase database = avDbHelper.getReadableDatabase();

            Cursor cursor = null;

            try {
                if (database.isOpen()) {
                    cursor = database.query("RELS_INFO", null, null, null,
                            null, null, "REVI_NO DESC", "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex gives -1 for a missing REVI_NO column, which makes getInt
                        // throw; the catch below then leaves the default in place.
                        lastScanMillis = cursor.getInt(cursor.getColumnIndex("REVI_NO"));

                        Logger.logDebug("Revision No : " + lastScanMillis);
                    }
                } else {
                    Logger.logDebug("getLastUpdate() - sqlite is closed");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        return lastScanMillis;
    }

    /**
     * Reads the same newest RELS_INFO row as getLastRevision but returns it whole, with RELS_ID as
     * name, REVI_NO as count and RELS_DT as summary. It returns null when there is no detection
     * database or no row. startScan calls it after each install to fill UPDATE_HISTORY.
     */
    public ScanEntry getLastRelease() {

        ScanEntry lastScanInfo = null;
        if (avDbHelper != null) {
            SQLiteDatabase database = avDbHelper.getReadableDatabase();

            Cursor cursor = null;

            try {
                if (database.isOpen()) {
                    cursor = database.query("RELS_INFO", null, null, null,
                            null, null, "REVI_NO DESC", "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        lastScanInfo = new ScanEntry();
                        lastScanInfo.setName(cursor.getString(cursor.getColumnIndex("RELS_ID")));
                        lastScanInfo.setCount(cursor.getInt(cursor.getColumnIndex("REVI_NO")));
                        lastScanInfo.setSummary(cursor.getString(cursor.getColumnIndex("RELS_DT")));
                    }
                } else {
                    Logger.logDebug("getLastUpdate() - sqlite is closed");
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        return lastScanInfo;
    }

    /**
     * Returns the UPDATE_HISTORY row with the latest UPDATE_DT, which is the local record of the
     * last installed release, with UPDATE_DT placed in the duration field. It returns null when no
     * update has been recorded. It reads infoDbHelper at once, so clearAll must have set it.
     */
    @Override
    public ScanEntry getFeatureStore() {

        SQLiteDatabase database = infoDbHelper.getReadableDatabase();

        ScanEntry lastScanInfo = null;
        if (infoDbHelper != null) {
            Cursor cursor = null;

            try {
                if (database.isOpen()) {
                    cursor = database.query("UPDATE_HISTORY", null, null, null,
                            null, null, "UPDATE_DT DESC", "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        lastScanInfo = new ScanEntry();
                        lastScanInfo.setName(cursor.getString(cursor.getColumnIndex("RELS_ID")));
                        lastScanInfo.setCount(cursor.getInt(cursor.getColumnIndex("REVI_NO")));
                        lastScanInfo.setSummary(cursor.getString(cursor.getColumnIndex("RELS_DT")));
                        lastScanInfo.setDuration(cursor.getLong(cursor.getColumnIndex("UPDATE_DT")));
                    }
                } else {
                    Logger.logDebug("getLastUpdate() - sqlite is closed");
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        return lastScanInfo;
    }

    /**
     * Posts the current revision to the server under Cmd.G52C001 and returns the response data
     * when the result is "0". The request carries the time from Clock, the device key and an app
     * key. The app key is the test key in test mode, otherwise the value
     * FileHasher.sha1OfInstalledApp gives for this package.
     */
    @Override
    public JSONObject getLocalServer() throws UnknownHostException, ConnectTimeoutException {
        ApiClient apiClient = new ApiClient(context);
        // The URL is the configured API base with the command's gid and cid appended as two path
        // segments.
        String url = String.format(AppConfig.getInstance().getApiUrl() + "/%s/%s",
                Cmd.G52C001.gid, Cmd.G52C001.cid);
        String appId = FileHasher.sha1OfInstalledApp(context, context.getPackageName(), true);
        try {
            Request request = new Request(Cmd.G52C001);

            request.setReqeustMillis(Clock.now(context));

            request.setDeviceKey(AppConfig.getInstance().getDeviceKey());

            if (AppConfig.getInstance().isTestMode()) {
                request.setAppKey(AppConfig.getInstance().getTestAppKey());
            } else {
                request.setAppKey(appId);
            }

            // A TreeMap keeps its keys sorted, so its toString, which is the text signed below,
            // comes out the same for the same data.
            TreeMap<String, Object> treeMap = new TreeMap<>();

            // The revision sent is the highest REVI_NO installed, or AppConstants.DEFAULT_REVISION
            // when there is no detection database yet.
            int lastScanMillis = getLastRevision();
            treeMap.put("nowRevision", lastScanMillis);

            request.setDataMap(treeMap);

            // The HMAC key is the configured key with the request time appended, so the signature
            // depends on the same millis that travel in the request. The hex HMAC-SHA256 of the
            // data map's string form is attached as dataHmac.
            String hmacKey = AppConfig.getInstance().getHmacKey() + request.getReqeustMillis();
            String data = request.getDataMap().toString();

            String dataHmac = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, hmacKey).hmacHex(data);
            request.setDataHmac(dataHmac);


            // The call uses the SSL option from AppConfig; a null response skips the checks and
            // leads to the null return.
            Response response = apiClient.call(url, HttpMethod.POST, request, AppConfig.getInstance().getSslOption());

            if (response != null) {
                Logger.logDebug("response :: " + response);
                // "0" is success. "-1" with ERROR_NOT_REGISTERED_DEVICEKEY raises
                // DatabaseException. Any other error code or result falls through to the null
                // return.
                if ("0".equals(response.getResult())) {
                    return response.getData();
                } else if ("-1".equals(response.getResult())) {

                    switch (response.getError()) {
                        case ERROR_NOT_REGISTERED_DEVICEKEY:
                            throw new DatabaseException();
                        default:
                            break;
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // Timeouts and unknown hosts are rethrown as fresh exceptions without the original
            // message. The registration error passes through unchanged. Any other failure is
            // printed and ends in a null return.
            e.printStackTrace();
            throw new ConnectTimeoutException();
        } catch (UnknownHostException e) {
            throw new UnknownHostException();
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the newest SCAN_HISTORY row with TYPE 0, with its columns placed in ScanStats
     * fields: _ID as error count, TYPE as file count and SCAN_DATE as total bytes. Because of the
     * filter the file count is always 0. For example, a row with _ID 7 and SCAN_DATE 1000 gives
     * errorCount 7, fileCount 0 and totalBytes 1000. It returns null when there is no such row or
     * no history helper.
     */
    @Override
    public ScanStats getRemoteClient() {

        ScanStats lastScanInfo = null;
        if (infoDbHelper != null) {
            Cursor cursor = null;

            try {

                SQLiteDatabase database = infoDbHelper.getReadableDatabase();
                // The TYPE=0 filter means only rows inserted through countByCategory(0) are
                // considered.
                cursor = database.query("SCAN_HISTORY", null, "TYPE=0", null,
                        null, null, "SCAN_DATE DESC", "1");
                if (cursor != null && cursor.moveToFirst()) {
                    lastScanInfo = new ScanStats();
                    lastScanInfo.setErrorCount(cursor.getInt(cursor.getColumnIndex("_ID")));
                    lastScanInfo.setFileCount(cursor.getInt(cursor.getColumnIndex("TYPE")));
                    lastScanInfo.setTotalBytes(cursor.getLong(cursor.getColumnIndex("SCAN_DATE")));

                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        return lastScanInfo;
    }

    /**
     * Downloads a signature archive and installs it. Type 0 fetches full_db.zip and replaces the
     * detection database; type 1 fetches patch_db.zip and merges it into the existing one. It
     * throws CertificateException2 at once when the device key is not ready. The remaining work
     * runs later in the Downloader callbacks, which report to listener.
     */
    @Override
    public void startScan(int type, final ScanLifecycleListener listener) throws CertificateException2 {
        if (!DeviceKeyProvider.getInstance(context).isReady()) {
            throw new CertificateException2();
        } else {

            String url = null;
            // The archive URL keeps the scheme and authority of the configured download URL and
            // replaces its path. A type other than 0 or 1 leaves url null.
            if (type == 0) {
                url = FileDownloader.download(context,
                        (new Uri.Builder()
                                .scheme(Uri.parse(AppConfig.getInstance().getDownloadUrl()).getScheme())
                                .authority(Uri.parse(AppConfig.getInstance().getDownloadUrl()).getAuthority())
                                .path("full_db.zip"))
                                .build(),
                        context.getString(R.string.download_group),
                        context.getString(R.string.g52c002_s),
                        context.getString(R.string.download_key));
            } else if (1 == type) {
                url = FileDownloader.download(context,
                        (new Uri.Builder().scheme(Uri.parse(AppConfig.getInstance().getDownloadUrl()).getScheme())
                                .authority(Uri.parse(AppConfig.getInstance().getDownloadUrl()).getAuthority())
                                .path("patch_db.zip"))
                                .build(),
                        context.getString(R.string.download_group),
                        context.getString(R.string.g52c003_s),
                        context.getString(R.string.download_key));
            }

            final String[] urls = new String[]{url};

            // An archive left from an earlier run is removed, so the download writes a fresh file
            // at this fixed cache path.
            final File zipFile = new File(context.getCacheDir(), AppConstants.UPDATE_ZIP_NAME);
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }

            final String[] destinationFiles = new String[]{zipFile.getAbsolutePath()};
            // The handler below forwards download events to listener and performs the whole
            // install inside onComplete.
            Downloader.startDownload(context, new Downloader.DownloadHandler() {
                int counter = 0;

                // The events map as follows: an error reaches listener.onError as a new Exception
                // carrying the message, a cancel calls onStop, the total size goes to onStoppedAt
                // and each progress value goes to onStartedAt.
                @Override
                public void onError(String message) {
                    if (listener != null) {
                        listener.onError(new Exception(message));
                    }
                }

                @Override
                public void onCancelled() {
                    if (listener != null) {
                        listener.onStop();
                    }
                }

                @Override
                public void onTotalSize(long size) {
                    if (listener != null) {
                        listener.onStoppedAt(size);
                    }
                }

                @Override
                public void onProgress(long size) {
                    if (listener != null) {
                        listener.onStartedAt(size);
                    }
                }

                // Unpacks the archive into cache/tmp, installs its first file, records the release
                // in UPDATE_HISTORY and then calls listener.onStart. Early failures call
                // listener.onError and return. The finally block clears the cache directory in
                // every case, including those returns.
                @Override
                public void onComplete() {

                    try {
                        Cursor cursor = null;

                        if (zipFile != null && zipFile.exists()) {
                            File tmpDir = new File(context.getCacheDir(), "tmp");
                            // File.delete removes only an empty directory. The cleanup in finally
                            // removes files but keeps directories, so after a completed run this
                            // tmp directory is empty and can be deleted here.
                            if (tmpDir != null && tmpDir.exists() && tmpDir.delete()) {
                                Logger.logDebug("tmpDir is deleted!");
                            }

                            ZipFile unzip = new ZipFile(zipFile);
                            unzip.extractAll(tmpDir.getAbsolutePath());

                            // Only the first entry listFiles returns is used. listFiles gives no
                            // fixed order, so from an archive holding several files any one of
                            // them may be installed.
                            File[] multipleMobileDatabase = tmpDir.listFiles();
                            File databaseFile = null;

                            if (multipleMobileDatabase != null && multipleMobileDatabase.length > 0) {
                                databaseFile = multipleMobileDatabase[0];
                            }

                            if (databaseFile != null && databaseFile.exists()) {
                                Logger.logDebug("databaseFile : " + databaseFile.getAbsolutePath());

                                // For a full update, the old detection database is deleted, the
                                // extracted file is moved into its path and clearAll opens the
                                // helper again. If the rename fails, nothing is reopened and the
                                // history step still runs.
                                if (type == 0) {

                                    if (avDbHelper != null) {
                                        avDbHelper.deleteDatabaseFile();

                                    }

                                    if (databaseFile.renameTo(context.getDatabasePath(AppConstants.DETECTION_DB_NAME))) {
                                        Logger.logDebug("databaseFile move is success!!");
                                        try {
                                            // clearAll finds the database file present now and
                                            // calls DetectionDatabase.getInstance for it; the same
                                            // call may also restart the upload thread.
                                            clearAll();

                                        } catch (DatabaseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (1 == type) {
                                    // For a patch, the extracted file becomes a temporary database
                                    // whose rows are merged into the detection database inside one
                                    // transaction.
                                    SQLiteDatabase tmpDatabase = null;
                                    File tmpDatabaseFile = context.getDatabasePath(AppConstants.TMP_DB_NAME);
                                    // A temporary database left from before is removed first so
                                    // that the rename lands on a free path. On API 16 and above,
                                    // SQLiteDatabase.deleteDatabase also removes the journal and
                                    // other side files.
                                    if (tmpDatabaseFile != null && tmpDatabaseFile.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            SQLiteDatabase.deleteDatabase(tmpDatabaseFile);
                                            Logger.logDebug("tmpDatabase is deleteDatabase!");
                                        } else {
                                            if (tmpDatabaseFile.delete()) {
                                                Logger.logDebug("tmpDatabase is deleted!");
                                            }
                                        }

                                    }

                                    DataDatabase dataDatabase = null;
                                    SQLiteDatabase avDatabase = null;
                                    try {


                                        // If the rename fails, this block is skipped: nothing is
                                        // merged, no error is reported and the history step below
                                        // still runs.
                                        if (databaseFile.renameTo(tmpDatabaseFile)) {


                                            // The temporary database is opened with
                                            // AppConstants.DB_KEY, the same key used for the
                                            // detection database.
                                            dataDatabase = DataDatabase.getInstance(context, AppConstants.TMP_DB_NAME, AppConstants.DB_KEY);

                                            tmpDatabase = dataDatabase.getWritableDatabase();
                                            // avDbHelper is used here without a null check, so a
                                            // patch needs a detection database already installed
                                            // by a full update.
                                            avDatabase = avDbHelper.getWritableDatabase();

                                            Logger.logDebug("avDatabase inTransaction - " + avDatabase.inTransaction());
                                            // All six table merges and the release update share
                                            // this transaction. endTransaction in finally commits
                                            // only if setTransactionSuccessful was reached, so an
                                            // exception in any table rolls the whole patch back.
                                            avDatabase.beginTransaction();
                                            // Patch rows newer than the current revision: "A" replaces an entry, "D" removes it.
                                            String where = "REVI_NO>" + getLastRevision();


                                            // getLastRevision is read before RELS_INFO changes
                                            // below, so it gives the revision from before the
                                            // patch. At revision 120, patch rows with REVI_NO 118
                                            // to 125 apply only 121 to 125. The same filter is
                                            // used for all six tables.
                                            cursor = tmpDatabase.query("AV_APP", null, where, null,
                                                    null, null, null);
                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {
                                                    String operation = cursor.getString(cursor.getColumnIndex("OPERT"));

                                                    // Rows with a null OPERT are skipped. Any operation
                                                    // other than A or D, compared without regard to
                                                    // case, is ignored too.
                                                    if (operation != null) {

                                                        String dataHash = cursor.getString(cursor.getColumnIndex("DATA_HASH"));

                                                        String where2 = "DATA_HASH=?";

                                                        // Deleting before inserting makes "A" an upsert
                                                        // keyed by DATA_HASH: every earlier row with that
                                                        // hash goes, so exactly one row with the new
                                                        // DETCT_NM remains.
                                                        if ("A".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("AV_APP", where2, new String[]{dataHash});

                                                            ContentValues values = new ContentValues();
                                                            values.put("DATA_HASH", dataHash);
                                                            values.put("DETCT_NM", cursor.getString(cursor.getColumnIndex("DETCT_NM")));

                                                            Logger.logDebug("update av app() - " + avDatabase.insert("AV_APP", null, values));

                                                        } else if ("D".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("AV_APP", where2, new String[]{dataHash});
                                                        }
                                                    }
                                                } while (cursor.moveToNext());

                                            } else {
                                                Logger.logDebug("update av app is not exists");
                                            }


                                            // Each table is read with a fresh cursor, and the
                                            // previous one is closed first, so the finally block
                                            // has only the latest cursor left to close.
                                            if (cursor != null) { cursor.close(); }
                                            cursor = tmpDatabase.query("AV_URL", null, where, null,
                                                    null, null, null);
                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {
                                                    String operation = cursor.getString(cursor.getColumnIndex("OPERT"));

                                                    if (operation != null) {

                                                        String dataHash = cursor.getString(cursor.getColumnIndex("DATA_HASH"));

                                                        String where2 = "DATA_HASH=?";

                                                        if ("A".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("AV_URL", where2, new String[]{dataHash});

                                                            ContentValues values = new ContentValues();
                                                            values.put("DATA_HASH", dataHash);
                                                            values.put("DETCT_NM", cursor.getString(cursor.getColumnIndex("DETCT_NM")));

                                                            Logger.logDebug("update av url() - " + avDatabase.insert("AV_URL", null, values));

                                                        } else if ("D".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("AV_URL", where2, new String[]{dataHash});
                                                        }
                                                    }
                                                } while (cursor.moveToNext());

                                            } else {
                                                Logger.logDebug("update av url is not exists");
                                            }


                                            if (cursor != null) { cursor.close(); }
                                            // WHITE_APP, WHITE_URL, BLACK_APP and BLACK_URL repeat
                                            // the AV_APP merge exactly, so a change to the merge
                                            // rules has to be made in all six blocks.
                                            cursor = tmpDatabase.query("WHITE_APP", null, where, null,
                                                    null, null, null);
                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {
                                                    String operation = cursor.getString(cursor.getColumnIndex("OPERT"));

                                                    if (operation != null) {

                                                        String dataHash = cursor.getString(cursor.getColumnIndex("DATA_HASH"));

                                                        String where2 = "DATA_HASH=?";

                                                        if ("A".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("WHITE_APP", where2, new String[]{dataHash});

                                                            ContentValues values = new ContentValues();
                                                            values.put("DATA_HASH", dataHash);
                                                            values.put("DETCT_NM", cursor.getString(cursor.getColumnIndex("DETCT_NM")));

                                                            Logger.logDebug("update white app() - " + avDatabase.insert("WHITE_APP", null, values));

                                                        } else if ("D".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("WHITE_APP", where2, new String[]{dataHash});
                                                        }
                                                    }
                                                } while (cursor.moveToNext());

                                            } else {
                                                Logger.logDebug("update white app is not exists");
                                            }


                                            if (cursor != null) { cursor.close(); }
                                            cursor = tmpDatabase.query("WHITE_URL", null, where, null,
                                                    null, null, null);
                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {
                                                    String operation = cursor.getString(cursor.getColumnIndex("OPERT"));

                                                    if (operation != null) {

                                                        String dataHash = cursor.getString(cursor.getColumnIndex("DATA_HASH"));

                                                        String where2 = "DATA_HASH=?";

                                                        if ("A".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("WHITE_URL", where2, new String[]{dataHash});

                                                            ContentValues values = new ContentValues();
                                                            values.put("DATA_HASH", dataHash);
                                                            values.put("DETCT_NM", cursor.getString(cursor.getColumnIndex("DETCT_NM")));

                                                            Logger.logDebug("update white url() - " + avDatabase.insert("WHITE_URL", null, values));

                                                        } else if ("D".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("WHITE_URL", where2, new String[]{dataHash});
                                                        }
                                                    }
                                                } while (cursor.moveToNext());

                                            } else {
                                                Logger.logDebug("update white url is not exists");
                                            }


                                            if (cursor != null) { cursor.close(); }
                                            cursor = tmpDatabase.query("BLACK_APP", null, where, null,
                                                    null, null, null);
                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {
                                                    String operation = cursor.getString(cursor.getColumnIndex("OPERT"));

                                                    if (operation != null) {

                                                        String dataHash = cursor.getString(cursor.getColumnIndex("DATA_HASH"));

                                                        String where2 = "DATA_HASH=?";

                                                        if ("A".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("BLACK_APP", where2, new String[]{dataHash});

                                                            ContentValues values = new ContentValues();
                                                            values.put("DATA_HASH", dataHash);
                                                            values.put("DETCT_NM", cursor.getString(cursor.getColumnIndex("DETCT_NM")));

                                                            Logger.logDebug("update black app() - " + avDatabase.insert("BLACK_APP", null, values));

                                                        } else if ("D".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("BLACK_APP", where2, new String[]{dataHash});
                                                        }
                                                    }
                                                } while (cursor.moveToNext());

                                            } else {
                                                Logger.logDebug("update black app is not exists");
                                            }


                                            if (cursor != null) { cursor.close(); }
                                            cursor = tmpDatabase.query("BLACK_URL", null, where, null,
                                                    null, null, null);
                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {
                                                    String operation = cursor.getString(cursor.getColumnIndex("OPERT"));

                                                    if (operation != null) {

                                                        String dataHash = cursor.getString(cursor.getColumnIndex("DATA_HASH"));

                                                        String where2 = "DATA_HASH=?";

                                                        if ("A".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("BLACK_URL", where2, new String[]{dataHash});

                                                            ContentValues values = new ContentValues();
                                                            values.put("DATA_HASH", dataHash);
                                                            values.put("DETCT_NM", cursor.getString(cursor.getColumnIndex("DETCT_NM")));

                                                            Logger.logDebug("update black url() - " + avDatabase.insert("BLACK_URL", null, values));

                                                        } else if ("D".equalsIgnoreCase(operation)) {
                                                            avDatabase.delete("BLACK_URL", where2, new String[]{dataHash});
                                                        }
                                                    }
                                                } while (cursor.moveToNext());

                                            } else {
                                                Logger.logDebug("update black url is not exists");
                                            }


                                            if (cursor != null) { cursor.close(); }
                                            // The patch's newest release replaces any RELS_INFO
                                            // row with the same RELS_ID, which moves
                                            // getLastRevision forward: a patch whose newest row
                                            // has REVI_NO 125 makes the next call return 125. If
                                            // the patch has no release row, the revision stays
                                            // where it was, and the same rows are selected again
                                            // on the next patch.
                                            cursor = tmpDatabase.query("RELS_INFO", null, null, null,
                                                    null, null, "REVI_NO DESC", "1");
                                            if (cursor != null && cursor.moveToFirst()) {

                                                String releaseId = cursor.getString(cursor.getColumnIndex("RELS_ID"));

                                                // Only a row with the same RELS_ID is replaced. Rows
                                                // for other releases stay, so RELS_INFO gains one
                                                // row per new release.
                                                avDatabase.delete("RELS_INFO", "RELS_ID=?", new String[]{releaseId});

                                                ContentValues values = new ContentValues();
                                                values.put("RELS_ID", releaseId);
                                                values.put("REVI_NO", cursor.getInt(cursor.getColumnIndex("REVI_NO")));
                                                values.put("RELS_DT", cursor.getString(cursor.getColumnIndex("RELS_DT")));
                                                avDatabase.insert("RELS_INFO", null, values);

                                                Logger.logDebug("update complete - release :: " + cursor.getString(cursor.getColumnIndex("RELS_ID"))
                                                        + "revision :: " + cursor.getInt(cursor.getColumnIndex("REVI_NO"))
                                                        + "release date :: " + cursor.getInt(cursor.getColumnIndex("RELS_DT")));
                                            } else {
                                                Logger.logDebug("Update is not exist");
                                            }


                                            // Marks the transaction for commit; nothing is written
                                            // until endTransaction runs in finally.
                                            avDatabase.setTransactionSuccessful();
                                            Logger.logDebug("avDatabase setTransactionSuccessful!!");
                                        }


                                    } catch (Exception e) {
                                        // On failure the listener receives the error and the
                                        // method returns before UPDATE_HISTORY is written; the
                                        // outer finally still clears the cache.
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onError(e);
                                        }
                                        return;
                                    } finally {


                                        // The temporary database is deleted whether the merge
                                        // succeeded or not.
                                        if (dataDatabase != null) {
                                            dataDatabase.deleteDatabaseFile();
                                        }

                                        if (cursor != null) {
                                            cursor.close();
                                        }


                                        // inTransaction is checked because the transaction begins
                                        // only after a successful rename and open. endTransaction
                                        // would throw if no transaction were active.
                                        if (avDatabase != null && avDatabase.inTransaction()) {
                                            avDatabase.endTransaction();
                                            Logger.logDebug("avDatabase endTransaction!!");
                                        }
                                    }
                                }
                            } else {
                                // Reached when the archive unpacked to nothing usable.
                                if (listener != null) {
                                    listener.onError(new IllegalArgumentException("zip file not exits!"));
                                }
                                return;
                            }
                        } else {
                            // Reached when the download left no archive at the cache path.
                            if (listener != null) {
                                listener.onError(new IllegalArgumentException("destination file not exsits!"));
                            }
                            return;
                        }


                        // The release now installed is recorded once per RELS_ID, with UPDATE_DT
                        // taken from Clock. A release already in UPDATE_HISTORY, such as after a
                        // patch with no new release row, is not recorded again.
                        if (infoDbHelper != null) {
                            SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                            Logger.logDebug("sqLiteDatabase status " + database.inTransaction());
                            // getLastRelease reads the detection database after the swap or merge,
                            // so the recorded release is the one now installed.
                            ScanEntry lastScanInfo = getLastRelease();
                            cursor = database.query("UPDATE_HISTORY", null,
                                    "RELS_ID=?",
                                    new String[]{lastScanInfo.getName()},
                                    null, null, null);
                            if (cursor != null && cursor.getCount() >= 1) {
                                Logger.logDebug("this release history exist already!");
                            } else {
                                ContentValues updateValues = new ContentValues();
                                updateValues.put("RELS_ID", lastScanInfo.getName());
                                updateValues.put("REVI_NO", lastScanInfo.getCount());
                                updateValues.put("RELS_DT", lastScanInfo.getSummary());
                                updateValues.put("UPDATE_DT", Clock.now(context));

                                long id = database.insert("UPDATE_HISTORY", null, updateValues);
                                Logger.logDebug("id : " + id + " - releas : " + lastScanInfo.getName()
                                        + ", revision : " + lastScanInfo.getCount() + ", release date : " + lastScanInfo.getSummary());
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } else {
                            Logger.logDebug("mInfoDatabaseHelper null");
                        }

                        // listener.onStart is reached only when the install and history steps ran
                        // without an exception.
                        if (listener != null) {
                            listener.onStart();
                        }
                    } catch (Exception e) {
                        Logger.logError(e.getMessage());
                        if (listener != null) {
                            listener.onError(e);
                        }
                    } finally {
                        // Clears the archive and the extracted files from the whole cache
                        // directory, not only the files written here.
                        deleteRecursively(context.getCacheDir());
                    }
                }
            }, 1, urls, destinationFiles);
        }
    }

    /**
     * Deletes every file under the given directory and descends into subdirectories, but keeps the
     * directories themselves. When listFiles returns null, for a missing path or a plain file, the
     * resulting NullPointerException is caught and logged, so nothing is deleted.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {

            File[] files = fileOrDirectory.listFiles();
            try {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        if (files[i].delete()) {
                            Logger.logDebug(files[i].getAbsolutePath() + " is deleted!");
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logError(e.getMessage());
            }
        }
    }


    /**
     * Looks up the hash of path in AV_APP and returns an AppScanResult marked true on a match. It
     * throws CertificateException2 when the device key is not ready and IllegalArgumentException
     * for a null path. On a miss it returns null, and while ScanState reports a running scan it
     * also queues path in PUBLISH_AV as given, not its hash. It also returns null when there is no
     * detection database or the query fails.
     */
    @Override
    public AppScanResult findEntry(String path) {
        Cursor cursor = null;
        AppScanResult scanResult = null;

        if (!DeviceKeyProvider.getInstance(context).isReady()) {
            throw new CertificateException2();
        } else if (path == null) {
            throw new IllegalArgumentException();
        } else if (avDbHelper != null) {
            try {
                String sha1Hash = computeHash(path);

                SQLiteDatabase avDatabase = avDbHelper.getReadableDatabase();
                cursor = avDatabase.query("AV_APP", null, "DATA_HASH='" + sha1Hash + "'", null,
                        null, null, null);

                // One row with the hash is enough for a match; the row's other columns are not
                // read.
                if (cursor != null && cursor.moveToFirst()) {
                    scanResult = new AppScanResult(path, true);
                } else {
                    if (ScanState.getInstance().isScanning()) {
                        insertPublishApp(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return scanResult;
    }

    /**
     * Hashes the string itself, not a file's contents: its SHA-256 string is upper-cased and
     * passed to FileHasher.getSha1String. The result is what the DATA_HASH columns of the
     * detection tables are compared with.
     */
    private String computeHash(String content) {
        return FileHasher.getSha1String(Sha256Hasher.getSha256(content).toUpperCase(), true);
    }


    /**
     * Queues a value in PUBLISH_AV with PUBLISH 0 and TYPE 0 unless a row with the same DATA_HASH
     * already exists, so repeated misses for one value add a single row. A null cursor counts as
     * no row, so the value is inserted.
     */
    protected void insertPublishApp(String hash) {

        if (infoDbHelper != null) {
            Cursor cursor = null;
            try {

                SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                String where = "DATA_HASH=?";

                cursor = database.query("PUBLISH_AV", null, where, new String[]{hash},
                        null, null, null);

                if (cursor == null || cursor.getCount() < 1) {

                    ContentValues values = new ContentValues();
                    values.put("DATA_HASH", hash);
                    values.put("PUBLISH", 0);
                    values.put("TYPE", 0);
                    values.put("PUBLISH_DATE", Clock.now(context));


                    database.insert("PUBLISH_AV", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }


    /**
     * Inserts a SCAN_HISTORY row with TYPE set to category and SCAN_DATE from Clock, and returns
     * the new row id. It returns -1 when SQLite fails or there is no history helper. A caller can
     * pass the id to insertEntry or insertRecord, which store it in HISTORY_ID. Rows with category
     * 0 are the ones getRemoteClient reads.
     */
    @Override
    public long countByCategory(int category) {
        long id = -1;
        if (infoDbHelper != null) {

            try {
                SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("TYPE", category);
                values.put("SCAN_DATE", Clock.now(context));
                id = database.insert("SCAN_HISTORY", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return id;
    }

    /**
     * Stores one found entry in HISTORY_AV_APP under the given history id and returns the new row
     * id, or -1. The fields map uid to DATA_HASH, sourceDir to PCKAGE_NM, packageName to SOURCE
     * and firstInstallTime to DETECTED_DATE; findEntries reads the same pairs back. SCAN_TYPE is
     * not written here.
     */
    @Override
    public long insertEntry(long id, AppScanResult entryInfo) {
        long historyId = -1;
        if (entryInfo == null) {
            throw new IllegalArgumentException();
        } else if (infoDbHelper != null) {


            try {

                SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("DATA_HASH", entryInfo.getUid());
                values.put("LABEL", entryInfo.getLabel());
                // The flag is stored as 1 or 0. findEntries turns 1 back into true and any other
                // value into false.
                values.put("INSTALLED", entryInfo.isFlagged() ? 1 : 0);
                values.put("PCKAGE_NM", entryInfo.getSourceDir());
                values.put("SOURCE", entryInfo.getPackageName());
                values.put("DETECTED_DATE", entryInfo.getFirstInstallTime());
                values.put("HISTORY_ID", id);


                historyId = database.insert("HISTORY_AV_APP", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return historyId;
    }

    /**
     * Returns every HISTORY_AV_APP row. groupBy, having and sortOrder are handed to the query as
     * given, so callers supply SQL fragments or null. It returns null, not an empty list, when
     * there are no rows or the query fails. The row _ID goes into timestamp, and isPublished
     * deletes rows by that same _ID.
     */
    @Override
    public List<AppScanResult> findEntries(String groupBy, String having, String sortOrder) {
        Cursor cursor = null;
        List<AppScanResult> scanResults = null;
        if (infoDbHelper != null) {

            try {

                SQLiteDatabase database = infoDbHelper.getReadableDatabase();
                cursor = database.query("HISTORY_AV_APP", null, null, null,
                        groupBy, having, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    scanResults = new ArrayList<>();

                    do {
                        String uid = cursor.getString(cursor.getColumnIndex("DATA_HASH"));
                        AppScanResult scanResult = new AppScanResult(uid, true);
                        scanResult.setTimestamp(cursor.getLong(cursor.getColumnIndex("_ID")));
                        scanResult.setLabel(cursor.getString(cursor.getColumnIndex("LABEL")));
                        scanResult.setScanFlags(cursor.getInt(cursor.getColumnIndex("SCAN_TYPE")));
                        scanResult.setSourceDir(cursor.getString(cursor.getColumnIndex("PCKAGE_NM")));
                        scanResult.setFlagged(cursor.getInt(cursor.getColumnIndex("INSTALLED")) == 1 ? true : false);
                        scanResult.setPackageName(cursor.getString(cursor.getColumnIndex("SOURCE")));
                        scanResult.setFirstInstallTime(cursor.getLong(cursor.getColumnIndex("DETECTED_DATE")));

                        scanResults.add(scanResult);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return scanResults;
    }

    /**
     * Deletes the HISTORY_AV_APP row whose _ID equals id and returns true when at least one row
     * was removed. It returns false when none matched, the helper is missing or SQLite failed.
     */
    @Override
    public boolean isPublished(long id) {
        boolean result = false;
        if (infoDbHelper != null) {

            try {
                SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                String where = "_ID=" + id;
                int count = database.delete("HISTORY_AV_APP", where, null);
                if (count > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Does the same lookup as findEntry, but against AV_URL, and returns a UrlResult marked true
     * on a match. It shares this instance's lock with insertPublishUrl. A miss is queued as TYPE 1
     * in PUBLISH_AV together with url, but only while ScanState reports paused, whereas findEntry
     * queues while a scan runs.
     */
    @Override
    public synchronized UrlResult findRecord(String path, String url) {
        Cursor cursor = null;
        UrlResult scanResult = null;

        if (!DeviceKeyProvider.getInstance(context).isReady()) {
            throw new CertificateException2();
        } else if (path == null) {
            throw new IllegalArgumentException();
        }

        Logger.logDebug("scanUrlAv() - hash : " + path + ", url : " + url);
        if (avDbHelper != null) {
            try {
                String sha1Hash = computeHash(path);

                SQLiteDatabase avDatabase = avDbHelper.getReadableDatabase();
                cursor = avDatabase.query("AV_URL", null, "DATA_HASH" + "='" + sha1Hash + "'", null,
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    scanResult = new UrlResult(path, true);
                } else {
                    if (ScanState.getInstance().isPaused()) {
                        insertPublishUrl(path, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return scanResult;
    }

    /**
     * Stores a URL result in HISTORY_AV_URL under historyId and returns the row id, or -1 when the
     * helper is missing or the insert fails. The fields map hash to DATA_HASH, formattedNumber to
     * URL, subject to SOURCE and contactName to DETCT_NM.
     */
    @Override
    public long insertRecord(long historyId, UrlResult callLogResult) {
        if (callLogResult == null) {
            throw new IllegalArgumentException();
        } else if (infoDbHelper != null) {

            try {
                SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("DATA_HASH", callLogResult.getHash());
                values.put("URL", callLogResult.getFormattedNumber());
                values.put("SOURCE", callLogResult.getSubject());
                values.put("HISTORY_ID", historyId);
                values.put("DETCT_NM", callLogResult.getContactName());

                return database.insert("HISTORY_AV_URL", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return -1L;
    }

    /**
     * Works like insertPublishApp but writes TYPE 1 and puts the second argument in DATA_1. The
     * duplicate check looks only at DATA_HASH, so a value already queued with TYPE 0 is not queued
     * again with TYPE 1.
     */
    protected synchronized void insertPublishUrl(String hash, String msgBody) {

        if (infoDbHelper != null) {
            Cursor cursor = null;
            try {

                SQLiteDatabase database = infoDbHelper.getWritableDatabase();
                String where = "DATA_HASH=?";

                cursor = database.query("PUBLISH_AV", null, where, new String[]{hash},
                        null, null, null);
                if (cursor == null || cursor.getCount() < 1) {

                    ContentValues values = new ContentValues();
                    values.put("DATA_HASH", hash);
                    values.put("PUBLISH", 0);
                    values.put("DATA_1", msgBody);
                    values.put("TYPE", 1);
                    values.put("PUBLISH_DATE", Clock.now(context));


                    database.insert("PUBLISH_AV", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }
}
