/*
 * Seeds external storage with two empty folders, two DCIM thumbnails, an APK file and an installed
 * app's cache and media folders. It then runs FileCleanScanner against a recording FileCleanView
 * until the scan has finished and five group headers have arrived. Each header's subtitle must
 * show its group total, and the sizes of the items under it must add up to that total. startTasks
 * then cleans the items and the sum of its futures is the cleaned size; the APK group is hidden
 * and its file survives, while every other seeded file or folder is removed.
 */
package com.vellevel.securitytoday.fileclean.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.format.Formatter;

import com.e.a.a_2;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.BaseItem;
import com.vellevel.securitytoday.base.item.HeaderItem;
import com.vellevel.securitytoday.fileclean.view.FileCleanView;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The junk scan over what the host holds (package sizes, external storage) groups its finds under
 * headers with their totals; a clean deletes every visible item's data and keeps the hidden APKs.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCleanScannerTest {

    @Test
    public void scanGroupsJunkUnderHeadersWithTotalsAndACleanDeletesTheVisibleItems() throws Exception {
        Context context = HostSeeds.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File empty1 = new File(root, "Download/empty");
        File empty2 = new File(root, "Music/empty");
        // Both empty folders must be newly made; mkdirs returns false when a folder already
        // exists.
        assertTrue(empty1.mkdirs() && empty2.mkdirs());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File thumb1 = write(dcim, ".thumbnails/1.jpg", 1000);
        File thumb2 = write(dcim, ".thumbnails/2.jpg", 3000);
        File apk = write(root, "Download/old.apk", 5000);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.old";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.example.old";
        // setPackageArchiveInfo makes the package manager return this info when an archive at the
        // APK's path is read.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // the last installed app's sizes come after the scan's loop has sent its query
        HostSeeds.install("com.example.tiny", 0, 24 * 1024, 0, 0);
        // The game's 50,000 is the system-cache total, and its app-data total of 31,000 equals
        // both its last two install sizes, 30,000 + 1,000, and the cache and media files written
        // below.
        HostSeeds.install("com.example.game", 0, 50_000, 30_000, 1_000);
        // getParentFile keeps the folders themselves, so the check after the clean shows the app's
        // cache and media folders gone and not just their files.
        File gameCache = write(root, "Android/data/com.example.game/cache/c.tmp", 30_000).getParentFile();
        File gameMedia = write(root, "Android/media/com.example.game/m.jpg", 1_000).getParentFile();

        final ScanView view = new ScanView();
        FileCleanScanner scanner = new FileCleanScanner();
        scanner.attachView(view);
        // The scan's results reach the view only through its callbacks, so the test polls until
        // onScanFinished has run and all five headers are in.
        scanner.start2(context);
        HostSeeds.await(() -> view.finished && view.groups() == 5);
        scanner.stop();

        // An empty folder's length is whatever the file system reports for a directory, so the
        // expected total is read back rather than assumed.
        long folders = empty1.length() + empty2.length();
        // The expected total for each group title; the key sets are compared as sets below, so the
        // same five titles must appear but their order is not checked.
        Map<String, Double> totals = new LinkedHashMap<>();
        totals.put(context.getString(R.string.system_cache), 50_000d);
        totals.put(context.getString(R.string.file_clean_app_data), 31_000d);
        totals.put(context.getString(R.string.unused_file_empty_folder), (double) folders);
        totals.put(context.getString(R.string.unused_file_apk), 5_000d);
        totals.put(context.getString(R.string.unused_file_thumbnail), 4_000d);
        HeaderItem header = null;
        Map<String, Double> summed = new LinkedHashMap<>();
        // Items arrive as a header followed by its group's items, so each non-header item is added
        // to the last header seen. An item before any header would leave header null and throw.
        for (a_2.b_2 item : view.items) {
            if (item instanceof HeaderItem) {
                header = (HeaderItem) item;
                summed.put(header.getTitle(), 0d);
                // The subtitle is the file_size string around the short-formatted total, for
                // example 4,000 bytes for the thumbnail group.
                assertEquals(context.getString(R.string.file_size,
                        Formatter.formatShortFileSize(context, totals.get(header.getTitle()).longValue())), header.getSubtitle());
            } else {
                summed.put(header.getTitle(), summed.get(header.getTitle()) + ((CleanableItem) item).getSize());
                // a header checks its group: its footer is the items' footer
                assertEquals(header.getFooter(), ((BaseItem) item).getFooter());
                // the APK group is hidden
                boolean apks = header.getTitle().equals(context.getString(R.string.unused_file_apk));
                assertEquals(!apks, ((BaseItem) item).isVisible());
            }
        }
        assertEquals(totals.keySet(), summed.keySet());
        for (String group : totals.keySet()) {
            // Exact double comparison: the item sizes must add up to the group total with no
            // rounding.
            assertEquals(group, totals.get(group), summed.get(group), 0);
        }

        double cleaned = 0;
        // startTasks returns futures that each give a cleaned size; get blocks until its task is
        // done and rethrows any failure as an ExecutionException.
        for (Future<Double> result : scanner.startTasks(context, view.items)) {
            cleaned += result.get();
        }
        // The hidden APK group's 5,000 is not in the cleaned sum, which matches the APK file still
        // existing below.
        assertEquals(50_000 + 31_000 + 4_000 + folders, cleaned, 0);
        for (File gone : new File[]{empty1, empty2, thumb1, thumb2, gameCache, gameMedia}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        assertTrue(apk.exists());
    }

    /**
     * Writes the given number of zero bytes under root, creating the parent folders first, and
     * returns the file.
     */
    private static File write(File root, String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Records what the scanner hands to the view. The list is synchronized and finished is
     * volatile, so the polling loop sees writes made on other threads.
     */
    private static class ScanView implements FileCleanView {
        final List<a_2.b_2> items = Collections.synchronizedList(new ArrayList<a_2.b_2>());
        volatile boolean finished;

        int groups() {
            int headers = 0;
            // Iterating a synchronizedList needs a lock on the list itself; otherwise a concurrent
            // showItems could throw ConcurrentModificationException.
            synchronized (items) {
                for (a_2.b_2 item : items) {
                    if (item instanceof HeaderItem) headers++;
                }
            }
            return headers;
        }

        @Override public void showItems(List<a_2.b_2> cleanItems) {
            items.addAll(cleanItems);
        }

        @Override public void onScanFinished() {
            finished = true;
        }

        /**
         * Progress, errors, per-item clean events and the result text are not checked by this
         * test.
         */
        @Override public void showProgress(int progress) {
        }

        @Override public void showError(int progress, String path) {
        }

        @Override public void onItemCleaned(a_2.b_2 header) {
        }

        @Override public void showResult(String size, String unit) {
        }
    }
}
