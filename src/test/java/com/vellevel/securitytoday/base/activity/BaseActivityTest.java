/*
 * Starts BaseActivity with the licence server address taken from the "security.server.url" system
 * property, then waits for the MaterialDialog that the check posts. One test points it at a local
 * server whose answer gives the certificate failure text, and the button on that dialog finishes
 * the screen. The other points it at a port with nothing listening and expects the timeout text.
 * tearDown clears the property, so no later test inherits the address.
 */
package com.vellevel.securitytoday.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.standin.ServerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Every screen checks the licence on start; the refusal shows a dialog that ends the screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("security.server.url");
    }

    @Test
    public void refusedLicenceShowsItsDialogAndTheButtonEndsTheScreen() throws Exception {
        // Port 0 lets the local server take a free port; it keeps its files in a fresh temporary
        // folder.
        ServerStandIn server = new ServerStandIn(0, folder.newFolder());
        System.setProperty("security.server.url", server.getUrl());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MaterialDialog dialog = awaitDialog();
        // Stopped once the dialog is up; the dialog's text and button are checked after that.
        server.stop();

        assertEquals(activity.getString(R.string.error_certificate_fail),
                ((TextView) dialog.getContentView()).getText().toString());
        // The positive button is what finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheTimeoutDialog() throws Exception {
        int port;
        // The socket is opened only to learn a free port and is closed by try-with-resources, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("security.server.url", "http://127.0.0.1:" + port);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(activity.getString(R.string.connection_timeout_server),
                ((TextView) awaitDialog().getContentView()).getText().toString());
    }

    /** The checker runs on its own thread and posts the dialog to the main thread. */
    private static MaterialDialog awaitDialog() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, running main-looper work after each
        // sleep; returns null if no dialog appears in that time.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
