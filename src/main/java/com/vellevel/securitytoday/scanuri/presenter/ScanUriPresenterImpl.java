/*
 * Runs a URL scan on a background ScanTask while a second thread advances a simulated progress
 * value once per second. When the scan completes, a third thread quickly finishes the progress bar
 * and builds a header plus one list entry per detected result. The presenter reports progress and
 * results to a ScanUriView and passes list items to a FileListView; attachView must run before
 * start2, because the worker threads call both. Tapping an entry opens an SMS compose screen and
 * sets deletePending. While that flag is set, resume rescans without the simulated progress, and
 * the flag is cleared once results are shown.
 */
package com.vellevel.securitytoday.scanuri.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellevel.cache.database.DetectionStore;
import com.vellevel.engine.download.ScanTask;
import com.vellevel.engine.vaccine.ScanResult;
import com.vellevel.engine.vaccine.UrlResult;
import com.vellevel.scan.model.Digestible;
import com.vellevel.scan.model.UrlScanResult;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.OrderedLabel;
import com.vellevel.securitytoday.base.item.ViewItem;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.scanuri.view.ScanUriView;
import com.vellevel.securitytoday.ui.util.CustomToast;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanUriPresenterImpl implements ScanUriPresenter {
    ScanUriView view = null;
    FileListView resultListener = null;
    private Context context;
    private DetectionStore scanner = null;
    private Thread scanThread;
    /**
     * Set when the user taps an entry; while set, a rescan skips both progress animations, and it
     * is cleared after results are shown.
     */
    private boolean deletePending = false;
    /**
     * Written by the mock progress thread and read by the completion thread to resume from the
     * same point; volatile so each thread sees the other's writes.
     */
    private volatile int progress = 0;
    /**
     * Set once the scan reports completion, ending the mock progress loop at its next check.
     */
    private volatile boolean scanFinished = false;

    @Override
    public void attachView(ViewCallback view) {
        // One object may implement both view interfaces, and each cast is stored separately; a
        // view of neither type leaves both fields unchanged.
        if (view instanceof ScanUriView)
            this.view = (ScanUriView) view;

        if (view instanceof FileListView)
            this.resultListener = (FileListView) view;
    }

    @Override
    public void start2(Context ctx) {
        // Stored before startScan, which needs it for the task, strings, layouts and the click
        // intent.
        context = ctx;
        startScan();
    }

    public void startScan() {
        // Skipped on a rescan after a tapped entry, so the list refreshes without replaying the
        // progress bar.
        if (!deletePending) {
            // progress mock-up
            Thread progressThread = new Thread(new Runnable() {
                public void run() {
                    // Reports 0 through 99, one step per second, so for about 100 seconds at most;
                    // 100 itself is left to the completion thread.
                    for (int i = 0; i < 100; i++) {
                        if (scanFinished) {
                            break;
                        }
                        progress = i;
                        view.updateProgress(progress);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            progressThread.start();
        }

        // Each call builds a fresh task typed to UrlScanResult; only scanThread keeps a handle on
        // it.
        ScanTask<UrlScanResult> scanner = new ScanTask<UrlScanResult>(context, UrlScanResult.class);
        scanner.setCallback(new ScanTask.ScanCallback() {
            // Only completion is acted on; the per-item callbacks do nothing.
            @Override
            public void onItemsCollected(List<Digestible> items) {
            }

            @Override
            public void onItemScanned(Digestible item) {
            }

            @Override
            public void onItemFinished(Digestible item) {

            }

            @Override
            public void onEntryFound(ScanResult entry) {
            }

            @Override
            public void onScanComplete(final List<ScanResult> results) {
                // The mock loop sees this at its next check and exits, leaving updateProgress to
                // the finishing thread.
                scanFinished = true;
                // Runs on its own thread because it sleeps while animating and builds views before
                // handing them on.
                Thread viewHandler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!deletePending) {
                            // The sleep shrinks as j grows: from 40 it waits 60 ms, then 59 ms,
                            // down to 0 ms at 100, so even starting at 0 the run takes about 5050
                            // ms.
                            for (int j = progress; j <= 100; j++) {
                                view.updateProgress(j);
                                try {
                                    Thread.sleep(100 - j);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A null or empty list adds no items but still reaches showResults.
                        if (results != null && results.size() > 0) {
                            List<Ordered> items = new ArrayList<>();

                            // One header row precedes the entries; it gets priority 1 and each
                            // entry gets priority 8.
                            OrderedLabel label = new OrderedLabel();
                            label.setPriority(1);
                            label.setLabel(context.getString(R.string.scan_url_malicious_url));
                            items.add(label);

                            for (ScanResult result : results) {
                                // The cast assumes every result from this task is a UrlResult; any
                                // other type throws ClassCastException on this thread.
                                final UrlResult appResult = (UrlResult) result;

                                ViewItem item = new ViewItem();
                                item.setPriority(8);
                                item.setIcon(context.getResources().getDrawable(R.drawable.ic_sms_blue));
                                // The subject is shown formatted as a phone number, while the
                                // click handler uses the unformatted subject in the sms: URI.
                                item.setTitle(context.getString(R.string.scan_url_from_message, PhoneNumberUtils.formatNumber(appResult.getSubject())));
                                item.setSubtitle(context.getString(R.string.scan_url_delete_button_text));

                                View layout = LayoutInflater.from(context).inflate(R.layout.scan_url_sms_detail_view, null);
                                ((TextView) layout.findViewById(R.id.receive_date)).setText(TimeUtils.formatDate(appResult.getTimestamp(), context.getString(R.string.date_format_4)));
                                ((TextView) layout.findViewById(R.id.message)).setText(appResult.getRawNumber());
                                ((TextView) layout.findViewById(R.id.detected_url)).setText(appResult.getFormattedNumber());

                                item.setView(layout);
                                item.setOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_SENDTO with an sms: URI opens a messaging app
                                        // addressed to the subject; NEW_TASK is required because
                                        // the stored context may not be an Activity.
                                        Intent it = new Intent(Intent.ACTION_SENDTO);
                                        Uri uri = Uri.parse("sms:" + appResult.getSubject());
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        it.setData(uri);
                                        context.startActivity(it);
                                        // Marks the pending action so that resume starts a new
                                        // scan when the user returns.
                                        deletePending = true;
                                        CustomToast.makeToast(context, R.string.delete_message, Toast.LENGTH_LONG).show();
                                    }
                                });
                                items.add(item);
                            }

                            // The whole item list, header first, goes to the FileListView in a
                            // single call.
                            resultListener.removeItems(items);
                        }

                        view.showResults(results);
                        // Cleared only after the results are shown, so later resumes do nothing
                        // until another entry is tapped.
                        deletePending = false;
                    }
                });
                viewHandler.start();
            }
        });
        scanner.setScanApps(true);
        // The task runs on its own thread, which stop interrupts through this field.
        scanThread = new Thread(scanner);
        try {
            scanThread.start();
        }
        catch(Exception ex) {
            SecurityLog.error(ex.getMessage());
        }
    }

    @Override
    public void resume(Context ctx) {
        // Rescans only after an entry was tapped, so returning from the messaging app refreshes
        // the list.
        if (deletePending) {
            startScan();
        }
    }

    @Override
    public void stop() {
        // The interrupt only signals the task; clearing the field makes a second stop do nothing.
        if (scanThread != null && !scanThread.isInterrupted()) {
            scanThread.interrupt();
            scanThread = null;
        }
    }
}
