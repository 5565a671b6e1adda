/*
 * Drives UpdateCheckTask and the launch activity against a local server, recording listener
 * callbacks as strings. setUp points security.server.url at the server; tearDown releases the
 * DetectionDatabase instance and stops the server. Before each run, the download type is read from
 * SignatureDbManager.getLocalServer, and events shows whether the run ended in onError or onStart.
 * updateRequestsAtLaunch counts /G52/C001 requests that arrive after the Splash activity is built
 * with the app's launch intent.
 */
package com.vellevel.engine.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.AppConstants;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.update.ScanLifecycleListener;
import com.vellevel.scan.api.database.DetectionDatabase;
import com.vellevel.securitytoday.splash.Splash;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The update check sends the held revision (G52C001) and follows the download type the
 * server answers; a download stops at the licence gate. The launcher starts it when Settings'
 * automatic update is on and the network is one it allows.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private Context context;
    /**
     * Shared by every runTask call in one test, so a second run appends its events after those of
     * the first.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(0, folder.newFolder("server"));
        System.setProperty("security.server.url", server.getUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        DetectionDatabase.getInstance(context, AppConstants.DETECTION_DB_NAME, AppConstants.DB_KEY).release();
        server.stop();
    }

    @Test
    public void withoutSignaturesAFullDownloadIsAskedAndTheGateRefusesIt() throws Exception {
        SignatureDbManager manager = new SignatureDbManager(context);
        // With no revision held, the manager asks for type F.
        assertEquals("F", manager.getLocalServer().get("downloadType"));
        runTask();
        // Only an error is recorded; the run never reaches onStart.
        assertEquals("[error]", events.toString());
        // After the refused run no feature store is open, and each lookup throws
        // CertificateException2 instead of returning an empty result.
        assertNull(manager.getFeatureStore());
        assertThrows(CertificateException2.class, () -> manager.startScan(0, null));
        assertThrows(CertificateException2.class, () -> manager.findEntry("0123"));
        assertThrows(CertificateException2.class, () -> manager.findRecord("0123", "http://a.test/"));
    }

    @Test
    public void anOlderRevisionAsksForAPatchAndTheLatestForNothing() throws Exception {
        // Revision 1 is below the server's revision, so the manager asks for type A.
        holdRevision(1);
        assertEquals(1, new SignatureDbManager(context).getLastRevision());
        assertEquals("A", new SignatureDbManager(context).getLocalServer().get("downloadType"));
        runTask();
        assertEquals("[error]", events.toString());

        // Holding the server's own revision changes the type to N.
        holdRevision(server.getRevision());
        assertEquals("N", new SignatureDbManager(context).getLocalServer().get("downloadType"));
        runTask();
        // The N run adds start and no error, so the list holds the earlier run's error followed by
        // start.
        assertEquals("[error, start]", events.toString());
    }

    @Test
    public void theLauncherAsksForAnUpdateWhenAutomaticUpdateIsOnAndTheNetworkAllows() throws Exception {
        // With default preferences, one launch makes one update request.
        assertEquals(1, updateRequestsAtLaunch());
        // Wi-Fi-only update is turned on while no Wi-Fi network is active, so the launch makes no
        // request.
        PreferenceHelper.putBoolean(context, "pref_vaccine_only_wifi_update", true);
        assertEquals(0, updateRequestsAtLaunch());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network satisfies the Wi-Fi-only setting, so the request returns.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, updateRequestsAtLaunch());
        // Turning automatic update off stops the request even when Wi-Fi is connected.
        PreferenceHelper.putBoolean(context, "pref_vaccine_auto_update", false);
        assertEquals(0, updateRequestsAtLaunch());
    }

    /** The G52C001 requests that reach the server within 2 s of a start from the launcher. */
    private int updateRequestsAtLaunch() throws InterruptedException {
        // Counting starts at this index, so requests from earlier launches in the same test are
        // excluded.
        int before = server.getRequests().size();
        Robolectric.buildActivity(Splash.class, context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())).setup();
        // A fixed 2 s wait; a request that arrives later is not counted.
        Thread.sleep(2000);
        List<String> requests = server.getRequests();
        // Collections.frequency counts exact path matches among only the requests made since
        // before.
        return Collections.frequency(requests.subList(before, requests.size()), "/G52/C001");
    }

    /** A signature database whose latest release has this revision. */
    private void holdRevision(int revision) {
        ContentValues values = new ContentValues();
        values.put("RELS_ID", "held");
        // REVI_NO is the value getLastRevision reads back, as the test above asserts.
        values.put("REVI_NO", revision);
        values.put("RELS_DT", "20240101");
        DetectionDatabase.getInstance(context, AppConstants.DETECTION_DB_NAME, AppConstants.DB_KEY)
                .getWritableDatabase().replace("RELS_INFO", null, values);
    }

    /** As the Settings row starts it: on its own thread, with a listener. */
    private void runTask() throws InterruptedException {
        UpdateCheckTask task = new UpdateCheckTask(context);
        task.setListener(new ScanLifecycleListener() {
            public void onStart() { events.add("start"); }
            public void onStartedAt(long timeMs) { events.add("progress"); }
            public void onError(Exception exception) { events.add("error"); }
            public void onStop() { events.add("stop"); }
            public void onStoppedAt(long timeMs) { events.add("size"); }
        });
        // join waits at most 20 s, and events is read afterwards whether or not the task has
        // finished.
        Thread thread = new Thread(task);
        thread.start();
        thread.join(20000);
    }
}
