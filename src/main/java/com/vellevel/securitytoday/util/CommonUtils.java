/*
 * Static helpers for several separate jobs: network and keyguard state from system services, the
 * usage-access check, parsing of size text and file extensions, file sorting, copying and storage
 * location, media store lookup and duration formatting. Each helper takes what it needs as
 * arguments, and the only shared state is the static securityLevel.
 */
package com.vellevel.securitytoday.util;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.vellevel.securitytoday.privacysafe.filebrowser.FileDateComparator;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileNameComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String SAFE_IMAGES_DIRECTORY = "safe_images";

    private static int securityLevel;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Wi-Fi counts only when it is the active network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the user has given this app usage access (there is none before Lollipop). */
    public static boolean isUsageAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Checks the usage-stats app op for this app's own uid and package; only MODE_ALLOWED
        // counts, so any other mode reads as false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** A formatted size such as "1.2 GB" as {number, unit}. */
    public static String[] splitDigitsAndText(String text) {
        // Example: "1.2 GB" gives {"1.2", "GB"}, "GB" gives {"", "GB"}, and null is treated as
        // empty, giving two empty strings. matches() has to run before group() can be read.
        Matcher matcher = Pattern.compile("^\\s*([\\d.,]*)\\s*(.*?)\\s*$").matcher(text == null ? "" : text);
        matcher.matches();
        return new String[]{matcher.group(1), matcher.group(2)};
    }

    /** The text after the last dot, or null when there is no dot. */
    public static String getFileExtension(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        // "photo.JPG" gives "JPG" with its case kept, and a trailing dot gives an empty string.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 0 name ascending, 1 name descending, 2 date ascending, 3 date descending. */
    public static Comparator<FileItem> getFileComparator(Context context, int sortMode) {
        switch (sortMode) {
            case 1:
                return new FileNameComparator(context, false);
            case 2:
                return new FileDateComparator(true);
            case 3:
                return new FileDateComparator(false);
            // Any other value, 0 included, sorts by name ascending.
            default:
                return new FileNameComparator(context, true);
        }
    }

    /** The privacy safe's folder in the app's own storage, created when missing. */
    public static String getSafeImagesDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used then. mkdirs leaves an existing folder as it is.
        File directory = context.getExternalFilesDir(SAFE_IMAGES_DIRECTORY);
        if (directory == null) {
            directory = new File(context.getFilesDir(), SAFE_IMAGES_DIRECTORY);
        }
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                // Copies in 8 KB blocks. FileOutputStream truncates the destination first, and the
                // nested finally blocks close the output and then the input even when a read or
                // write fails.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** The media store address of an image or video file, else its file address. */
    public static Uri getMediaUri(Context context, File file) {
        Uri[] stores = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri store : stores) {
            Cursor cursor = context.getContentResolver().query(store, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return Uri.withAppendedPath(store, cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Also the result when neither store knows the file or a query returns no cursor.
        return Uri.fromFile(file);
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public static void setSecurityLevel(int level) {
        securityLevel = level;
    }

    /** A duration as h:mm:ss (or mm:ss). */
    public static String formatDuration(Context context, long millis) {
        // Counts whole seconds only: 65 000 ms gives "01:05" and 3 725 000 ms gives "1:02:05".
        return DateUtils.formatElapsedTime(millis / 1000);
    }
}
