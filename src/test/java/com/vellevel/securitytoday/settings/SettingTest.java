/*
 * Runs the Setting screen against a local ServerStandIn whose URL is passed through the
 * security.server.url system property. Four tests cover the switches and their preference keys,
 * the signature release shown from the history databases and the update row's dialogs, the dialog
 * each update-listener outcome opens, and the rows that open other settings screens. find idles
 * the main looper, then searches the shown dialogs by their content text.
 */
package com.vellevel.securitytoday.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.engine.AppConstants;
import com.vellevel.scan.api.database.DetectionDatabase;
import com.vellevel.scan.api.database.HistoryDatabase;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.Ripples;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.standin.ServerStandIn;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

/**
 * Settings: the switches show and write their keys (the quick-menu one pins or removes the
 * notification at once), the signature release and its date, the update row's dialogs and the
 * rows that open the other settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * A fresh temporary folder per test holds the server's files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server is started before the property points at its URL, so Setting reads this
        // test's server.
        server = new ServerStandIn(0, folder.newFolder("server"));
        System.setProperty("security.server.url", server.getUrl());
    }

    @After
    public void tearDown() {
        // Releases the detection database instance the tests open, before the server stops and the
        // property is cleared.
        DetectionDatabase.getInstance(context, AppConstants.DETECTION_DB_NAME, AppConstants.DB_KEY).release();
        server.stop();
        System.clearProperty("security.server.url");
    }

    @Test
    public void switchesShowAndWriteTheirKeysAndTheQuickMenuIsPinnedAtOnce() {
        // Only two keys are seeded; the unseeded auto-update switch is expected to show on and the
        // unseeded Wi-Fi and quick-menu switches off.
        PreferenceHelper.putBoolean(context, "pref_vaccine_realtime_scan", false);
        PreferenceHelper.putBoolean(context, "pref_vaccine_scan_sdcard", true);
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        int[] ids = {R.id.checked_vaccine, R.id.checked_update, R.id.only_wifi_update, R.id.scan_sdcard,
                R.id.pin_noti_quick_menu_switch};
        String[] keys = {"pref_vaccine_realtime_scan", "pref_vaccine_auto_update", "pref_vaccine_only_wifi_update",
                "pref_vaccine_scan_sdcard", "pref_pin_noti_quick_menu"};
        // Entry i is the state switch i must show before it is flipped.
        boolean[] shown = {false, true, false, true, false};
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (int i = 0; i < ids.length; i++) {
            SwitchCompat toggle = (SwitchCompat) setting.findViewById(ids[i]);
            // The key serves as the assertion message, so a failure names the switch.
            assertEquals(keys[i], shown[i], toggle.isChecked());
            toggle.setChecked(!shown[i]);
            // The default passed in is the old state, so if the switch wrote nothing the read
            // returns the old state and the assert fails.
            assertEquals(keys[i], !shown[i], PreferenceHelper.getBoolean2(context, keys[i], shown[i]));
        }
        // The quick-menu switch, last in the loop, was just turned on, so an ongoing notification
        // with this id must exist.
        Notification pinned = shadowOf(notifications).getNotification(39303);
        assertTrue((pinned.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ((SwitchCompat) setting.findViewById(R.id.pin_noti_quick_menu_switch)).setChecked(false);
        // Turning the switch off removes that notification at once.
        assertNull(shadowOf(notifications).getNotification(39303));
    }

    @Test
    public void showsTheSignatureReleaseAndTheUpdateRowAnswers() throws Exception {
        ContentValues release = new ContentValues();
        release.put("RELS_ID", "2024.01.02.01");
        // UPDATE_DT is stored as milliseconds parsed with the dotted pattern the screen then shows
        // in the last-update text.
        release.put("UPDATE_DT", new SimpleDateFormat("yyyy.MM.dd").parse("2024.01.02").getTime());
        HistoryDatabase.getInstance(context).getWritableDatabase().replace("UPDATE_HISTORY", null, release);
        ContentValues held = new ContentValues();
        held.put("RELS_ID", "held");
        // The held release carries the server's revision, so the update row is expected to answer
        // that the latest is already held.
        held.put("REVI_NO", server.getRevision());
        held.put("RELS_DT", "20240102");
        DetectionDatabase.getInstance(context, AppConstants.DETECTION_DB_NAME, AppConstants.DB_KEY)
                .getWritableDatabase().replace("RELS_INFO", null, held);

        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals("2024.01.02.01", ((TextView) setting.findViewById(R.id.vaccine_version)).getText().toString());
        assertEquals("Last update: 2024.01.02",
                ((TextView) setting.findViewById(R.id.vaccine_last_update_date)).getText().toString());

        Ripples.press(setting.findViewById(R.id.vaccine_update));
        find(R.string.already_last_update);

        // With no active network, the same row shows the disconnected dialog instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Ripples.press(setting.findViewById(R.id.vaccine_update));
        find(R.string.disconnected_network);
    }

    @Test
    public void theUpdateTasksEndsShowTheirDialogs() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // updateListener is called directly, so each outcome's dialog shows without a real update
        // running.
        setting.updateListener.onStart();
        find(R.string.complete_db_update);
        setting.updateListener.onError(new ConnectTimeoutException());
        // The first timeout dialog is dismissed, so the next find must see a new dialog from the
        // unknown-host error, which shows the same text.
        find(R.string.connection_timeout_server).dismiss();
        setting.updateListener.onError(new UnknownHostException());
        find(R.string.connection_timeout_server);
        setting.updateListener.onError(new IllegalStateException());
        // Any other exception leads to the unknown-error text.
        find(R.string.unknow_error);
    }

    @Test
    public void rowsOpenLockAndSecurityHelpDeskAndDeveloperInformation() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        int[] rows = {R.id.setting_lock_and_security, R.id.setting_help_desk_and_advice, R.id.setting_develop_info};
        Class<?>[] screens = {LockAndSecuritySetting.class, HelpDeskAndAdvice.class, DevelopInfo.class};
        for (int i = 0; i < rows.length; i++) {
            // Each press must start the screen at the same index in screens.
            Ripples.press(setting.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The shown dialog with this text, once the main thread has run the posted work. */
    private MaterialDialog find(int text) {
        // Idling first runs work posted to the main looper, such as dialogs shown from callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a dismissed dialog with the same text is
            // skipped.
            if (dialog.isShowing() && dialog instanceof MaterialDialog && context.getString(text)
                    .equals(((TextView) ((MaterialDialog) dialog).getContentView()).getText().toString())) {
                return (MaterialDialog) dialog;
            }
        }
        // Fails the test with the missing text when no showing dialog has it.
        throw new AssertionError("no dialog " + context.getString(text));
    }
}
