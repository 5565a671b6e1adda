package com.vellevel.fileutil;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the address of a download on the download server: the file's address with the
 * command's group and id and the download key as parameters.
 */
public class FileDownloader {

    public static String download(Context context, Uri base, String group, String cmd, String key) {
        return base.buildUpon()
                .appendQueryParameter("gid", group)
                .appendQueryParameter("cid", cmd)
                .appendQueryParameter("key", key)
                .build().toString();
    }
}
