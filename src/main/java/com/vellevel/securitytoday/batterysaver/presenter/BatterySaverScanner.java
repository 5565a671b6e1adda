/*
 * Scans on a background thread. start keeps the context, registers on the main-thread bus and
 * begins a scan, and stop interrupts the scan and unregisters. Each scan asks ExceptionWhitelist
 * for stoppable apps without exception filtering, adds a card per app while reporting percentage
 * progress, then calls onFinished unless interrupted. The view given to attachView must implement
 * both FileListView and BatterySaverListener, since it is cast to each.
 */
package com.vellevel.securitytoday.batterysaver.presenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.squareup.otto.Subscribe;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.batterysaver.view.BatterySaverListener;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the running apps a battery save can stop (ExceptionWhitelist), one card each, excepted
 * apps (type 2) unchecked; passes the accessibility service's save result (Slot of action 1 or 2,
 * index 2) on to the view.
 */
public class BatterySaverScanner implements ProcessScanner {

    private Context context;
    private FileListView listView;
    private BatterySaverListener listener;
    private Thread scanThread;

    @Override
    public void attachView(ViewCallback view) {
        this.listView = (FileListView) view;
        this.listener = (BatterySaverListener) view;
    }

    @Override
    public void start(Context context) {
        this.context = context;
        MainThreadBus.getInstance().register(this);
        startScan();
    }

    @Override
    public void startScan() {
        // An earlier scan is only interrupted, not waited for; it stops adding cards at its next
        // interrupt check in the loop.
        if (scanThread != null) {
            scanThread.interrupt();
        }
        scanThread = new Thread(new ScanTask());
        scanThread.start();
    }

    @Override
    public void stop() {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        MainThreadBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onSTAccessibilityEvent(Slot slot) {
        if ((slot.getPriority() == 1 || slot.getPriority() == 2) && slot.getIndex() == 2) {
            listener.onResults(slot.getPayload());
        }
    }

    private class ScanTask implements Runnable {
        @Override
        public void run() {
            listView.reload();
            PackageManager pm = context.getPackageManager();
            // false keeps excepted apps in the list so their cards can still be shown; true would
            // drop them here.
            List<ProcessMemoryInfo> apps = ExceptionWhitelist.getInstance(context).getKillableApps(false);
            for (int i = 0; i < apps.size() && !Thread.currentThread().isInterrupted(); i++) {
                ProcessMemoryInfo psInfo = apps.get(i);
                String packageName = psInfo.getPackageName();
                RichItem item = new RichItem();
                item.setPriority(10);
                item.setSelected(true);
                item.setPinned(true);
                // Every card starts selected and pinned; only the dismissible flag depends on the
                // type-2 exception.
                item.setDismissible(!ExceptionStore.hasException(context, 2, packageName));
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                    item.setIcon(appInfo.loadIcon(pm));
                    item.setTitle(appInfo.loadLabel(pm).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    item.setTitle(packageName);
                }
                item.setSummary(packageName);
                Map<String, Object> extras = new HashMap<>();
                // Extras carry the package name under "packageName" and the ProcessMemoryInfo
                // under "psInfo".
                extras.put("packageName", packageName);
                extras.put("psInfo", psInfo);
                item.setExtras(extras);

                // Percent done after this card, by integer division: with 3 apps it reports 33,
                // 66, 100. The divisor is never zero, because the loop runs only while i < size.
                listener.onProgress((i + 1) * 100 / apps.size(), packageName);
                listView.addItem(item);
            }
            // An interrupted scan ends without onFinished.
            if (!Thread.currentThread().isInterrupted()) {
                listener.onFinished();
            }
        }
    }
}
