/*
 * Restores files from the vault to the locations they came from. doInBackground collects the
 * selection, expanding each folder asynchronously through FileBrowserManager, and counts every
 * top-level entry in the shared processedCount. Whichever count reaches totalCount hands the
 * shared moved list to moveFiles, which copies each DocumentItem back to its original path,
 * deletes the vault file, calls the item's delete and reports progress and completion. setListener
 * must come before the task starts for onStart to be delivered.
 */
package com.vellevel.securitytoday.privacysafe;

import android.content.Context;

import com.vellevel.securitytoday.base.task.ResettableTask;
import com.vellevel.securitytoday.base.task.TaskCallback;
import com.vellevel.securitytoday.privacysafe.storage.VaultStorage;
import com.vellevel.securitytoday.privacysafe.filebrowser.DocumentItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserManager;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Action0;

/**
 * 보안 저장소 파일 이동 작업
 */
public class FileMoveTask extends ResettableTask<TaskCallback> {
    /**
     * onProgress receives a 1-based index over the collected items; onError can fire for each
     * missing entry, failed folder load or failed copy.
     */
    public interface FileMoveListener {
        void onStart();

        void onProgress(long processedCount, long totalCount);

        void onError(String message);

        void onFinish();
    }
    public FileMoveTask(Context context, ArrayList<FileItem> files, boolean recursive, int mode) {
        this.context   = context;
        this.files     = files;
        this.mode      = mode;
        this.recursive = recursive;
    }

    final Context context;
    final List<FileItem> files;
    final int mode;
    final boolean recursive;
    private Subscription subscription;
    private FileMoveListener listener;
    /**
     * Shared by the loop and the folder callbacks; totalCount counts top-level entries, so a
     * folder is one entry however many files it holds.
     */
    private long processedCount = 0, totalCount = 0;

    TaskCallback defaultCallback = new TaskCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }
    };

    public void setListener(FileMoveListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        final List<FileItem> moved = new ArrayList();

        // Unlike the import task, an empty or null selection still goes through moveFiles with an
        // empty list, which only sends onFinish.
        if(files == null || files.size() < 1) {
            if(listener != null)
                listener.onError("not exits file!");
            moveFiles(moved);
            return null;
        }

        // Example: two plain files and one folder give totalCount 3; the files are counted in the
        // loop, and if the folder load ends afterwards its doAfterTerminate makes the third count
        // that calls moveFiles.
        totalCount = files.size();
        for(int index=0; index<files.size(); index++) {
            final File file = new File(files.get(index).getPath());
            // A missing entry is still counted so the total can be reached.
            if(!file.exists()) {
                if(listener != null)
                    listener.onError("not exits file!");
                processedCount++;
                if(processedCount >= totalCount) {
                    moveFiles(moved);
                }
            } else if(files.get(index).isFolder()) {
                // Folder contents come from FileBrowserManager here rather than FileLoader; the
                // count is bumped after the load terminates, on success or error alike.
                subscription    = new FileBrowserManager().loadFiles(context, file.getAbsolutePath(), recursive, 4, mode)
                    .doAfterTerminate(new Action0() {
                        @Override
                        public void call() {
                            processedCount++;
                            if(processedCount >= totalCount) {
                                moveFiles(moved);
                            }
                            if(file != null && !file.exists()) {
                                file.delete();
                            }
                        }
                    })
                    .subscribe(new SingleSubscriber<List<FileItem>>() {
                        @Override
                        public void onSuccess(List<FileItem> items) {
                            addResults(items);
                        }

                        public void addResults(List<FileItem> items) {
                            // Results that arrive after the subscription is cancelled are ignored.
                            if (!isUnsubscribed()) {
                                try {
                                    for (int i = 0; i < items.size(); i++) {
                                        moved.add(items.get(i));
                                    }
                                } catch (Exception e) {
                                    SecurityLog.error(e.getMessage());
                                    if(listener != null)
                                        listener.onError(e.getMessage());
                                }
                            }
                        }

                        // A failed load is only reported; the doAfterTerminate action still counts
                        // the folder, so moving goes ahead with what was collected.
                        @Override
                        public void onError(Throwable error) {
                            if(listener != null)
                                listener.onError(error.getMessage());
                        }
                    });
            } else {
                try {
                    moved.add(files.get(index));
                } catch (Exception e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onError(e.getMessage());
                    }
                } finally {
                    // Counted in finally so a failure while adding cannot keep the total from
                    // being reached.
                    processedCount++;
                    if(processedCount >= totalCount) {
                        moveFiles(moved);
                    }
                    if(file != null && !file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only existing regular files that are DocumentItem instances are restored to their original
     * path. The content is copied and the vault copy deleted only when createNewFile reports that
     * the target did not exist yet. Only then is the item removed; the target is registered in either case.
     */
    private void moveFiles(List<FileItem> items) {
        if( items != null ) {
            for (int index = 0; index < items.size(); index++) {
                File file = new File(items.get(index).getPath());
                if (file.exists() && !file.isDirectory()) {
                    if (items.get(index) instanceof DocumentItem) {
                        // getOriginalPath is the source path the import task stored before moving
                        // the file into the vault.
                        File targetFile = new File(((DocumentItem) items.get(index)).getOriginalPath());
                        boolean created = false;
                        try {
                            // Missing parent folders of the original location are recreated so
                            // createNewFile can succeed.
                            if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }

                            created = targetFile.createNewFile();
                            if (created) {
                                CommonUtils.copyFile(file, targetFile);
                                file.delete();
                                items.get(index).delete(context);
                            }

                            VaultStorage.scanMedia(context, targetFile.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The target is deleted only if this call created it, so a file that
                            // was already at the original path is never removed on failure.
                            if (created) {
                                targetFile.delete();
                            }
                            if(listener != null)
                                listener.onError(e.getMessage());
                        } finally {
                            if(listener != null) {
                                // Reports a 1-based count; with 4 restorable items the listener
                                // sees 1 to 4 of 4. Skipped items report nothing.
                                listener.onProgress(index + 1, items.size());
                            }
                        }
                    }
                }
            }
        }

        // onFinish is sent even when items is null.
        if(listener != null) {
            listener.onFinish();
        }
    }




    @Override
    protected void onPreExecute() {
        // Attaches the empty callback and reports the start before the base class's pre-execute
        // step.
        attach(defaultCallback);

        if(listener != null)
            listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {

        // Resets the task before the base class handles the result.
        reset();

        super.onPostExecute(o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(Object s) {
        super.onCancelled(s);
    }
}
