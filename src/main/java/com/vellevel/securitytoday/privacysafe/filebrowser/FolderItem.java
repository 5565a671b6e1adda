/*
 * A FileItem backed by a directory on disk: it reports the folder's path, a display name and its
 * entry count, returns fixed placeholders for media fields, and deletes the files under it along
 * with matching MediaStore image and video rows.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.vellevel.securitytoday.R;

import java.io.File;

public class FolderItem implements FileItem {

    private File file;

    public FolderItem() {

    }

    public FolderItem(File file) {
        this.file = file;
    }

    @Override
    public long getId() {
        // The id is the File's hash code, so two items for equal paths share an id.
        return file.hashCode();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public long getSize() {
        // Counts direct entries only, not nested ones; listFiles returns null when the path is not
        // a readable directory, which gives 0.
        File[] entries = file.listFiles();
        return entries == null ? 0 : entries.length;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDisplayName(Context context) {
        // Only the external storage root itself gets the localized internal-storage name; any
        // other folder shows its last path segment.
        return file.equals(Environment.getExternalStorageDirectory().getAbsoluteFile()) ? context.getString(R.string.internal_storage)
                : file.getName();
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public long getDateAdded() {
        return 0;
    }

    @Override
    public long getDateModified() {
        return 0;
    }

    @Override
    public String getBucketName() {
        return null;
    }

    @Override
    public String getBucketId() {
        return null;
    }

    @Override
    public long getDateTaken() {
        // With -1 as the date taken, FileDateComparator sorts folders before media items with
        // non-negative dates when ascending.
        return -1;
    }

    @Override
    public int getWidth() {
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    /**
     * Files under the tree are removed first. Then MediaStore image and video rows whose data
     * column lies under the folder's path are deleted.
     */
    @Override
    public void delete(Context context) {
        deleteRecursively(file);
        // Backslashes are escaped first so the escapes added for % and _ are not doubled. For
        // "/sdcard/my_pics" the pattern is "/sdcard/my\_pics/%", which matches rows under that
        // folder but not "/sdcard/myXpics" or "/sdcard/my_pics2".
        String[] args = new String[]{file.getAbsolutePath().replace("\\", "\\\\")
                .replace("%", "\\%").replace("_", "\\_") + "/%"};
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", args);
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", args);

    }

    // Deletes the files inside the folder tree; the directories themselves are kept
    private void deleteRecursively(File file_n) {
        File[] children = file_n.listFiles();
        if (children == null)
            return;
        for (File f : children) {
            if (!f.isDirectory())
                f.delete();
            else
                deleteRecursively(f);
        }
    }

    @Override
    public boolean canDelete(Context context) {
        return true;
    }
}
