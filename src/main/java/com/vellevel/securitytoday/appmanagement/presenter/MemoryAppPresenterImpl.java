/*
 * Lists the apps behind running non-system processes, ordered by memory use. start2 saves the
 * context, starts a background load and registers on the main-thread bus; refresh and bus events
 * with count 1 or 3 start further loads. Each load reads the running processes, stores them in
 * ResultHolder and builds one RichItem per package with its PSS in bytes plus info and uninstall
 * actions. It then sorts the items largest first and passes them to the view from the worker
 * thread. No lock orders overlapping loads.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Debug;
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
import com.vellevel.securitytoday.base.state.ResultHolder;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  MemoryAppPresenterImpl implements MemoryAppPresenter {

    Context context = null;
    FileListView view = null;

    @Override
    public void attachView(ViewCallback view) {
        if( view instanceof FileListView )
        this.view = (FileListView) view;
    }

    @Override
    public void start2(Context context) {
        this.context = context;

        // The load runs on a new thread, so start2 returns before any item is built.
        loadMemoryApps();

        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void refresh() {
        loadMemoryApps();
    }

    @Override
    public void stop() {
        // Unregisters from the bus; a load already running still finishes and calls the view.
        MainThreadBus.getInstance().unregister(this);
    }

    private void loadMemoryApps() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                List<MemoryModels.ProcessInfo> processes = MemoryModels.getRunningProcesses(context);
                // This is stored before the null check, so ResultHolder receives the list on every
                // load, even when it is null.
                ResultHolder.getInstance().setEntries( processes );

                final PackageManager packageManager = context.getPackageManager();
                final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

                final ArrayList<Ordered> items = new ArrayList<>();
                // Holds package names that already produced an item, so later processes of the
                // same package are skipped and each package shows the memory of its first listed
                // process. Packages that are filtered out are never added, so they are checked
                // again for each of their processes.
                final ArrayList<String> loaded = new ArrayList<>();

                if( processes == null )
                    return;

                for( int i = 0 ; i < processes.size() ; i++ ) {
                    final MemoryModels.ProcessInfo processInfo = processes.get(i);

                    try {
                        if (loaded.contains( processes.get(i).getPackageName() ))
                            continue;

                        final ApplicationInfo appInfo = processInfo.getApplicationInfo(context, PackageManager.GET_ACTIVITIES);
                        // Keeps only non-system apps other than this one.
                        if (appInfo != null && appInfo != null && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) &&
                                (!context.getPackageName().equalsIgnoreCase(appInfo.packageName))){

                            RichItem item = new RichItem();
                            item.setPriority(10);
                            item.setSelected(false);
                            item.setIcon(appInfo.loadIcon(packageManager));
                            item.setTitle(appInfo.loadLabel(packageManager).toString());

                            Map<String,Object> extras = new HashMap<String,Object>();
                            // pid is stored as a String and memory as a long; MemorySorter reads
                            // only memory.
                            extras.put("pid", String.valueOf(processInfo.pid));
                            extras.put("packageName", processInfo.getPackageName());

                            double mem = 0;

                            // Only one pid is passed, so the only result is read at index 0.
                            Debug.MemoryInfo[] mi = activityManager.getProcessMemoryInfo(new int[]{processInfo.pid});

                            if (mi != null) {
                                double privateDirty = mi[0].getTotalPrivateDirty() * 1024;
                                // getTotalPss is in kilobytes, and multiplying by 1024 gives
                                // bytes: 20480 KB becomes 20,971,520 bytes, about 20 MB. If mi is
                                // null the item shows 0.
                                mem = mi[0].getTotalPss() * 1024;
                                double sharedDirty = mi[0].getTotalSharedDirty() * 1024;
                            }

                            item.setSummary( Formatter.formatShortFileSize(context, (long) mem) );
                            extras.put("memory", (long) mem);

                            ActionInfo primary = new ActionInfo();
                            primary.setIcon(new ColorDrawable(context.getResources().getColor(R.color.color05)));
                            primary.setTitle( context.getString(R.string.app_mangement_app_info) );
                            primary.setOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the system app-details screen through an explicit
                                    // component. NEW_TASK is required because the context need not
                                    // be an Activity.
                                    Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(processInfo.getPackageName()) );
                                    intent.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
                                    intent.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK|Intent. FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.startActivity( intent );
                                }
                            });

                            item.setPrimary( primary );

                            ActionInfo secondary = new ActionInfo();
                            secondary.setIcon(new ColorDrawable(context.getResources().getColor(R.color.color13)));
                            secondary.setTitle( context.getString(R.string.app_mangement_app_delete) );
                            secondary.setOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PackageUtils.uninstallApplication(context, processInfo.getPackageName());
                                }
                            });

                            item.setSecondary(secondary);

                            item.setExtras( extras );

                            items.add( item );
                            loaded.add( processInfo.getPackageName() );
                        }

                    }
                    catch( Exception e ) {
                        // A failure for one process is logged, and the loop moves on to the next.
                        SecurityLog.error( e.getMessage() );
                    }
                }

                // Items are sorted by largest memory first and handed to view.removeItems on this
                // worker thread; with no items the view is not called.
                if( items != null && items.size() > 0 ) {
                    Collections.sort(items, new MemorySorter());
                    if(view!=null)
                        view.removeItems(items);
                }
            }
        } ).start();
    }

    @Subscribe
    public void onApplicationEvent(@NonNull LabeledCount event) {

        // Counts 1 and 3 start a reload, and any other count is ignored.
        switch ( event.getCount() ) {
            case 1:
            case 3:
                loadMemoryApps();
                break;
        }
    }

    /**
     * Orders RichItems by their memory extra, largest first, so 300 MB against 50 MB returns -1. A
     * pair involving a non-RichItem compares as equal.
     */
    private class MemorySorter implements Comparator<Ordered> {

        @Override
        public int compare(Ordered lhs, Ordered rhs) {
            return compareMemory(lhs, rhs);
        }


        public int compareMemory(Ordered lhs, Ordered rhs) {
            if( lhs instanceof RichItem && rhs instanceof RichItem ) {
                final Map<String, Object> leftExtra = ((RichItem) lhs).getExtras();
                final Map<String, Object> rightExtra = ((RichItem) rhs).getExtras();

                // Casting unboxes the Long stored under memory, so every RichItem compared needs
                // that entry.
                long memory1 = (long)leftExtra.get("memory");
                long memory2 = (long)rightExtra.get("memory");

                return memory1 < memory2 ? 1 : (memory1 > memory2 ? -1 : 0);
            }

            return 0;
        }
    }
}
