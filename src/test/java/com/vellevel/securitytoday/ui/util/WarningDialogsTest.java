/*
 * Opens CustomDialogActivity twice, with a dialog type and a report each time. A detected-app
 * report shows the malware title and the package name, and its positive button starts an
 * ACTION_DELETE for that package; a URL report shows the link in the detail text, and its positive
 * button starts an ACTION_SENDTO to the message's sender and shows a toast asking to delete it.
 * HostSeeds resets the application, installs the package the app report names and presses the
 * buttons.
 */
package com.vellevel.securitytoday.ui.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.UrlResult;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.memorybooster.HostSeeds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The warnings the install and message checks open, with the extras they put: a detected app is
 * uninstalled, a message with a malicious URL is opened to be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningDialogsTest {

    @Test
    public void aDetectedAppIsUninstalledAndAMessageWithABadUrlOpened() {
        Application app = HostSeeds.reset();
        HostSeeds.install("com.example.fake", 0, 0, 0, 0);
        AppScanResult report = new AppScanResult("0123456789abcdef0123456789abcdef01234567", true);
        // The source dir is set to the installed package name, which the dialog then shows as the
        // app name.
        report.setSourceDir("com.example.fake");
        Activity dialog = open(new Intent().putExtra("dialog_type", 1000).putExtra("extra_app_av_report", report));
        assertEquals(app.getString(R.string.detected_malware), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("com.example.fake", ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
        HostSeeds.press(dialog.findViewById(R.id.positive));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall targets the package through a package: URI.
        assertEquals("package:com.example.fake", uninstall.getDataString());

        UrlResult url = new UrlResult("5f1d", true);
        // setFormattedNumber holds the link and setSubject the sender: the detail text shows the
        // first and the SENDTO intent is addressed to the second.
        url.setFormattedNumber("http://malware.test/a");
        url.setSubject("+15550001");
        dialog = open(new Intent().putExtra("dialog_type", 1001).putExtra("extra_url_av_report", url));
        assertEquals(app.getString(R.string.detected_malicious_url_detail, "http://malware.test/a"),
                ((TextView) dialog.findViewById(R.id.detail)).getText().toString());
        HostSeeds.press(dialog.findViewById(R.id.positive));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("sms:+15550001", message.getDataString());
        // The latest toast must be the delete-message prompt shown alongside the SENDTO intent.
        assertEquals(app.getString(R.string.delete_message), ShadowToast.getTextOfLatestToast());
    }

    private static Activity open(Intent extras) {
        // Copies the extras into a new intent aimed at CustomDialogActivity in the app's package.
        Intent intent = new Intent(extras).setClassName("com.vellevel.securitytoday", CustomDialogActivity.class.getName());
        return Robolectric.buildActivity(CustomDialogActivity.class, intent).setup().get();
    }
}
