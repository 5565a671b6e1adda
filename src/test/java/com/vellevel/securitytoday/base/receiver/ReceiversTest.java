package com.vellevel.securitytoday.base.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.vellevel.securitytoday.base.event.LabeledCount;
import com.vellevel.securitytoday.base.event.MainThreadBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The install and SMS checks, reached by broadcasts. Without the licence a new package or
 * message is not looked up and opens no dialog; a removed package is still reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final List<Integer> changes = new ArrayList<>();

    @Subscribe
    public void onPackageChange(LabeledCount change) {
        changes.add(change.getCount());
    }

    @Test
    public void packageAndMessageBroadcastsStopAtTheLicenceGate() {
        Application app = RuntimeEnvironment.getApplication();
        MainThreadBus.getInstance().register(this);
        try {
            // Robolectric's manifest receivers match actions only, so the package events (which
            // carry a package: address) are handed to the registered receiver directly.
            assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)));
            new ApplicationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
            new ApplicationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));
            app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            MainThreadBus.getInstance().unregister(this);
        }
        assertEquals("[3]", changes.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
