/*
 * Lists installed non-system launcher apps with their total storage size. start2 saves the
 * context, starts a background load and registers on the main-thread bus; refresh and bus events
 * with count 1 or 3 start further loads, and loadLock runs these one at a time. Each load asks
 * PackageManager's getPackageSizeInfo, through reflection, for one package at a time and turns
 * each callback into a RichItem that is added to the view at once. settle counts every launcher
 * entry as either measured or skipped, and when the counts meet, postPublish passes the items,
 * sorted largest first, to the view on the main thread.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.LabeledCount;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.item.ActionInfo;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;

public class AppSizePresenterImpl implements AppSizePresenter {

    Context context = null;
    FileListView view = null;


    /**
     * appCount starts as the number of launcher entries and drops by one for each entry that will
     * not be measured. completedCount rises by one for each finished size callback. Both are
     * guarded by the instance monitor that settle and publishResults also hold.
     */
    private int appCount = 0;
    private int completedCount = 0;
    /**
     * Held for a whole load, including the wait for its last callback. A refresh or bus event that
     * arrives mid-load therefore waits instead of resetting the counters under a running load.
     */
    private final Object loadLock = new Object();


    @Override
    public void attachView(ViewCallback view) {
        if( view instanceof FileListView )
        this.view = (FileListView) view;
    }

    @Override
    public void start2(Context context) {
        this.context = context;

        loadAppSizes();

        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void resume(Context context) {

    }

    private void loadAppSizes() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                synchronized (loadLock) {

                final PackageManager packageManager = context.getPackageManager();
                // Only apps with a launcher activity are considered. Each ResolveInfo entry is
                // counted and measured on its own, even when several belong to one app.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory( Intent.CATEGORY_LAUNCHER );
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                final ArrayList<Ordered> items = new ArrayList<>();

                // One fair permit, acquired before each size request and released in that
                // request's callback. At most one request is outstanding, so callbacks add to
                // items one after another.
                final Semaphore semaphore = new Semaphore( 1, true );
                final ConcurrentSkipListSet<String> names = new ConcurrentSkipListSet<>();


                view.reload();

                if( resolveInfos == null )
                    return;

                // Resets the counters under the monitor that settle uses. With zero entries the
                // loop never calls settle, so nothing is published for this run.
                synchronized (AppSizePresenterImpl.this) {
                    appCount = resolveInfos.size();
                    completedCount = 0;
                }

                ResolveInfo resolveInfo;
                for( int i = 0 ; i < resolveInfos.size() ; i++ ) {
                    resolveInfo = resolveInfos.get(i);

                    try {
                        final ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                        // Every branch that skips an entry calls settle(false), so appCount
                        // shrinks and the total can still be reached. A skipped entry near the end
                        // may be the one that completes the count.
                        if( appInfo == null ) {
                            if (settle(false)) postPublish(items);
                            continue;
                        }

                        // Only non-system apps are measured, and this app itself is skipped as
                        // well.
                        if (appInfo != null && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            if (context.getPackageName().equalsIgnoreCase(appInfo.packageName)) {
                                if (settle(false)) postPublish(items);
                                continue;
                            }


                            // Blocks until the previous package's callback releases the permit. If
                            // interrupted, it logs the interruption and goes on without holding
                            // the permit.
                            try { semaphore.acquire(); } catch (InterruptedException ie) { ie.printStackTrace(System.err); }
                            try {
                            // getPackageSizeInfo(String, IPackageStatsObserver) is looked up
                            // reflectively on the PackageManager instance, and its result arrives
                            // later in onGetStatsCompleted.
                            Method method = packageManager.getClass().getMethod(
                                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            method.invoke(packageManager, resolveInfo.activityInfo.packageName,
                                    new IPackageStatsObserver.Stub() {
                                        @Override
                                        public void onGetStatsCompleted(PackageStats stats, boolean succeed) {
                                            try {

                                                // Each item gets priority 10, starts unselected, and
                                                // takes its icon and label from the ApplicationInfo.
                                                // Its extras carry packageName and appSize, which
                                                // SizeSorter reads later.
                                                RichItem item = new RichItem();
                                                item.setPriority(10);
                                                item.setSelected(false);
                                                item.setIcon(appInfo.loadIcon(packageManager));
                                                item.setTitle(appInfo.loadLabel(packageManager).toString());

                                                Map<String, Object> extras = new HashMap<String, Object>();
                                                extras.put("packageName", appInfo.packageName);

                                                // Adds the internal cache, data and code sizes to
                                                // their external counterparts. For example, a 1 MB
                                                // cache, 2 MB of data, 10 MB of code and no external
                                                // storage give 13 MB, which formatShortFileSize
                                                // shows and the extras store as a long.
                                                double appSize = stats.cacheSize + stats.dataSize + stats.codeSize;

                                                appSize += stats.externalCacheSize + stats.externalDataSize + stats.externalCodeSize;

                                                item.setSummary( Formatter.formatShortFileSize(context, (long) appSize) );

                                                extras.put("appSize", (long) appSize);

                                                ActionInfo primary = new ActionInfo();
                                                primary.setIcon(new ColorDrawable(context.getResources().getColor(R.color.color05)));
                                                primary.setTitle(context.getString(R.string.app_mangement_app_info));
                                                primary.setOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Opens the system app-details screen through an
                                                        // explicit component. FLAG_ACTIVITY_NEW_TASK is
                                                        // required because the context need not be an
                                                        // Activity.
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(appInfo.packageName));
                                                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                        context.startActivity(intent);
                                                    }
                                                });

                                                item.setPrimary(primary);

                                                ActionInfo secondary = new ActionInfo();
                                                secondary.setIcon(new ColorDrawable(context.getResources().getColor(R.color.color13)));
                                                secondary.setTitle(context.getString(R.string.app_mangement_app_delete));
                                                secondary.setOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        PackageUtils.uninstallApplication(context, appInfo.packageName);
                                                    }
                                                });

                                                item.setSecondary(secondary);

                                                item.setExtras(extras);

                                                items.add(item);

                                                if (view != null) {
                                                    // The item appears as soon as its size arrives,
                                                    // before the sorted list is published.
                                                    view.addItem(item);
                                                }

                                                names.add(appInfo.packageName);

                                                SecurityLog.debug("packageName : " + appInfo.packageName + ", app size ::" + appSize);
                                            } catch (Exception e) {
                                                SecurityLog.error(e.getLocalizedMessage());
                                            } finally {
                                                // Runs even if building the item failed, so each
                                                // measured entry is counted exactly once. The permit
                                                // is released only after settle, so the next request
                                                // starts after this one is counted.
                                                if (settle(true)) postPublish(items);
                                                semaphore.release();


                                            }


                                        }
                                    });
                            } catch (Exception e) {
                                // If the reflective call itself throws, no callback will come. The
                                // permit is released here, and the outer catch settles the entry
                                // as skipped.
                                semaphore.release();
                                throw e;
                            }

                        } else {
                            if (settle(false)) postPublish(items);
                        }
                    }
                    catch( Exception e ) {
                        SecurityLog.error( e.getMessage() );
                        if (settle(false)) postPublish(items);
                    }
                }

                // Waits for the last size callback so the next run starts from settled counters.
                try { semaphore.acquire(); } catch (InterruptedException ie) { ie.printStackTrace(System.err); }
                }
            }
        } ).start();
    }

    /**
     * Sorts the items largest first and passes them to view.removeItems; a null or empty list does
     * nothing. It is synchronized on the instance, like settle.
     */
    synchronized private void publishResults(ArrayList<Ordered> items) {
        if( items != null && items.size() > 0 ) {
            SecurityLog.debug( "complete - " + items.size() );

            Collections.sort(items, new SizeSorter());
            if(view!=null)
                view.removeItems(items);
        }
    }

    /**
     * Returns whether every remaining entry has been measured. For example, with 5 launcher
     * entries, skipping one system app and this app leaves appCount at 3, and the third completed
     * callback makes 3 >= 3 and triggers a publish. Because skips can come after measurements, any
     * call can be the one that reaches the total, and later calls still return true.
     */
    private synchronized boolean settle(boolean measured) {
        if (measured) {
            completedCount++;
        } else {
            appCount--;
        }
        return completedCount >= appCount;
    }

    /**
     * Posts to the main looper with a 100 ms delay, so publishResults runs on the main thread even
     * when settle was called off it.
     */
    private void postPublish(final ArrayList<Ordered> items) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                publishResults(items);
            }
        }, 100);
    }

    @Override
    public void refresh() {
        // Starts another load, which waits on loadLock if one is already running.
        loadAppSizes();
    }

    @Override
    public void stop() {
        // Only unregisters from the bus; a load that is already running continues and still
        // updates the view.
        MainThreadBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onApplicationEvent(@NonNull LabeledCount event) {

        // Counts 1 and 3 start a reload, and any other count is ignored.
        switch ( event.getCount() ) {
            case 1:
            case 3:
                loadAppSizes();
                break;
        }
    }

    /**
     * Orders RichItems by their appSize extra, largest first: 5 MB against 2 MB returns -1, so the
     * 5 MB item comes first. A pair in which either side is not a RichItem compares as equal.
     */
    private class SizeSorter implements Comparator<Ordered> {

        @Override
        public int compare(Ordered lhs, Ordered rhs) {
            return compareAppSize(lhs, rhs);
        }


        public int compareAppSize(Ordered lhs, Ordered rhs) {
            if( lhs instanceof RichItem && rhs instanceof RichItem ) {
                final Map<String, Object> leftExtra = ((RichItem) lhs).getExtras();
                final Map<String, Object> rightExtra = ((RichItem) rhs).getExtras();

                // Casting the Object extra to long unboxes the Long stored by the size callback,
                // so every RichItem compared here needs an appSize entry.
                long memory1 = (long)leftExtra.get("appSize");
                long memory2 = (long)rightExtra.get("appSize");

                return memory1 < memory2 ? 1 : (memory1 > memory2 ? -1 : 0);
            }

            return 0;
        }
    }
}
