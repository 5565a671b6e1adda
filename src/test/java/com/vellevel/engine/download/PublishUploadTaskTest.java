/*
 * Tests the upload of pending PUBLISH_AV rows to a local server, and the history database's schema
 * upgrade. setUp sets the HMAC key and the server address as system properties, starts the server
 * and empties PUBLISH_AV, so each test starts with no pending rows; tearDown stops the server and
 * clears both properties. Rows are seeded with addRow and sent by PublishUploadTask.run. The test
 * then reads back what the server received, and each row's PUBLISH flag through published.
 */
package com.vellevel.engine.download;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellevel.engine.AppConstants;
import com.vellevel.scan.api.database.HistoryDatabase;
import com.vellevel.standin.ServerStandIn;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Unsent PUBLISH_AV rows go to the API with the request's HMAC and are marked. */
@RunWith(RobolectricTestRunner.class)
public class PublishUploadTaskTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private Context context;
    /**
     * Taken from HistoryDatabase.getInstance; this same object is handed to every
     * PublishUploadTask the tests build.
     */
    private HistoryDatabase history;

    @Before
    public void setUp() throws Exception {
        System.setProperty("security.hmac.key", "test-hmac");
        server = new ServerStandIn(0, folder.newFolder("server"));
        System.setProperty("security.server.url", server.getUrl());
        context = RuntimeEnvironment.getApplication();
        history = HistoryDatabase.getInstance(context);
        // Removing every PUBLISH_AV row before each test keeps rows from an earlier test out of
        // the upload counts asserted below.
        history.getWritableDatabase().delete("PUBLISH_AV", null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("security.server.url");
        System.clearProperty("security.hmac.key");
    }

    @Test
    public void aVersionOneDatabaseGainsEveryLaterColumnOnUpgrade() {
        // A helper pinned at version 1 creates the file with only the original columns. Reopening
        // it through HistoryDatabase at HISTORY_DB_VERSION then has to run the upgrade.
        SQLiteOpenHelper versionOne = new SQLiteOpenHelper(context, "old-history.db", null, 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE PUBLISH_AV (DATA_HASH TEXT PRIMARY KEY, PUBLISH_DATE LONG, PUBLISH INTEGER, TYPE INTEGER);");
                db.execSQL("CREATE TABLE HISTORY_AV_APP (_ID INTEGER PRIMARY KEY AUTOINCREMENT , DATA_HASH TEXT, PCKAGE_NM TEXT, DETCT_NM TEXT, SOURCE TEXT, INSTALLED INTEGER, HISTORY_ID INTEGER);");
            }
            // Left empty because this helper is only opened at version 1, so no upgrade ever
            // reaches it.
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        versionOne.getWritableDatabase();
        // Closed before HistoryDatabase reopens the same file, so two helpers do not hold it open
        // at once.
        versionOne.close();

        SQLiteDatabase upgraded = new HistoryDatabase(context, "old-history.db", AppConstants.HISTORY_DB_VERSION).getReadableDatabase();
        assertEquals("[DATA_HASH, PUBLISH_DATE, PUBLISH, TYPE, DATA_1, DATA_2, DATA_3]", columns(upgraded, "PUBLISH_AV"));
        assertEquals("[_ID, DATA_HASH, PCKAGE_NM, DETCT_NM, SOURCE, INSTALLED, HISTORY_ID, DETECTED_DATE, LABEL, SCAN_TYPE]",
                columns(upgraded, "HISTORY_AV_APP"));
        upgraded.close();
    }

    private static String columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        // List.toString gives the bracketed, comma-separated text that the assertions compare
        // against.
        return names.toString();
    }

    @Test
    public void sendsAppHashesAndUrlsSignedAndMarksThem() {
        // TYPE 0 rows carry only an app hash; the TYPE 1 row also carries its URL in DATA_1.
        addRow("APPHASH1", 0, null);
        addRow("APPHASH2", 0, null);
        addRow("URLHASH1", 1, "http://malware.test/a");
        new PublishUploadTask(context, history).run();

        List<JSONObject> uploads = server.getUploads();
        // Two uploads are expected: the first holds both app hashes with cnt 2, and the second
        // holds the URL row.
        assertEquals(2, uploads.size());
        Map<?, ?> apps = (Map<?, ?>) uploads.get(0).get("dataMap");
        // The count is compared as a Long because json-simple parses JSON integers as Long.
        assertEquals(2L, apps.get("cnt"));
        assertEquals("[{\"hash\":\"APPHASH1\"},{\"hash\":\"APPHASH2\"}]", apps.get("list").toString());
        Map<?, ?> urls = (Map<?, ?>) uploads.get(1).get("dataMap");
        Map<?, ?> url = (Map<?, ?>) ((List<?>) urls.get("list")).get(0);
        assertEquals("URLHASH1", url.get("urlHash"));
        assertEquals("http://malware.test/a", url.get("url"));
        // dataHmac = HMAC-SHA256 hex of the data map's text, keyed by the HMAC key + request time
        for (JSONObject upload : uploads) {
            @SuppressWarnings("unchecked")
            String text = new TreeMap<String, Object>((Map<String, Object>) upload.get("dataMap")).toString();
            // The key is the HMAC key followed by the request time. For example, a reqeustMillis
            // of 1000 gives the key test-hmac1000.
            String key = "test-hmac" + upload.get("reqeustMillis");
            assertEquals(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key).hmacHex(text), upload.get("dataHmac"));
        }
        // Rows the server accepted move their PUBLISH value from 0 to 1.
        assertEquals(1, published("APPHASH1"));
        assertEquals(1, published("URLHASH1"));

        // A hash the server already holds comes back in uploadHash and is marked 2.
        history.getWritableDatabase().delete("PUBLISH_AV", null, null);
        // APPHASH1 goes back in with PUBLISH 0, so it is sent again to a server that kept it from
        // the first run.
        addRow("APPHASH1", 0, null);
        addRow("APPHASH3", 0, null);
        new PublishUploadTask(context, history).run();
        // 2 marks the hash the server reported back; 1 marks the hash it had not seen before.
        assertEquals(2, published("APPHASH1"));
        assertEquals(1, published("APPHASH3"));
    }

    /**
     * PUBLISH starts at 0 so the task treats the row as unsent; DATA_1 is the URL for URL rows and
     * null for app rows.
     */
    private void addRow(String hash, int type, String url) {
        ContentValues values = new ContentValues();
        values.put("DATA_HASH", hash);
        values.put("PUBLISH", 0);
        values.put("TYPE", type);
        values.put("DATA_1", url);
        history.getWritableDatabase().insert("PUBLISH_AV", null, values);
    }

    private int published(String hash) {
        SQLiteDatabase db = history.getReadableDatabase();
        try (Cursor cursor = db.query("PUBLISH_AV", new String[]{"PUBLISH"}, "DATA_HASH=?", new String[]{hash}, null, null, null)) {
            // moveToFirst is not checked, so a hash with no row makes getInt throw instead of
            // returning a default.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
