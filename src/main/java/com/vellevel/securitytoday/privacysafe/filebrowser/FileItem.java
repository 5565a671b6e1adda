package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

/**
 * A file or folder shown in the file browser. Only what the sort comparators read is here yet.
 */
public interface FileItem {

    String getDisplayName(Context context);

    long getDateTaken();
}
