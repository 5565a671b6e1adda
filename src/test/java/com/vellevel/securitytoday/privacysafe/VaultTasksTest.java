package com.vellevel.securitytoday.privacysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;

import com.vellevel.securitytoday.privacysafe.filebrowser.DocumentItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserManager;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileLoader;
import com.vellevel.securitytoday.privacysafe.storage.VaultStorage;
import com.vellevel.securitytoday.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Moving media into the vault and back: files, MediaStore rows and vault rows. */
@RunWith(RobolectricTestRunner.class)
public class VaultTasksTest {

    private Activity activity;
    private File camera;

    @Before
    public void setUp() {
        MediaStoreStandIn.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    private List<FileItem> vault(String path) {
        return new FileBrowserManager().loadFiles(activity, path, false, 0, 1).toBlocking().value();
    }

    @Test
    public void importMovesFolderContentsIntoTheVaultAndRestorePutsOneBack() throws Exception {
        File photo = MediaStoreStandIn.addMedia(activity, new File(camera, "a.jpg"), "image/jpeg", 1000);
        File video = MediaStoreStandIn.addMedia(activity, new File(camera, "b.mp4"), "video/mp4", 2000);
        List<FileItem> albums = new FileLoader().loadFiles(activity, "OVERVIEW", false, 0, 1).toBlocking().value();

        final CountDownLatch imported = new CountDownLatch(1);
        FileImportTask importTask = new FileImportTask(activity, new ArrayList<>(albums), false, 1);
        importTask.setListener(new FileImportTask.FileImportListener() {
            public void onStart() { }
            public void onProgress(long done, long total) { }
            public void onError(String message) { }
            public void onFinish() { imported.countDown(); }
        });
        importTask.execute();
        assertTrue(imported.await(10, TimeUnit.SECONDS));

        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertEquals(0, MediaStoreStandIn.rows(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath()));
        assertEquals(0, MediaStoreStandIn.rows(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getPath()));
        List<FileItem> vaultAlbums = vault("OVERVIEW");
        assertEquals(1, vaultAlbums.size());
        File vaultFolder = new File(CommonUtils.getSafeImagesDirectory(activity), "Camera");
        assertEquals(vaultFolder.getPath(), vaultAlbums.get(0).getPath());
        List<FileItem> kept = vault(vaultFolder.getPath());
        assertEquals("[a.jpg, b.mp4]", "[" + kept.get(0).getDisplayName(activity) + ", " + kept.get(1).getDisplayName(activity) + "]");
        DocumentItem keptPhoto = (DocumentItem) kept.get(0);
        assertEquals(photo.getPath(), keptPhoto.getOriginalPath());
        assertTrue(kept.get(1).isVideo());

        final CountDownLatch restored = new CountDownLatch(1);
        ArrayList<FileItem> selection = new ArrayList<>();
        selection.add(keptPhoto);
        FileMoveTask moveTask = new FileMoveTask(activity, selection, false, 1);
        moveTask.setListener(new FileMoveTask.FileMoveListener() {
            public void onStart() { }
            public void onProgress(long done, long total) { }
            public void onError(String message) { }
            public void onFinish() { restored.countDown(); }
        });
        moveTask.execute();
        assertTrue(restored.await(10, TimeUnit.SECONDS));

        assertTrue(photo.exists());
        assertFalse(new File(keptPhoto.getPath()).exists());
        assertEquals(1, vault(vaultFolder.getPath()).size());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }

    @Test
    public void aVaultNameAlreadyTakenMovesOnToAFreeOne() throws Exception {
        File folder = new File(CommonUtils.getSafeImagesDirectory(activity), "Camera");
        folder.mkdirs();
        long now = System.currentTimeMillis();
        for (long name = now; name < now + 2000; name++) {
            new File(folder, String.valueOf(name)).createNewFile();
        }
        File photo = MediaStoreStandIn.addMedia(activity, new File(camera, "a.jpg"), "image/jpeg", 1000);

        File target = VaultStorage.moveToVault(activity, photo);

        assertFalse(photo.exists());
        assertEquals(2001, folder.list().length);
        assertEquals("a.jpg", new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}
