package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

import java.util.List;

import rx.Single;

public interface FileListSource {
    /**
     * Lists the files under folderPath as one asynchronous result, using the given filter and sort
     * mode codes.
     */
    Single<List<FileItem>> listFiles(Context context, String folderPath,
            boolean excludeSubfolders,
            int filterMode,
            int sortMode);
}
