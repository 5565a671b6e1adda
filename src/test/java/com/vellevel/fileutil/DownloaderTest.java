/*
 * Walks through the signature download step by step against a local server.
 * FileDownloader.download builds the address for a zip, and Downloader.startDownload fetches it
 * into a temporary file while the handler records events. zip4j then extracts the zip so the test
 * can open the first extracted file as a detection or patch database. One events list collects
 * every handler call in a test, so its contents show the callback order.
 */
package com.vellevel.fileutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.vellevel.scan.api.database.DataDatabase;
import com.vellevel.scan.api.database.DetectionDatabase;
import com.vellevel.securitytoday.R;
import com.vellevel.standin.ServerStandIn;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the signature update does behind the licence gate, step by step: the download address,
 * the download, the unzip and the databases it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private Context context;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(0, folder.newFolder("server"));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullDatabaseIsDownloadedUnzippedAndOpened() throws Exception {
        // The command string resource chooses which address is built; the full zip uses g52c002_s.
        File db = download("full_db.zip", R.string.g52c002_s);
        // size, then a single progress entry however many progress calls arrive, then complete.
        assertEquals("[size, progress, complete]", events.toString());
        DetectionDatabase detection = DetectionDatabase.getInstance(context, db.getPath(), 1);
        SQLiteDatabase sqlite = detection.getReadableDatabase();
        // RELS_ID and REVI_NO are joined with '|' so one query checks both values of the release
        // row.
        assertEquals("2024.02|2", one(sqlite, "SELECT RELS_ID || '|' || REVI_NO FROM RELS_INFO"));
        assertEquals("2", one(sqlite, "SELECT COUNT(*) FROM AV_APP"));
        // deleted in revision 2
        assertEquals("0", one(sqlite, "SELECT COUNT(*) FROM BLACK_URL"));
        // The URL row is stored under hashOfText of the URL, so the lookup compares by that hash
        // and not by the URL text.
        assertEquals("1", one(sqlite, "SELECT COUNT(*) FROM AV_URL WHERE DATA_HASH='"
                + ServerStandIn.hashOfText("http://malware.test/a") + "'"));
        detection.release();
    }

    @Test
    public void patchDatabaseCarriesRevisionAndOperation() throws Exception {
        File db = download("patch_db.zip", R.string.g52c003_s);
        DataDatabase patch = DataDatabase.getInstance(context, db.getPath(), 1);
        // GROUP_CONCAT joins, with commas, the OPERT values of BLACK_URL rows whose REVI_NO is
        // above 0.
        assertEquals("A,D", one(patch.getReadableDatabase(),
                "SELECT GROUP_CONCAT(OPERT) FROM BLACK_URL WHERE REVI_NO>0"));
        // Exactly one AV_APP row has a revision above 1.
        assertEquals("1", one(patch.getReadableDatabase(), "SELECT COUNT(*) FROM AV_APP WHERE REVI_NO>1"));
        patch.release();
    }

    @Test
    public void missingFileOrAddressIsAnError() throws Exception {
        Downloader.startDownload(context, handler(), 1, new String[]{server.getUrl() + "/none.zip"},
                new String[]{folder.newFile().getPath()});
        // A null address also reports through onError instead of throwing, which the second
        // assertion depends on.
        Downloader.startDownload(context, handler(), 1, new String[]{null}, new String[]{folder.newFile().getPath()});
        // Only the two errors are recorded: neither call reports size, progress or complete.
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("error HTTP 404"));
        assertTrue(events.get(1).startsWith("error"));
    }

    /** Downloads as startScan does: FileDownloader's address, Downloader, zip4j into a folder. */
    private File download(String name, int command) throws Exception {
        String url = FileDownloader.download(context, Uri.parse(server.getUrl() + "/" + name),
                context.getString(R.string.download_group), context.getString(command),
                context.getString(R.string.download_key));
        // The returned address must carry gid=G52 and a cid beginning with C00.
        assertTrue(url, url.contains("gid=G52&cid=C00"));
        File zip = folder.newFile(name);
        Downloader.startDownload(context, handler(), 1, new String[]{url}, new String[]{zip.getPath()});
        File out = folder.newFolder();
        // Extracting into a fresh folder means the first listed file can only come from this zip.
        new ZipFile(zip).extractAll(out.getPath());
        return out.listFiles()[0];
    }

    private Downloader.DownloadHandler handler() {
        return new Downloader.DownloadHandler() {
            public void onError(String message) { events.add("error " + message); }
            public void onCancelled() { events.add("cancelled"); }
            public void onTotalSize(long size) { events.add("size"); }
            public void onProgress(long size) {
                // Progress is recorded once, so the events list does not depend on how many
                // progress calls arrive.
                if (!events.contains("progress")) events.add("progress");
            }
            public void onComplete() { events.add("complete"); }
        };
    }

    private static String one(SQLiteDatabase db, String sql) {
        // The cursor is closed by try-with-resources; the first column of the first row is
        // returned as text, so counts are compared as strings.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
