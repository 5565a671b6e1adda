package com.vellevel.engine.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.content.Context;

import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.AppConstants;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.update.ScanLifecycleListener;
import com.vellevel.scan.api.database.DetectionDatabase;
import com.vellevel.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: the update check sends the held revision (G52C001) and follows the download type the
 * server answers; a download stops at the licence gate.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private Context context;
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
        assertEquals("F", manager.getLocalServer().get("downloadType"));
        runTask();
        assertEquals("[]", events.toString());
        assertNull(manager.getFeatureStore());
        assertThrows(CertificateException2.class, () -> manager.startScan(0, null));
        assertThrows(CertificateException2.class, () -> manager.findEntry("0123"));
        assertThrows(CertificateException2.class, () -> manager.findRecord("0123", "http://a.test/"));
    }

    @Test
    public void anOlderRevisionAsksForAPatchAndTheLatestForNothing() throws Exception {
        holdRevision(1);
        assertEquals(1, new SignatureDbManager(context).getLastRevision());
        assertEquals("A", new SignatureDbManager(context).getLocalServer().get("downloadType"));
        runTask();
        assertEquals("[]", events.toString());

        holdRevision(server.getRevision());
        assertEquals("N", new SignatureDbManager(context).getLocalServer().get("downloadType"));
        runTask();
        assertEquals("[start]", events.toString());
    }

    /** A signature database whose latest release has this revision. */
    private void holdRevision(int revision) {
        ContentValues values = new ContentValues();
        values.put("RELS_ID", "held");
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
        Thread thread = new Thread(task);
        thread.start();
        thread.join(20000);
    }
}
