/*
 * Loads device media through FileLoader over five seeded files and checks what it lists. Four
 * files are in DCIM/Camera and one is in Pictures, each with its own date taken. Each test calls
 * loadFiles with a path, an explorer flag, a sort mode and a filter, blocks on the result and
 * compares paths or display names. The path "OVERVIEW" asks for albums rather than one folder's
 * files.
 */
package com.vellevel.securitytoday.privacysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.vellevel.securitytoday.privacysafe.filebrowser.AlbumItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device media the import browser lists: albums, a folder's media, explorer folders, sort modes. */
@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File camera;
    private File pictures;

    @Before
    public void seedMedia() throws Exception {
        // The provider must be registered before addMedia, whose inserts go through the content
        // resolver.
        MediaStoreStandIn.register();
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        pictures = new File(root, "Pictures");
        // Dates taken run c.mp4 1000, p.png 2000, b.jpg 3000, a10.jpg 4000, a9.jpg 5000, so date
        // order differs from name order.
        MediaStoreStandIn.addMedia(context, new File(camera, "b.jpg"), "image/jpeg", 3000);
        MediaStoreStandIn.addMedia(context, new File(pictures, "p.png"), "image/png", 2000);
        MediaStoreStandIn.addMedia(context, new File(camera, "c.mp4"), "video/mp4", 1000);
        MediaStoreStandIn.addMedia(context, new File(camera, "a10.jpg"), "image/jpeg", 4000);
        MediaStoreStandIn.addMedia(context, new File(camera, "a9.jpg"), "image/jpeg", 5000);
    }

    private List<String> names(String path, boolean explorer, int sort, int filter) {
        List<String> names = new ArrayList<>();
        // toBlocking().value() waits for the load, so the names are complete when returned.
        for (FileItem item : new FileLoader().loadFiles(context, path, explorer, sort, filter).toBlocking().value()) {
            names.add(item.getDisplayName(context));
        }
        return names;
    }

    @Test
    public void overviewHasOneAlbumPerFolderWithItsFirstMediaAsThumbnail() {
        List<FileItem> albums = new FileLoader().loadFiles(context, "OVERVIEW", false, 0, 1).toBlocking().value();

        // Two albums: Camera, which holds four files, and Pictures, which holds one.
        assertEquals(2, albums.size());
        AlbumItem first = (AlbumItem) albums.get(0);
        assertEquals(camera.getAbsolutePath(), first.getPath());
        // b.jpg was the first Camera file inserted, and it is the one expected as the thumbnail,
        // not a9.jpg, which sorts first by name.
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), first.getThumbnailPath());
        assertTrue(first.isFolder());
        assertEquals(pictures.getAbsolutePath(), albums.get(1).getPath());
    }

    @Test
    public void aFolderListsItsOwnMediaAndExplorerModeAddsItsSubfolders() {
        // With filter 1 all four Camera files are listed; with filter 2 only the video is.
        assertEquals(4, names(camera.getAbsolutePath(), false, 4, 1).size());
        assertEquals("[c.mp4]", names(camera.getAbsolutePath(), false, 4, 2).toString());
        // DCIM holds no media of its own, so a plain listing is empty, while explorer mode shows
        // its Camera subfolder.
        assertEquals("[]", names(camera.getParent(), false, 4, 1).toString());
        assertEquals("[Camera]", names(camera.getParent(), true, 4, 1).toString());
    }

    @Test
    public void sortModesOrderByNameOrDateTakenEachWay() {
        String path = camera.getAbsolutePath();
        // Sort 0 compares names by their numbers, so a9 comes before a10, and sort 1 gives the
        // reverse. Sort 2 orders by date taken ascending (1000, 3000, 4000, 5000) and sort 3
        // descending.
        assertEquals("[a9.jpg, a10.jpg, b.jpg, c.mp4]", names(path, false, 0, 1).toString());
        assertEquals("[c.mp4, b.jpg, a10.jpg, a9.jpg]", names(path, false, 1, 1).toString());
        assertEquals("[c.mp4, b.jpg, a10.jpg, a9.jpg]", names(path, false, 2, 1).toString());
        assertEquals("[a9.jpg, a10.jpg, b.jpg, c.mp4]", names(path, false, 3, 1).toString());
    }
}
