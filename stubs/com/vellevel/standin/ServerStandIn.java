package com.vellevel.standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replaces the app's outside servers on one loopback port (the app finds it through the
 * security.server.url property):
 * - API: G52/C001 answers the download type from the revision the app reports and the latest
 *   revision of the signature data held here; G52/C004 and G52/C006 record the uploaded hashes and
 *   list in uploadHash those it had already received. Requests with a wrong dataHmac are refused.
 * - Download: /full_db.zip and /patch_db.zip are built on each request from the signature data
 *   held here, as zipped SQLite files in the detection database's tables.
 * - Licence: every G51 request is refused.
 * It uses android.database.sqlite, so it runs inside the Robolectric JVM.
 */
public class ServerStandIn {

    /** Kinds of signature rows, as the detection database's tables. */
    public static final String[] TABLES = {"WHITE_APP", "BLACK_APP", "AV_APP", "WHITE_URL", "AV_URL", "BLACK_URL"};

    /** The SQLite version of the served databases (the app's AppConstants.DB_KEY). */
    private static final int DB_VERSION = 1;

    private final HttpServer server;
    private final File dir;
    private final SQLiteDatabase data;
    private final List<JSONObject> uploads = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Set<String> receivedHashes = new HashSet<>();

    /** Starts on the loopback port given (0 = any free port), keeping its files in dir. */
    public ServerStandIn(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        data = SQLiteDatabase.openOrCreateDatabase(new File(dir, "signatures.db"), null);
        data.execSQL("CREATE TABLE IF NOT EXISTS SIGNATURE (TABLE_NM TEXT, DATA_HASH TEXT, DETCT_NM TEXT, REVI_NO INTEGER, OPERT TEXT)");
        data.execSQL("CREATE TABLE IF NOT EXISTS RELEASE (RELS_ID TEXT, REVI_NO INTEGER, RELS_DT TEXT)");
        if (getRevision() == 0) {
            release("2024.01", "20240110", new String[][]{
                    {"AV_APP", hashOfText("Malicious.Sample.A"), "Trojan.Sample.A", "A"},
                    {"AV_URL", hashOfText("http://malware.test/a"), "Phishing.Sample", "A"},
                    {"BLACK_URL", hashOfText("http://spam.test/"), "Spam.Sample", "A"}});
            release("2024.02", "20240215", new String[][]{
                    {"AV_APP", hashOfText("Malicious.Sample.B"), "Trojan.Sample.B", "A"},
                    {"BLACK_URL", hashOfText("http://spam.test/"), null, "D"}});
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        data.close();
    }

    /** The paths of the requests received, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The bodies of the G52C004 and G52C006 requests received, in order. */
    public synchronized List<JSONObject> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The latest revision of the signature data; 0 when none. */
    public int getRevision() {
        Cursor cursor = data.rawQuery("SELECT MAX(REVI_NO) FROM RELEASE", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Publishes the next revision: rows of {table, data hash, detection name, "A" add or "D" delete}. */
    public synchronized void release(String releaseId, String date, String[][] rows) {
        int revision = getRevision() + 1;
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("TABLE_NM", row[0]);
            values.put("DATA_HASH", row[1]);
            values.put("DETCT_NM", row[2]);
            values.put("REVI_NO", revision);
            values.put("OPERT", row[3]);
            data.insert("SIGNATURE", null, values);
        }
        ContentValues values = new ContentValues();
        values.put("RELS_ID", releaseId);
        values.put("REVI_NO", revision);
        values.put("RELS_DT", date);
        data.insert("RELEASE", null, values);
    }

    /** DATA_HASH of a text as the app looks it up: SHA1(SHA256(SHA1(text))), upper-case hex. */
    public static String hashOfText(String text) {
        return dataHash(hex("SHA-1", text.getBytes(StandardCharsets.UTF_8)));
    }

    /** DATA_HASH of the upper-case SHA-1 of a file or URL. */
    public static String dataHash(String sha1) {
        String sha256 = hex("SHA-256", sha1.getBytes(StandardCharsets.UTF_8));
        return hex("SHA-1", sha256.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                out.append(String.format("%02X", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(path);
        }
        System.out.println("server stand-in: " + exchange.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/G51/")) {
                reply(exchange, "{\"result\":\"1\"}");
            } else if (path.equals("/full_db.zip") || path.equals("/patch_db.zip")) {
                File zip = buildZip(path.equals("/full_db.zip"));
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length());
                try (OutputStream out = exchange.getResponseBody(); InputStream in = new FileInputStream(zip)) {
                    copy(in, out);
                }
            } else if (path.startsWith("/G52/")) {
                reply(exchange, api(path.substring(5), readBody(exchange)).toJSONString());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized JSONObject api(String command, JSONObject request) {
        JSONObject answer = new JSONObject();
        if (request == null || !hmacMatches(request)) {
            answer.put("result", "-1");
            answer.put("error", 2007);
            return answer;
        }
        Map<String, Object> dataMap = (Map<String, Object>) request.get("dataMap");
        JSONObject data = new JSONObject();
        if (command.equals("C001")) {
            long now = ((Number) dataMap.get("nowRevision")).longValue();
            int latest = getRevision();
            data.put("downloadType", now <= 0 ? "F" : now < latest ? "A" : "N");
            data.put("revision", latest);
        } else if (command.equals("C004") || command.equals("C006")) {
            uploads.add(request);
            JSONArray known = new JSONArray();
            for (Object item : (List<Object>) dataMap.get("list")) {
                Map<String, Object> entry = (Map<String, Object>) item;
                String hash = (String) (command.equals("C004") ? entry.get("hash") : entry.get("urlHash"));
                if (!receivedHashes.add(hash)) {
                    known.add(hash);
                }
            }
            data.put("uploadHash", known);
        } else {
            answer.put("result", "-1");
            answer.put("error", 2004);
            return answer;
        }
        answer.put("result", "0");
        answer.put("data", data);
        return answer;
    }

    /** dataHmac = HMAC-SHA256 (hex) of the dataMap as a sorted map's text, keyed by HMAC key + request time. */
    @SuppressWarnings("unchecked")
    private static boolean hmacMatches(JSONObject request) {
        Object dataMap = request.get("dataMap");
        if (!(dataMap instanceof Map) || request.get("reqeustMillis") == null) {
            return false;
        }
        String key = System.getProperty("security.hmac.key", "") + request.get("reqeustMillis");
        String text = new TreeMap<String, Object>((Map<String, Object>) dataMap).toString();
        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key).hmacHex(text).equals(request.get("dataHmac"));
    }

    /**
     * Full: the signature data as it stands at the latest revision. Patch: every change with its
     * REVI_NO and OPERT, in revision order. Both carry the latest RELS_INFO row.
     */
    private synchronized File buildZip(boolean full) throws IOException {
        File dbFile = new File(dir, full ? "full.db" : "patch.db");
        SQLiteDatabase.deleteDatabase(dbFile);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE " + table + (full ? " (DATA_HASH TEXT PRIMARY KEY, DETCT_NM TEXT)"
                        : " (DATA_HASH TEXT, DETCT_NM TEXT, REVI_NO INTEGER, OPERT TEXT)"));
                Cursor rows = data.query("SIGNATURE", new String[]{"DATA_HASH", "DETCT_NM", "REVI_NO", "OPERT"},
                        "TABLE_NM=?", new String[]{table}, null, null, "REVI_NO, rowid");
                try {
                    while (rows.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("DATA_HASH", rows.getString(0));
                        if (full) {
                            db.delete(table, "DATA_HASH=?", new String[]{rows.getString(0)});
                            if ("D".equals(rows.getString(3))) {
                                continue;
                            }
                        } else {
                            values.put("REVI_NO", rows.getInt(2));
                            values.put("OPERT", rows.getString(3));
                        }
                        values.put("DETCT_NM", rows.getString(1));
                        db.insert(table, null, values);
                    }
                } finally {
                    rows.close();
                }
            }
            db.execSQL("CREATE TABLE RELS_INFO (RELS_ID TEXT PRIMARY KEY, REVI_NO INTEGER,RELS_DT TEXT)");
            db.execSQL("CREATE TABLE AV_DETCT (DETCT_ID NUMBER(8) PRIMARY KEY, DETCT_NM VARCHAR(128), DETCT_DC VARCHAR(1024))");
            Cursor release = data.query("RELEASE", null, null, null, null, null, "REVI_NO DESC", "1");
            try {
                if (release.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(release, values);
                    db.insert("RELS_INFO", null, values);
                }
            } finally {
                release.close();
            }
            db.setVersion(DB_VERSION);
        } finally {
            db.close();
        }
        File zip = new File(dir, full ? "full_db.zip" : "patch_db.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(dbFile)) {
            out.putNextEntry(new ZipEntry("signature.db"));
            copy(in, out);
            out.closeEntry();
        }
        return zip;
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(exchange.getRequestBody(), body);
        Object parsed = JSONValue.parse(body.toString("UTF-8"));
        return parsed instanceof JSONObject ? (JSONObject) parsed : null;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] block = new byte[8192];
        int n;
        while ((n = in.read(block)) != -1) {
            out.write(block, 0, n);
        }
    }
}
