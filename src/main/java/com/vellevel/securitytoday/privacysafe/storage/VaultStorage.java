package com.vellevel.securitytoday.privacysafe.storage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;

public class VaultStorage {
    /**
     * Makes the media store pick up filePath. Before KitKat, a MEDIA_MOUNTED broadcast rescans all
     * of external storage. From KitKat on, only this one path is scanned.
     */
    public static void scanMedia(Context context, String filePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    SecurityLog.debug("Scanned " + path + ":");
                    SecurityLog.debug("-> uri=" + uri);
                }
            });
        }
    }

    /**
     * Copies file into the safe images directory under a millisecond-timestamp name, then deletes
     * the original. A file directly in the external storage root goes to the top level. Any other
     * file goes into a subfolder named after its parent folder. Returns null if an exception
     * occurs before the destination is built or while copying.
     */
    public static File moveToVault(Context context, File file) {
        File destination = null;
        boolean copying = false;

        try {
            if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
                destination = new File(CommonUtils.getSafeImagesDirectory(context), String.valueOf(System.currentTimeMillis()));
            } else {
                File destinationCategoryDirectory = new File(CommonUtils.getSafeImagesDirectory(context), file.getParentFile().getName());
                if (!destinationCategoryDirectory.exists()) {
                    destinationCategoryDirectory.mkdirs();
                }
                destination = new File(destinationCategoryDirectory, String.valueOf(System.currentTimeMillis()));
            }

            // createNewFile returns false when the name already exists (two files within one
            // millisecond): the next number is taken, so each file gets a name of its own.
            while (!destination.createNewFile()) {
                destination = new File(destination.getParentFile(), String.valueOf(Long.parseLong(destination.getName()) + 1));
            }
            copying = true;
            CommonUtils.copyFile(file, destination);
            copying = false;
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            if (copying) {
                destination.delete();
                destination = null;
            }
        }

        return destination;
    }
}
