/*
 * A FileItem for one media file, holding the values of a media row and reporting them through the
 * FileItem getters. Fields carry annotations naming MediaStore columns such as "_data" and "_id".
 * The only computed answer is isVideo, which also picks the media table that delete removes the
 * row from before it deletes the file.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class MediaFileItem implements FileItem {

    @com.afollestad.a.a.a_2(d = "_data")
    protected String path;
    @com.afollestad.a.a.a_2(d = "_id")
    protected long id;
    @com.afollestad.a.a.a_2(d = "_size")
    protected long size;
    @com.afollestad.a.a.a_2(d = "title")
    protected String title;
    @com.afollestad.a.a.a_2(d = "_display_name")
    protected String displayName;
    @com.afollestad.a.a.a_2(d = "mime_type")
    protected String mimeType;
    @com.afollestad.a.a.a_2(d = "date_added")
    protected long dateAdded;
    @com.afollestad.a.a.a_2(d = "datetaken")
    protected long dateTaken;
    @com.afollestad.a.a.a_2(d = "date_modified")
    protected long dateModified;
    @com.afollestad.a.a.a_2(d = "bucket_display_name")
    protected String bucketName;
    @com.afollestad.a.a.a_2(d = "bucket_id")
    protected String bucketId;
    @com.afollestad.a.a.a_2(d = "width")
    protected int width;
    @com.afollestad.a.a.a_2(d = "height")
    protected int height;

    /**
     * Public and mutable; isSelected reports whatever callers last stored here.
     */
    public boolean selected;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDisplayName(Context context) {
        // Returns the stored display name; the context is not used.
        return displayName;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public String getBucketId() {
        return bucketId;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isVideo() {
        // Only a mime type with the "video/" prefix counts; a null type is treated as not video.
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public void delete(Context context) {
        try {
            File f = new File(getPath());
            // The MediaStore row is removed before the file itself, from the video table for video
            // mime types and from the images table otherwise.
            context.getContentResolver().delete(isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + " = ?",
                    new String[]{f.getAbsolutePath()});
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canDelete(Context context) {
        return true;
    }
}
