package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;
import android.net.Uri;

import com.vellevel.securitytoday.privacysafe.provider.MediaContract;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.List;

/**
 * Lists the vault the way FileLoader lists the device, from the safe provider's rows, and saves
 * new rows there. Mode 2 is the video table, any other mode the images table.
 */
public class FileBrowserManager extends FileLoader {

    private static Uri getTable(int mode) {
        return mode == 2 ? MediaContract.VideoContract.VideoMedia.contentUri
                : MediaContract.ImageContract.ImageMedia.contentUri;
    }

    @Override
    protected Uri[] getTables(int filterMode) {
        return new Uri[]{getTable(filterMode)};
    }

    @Override
    protected MediaFileItem newItem(Uri table) {
        return new DocumentItem(table.equals(MediaContract.VideoContract.VideoMedia.contentUri));
    }

    public void saveItems(Context context, List<DocumentItem> items, int mode) {
        for (DocumentItem item : items) {
            try {
                context.getContentResolver().insert(getTable(mode), toValues(item));
            } catch (IllegalAccessException e) {
                SecurityLog.error(e.getMessage());
            }
        }
    }
}
