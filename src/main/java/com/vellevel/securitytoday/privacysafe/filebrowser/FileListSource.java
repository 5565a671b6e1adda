package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

import java.util.List;

import rx.Single;

public interface FileListSource {
    /**
     * Lists the files under folderPath as one asynchronous result, using the given sort and filter
     * mode codes.
     */
    Single<List<FileItem>> loadFiles(Context context, String folderPath,
            boolean explorerMode,
            int sortMode,
            int filterMode);
}
