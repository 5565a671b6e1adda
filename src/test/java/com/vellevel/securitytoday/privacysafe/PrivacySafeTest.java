/*
 * Drives the privacy safe through its screens as a user would, with a PIN set and two media files
 * in a Camera folder. Each test opens the home screen through LockGate, reaches PhotoSafe by
 * pressing its card, and then imports, restores, views or changes browser options. Screens are
 * built by Robolectric from intents copied through a parcel, and each one is recorded so that
 * closeScreens can shut it after the test. Background loads and tasks report to the main looper,
 * so the helpers advance that looper and poll until a view shows the expected state.
 */
package com.vellevel.securitytoday.privacysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.privacysafe.adapter.FolderPagerAdapter;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserFragment;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileLoader;
import com.vellevel.securitytoday.privacysafe.filebrowser.database.SafeDatabaseHelper;
import com.vellevel.securitytoday.privacysafe.provider.MediaContract;
import com.vellevel.securitytoday.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The privacy safe from its home screen, behind the lock gate with a PIN set: the vault count,
 * browsing, import from the device's media, restore, the full-screen viewer and the browser
 * options, over an image and a video in external storage and MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySafeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File vaultAlbum;
    private File photo;
    private File video;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a fresh vault database for each test's application
        ReflectionHelpers.setStaticField(SafeDatabaseHelper.class, "instance", null);
        // MediaStore rows must exist before import and restore, which delete and check them.
        MediaStoreStandIn.register();
        // Granted up front so the screens do not stop to ask for storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LockGate.setPin(app);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The photo is dated 1000 and the video 2000, so newest-first ordering lists the video
        // first and the photo second.
        photo = MediaStoreStandIn.addMedia(app, new File(camera, "a.jpg"), "image/jpeg", 1000);
        video = MediaStoreStandIn.addMedia(app, new File(camera, "b.mp4"), "video/mp4", 2000);
        // Imported files are expected in a folder that keeps the album's name under the safe's
        // images directory.
        vaultAlbum = new File(CommonUtils.getSafeImagesDirectory(app), "Camera");
    }

    /**
     * Closes each screen the test opened, as the app's screens close, then runs what is left on
     * the main thread (a restore's delayed reload): Glide's thumbnail loads are cancelled and the
     * windows removed, so no load that ends later lays out a window in the next test's set-up.
     */
    @After
    public void closeScreens() {
        // Walks in reverse so that a screen opened on top of another closes before the one beneath
        // it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    @Test
    public void homeShowsTheVaultRowCountAndItsPhotoRowOpensThePhotoSafe() {
        SQLiteDatabase db = SafeDatabaseHelper.getInstance(app).getWritableDatabase();
        // A single transaction keeps 1000 inserts quick; endTransaction commits because it was
        // marked successful.
        db.beginTransaction();
        for (int i = 0; i < 1000; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, "/vault/" + i);
            db.insert("images", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        final Activity home = shown(LockGate.open(PrivacySafe.class, new Intent(app, PrivacySafe.class))).get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The badge caps the count at "999+", while the description below gives the full
                // 1000.
                return texts(home).contains("999+");
            }
        });
        assertTrue(texts(home).contains("1000 photos saved"));

        // The card is a ripple view that clicks only after its animation, so press draws frames
        // rather than calling performClick.
        press(home, home.findViewById(R.id.cardview_ripple));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoSafe.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("extra_pattern_lock"));
    }

    @Test
    public void importMovesTheChosenAlbumIntoTheVaultWhereThePhotoSafeListsIt() throws Exception {
        ActivityController<PhotoSafe> safe = openPhotoSafe();
        // An empty vault shows the tap-target prompt and lists nothing.
        assertTrue(showsTapTargetPrompt(safe.get()));
        assertEquals(0, listed(safe.get()).size());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Opening the photo safe sends the scan broadcast last, and the manifest routes that
        // action to FileSafeBroadcastReceiver.
        assertEquals("com.vellevel.securitytoday.ACTION_SAFE_SCAN_FILE", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(FileSafeBroadcastReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.vellevel.securitytoday.ACTION_SAFE_SCAN_FILE"), 0).get(0).activityInfo.name);

        safe.get().findViewById(R.id.btn_add_photo).performClick();
        Intent startedBrowser = shadowOf(safe.get()).getNextStartedActivity();
        // Every bit of the 0x58 mask must be set on the intent that starts the browser.
        assertEquals(0x58, startedBrowser.getFlags() & 0x58);
        // The safe is paused before the browser is built, as it is when another screen comes in
        // front of it.
        safe.pause();
        final MediaBrowser browser = shown(Robolectric.buildActivity(MediaBrowser.class,
                LockGate.delivered(startedBrowser)).setup()).get();
        List<FileItem> albums = listed(browser);
        assertEquals(1, albums.size());
        assertEquals("Camera", albums.get(0).getDisplayName(app));

        // a long press starts the selection, a tap then toggles: off, and on again
        row(browser, 0).performLongClick();
        // After the long press, this tap deselects the album, so the label falls back to its hint.
        row(browser, 0).performClick();
        idle();
        assertEquals("Long-press photos to select them", label(browser));
        row(browser, 0).performClick();
        idle();
        assertEquals("1 albums selected", label(browser));
        // Waits until the import has finished and cleared the selection.
        pressUntilGone(browser, R.id.select_media_button);

        // The originals are moved rather than copied: the files are gone and so are their
        // MediaStore rows.
        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertEquals(0, MediaStoreStandIn.rows(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath()));
        assertEquals(0, MediaStoreStandIn.rows(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getPath()));

        browser.finish();
        // The browser's result goes back to the safe through a parcel copy, and resuming the safe
        // makes it reload its list.
        shadowOf(safe.get()).receiveResult(startedBrowser, shadowOf(browser).getResultCode(),
                LockGate.delivered(shadowOf(browser).getResultIntent()));
        safe.resume();
        List<FileItem> vault = listed(safe.get());
        assertEquals(1, vault.size());
        assertEquals(vaultAlbum.getPath(), vault.get(0).getPath());
        // The one vault album opens to both imported files, and both are on disk.
        assertEquals(2, openAlbum(safe.get()).size());
        assertEquals(2, vaultAlbum.list().length);
    }

    @Test
    public void restorePutsTheSelectedFileBackWhereItCameFrom() throws Exception {
        importCamera();
        final PhotoSafe safe = openPhotoSafe().get();
        List<FileItem> files = openAlbum(safe);
        // sort 3: newest first, so the photo is second
        assertEquals("a.jpg", files.get(1).getDisplayName(app));
        String vaultCopy = files.get(1).getPath();

        // A long press both starts the selection and selects this row.
        row(safe, 1).performLongClick();
        idle();
        assertEquals("1 photos selected", label(safe));
        pressUntilGone(safe, R.id.restore_photo_button);

        // The original path holds the vault file's bytes again, which addMedia wrote as the name.
        assertEquals("a.jpg", new String(Files.readAllBytes(photo.toPath()), "UTF-8"));
        assertFalse(new File(vaultCopy).exists());
        // The restored path is handed to the media scanner so that the device media lists it
        // again.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // The video was not selected, so it stays in the vault, which leaves one file there and
        // one image row.
        assertFalse(video.exists());
        assertEquals(1, vaultAlbum.list().length);
        Cursor rows = app.getContentResolver().query(MediaContract.ImageContract.ImageMedia.contentUri, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void aTappedFileOpensFullScreenOnItsOwnPage() throws Exception {
        importCamera();
        PhotoSafe safe = openPhotoSafe().get();
        List<FileItem> files = openAlbum(safe);

        // A plain tap, with no selection active, opens the viewer instead of selecting.
        row(safe, 1).performClick();
        Intent started = shadowOf(safe).getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), started.getComponent().getClassName());
        MediaViewerActivity viewer = shown(Robolectric.buildActivity(MediaViewerActivity.class,
                LockGate.delivered(started)).setup()).get();
        idle();

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.media_pager);
        // The pager opens at the tapped index and has a view whose transition name carries that
        // index.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(findWithTransition(pager, "view_1"));
        // The adapter's page 1 is the same vault file as row 1 of the list.
        assertEquals(files.get(1).getPath(), ((FolderPagerAdapter) pager.getAdapter()).getFile(1).getPath());
    }

    @Test
    public void optionsMenuSortsResizesTheGridAndSwitchesToTheList() throws Exception {
        importCamera();
        PhotoSafe safe = openPhotoSafe().get();
        List<FileItem> files = openAlbum(safe);
        // Default order is newest first, so the video dated 2000 leads.
        assertEquals("b.mp4", files.get(0).getDisplayName(app));
        Toolbar toolbar = (Toolbar) safe.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.sortNameAsc, 0);
        idle();
        assertEquals("a.jpg", listed(safe).get(0).getDisplayName(app));
        // The chosen sort is stored, and it reads back as 0 rather than the 3 passed as the second
        // argument.
        assertEquals(0, safe.getSortMode(app, 3));

        toolbar.getMenu().performIdentifierAction(R.id.gridSizeTwo, 0);
        idle();
        assertEquals(2, ((GridLayoutManager) list(safe).getLayoutManager()).getSpanCount());

        toolbar.getMenu().performIdentifierAction(R.id.viewMode, 0);
        idle();
        // List mode is a grid of one column, whose rows show the title without its extension.
        assertEquals(1, ((GridLayoutManager) list(safe).getLayoutManager()).getSpanCount());
        assertEquals("a", ((TextView) row(safe, 0).findViewById(R.id.title)).getText().toString());
        assertFalse(safe.isGridMode(app, true));
    }

    @Test
    public void anImportWhoseListedFileIsGoneStillSavesTheOthers() throws Exception {
        // The folder's listing is taken while the photo still exists, so the import is given a
        // file that is then deleted.
        ArrayList<FileItem> chosen = new ArrayList<>(new FileLoader()
                .loadFiles(app, photo.getParent(), false, 0, 1).toBlocking().value());
        assertTrue(photo.delete());
        importFiles(chosen);
        // The video is still moved, so the vault ends with one file.
        assertFalse(video.exists());
        assertEquals(1, vaultAlbum.list().length);
    }

    @Test
    public void aRestoreOntoAFileThatIsBackKeepsTheVaultCopyListed() throws Exception {
        importCamera();
        final PhotoSafe safe = openPhotoSafe().get();
        String vaultCopy = openAlbum(safe).get(1).getPath();
        // A new file at the original path before the restore; the assertions below expect it to
        // keep its "new" bytes.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "new".getBytes("UTF-8"));

        row(safe, 1).performLongClick();
        idle();
        pressUntilGone(safe, R.id.restore_photo_button);

        assertEquals("new", new String(Files.readAllBytes(photo.toPath()), "UTF-8"));
        // The vault copy stays, and both image rows remain listed.
        assertTrue(new File(vaultCopy).exists());
        Cursor rows = app.getContentResolver().query(MediaContract.ImageContract.ImageMedia.contentUri, null, null, null, null);
        assertEquals(2, rows.getCount());
        rows.close();
    }

    /** Runs the import the media browser starts, so that the vault holds a.jpg and b.mp4. */
    private void importCamera() throws Exception {
        // The overview's one album is Camera, so importing it moves both files.
        importFiles(new ArrayList<>(new FileLoader().loadFiles(app, "OVERVIEW", false, 4, 1).toBlocking().value()));
    }

    private void importFiles(ArrayList<FileItem> chosen) throws Exception {
        // A bare activity is enough to host the task; no safe screen is needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final CountDownLatch done = new CountDownLatch(1);
        FileImportTask task = new FileImportTask(host, chosen, false, 1);
        task.setListener(new FileImportTask.FileImportListener() {
            public void onStart() { }
            public void onProgress(long done, long total) { }
            public void onError(String message) { }
            // Only onFinish releases the latch, so a run that never finishes fails the await.
            public void onFinish() { done.countDown(); }
        });
        task.execute();
        // Waits up to 10 seconds of real time for the background import.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private ActivityController<PhotoSafe> openPhotoSafe() {
        // Each call goes through the PIN gate, as the home screen asks for the lock every time it
        // opens.
        Activity home = shown(LockGate.open(PrivacySafe.class, new Intent(app, PrivacySafe.class))).get();
        idle();
        press(home, home.findViewById(R.id.cardview_ripple));
        Intent started = shadowOf(home).getNextStartedActivity();
        // Registered through shown so closeScreens will close the safe as well.
        ActivityController<PhotoSafe> safe = shown(Robolectric.buildActivity(PhotoSafe.class, LockGate.delivered(started)).setup());
        idle();
        return safe;
    }

    private <T extends Activity> ActivityController<T> shown(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    private static FileBrowserFragment fragment(Activity activity) {
        return (FileBrowserFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) fragment(activity).getView().findViewById(R.id.list);
    }

    /** The items of the browser once a load has shown the list. */
    private static List<FileItem> listed(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(activity) != null && fragment(activity).getAdapter() != null
                        && list(activity).getVisibility() == View.VISIBLE;
            }
        });
        // A copy, so that later changes to the adapter leave the returned list as it was.
        return new ArrayList<>(fragment(activity).getAdapter().getItems());
    }

    /** Taps the first album and returns its files. */
    private static List<FileItem> openAlbum(Activity activity) {
        List<FileItem> albums = listed(activity);
        row(activity, 0).performClick();
        // Waits for the adapter's items to differ from the album list, which shows the album's
        // files have loaded.
        return listedAfterChange(activity, albums);
    }

    private static List<FileItem> listedAfterChange(final Activity activity, final List<FileItem> before) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getVisibility() == View.VISIBLE
                        && !fragment(activity).getAdapter().getItems().equals(before);
            }
        });
        return listed(activity);
    }

    private static View row(Activity activity, int position) {
        // Advancing 50 ms lets the list lay out pending changes, so the row's view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.progress_label)).getText().toString();
    }

    private static boolean showsTapTargetPrompt(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // The prompt is added straight to the decor view, so only its direct children are
            // checked, by class name.
            if (decor.getChildAt(i).getClass().getName().contains("PromptView")) {
                return true;
            }
        }
        return false;
    }

    private static View findWithTransition(View view, String name) {
        // Depth first: the view itself, then each child in order, and the first match wins; null
        // if none matches.
        if (name.equals(ViewCompat.getTransitionName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWithTransition(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            // Buttons and other TextView subclasses are collected too, in depth-first order.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A touch, then frames until the ripple has run: RippleLayout clicks when it ends. */
    private static void press(Activity activity, View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at a point 5 pixels inside the view give a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        View decor = activity.getWindow().getDecorView();
        // The bitmap is at least 1 by 1 because createBitmap rejects a zero width or height when
        // the decor has not been measured.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        // 50 frames of 10 ms each give the ripple 500 ms of clock to finish and fire its click.
        for (int i = 0; i < 50; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The task clears the selection when it ends, which hides the button again. */
    private static void pressUntilGone(final Activity activity, final int button) {
        // Asserting visibility first makes sure the later GONE comes from the task rather than
        // from a button that was never shown.
        assertEquals(View.VISIBLE, activity.findViewById(button).getVisibility());
        press(activity, activity.findViewById(button));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(button).getVisibility() == View.GONE;
            }
        });
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads and tasks run on background threads and post their results to the main thread. */
    private static void waitUntil(Callable<Boolean> condition) {
        try {
            // At most 500 rounds: 500 × 20 ms gives 10 s of main-looper time, plus 10 ms of real
            // sleep each round for background threads.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception thrown by the condition fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
