package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

/**
 * A file or folder shown in the file browser: a MediaStore row, a vault row or a directory.
 */
public interface FileItem {

    long getId();

    String getPath();

    long getSize();

    String getTitle();

    String getDisplayName(Context context);

    String getMimeType();

    long getDateAdded();

    long getDateModified();

    String getBucketName();

    String getBucketId();

    long getDateTaken();

    int getWidth();

    int getHeight();

    boolean isSelected();

    boolean isFolder();

    boolean isVideo();

    void delete(Context context);

    boolean canDelete(Context context);
}
