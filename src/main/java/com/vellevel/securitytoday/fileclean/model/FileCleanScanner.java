/*
 * Scans device storage for removable data in up to four background threads: per-app cache and
 * external data sizes queried from the package manager, APK archives and empty folders found by
 * walking external storage, and files in the DCIM thumbnail folder. Results go to the attached
 * FileCleanView as item lists, section headers and a running total size. attachView must come
 * before start2, and start2 must come before startScans, because start2 creates the shared
 * ProgressCounter that every task reports to. Each task adds its item count to the counter,
 * reports each processed item and calls onTaskFinished; the counter signals the end of the scan
 * once the number of tasks set by startScans has finished. stop detaches the view and interrupts
 * the threads, which check their interrupt flag between items.
 */
package com.vellevel.securitytoday.fileclean.model;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.LayoutInflater;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.base.item.BaseItem;
import com.vellevel.securitytoday.base.item.HeaderItem;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.fileclean.view.FileCleanView;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;
import com.vellevel.securitytoday.util.StorageUtils;
import com.vellevel.securitytoday.memorybooster.item.AppCacheItem;
import com.vellevel.securitytoday.memorybooster.item.JunkSummaryItem;
import com.vellevel.securitytoday.memorybooster.item.ResidualFileItem;
import com.vellevel.securitytoday.memorybooster.item.TempFileItem;
import com.vellevel.securitytoday.memorybooster.item.ThumbnailFileItem;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.Task;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * File Clean 스캔 클래스.
 */
public class FileCleanScanner implements FileCleaner {
    /**
     * Set by start2, resume and stopTasks, and read by every scan thread for resources, the
     * package manager and size formatting.
     */
    private Context context;
    /**
     * Set by attachView and cleared by stop; every UI call site checks it for null, so results
     * produced after stop are not delivered.
     */
    private FileCleanView listener = null;

    /**
     * Shared by all scan threads of a run; created in start2, or in stopTasks if still missing,
     * and startScans dereferences it, so one of those must run first.
     */
    private ProgressCounter progress;

    /**
     * Thread handles kept so that stop can interrupt them; startScans overwrites the handle of
     * each scan it starts.
     */
    private Thread systemCacheThread;
    private Thread apkThread;
    private Thread emptyFolderThread;
    private Thread thumbnailThread;

    /**
     * Running sum in bytes across all tasks; only startAllScans resets it, so a stopTasks run
     * keeps adding to the previous total.
     */
    private double totalSize = 0.0;

    /**
     * One bit per scan type, combined into the mask read by startScans: system cache 1, APK 2,
     * empty folder 4, thumbnail 8.
     */
    private int systemCacheFlag = 0x1;
    private int apkFlag = 0x1 << 1;
    private int emptyFolderFlag = 0x1 << 2;
    private int thumbnailFlag = 0x1 << 3;


    @Override
    public void attachView(ViewCallback viewCallback) {
        // The callback must be a FileCleanView; any other ViewCallback makes this cast throw
        // ClassCastException.
        this.listener = (FileCleanView) viewCallback;
    }

    /**
     * 이벤트 버스에 등록하고 진행 카운터를 만든 뒤 모든 검사를 시작한다.
     *
     * @param _context 실행할 Context
     */
    @Override
    public void start2(Context _context) {
        this.context = _context;

        // Registration lets onSTAccessibilityEvent receive Slot events posted on the bus; stop
        // unregisters.
        MainThreadBus.getInstance().register(this);

        // A fresh counter per start, so processed and total counts from an earlier run do not
        // carry over.
        progress = new ProgressCounter();

        // Scans start only if a view was attached beforehand; otherwise this call only registers
        // and creates the counter.
        if (listener != null) {
            startAllScans();
        }
    }

    @Override
    public void resume(Context context) {
        // Restarts all four scans with totalSize reset, but reuses the existing ProgressCounter
        // without resetting its total, processed or finished values, and does not register on the
        // bus again.
        this.context = context;

        if (this.listener != null) {
            startAllScans();
        }
    }

    @Override
    public void stopTasks(Context context) {
        this.context = context;

        // Covers a call before start2, where startScans would otherwise dereference a null
        // counter.
        if(progress == null){
            progress = new ProgressCounter();
        }

        //  APK 검사를 제외한 나머지 검사를 시작한다.
        if(listener != null){
            // The full mask is 15 (binary 1111); XOR with apkFlag 2 clears that bit and leaves 13,
            // so the system cache, empty folder and thumbnail scans run.
            int requestFlag = (systemCacheFlag|apkFlag|emptyFolderFlag|thumbnailFlag);
            requestFlag ^= (apkFlag);

            startScans(requestFlag);
        }
    }

    /**
     * 모든 동작을 중지합니다.
     */
    @Override
    public void stop() {
        // 이벤트버스 등록을 해지한다.
        listener = null;

        // After this, progress events posted on the bus no longer reach this object.
        MainThreadBus.getInstance().unregister(this);

        // interrupt only sets the thread's flag; the scan loops check it between items, and
        // because listener is already null, their later UI calls are skipped. The handle is
        // cleared so a later stop does not touch the thread again.
        if (systemCacheThread != null && !systemCacheThread.isInterrupted()) {
            systemCacheThread.interrupt();
            systemCacheThread = null;
        }
        if (apkThread != null && !apkThread.isInterrupted()) {
            apkThread.interrupt();
            apkThread = null;
        }
        if (emptyFolderThread != null && !emptyFolderThread.isInterrupted()) {
            emptyFolderThread.interrupt();
            emptyFolderThread = null;
        }
        if (thumbnailThread != null && !thumbnailThread.isInterrupted()) {
            thumbnailThread.interrupt();
            thumbnailThread = null;
        }

    }

    private void startAllScans() {
        // Resets the shared byte total before a full run, so showResult starts from zero.
        totalSize = 0.0;
        int requestFlag = (systemCacheFlag|apkFlag|emptyFolderFlag|thumbnailFlag);
        startScans(requestFlag);
    }

    /**
     * Sets the expected task count to the number of known flag bits in the mask, then starts one
     * new thread per set bit. For example, mask 13 (1|4|8) gives bitCount 3, so onScanFinished
     * fires after the third onTaskFinished. Bits outside the four flags are ignored. The count is
     * set before any thread starts, so a fast task cannot finish against a stale count.
     */
    public void startScans(int requestFlag){
        //  Start a scan thread for each requested flag.

        progress.setRemaining(Integer.bitCount(requestFlag & (systemCacheFlag|apkFlag|emptyFolderFlag|thumbnailFlag)));

        if((requestFlag & systemCacheFlag) == systemCacheFlag){

            systemCacheThread = new Thread(new SystemCacheScanTask());
            // A start failure is only logged, and the remaining requested scans are still started.
            try {
                systemCacheThread.start();
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }
        if((requestFlag & apkFlag) == apkFlag){

            apkThread = new Thread(new ApkScanTask());
            try {
                apkThread.start();
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }
        if((requestFlag & emptyFolderFlag) == emptyFolderFlag) {

            emptyFolderThread = new Thread(new EmptyFolderScanTask());
            try {
                emptyFolderThread.start();
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }

        if((requestFlag & thumbnailFlag) == thumbnailFlag) {

            thumbnailThread = new Thread(new ThumbnailScanTask());
            try {
                thumbnailThread.start();
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }

    }

    /**
     * User Interface의 검사용량을 업데이트한다.( UI Update)
     *
     * @param totalSize 누적할 검사 용량
     */
    private synchronized void updateTotalSize(double totalSize) {
        // Adds the delta under the object lock so concurrent tasks do not lose updates. It then
        // formats the whole total, truncated to whole bytes, and passes the two parts returned by
        // CommonUtils.splitDigitsAndText to showResult.
        this.totalSize += totalSize;
        String[] totalStr = CommonUtils.splitDigitsAndText(Formatter.formatShortFileSize(this.context, (long) this.totalSize));
        if (listener != null) {
            this.listener.showResult(totalStr[0], totalStr[1]);
        }
    }

    /**
     * Asks the package manager for each installed package's sizes, one package at a time, and
     * builds two sections: internal cache items and external cache/media items.
     */
    private class SystemCacheScanTask implements Runnable {
        /**
         * Updated inside the size callbacks, which the one-permit semaphore keeps from
         * overlapping.
         */
        double systemCacheTotal = 0.0;
        double appDataTotal = 0.0;
        double packageCount = 0.0;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PackageManager pm = context.getPackageManager();
            final List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            final List<com.e.a.a_2.b_2> systemCacheList = new ArrayList<>();
            final List<com.e.a.a_2.b_2> appDataList = new ArrayList<>();

            // One fair permit: the loop takes it before each request and the callback returns it,
            // so only one size query is outstanding and the next package waits for the previous
            // result.
            final Semaphore semaphore = new Semaphore(1, true);

            packageCount = packageInfoList.size();

            // Adds one unit per installed package to the shared progress total; each callback then
            // reports one processed item.
            progress.addTotal(packageInfoList.size());

            // The interrupt flag is checked before each acquire, so stop ends the loop at the next
            // package.
            for (int i = 0; i < packageInfoList.size() && !Thread.currentThread().isInterrupted(); i++) {
                final PackageInfo pkgInfo = packageInfoList.get(i);

                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared, then leaves the
                    // loop.
                    e.printStackTrace(System.err);
                    Thread.currentThread().interrupt();
                    break;
                }

                try {
                    // Looks up getPackageSizeInfo(String, IPackageStatsObserver) by reflection on
                    // the runtime PackageManager class; if it is absent, NoSuchMethodException
                    // lands in the catch below, which returns the permit.
                    Method getPkgSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                            IPackageStatsObserver.class);
                    // The callback runs on a thread other than this loop's, and the loop cannot
                    // continue until the callback releases the semaphore.
                    IPackageStatsObserver sizeObserver = new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

                            // The app's own package is skipped, but it still releases the permit
                            // and counts as processed.
                            if (context.getPackageName().equals(pkgInfo.packageName)) {
                            } else {
                                // Only caches above 24 * 1024 = 24,576 bytes are listed.
                                if (pStats.cacheSize > 24 * 1024) {
                                    systemCacheTotal += pStats.cacheSize;

                                    try {
                                        // Any exception while building the item, such as a failed
                                        // package lookup, is printed and the item is skipped,
                                        // although systemCacheTotal was already increased above.
                                        PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(context, pkgInfo.packageName);

                                        AppCacheItem appCacheItem = new AppCacheItem();
                                        appCacheItem.setSize(pStats.cacheSize);
                                        appCacheItem.setPackageName(pkgInfo.packageName);
                                        // Cache items start unchecked, while the external data
                                        // items below start checked.
                                        appCacheItem.setChecked(false);
                                        appCacheItem.setVisible(true);
                                        appCacheItem.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                                        appCacheItem.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
                                        appCacheItem.setSubtitle(pkgInfo.packageName);
                                        appCacheItem.setCaption(Formatter.formatShortFileSize(context, pStats.cacheSize));

                                        systemCacheList.add(appCacheItem);

                                        updateTotalSize(pStats.cacheSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Either part above 24 KB qualifies, and then both sizes are
                                // summed: external cache 10,000 bytes and media 30,000 bytes pass
                                // on media alone and add 40,000.
                                if (pStats.externalCacheSize > 24 * 1024 || pStats.externalMediaSize > 24 * 1024) {
                                    double appSize = pStats.externalCacheSize + pStats.externalMediaSize;
                                    appDataTotal += appSize;

                                    try {
                                        PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(context, pkgInfo.packageName);

                                        JunkSummaryItem junkSummaryItem = new JunkSummaryItem();
                                        // The external cache size goes into the APK-size field and
                                        // the media size into the residual-size field; the path
                                        // field holds the package name.
                                        junkSummaryItem.setApkSize(pStats.externalCacheSize);
                                        junkSummaryItem.setResidualSize(pStats.externalMediaSize);
                                        junkSummaryItem.setChecked(true);
                                        junkSummaryItem.setVisible(true);
                                        junkSummaryItem.setPath(pkgInfo.packageName);
                                        junkSummaryItem.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                                        junkSummaryItem.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
                                        junkSummaryItem.setSubtitle(pkgInfo.packageName);
                                        junkSummaryItem.setCaption(Formatter.formatShortFileSize(context, (long) appSize));

                                        appDataList.add(junkSummaryItem);

                                        updateTotalSize(appSize);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Reached on every callback path, including the own-package skip and
                            // failed item builds, because the inner exceptions are caught.
                            semaphore.release();
                            progress.onItemProcessed(pkgInfo.packageName);
                        }
                    };

                    // Returns once the request is queued; the sizes arrive later in
                    // onGetStatsCompleted.
                    getPkgSizeInfo.invoke(pm, pkgInfo.packageName, sizeObserver);

                } catch (Exception e) {
                    // Covers lookup, access and invocation failures.
                    e.printStackTrace();
                    // 콜백이 오지 않으므로 다음 패키지를 위해 세마포어를 직접 반환한다.
                    semaphore.release();
                }
            }

            // The last package's sizes arrive after the loop: its permit is awaited too.
            try {
                // If this wait is interrupted, only the trace is printed, and processing continues
                // with the lists as they stand.
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace(System.err);
            }

            // Each non-empty section adds its header followed by its items, sorted largest first.
            List<com.e.a.a_2.b_2> result = new ArrayList<>();

            if (systemCacheList != null && systemCacheList.size() > 0) {
                HeaderItem header = new HeaderItem();
                header.setIcon(context.getResources().getDrawable(R.drawable.ic_system_cache_white));
                header.setTitle(context.getString(R.string.system_cache));
                header.setSubtitle(context.getString(R.string.scanning_file_size));
                header.setFooter(AppCacheItem.TAG);

                result.add(header);

                Collections.sort(systemCacheList, new SizeComparator());
                result.addAll(systemCacheList);

                // The header object is already in result; its subtitle is switched from the
                // scanning text to the section total before it is sent through onItemCleaned.
                header.setSubtitle(context.getString(R.string.file_size, Formatter.formatShortFileSize(context, (long) systemCacheTotal)));

                if (listener != null) {
                    listener.onItemCleaned(header);
                }
            }

            if (appDataList != null && appDataList.size() > 0) {
                HeaderItem header = new HeaderItem();
                header.setIcon(context.getResources().getDrawable(R.drawable.ic_default_icon_white));
                header.setTitle(context.getString(R.string.file_clean_app_data));
                header.setSubtitle(context.getString(R.string.scanning_file_size));
                header.setFooter(JunkSummaryItem.TAG);

                result.add(header);

                Collections.sort(appDataList, new SizeComparator());
                result.addAll(appDataList);

                header.setSubtitle(context.getString(R.string.file_size, Formatter.formatShortFileSize(context, (long) appDataTotal)));

                if (listener != null) {
                    listener.onItemCleaned(header);
                }
            }

            if (listener != null) {
                // Both sections reach the view in one showItems call, after their headers were
                // sent.
                listener.showItems(result);
            }
            long stopTime = System.currentTimeMillis();

            SecurityLog.debug("FileClean Scan(sys Cache, external data) time " + (stopTime - startTime) / 1000 + " sec");

            // Counts this task toward completion whether or not any items were found.
            progress.onTaskFinished();
        }
    }

    /**
     * 표시 중인 각 항목의 크기를 병렬로 계산하는 Future 목록을 반환하는 함수.
     *
     * @param context 항목 검사에 사용할 Context.
     * @param list    처리할 list를 넘겨준다.
     * @return List Future를 반환.
     */
    @Override
    public List<Future<Double>> startTasks(final Context context, final List<com.e.a.a_2.b_2> list) {
        // Each visible item gets one future, so the returned list can be shorter than the input
        // and is not index-aligned with it.
        List<Future<Double>> futureList = new ArrayList<>();

        // A new pool per call; shutdown after the submissions lets the queued tasks finish,
        // accepts no more, and lets idle threads exit.
        ExecutorService executor = Executors.newCachedThreadPool();

        if (list != null) {
            for (final com.e.a.a_2.b_2 item : list) {
                // The cast requires every item to be a BaseItem.
                if (((BaseItem) item).isVisible()) {

                    // Raw Callable; call returns a Double, so the Future<Double> holds. Items that
                    // are not CleanableItem yield 0.0.
                    Future<Double> future = executor.submit(new Callable() {
                        @Override
                        public Object call() {

                            return computeSize();
                        }

                        public Double computeSize() {
                            double size = 0;
                            if (item instanceof CleanableItem) {
                                CleanableItem cleanableItem = (CleanableItem) item;

                                // isCleanable is called before getSize, and its return value is
                                // ignored.
                                cleanableItem.isCleanable(context);
                                size = cleanableItem.getSize();
                            }
                            return size;
                        }
                    });
                    futureList.add(future);
                }
            }
            executor.shutdown();
        }
        return futureList;
    }

    //  이벤트 버스로부터 작업 진행 상태를 받아 완료된 작업 수를 화면에 전달한다.
    @com.squareup.otto.Subscribe
    public void onSTAccessibilityEvent(@NonNull Slot param) {
        // Only Slot priority 3 with index 2 is handled. Task progress codes are tallied, and only
        // the finished count reaches showProgress: codes [2, 2, 1, -1] give finish 2, start 1,
        // timeout 1 and showProgress(2). Unknown codes are ignored.
        if (param.getPriority() == 3) {
            switch (param.getIndex()) {
                case 2:

                    if (listener != null) {
                        int finish = 0;
                        int start = 0;
                        int fail = 0;
                        int timeout = 0;

                        if (param != null) {
                            // The payload must be an ArrayList of Task; any other type throws
                            // ClassCastException here.
                            ArrayList<Task> taskLists = (ArrayList<Task>) param.getPayload();

                            for (Task runnableResults : taskLists) {
                                switch (runnableResults.getProgress()) {
                                    case 2:
                                        finish++;
                                        break;
                                    case 1:
                                        start++;
                                        break;
                                    case 3:
                                        fail++;
                                        break;
                                    case -1:
                                        timeout++;
                                        break;

                                }
                            }
                        }

                        SecurityLog.debug("finish : " + finish + ", start : " + start + ",fail : " + fail + ", timeout : " + timeout);

                        listener.showProgress(finish);
                    }
                    break;
            }
        }
    }

    /**
     * Walks external storage for directories with no entries and turns each into a TempFileItem.
     */
    private class EmptyFolderScanTask implements Runnable {
        ArrayList<String> emptyFolders = new ArrayList<>();

        @Override
        public void run() {

            long startTime = System.currentTimeMillis();

            long result = 0;

            File rootFileDir = Environment.getExternalStorageDirectory();
            result = collectEmptyFolders(rootFileDir);

            // When nothing is found, no header or items are sent, but the task still reports
            // finished.
            if (result > 0) {

                final List<com.e.a.a_2.b_2> items = new ArrayList<>();

                HeaderItem header = new HeaderItem();
                header.setIcon(context.getResources().getDrawable(R.drawable.ic_folder_white));
                header.setTitle(context.getString(R.string.unused_file_empty_folder));
                header.setSubtitle(context.getString(R.string.scanning_file_size));
                header.setFooter(TempFileItem.TAG);

                items.add(header);

                double totalSize = 0;
                File file;
                // Each task adds its count only after its own search ends, so the shown percent is
                // relative to the totals known so far.
                progress.addTotal(emptyFolders.size());
                for (int i = 0; i < emptyFolders.size() && !Thread.currentThread().isInterrupted(); i++) {
                    file = new File(emptyFolders.get(i));

                    TempFileItem tempFileItem = new TempFileItem();
                    // Java leaves File.length unspecified for directories, so these sizes depend
                    // on the file system.
                    tempFileItem.setSize(file.length());
                    tempFileItem.setPath(emptyFolders.get(i));

                    tempFileItem.setIcon(context.getResources().getDrawable(R.drawable.ic_folder_white));
                    tempFileItem.setTitle(file.getName());
                    tempFileItem.setSubtitle(file.getAbsolutePath());
                    tempFileItem.setCaption("");

                    totalSize += file.length();

                    items.add(tempFileItem);

                    updateTotalSize(file.length());
                    progress.onItemProcessed(emptyFolders.get(i));
                }

                if (listener != null) {
                    // The items go out first; then the header, already part of items, receives the
                    // section total and is sent through onItemCleaned.
                    listener.showItems(items);

                    header.setSubtitle(context.getString(R.string.file_size, Formatter.formatShortFileSize(context, (long) totalSize)));
                    listener.onItemCleaned(header);
                }

                long stopTime = System.currentTimeMillis();
                SecurityLog.debug("FileClean Scan(empty file) time " + (stopTime - startTime) / 1000 + " sec");
            }

            progress.onTaskFinished();
        }

        //  비어있는 디렉토리 검색
        private synchronized long collectEmptyFolders(File rootFileDir) {

            // Depth-first search: a subdirectory whose listing is an empty array is recorded and
            // not entered; any other subdirectory is searched. A folder holding only empty folders
            // is not itself recorded: for a/b with b empty, only b is added. An unreadable folder
            // (null listing) is entered, lists null again and adds nothing. The method returns the
            // size of the shared list, not just this call's finds.
            long totalEmptyFolder = 0;

            if (rootFileDir != null) {

                if (rootFileDir.isFile()) {
                    // Only the initial call can hit this, since the recursion passes only
                    // directories.
                    throw new IllegalArgumentException("Argument should be a directory.");
                }

                File[] files = rootFileDir.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length && !Thread.currentThread().isInterrupted(); i++) {
                        File subFile = files[i];
                        if (subFile != null && subFile.isDirectory()) {
                            File[] subFiles = subFile.listFiles();

                            if (subFiles != null && subFiles.length == 0) {
                                emptyFolders.add(subFile.getAbsolutePath());
                            } else {
                                collectEmptyFolders(subFile);
                            }
                        }
                    }
                }

                totalEmptyFolder = emptyFolders.size();
            }

            return totalEmptyFolder;
        }

    }

    /**
     * Collects .apk files under external storage, then parses each with getPackageArchiveInfo;
     * only archives that parse become ResidualFileItems.
     */
    private class ApkScanTask implements Runnable {
        ArrayList<String> apkFilePath = new ArrayList<String>();
        /**
         * Summed by collectApkFiles; run uses its own local totalSize for the header subtitle.
         */
        long totalSize = 0;

        @Override
        public void run()
        {
            long startTime = System.currentTimeMillis();

            PackageManager pm = context.getPackageManager();

            long apkTotalSize = 0;
            // 기기의 최하위 디렉토리 지정
            File rootFileDir = Environment.getExternalStorageDirectory();

            // Receives the number of collected paths, not bytes.
            apkTotalSize = collectApkFiles(rootFileDir);

            if (apkTotalSize > 0) {

                final List<com.e.a.a_2.b_2> items = new ArrayList<>();
                progress.addTotal(apkFilePath.size());

                double totalSize = 0;

                // The header is created at the first archive that parses, so no section appears
                // when none do.
                boolean createdHeader = false;
                HeaderItem header = null;

                for (int i = 0; i < apkFilePath.size() && !Thread.currentThread().isInterrupted(); i++) {

                    try {

                        // Null for files that do not parse as archives; those are skipped but
                        // still counted as processed.
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath.get(i), PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null && packageInfo.applicationInfo != null)
                        {
                            if (!createdHeader)
                            {
                                header = new HeaderItem();
                                header.setIcon(context.getResources().getDrawable(R.drawable.ic_apk_file));
                                header.setTitle(context.getString(R.string.unused_file_apk));
                                // The header and items are marked invisible; startTasks skips
                                // items whose isVisible is false.
                                header.setVisible(false);
                                header.setSubtitle(context.getString(R.string.scanning_file_size));
                                header.setFooter(ResidualFileItem.TAG);

                                items.add(header);

                                createdHeader = true;
                            }

                            File file = new File(apkFilePath.get(i));

                            ResidualFileItem residualFileItem = new ResidualFileItem();
                            residualFileItem.setVisible(false);
                            residualFileItem.setFilePath(apkFilePath.get(i));
                            residualFileItem.setSize(file.length());

                            residualFileItem.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                            residualFileItem.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
                            residualFileItem.setSubtitle(apkFilePath.get(i));
                            residualFileItem.setCaption(Formatter.formatShortFileSize(context, file.length()));

                            totalSize += file.length();

                            updateTotalSize(file.length());

                            items.add(residualFileItem);
                        }
                    } catch (Exception e) {
                        SecurityLog.error(e.getMessage());
                    } finally {
                        // Runs for failures too, so every collected path advances the progress
                        // count.
                        progress.onItemProcessed(apkFilePath.get(i));
                    }
                }

                // createdHeader also guarantees header is not null here.
                if (listener != null && createdHeader) {
                    listener.showItems(items);
                    header.setSubtitle(context.getString(R.string.file_size, Formatter.formatShortFileSize(context, (long) totalSize)));
                    listener.onItemCleaned(header);
                }
            }

            long stopTime = System.currentTimeMillis();
            SecurityLog.debug("FileClean Scan(apk file) time " + (stopTime - startTime) / 1000 + " sec");

            progress.onTaskFinished();
        }

        /**
         * Depth-first walk that adds absolute paths ending in ".apk" (case-sensitive); the
         * contains check keeps duplicates out at a linear cost per file. It returns the size of
         * the shared list.
         */
        private synchronized long collectApkFiles(File dir) {
            long fileCount = 0;

            if (dir != null) {
                if (dir.isFile()) {
                    throw new IllegalArgumentException("Argument should be a directory.");
                }

                File[] files = dir.listFiles();

                if (files != null) {
                    for (File file : files) {

                        // Checked before each entry, so an interrupted walk returns a partial
                        // list.
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }

                        try {
                            if (file != null && file.exists()) {
                                if (file.isDirectory()) {
                                    collectApkFiles(file);
                                } else {
                                    if (file.getName().endsWith(".apk") && !apkFilePath.contains(file.getAbsolutePath())) {
                                        apkFilePath.add(file.getAbsolutePath());
                                        totalSize += file.length();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one entry is logged and the walk goes on.
                            SecurityLog.debug(e.getMessage());
                        }

                    }
                }

                fileCount = apkFilePath.size();
            }
            return fileCount;
        }
    }

    /**
     * Lists the entries directly inside DCIM/.thumbnails, without recursion, as
     * ThumbnailFileItems.
     */
    private class ThumbnailScanTask implements Runnable {
        @Override
        public void run() {

            long startTime = System.currentTimeMillis();

            File[] files = findThumbnailFiles();
            // Null means storage is unavailable, the folder is missing, or listing failed; all of
            // these produce no section.
            if (files != null && files.length > 0) {
                List<com.e.a.a_2.b_2> result = new ArrayList<>();

                HeaderItem header = new HeaderItem();
                header.setIcon(context.getResources().getDrawable(R.drawable.ic_thumb_white));
                header.setTitle(context.getString(R.string.unused_file_thumbnail));
                header.setSubtitle(context.getString(R.string.scanning_file_size));
                header.setFooter(ThumbnailFileItem.TAG);

                result.add(header);

                double totalSize = 0;

                progress.addTotal(files.length);
                for (int i = 0; i < files.length && !Thread.currentThread().isInterrupted(); i++) {
                    ThumbnailFileItem thumbnailFileItem = new ThumbnailFileItem();
                    thumbnailFileItem.setPath(files[i].getAbsolutePath());
                    thumbnailFileItem.setSize(files[i].length());

                    thumbnailFileItem.setIcon(context.getResources().getDrawable(R.drawable.ic_thumbnail_white));
                    thumbnailFileItem.setTitle(files[i].getName());
                    thumbnailFileItem.setSubtitle(files[i].getAbsolutePath());
                    thumbnailFileItem.setCaption(Formatter.formatShortFileSize(context, files[i].length()));

                    totalSize += files[i].length();

                    result.add(thumbnailFileItem);

                    updateTotalSize(files[i].length());
                    progress.onItemProcessed(files[i].getAbsolutePath());
                }

                if (listener != null) {
                    listener.showItems(result);

                    header.setSubtitle(context.getString(R.string.file_size, Formatter.formatShortFileSize(context, (long) totalSize)));
                    listener.onItemCleaned(header);
                }
            }

            // Reported after the UI updates, so the last task's items are delivered before
            // onScanFinished.
            progress.onTaskFinished();

            long stopTime = System.currentTimeMillis();
            SecurityLog.debug("FileClean Scan(thumbNail file) time " + (stopTime - startTime) / 1000 + " sec");
        }

        public File[] findThumbnailFiles() {
            // Returns null when StorageUtils reports external storage as unavailable.
            if (!StorageUtils.isExternalStorageAvailable()) {
                return null;
            }
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

            //	DCIM/.thumbnails 폴더가 있으면 그 안의 파일 목록을 반환한다.
            File cacheFolder = new File(path + "/.thumbnails");
            if (cacheFolder.exists() && cacheFolder.isDirectory()) {
                // The listing includes subdirectories as well as files, and listFiles may return
                // null on an I/O error.
                return cacheFolder.listFiles();
            }
            return null;
        }

    }

    /**
     * File Clean 항목을 용량이 큰 순서로 정렬하기 위한 비교기.
     */
    private class SizeComparator implements Comparator {
        /**
         * Raw Comparator; both arguments are cast, so sorting lists of other types throws
         * ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((com.e.a.a_2.b_2) o1, (com.e.a.a_2.b_2) o2);
        }

        /**
         * Sorts by getSize in descending order: sizes 500 and 2000 give 1, which puts 2000 first.
         * Equal sizes, or any pair not both CleanableItem, give 0.
         */
        public int compareItems(com.e.a.a_2.b_2 o1, com.e.a.a_2.b_2 o2) {
            if (o1 instanceof CleanableItem && o2 instanceof CleanableItem) {
                return (((CleanableItem) o1).getSize() < ((CleanableItem) o2).getSize()) ? 1
                        : ((((CleanableItem) o1).getSize() > ((CleanableItem) o2).getSize()) ? -1 : 0);
            }

            return 0;
        }
    }

    /**
     * 스캔 진행율 정보를 계산한다.
     */
    public class ProgressCounter {
        /**
         * total grows as each task calls addTotal; processed counts items from all tasks;
         * remaining is the number of tasks still running; finished stops further percent updates.
         */
        int total = 0;
        int processed = 0;
        int remaining = 0;
        int lastPercent = 0;
        boolean finished = false;

        /**
         * 총 검사항목의 수를 증가한다.
         *
         * @param count 추가할 검사항목 수.
         */
        public synchronized void addTotal(int count) {
            total += count;
            SecurityLog.debug("addTotal : " + total);
        }

        /**
         * 남은 작업 수를 설정한다.
         *
         * @param count 작업 카운트.
         */
        public void setRemaining(int count) {
            // Not synchronized. It is written in startScans before the threads start, and
            // Thread.start makes the write visible to those threads.
            remaining = count;
        }

        public synchronized void onItemProcessed(String path) {
            if (!finished) {
                processed++;

                // Floor of processed over the total known so far: 37 of 200 is 18.5, which gives
                // 18.
                int percent = (int) Math.floor((double) processed / (double) total * 100.0);

                // showError receives the percent and path only when the whole percent changes, so
                // the view gets about one call per point instead of one per item.
                if (lastPercent != percent) {
                    if (FileCleanScanner.this.listener != null) {
                        FileCleanScanner.this.listener.showError(percent, path);
                    }
                }

                lastPercent = percent;
            }
        }

        public synchronized void onTaskFinished() {
            remaining--;
            // When the last requested task finishes, onScanFinished fires; finished is set only if
            // a listener received it, after which onItemProcessed ignores items. For example,
            // startAllScans sets 4, and the fourth call here reaches 0.
            if (remaining < 1) {
                if (FileCleanScanner.this.listener != null) {
                    FileCleanScanner.this.listener.onScanFinished();
                    finished = true;
                }
            }
        }
    }

}
