/*
 * Runs ScanTask on its own thread against seeded state and records what its callback reports. The
 * app-and-file test seeds external storage and two installed packages; the URL test registers the
 * Messages provider under the sms and mms authorities. run attaches a callback that fills the
 * scanned, finished and calls lists, starts the task and waits up to 20 s. Each test then checks
 * those lists and compares the SCAN_HISTORY row count for its type before and after the run.
 */
package com.vellevel.engine.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.vellevel.engine.vaccine.MmsResult;
import com.vellevel.engine.vaccine.ScanResult;
import com.vellevel.engine.vaccine.SmsResult;
import com.vellevel.scan.api.database.HistoryDatabase;
import com.vellevel.scan.model.BaseScanResult;
import com.vellevel.scan.model.Digestible;
import com.vellevel.scan.model.UrlScanResult;
import com.vellevel.securitytoday.util.FileHasher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2 and 3: ScanTask run on its own thread as the screens run it, over seeded packages, files
 * and messages. The licence is refused, so every lookup ends at the gate and nothing is found.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTaskTest {
    private Context context;
    /**
     * These lists are filled on the task's thread and read by the test thread after join. JUnit
     * builds a new instance per test, so every test starts with them empty.
     */
    private final List<Digestible> scanned = new ArrayList<>();
    private final List<Digestible> finished = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appAndFileScanVisitsEveryAppAndScannableFile() throws Exception {
        // Storage is reported as mounted, so the files written below are reachable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // Three storage files: an .apk under Download, a .txt file, and a file ending in uppercase
        // .APK. The assertion below expects exactly one scanned path under the storage root, the
        // lowercase .apk.
        File apk = write(new File(sd, "Download/sample.apk"), "Malicious.Sample.A");
        write(new File(sd, "Download/notes.txt"), "text");
        write(new File(sd, "sample.APK"), "other case");
        // Both package APKs sit in the cache directory, outside storage, so they reach the scan
        // only as installed apps.
        install("com.example.user", write(new File(context.getCacheDir(), "user.apk"), "user app"), 0);
        install("com.example.system", write(new File(context.getCacheDir(), "system.apk"), "system app"),
                ApplicationInfo.FLAG_SYSTEM);
        // Counted before the run so the final check can demand exactly one new row of type 0.
        long histories = count(0);

        ScanTask<BaseScanResult> task = new ScanTask<>(context, BaseScanResult.class);
        task.setScanApps(true);
        task.setScanExternalStorage(true);
        List<ScanResult> results = run(task);

        List<String> paths = new ArrayList<>();
        for (Digestible item : scanned) paths.add(((BaseScanResult) item).getPath());
        assertTrue(paths.toString(), paths.contains(apk.getPath()));
        // The package flagged FLAG_SYSTEM is scanned as well.
        assertTrue(paths.toString(), paths.contains(new File(context.getCacheDir(), "system.apk").getPath()));
        assertEquals(paths.toString(), 1, paths.stream().filter(p -> p.startsWith(sd.getPath())).count());
        // The storage APK is scanned last; its hash equals FileHasher's SHA-1 of the file, called
        // with the same true argument.
        assertEquals(FileHasher.getFileSha1(apk, true), scanned.get(scanned.size() - 1).getHash());
        // List.equals compares element by element, so every scanned item must also be finished, in
        // the same order.
        assertEquals(scanned, finished);
        // No found entry: nothing is matched, so only collected and complete reach the calls list.
        assertEquals("[collected, complete]", calls.toString());
        assertTrue(results.isEmpty());
        assertEquals(histories + 1, count(0));
    }

    @Test
    public void urlScanReadsMessagesWithTheirUrls() throws Exception {
        Robolectric.setupContentProvider(Messages.class, "sms");
        Robolectric.setupContentProvider(Messages.class, "mms");
        long histories = count(1);

        ScanTask<UrlScanResult> task = new ScanTask<>(context, UrlScanResult.class);
        task.setScanApps(true);
        List<ScanResult> results = run(task);

        // Three results: both SMS rows, including the one without a link, and the single MMS.
        assertEquals(3, finished.size());
        SmsResult sms = (SmsResult) finished.get(0);
        assertEquals("+15550001", sms.getSubject());
        // The URL taken from the message body comes back through getFormattedNumber, and the hash
        // is the SHA-1 of that URL.
        assertEquals("http://malware.test/a", sms.getFormattedNumber());
        assertEquals(FileHasher.getSha1String("http://malware.test/a", true), sms.getHash());
        assertEquals(1700000000000L, sms.getTimestamp());
        // The SMS with no link in its body is reported as not valid.
        assertEquals(false, ((SmsResult) finished.get(1)).isValidNumber());
        MmsResult mms = (MmsResult) finished.get(2);
        assertEquals("+15550003", mms.getSubject());
        assertEquals("www.example.test/x", mms.getFormattedNumber());
        // The provider's MMS row holds 1700000000, and the test expects 1700000000000, which is
        // that value times 1000.
        assertEquals(1700000000000L, mms.getTimestamp());
        assertTrue(results.isEmpty());
        assertEquals(histories + 1, count(1));
    }

    /**
     * join(20000) returns once the timeout passes even if the task is still running. The lists are
     * then read as they are, so a task that hangs fails the assertions instead of blocking the
     * test.
     */
    private List<ScanResult> run(ScanTask<?> task) throws InterruptedException {
        final List<ScanResult> results = new ArrayList<>();
        task.setCallback(new ScanTask.ScanCallback() {
            public void onItemScanned(Digestible entry) { scanned.add(entry); }
            public void onItemsCollected(List<Digestible> items) { calls.add("collected"); }
            // A found call would show up between collected and complete in the calls list that the
            // tests assert.
            public void onEntryFound(ScanResult result) { calls.add("found"); }
            public void onItemFinished(Digestible entry) { finished.add(entry); }
            public void onScanComplete(List<ScanResult> list) {
                calls.add("complete");
                results.addAll(list);
            }
        });
        Thread thread = new Thread(task);
        thread.start();
        thread.join(20000);
        return results;
    }

    private void install(String name, File apk, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // sourceDir points at the written file, so the APK hashed for this package is that file;
        // flags is either 0 or FLAG_SYSTEM.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private long count(int type) {
        // Counts SCAN_HISTORY rows whose TYPE equals the argument: 0 in the app-and-file test and
        // 1 in the URL test.
        return DatabaseUtils.queryNumEntries(HistoryDatabase.getInstance(context).getReadableDatabase(),
                "SCAN_HISTORY", "TYPE=?", new String[]{String.valueOf(type)});
    }

    private static File write(File file, String text) throws Exception {
        // Creates parent folders such as Download under the storage root before the first write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** The phone's message store: two SMS in the inbox, one MMS with its text part and sender. */
    public static class Messages extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are taken from the caller's projection, so the values in each row must match
            // the order the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Authority and path joined: sms with /inbox gives sms/inbox, and mms with /7/addr
            // gives mms/7/addr.
            String path = uri.getAuthority() + uri.getPath();
            if (path.equals("sms/inbox")) {
                cursor.addRow(new Object[]{"+15550001", "Look at http://malware.test/a now", 1700000000000L});
                cursor.addRow(new Object[]{"+15550002", "No link here", 1700000001000L});
            } else if (path.equals("mms")) {
                // The MMS row carries id 7, which the part and addr lookups below match on, and a
                // time value.
                cursor.addRow(new Object[]{"7", 1700000000L});
            } else if (path.equals("mms/part") && "7".equals(args[0]) && "text/plain".equals(args[1])) {
                cursor.addRow(new Object[]{"Photo www.example.test/x"});
            } else if (path.equals("mms/7/addr") && "137".equals(args[0])) {
                cursor.addRow(new Object[]{"+15550003"});
            }
            // Any other URI or arguments get an empty cursor with the requested columns.
            return cursor;
        }

        /**
         * Returning true marks the provider as created; the write methods return null or 0 and
         * change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
