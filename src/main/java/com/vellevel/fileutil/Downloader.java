/*
 * Fetches each URL into its matching file in turn over HttpURLConnection and reports size,
 * progress and the outcome to one DownloadHandler. It stops at the first missing address, non-200
 * status, interruption or I/O failure, so onComplete comes only after every file has been written.
 */
package com.vellevel.fileutil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files one after the other on the calling thread and reports to the handler
 * directly (the update task's thread has no running Looper).
 */
public class Downloader {

    public interface DownloadHandler {
        void onError(String message);

        void onCancelled();

        void onTotalSize(long size);

        void onProgress(long size);

        void onComplete();
    }

    /**
     * GETs urls[i] into destFiles[i]. threadCount is the number of parallel downloads asked
     * for; they run on the calling thread, one at a time.
     */
    public static void startDownload(Context context, DownloadHandler handler, int threadCount,
                                     String[] urls, String[] destFiles) {
        // destFiles must be at least as long as urls; an empty urls array goes straight to
        // onComplete.
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] == null) {
                handler.onError("no download address");
                return;
            }
            File dest = new File(destFiles[i]);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[i]).openConnection();
                int code = connection.getResponseCode();
                // Any status but 200 ends the whole batch before the destination file is created.
                if (code != HttpURLConnection.HTTP_OK) {
                    handler.onError("HTTP " + code + " for " + urls[i]);
                    return;
                }
                // getContentLength gives -1 when the server sends no length or the length does not
                // fit in an int.
                handler.onTotalSize(connection.getContentLength());
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] block = new byte[8192];
                    // done counts the bytes of the current file only, so progress starts again
                    // from zero for each file.
                    long done = 0;
                    int n;
                    while ((n = in.read(block)) != -1) {
                        // The interrupt flag is checked only after a block has been read, so a
                        // cancel takes effect when data next arrives; the partial file is then
                        // deleted.
                        if (Thread.currentThread().isInterrupted()) {
                            out.close();
                            dest.delete();
                            handler.onCancelled();
                            return;
                        }
                        out.write(block, 0, n);
                        done += n;
                        handler.onProgress(done);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } catch (Exception e) {
                // Removes any partial file; a null exception message reaches the handler as the
                // text "null".
                dest.delete();
                handler.onError(String.valueOf(e.getMessage()));
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        handler.onComplete();
    }
}
