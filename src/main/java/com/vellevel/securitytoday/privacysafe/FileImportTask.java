/*
 * Moves a chosen set of files and folders into the vault and records each one as a saved document.
 * doInBackground walks the selection, handling missing entries and plain files inline and
 * expanding each folder asynchronously through FileLoader. Each top-level entry bumps the shared
 * processedCount once, and whichever bump reaches totalCount hands the shared imported list to
 * importFiles. importFiles moves each file with VaultStorage, builds a DocumentItem for its old
 * and new location, saves the batch through FileBrowserManager and reports progress and
 * completion. setListener has to be called before the task starts for onStart to be delivered.
 */
package com.vellevel.securitytoday.privacysafe;

import android.app.Activity;

import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.base.task.ResettableTask;
import com.vellevel.securitytoday.base.task.TaskCallback;
import com.vellevel.securitytoday.privacysafe.storage.VaultStorage;
import com.vellevel.securitytoday.privacysafe.filebrowser.DocumentItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserManager;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileLoader;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Action0;

public class FileImportTask extends ResettableTask<TaskCallback> {
    /**
     * Reports a run to the caller; onProgress receives a 1-based index and the number of collected
     * files, and onError can fire several times in one run, once per missing entry or failed load.
     */
    public interface FileImportListener {
        void onStart();

        void onProgress(long processedCount, long totalCount);

        void onError(String message);

        void onFinish();
    }
    public FileImportTask(Activity context, ArrayList<FileItem> files, boolean recursive, int mode) {
        this.context   = context;
        this.files     = files;
        this.mode      = mode;
        this.recursive = recursive;
    }

    final Activity context;
    final List<FileItem> files;
    final int mode;
    final boolean recursive;
    private Subscription subscription;
    private FileImportListener listener;
    /**
     * Both counters are shared by the loop and the folder callbacks; totalCount counts top-level
     * entries only, so a folder holding ten files still counts as one.
     */
    private long processedCount = 0;
    private long totalCount = 0;

    TaskCallback defaultCallback = new TaskCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }
    };

    public void setListener(FileImportListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        final List<FileItem> imported = new ArrayList();

        // An empty or null selection ends here with an error and onFinish, without calling
        // importFiles or saving anything.
        if(files == null || files.size() < 1) {
            if(listener != null) {
                listener.onError("not exits file!");
                listener.onFinish();
            }
            return null;
        }

        // Example: a missing file, a folder and a plain file give totalCount 3; the missing and
        // plain entries are counted in the loop, and if the folder load ends afterwards its
        // callback makes the third count and calls importFiles.
        totalCount = files.size();
        for(int index=0; index<files.size(); index++) {
            final File file = new File(files.get(index).getPath());
            // A missing entry still counts as processed, otherwise the counter could not reach
            // totalCount and nothing would be imported.
            if(!file.exists()) {
                if(listener != null)
                    listener.onError("not exits file!");
                processedCount++;
                if(processedCount >= totalCount) {
                    importFiles(imported);
                }
            } else if(files.get(index).isFolder()) {
                // The count is bumped in doAfterTerminate, so it advances whether the folder load
                // succeeds or fails; the literal 4 and mode are handed to FileLoader as they are.
                subscription = new FileLoader().loadFiles(context, file.getAbsolutePath(), recursive, 4, mode)
                                         .doAfterTerminate(new Action0() {
                                            @Override
                                            public void call() {
                                                processedCount++;

                                                if(processedCount >= totalCount) {
                                                    importFiles(imported);
                                                }
                                            }
                                         })
                                         .subscribe(new SingleSubscriber<List<FileItem>>() {
                                                        @Override
                                                        public void onSuccess(List<FileItem> items) {
                                                            addResults(items);
                                                        }

                                                        public void addResults(List<FileItem> items) {
                                                            if (!isUnsubscribed()) {
                                                                try {
                                                                    for (int i = 0; i < items.size(); i++) {
                                                                        imported.add(items.get(i));
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    if(listener != null)
                                                                        listener.onError(e.getMessage());
                                                                }
                                                            }
                                                        }

                                                         // A failed folder load is only reported; the
                                                         // doAfterTerminate action still counts it, so the
                                                         // import goes on with the files gathered so far.
                                                         @Override
                                                         public void onError(Throwable error) {
                                                             if(listener != null)
                                                                listener.onError(error.getMessage());
                                                         }
                                                    });
            } else {
                try {
                    imported.add(files.get(index));
                } catch (Exception e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onError(e.getMessage());
                    }
                } finally {
                    // Counting happens in finally so a failure while adding the item cannot stall
                    // the completion check.
                    processedCount++;
                    if(processedCount >= totalCount) {
                        importFiles(imported);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Skips entries that are missing or are directories, moves the rest into the vault and keeps
     * one DocumentItem per moved file; a failure on one file is logged and that file left out.
     * Progress is sent from finally, so skipped and failed files count too: with 3 items the
     * listener sees 1, 2 and 3 of 3.
     */
    private void importFiles(List<FileItem> items) {
        if( items != null ) {
            FileBrowserManager fileBrowserManager = new FileBrowserManager();
            List<DocumentItem> results = new ArrayList<>();

            for (int index = 0; index < items.size(); index++) {
                try {
                    File file = new File(items.get(index).getPath());

                    if (!file.exists() || file.isDirectory()) {
                        continue;
                    }

                    DocumentItem newItem = new DocumentItem(context, items.get(index), mode == 2);

                    newItem.setCreatedTime(System.currentTimeMillis());
                    // Recorded before the move, so it holds the file's location outside the vault;
                    // FileMoveTask restores files to this path.
                    newItem.setOriginalPath(file.getAbsolutePath());
                    newItem.setDisplayName(items.get(index).getDisplayName(context));
                    newItem.setMimeType(items.get(index).getMimeType());
                    newItem.setSavedTime(Clock.now(context));

                    // The returned vault file supplies the folder name, path and name set below,
                    // replacing the source values in the record.
                    File targetFile = VaultStorage.moveToVault(context, file);

                    newItem.setFolderName(targetFile.getParentFile().getName());
                    newItem.setPath(targetFile.getAbsolutePath());
                    newItem.setName(targetFile.getName());

                    results.add(newItem);
                    // The source is removed after the item joins results, so the item is saved
                    // even if removal throws.
                    items.get(index).delete(context);
                } catch (Exception e) {
                    SecurityLog.error(e.getMessage());
                } finally {

                    if(listener != null) {
                        listener.onProgress(index + 1, items.size());
                    }

                }
            }

            // All records are saved in one call after the loop, so a file that failed before
            // joining results is not saved.
            fileBrowserManager.saveItems(context, results, mode);
            finish();
        }

        // onFinish is sent even when items is null and nothing was saved.
        if(listener != null) {
            listener.onFinish();
        }
    }




    @Override
    protected void onPreExecute() {
        attach(defaultCallback);

        if(listener != null)
            listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {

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
