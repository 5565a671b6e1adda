package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;
import android.provider.MediaStore;

import com.vellevel.securitytoday.privacysafe.provider.MediaContract;

/**
 * A file kept in the vault: its row in the safe provider carries the source's media columns, the
 * vault file in _data and where the file came from.
 */
public class DocumentItem extends MediaFileItem {

    @com.afollestad.a.a.a_2(d = "original_path")
    protected String originalPath;
    @com.afollestad.a.a.a_2(d = "folder_name")
    protected String folderName;
    @com.afollestad.a.a.a_2(d = "name")
    protected String name;
    @com.afollestad.a.a.a_2(d = "created_time")
    protected long createdTime;
    @com.afollestad.a.a.a_2(d = "saved_time")
    protected long savedTime;

    /**
     * Rows of the video table; the rest live in the images table.
     */
    private boolean video;

    DocumentItem(boolean video) {
        this.video = video;
    }

    public DocumentItem(Context context, FileItem source, boolean video) {
        this(video);
        size = source.getSize();
        title = source.getTitle();
        displayName = source.getDisplayName(context);
        mimeType = source.getMimeType();
        dateAdded = source.getDateAdded();
        dateTaken = source.getDateTaken();
        dateModified = source.getDateModified();
        bucketName = source.getBucketName();
        bucketId = source.getBucketId();
        width = source.getWidth();
        height = source.getHeight();
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    /**
     * Removes the vault row only; the tasks move or delete the file themselves.
     */
    @Override
    public void delete(Context context) {
        context.getContentResolver().delete(video ? MediaContract.VideoContract.VideoMedia.contentUri
                        : MediaContract.ImageContract.ImageMedia.contentUri,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
    }
}
