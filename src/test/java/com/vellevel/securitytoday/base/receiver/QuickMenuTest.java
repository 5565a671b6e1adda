/*
 * Exercises the home-screen widget and the pinned quick-menu notification through Robolectric
 * shadows. setUp resets HostSeeds, clears the TorchController singleton and fixes the memory
 * figures the widget shows. The first test builds a WidgetProvider widget, clicks its buttons and
 * checks the started activities, the flash toast, the torch and the notification. The second sends
 * locale-change broadcasts and checks whether notification 39303 exists. Every click or broadcast
 * is followed by idling the main looper so the queued work has run before the assertion.
 */
package com.vellevel.securitytoday.base.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.widget.WidgetProvider;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.privacysafe.PhotoSafe;
import com.vellevel.securitytoday.scanmalwares.ScanMalwares;
import com.vellevel.securitytoday.splash.Splash;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.TorchController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget's buttons and the pinned notification: the actions reach
 * RemoteViewReceiver, which opens the start, the malware scan and the photo safe and switches the
 * torch; a locale change rebuilds the pinned notification.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickMenuTest {

    private Application app;

    @Before
    public void setUp() {
        app = HostSeeds.reset();
        // TorchController keeps a static instance; clearing it stops the torch state of an earlier
        // test from carrying into this one.
        ReflectionHelpers.setStaticField(TorchController.class, "instance", null);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 GB total with 1 GB available means 7/8, or 87.5 percent, is used, and the widget shows
        // it as "88".
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void widgetButtonsOpenTheirScreensAndTheTorchNeedsAFlash() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.notification_menu));
        assertEquals("88", ((TextView) widget.findViewById(R.id.used_memory)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.color09), ((TextView) widget.findViewById(R.id.used_memory)).getCurrentTextColor());

        // Buttons and screens are paired by index: the logo opens Splash, the scan button
        // ScanMalwares and the photo safe button PhotoSafe.
        int[] buttons = {R.id.logo_button, R.id.scan_malwares_button, R.id.photo_safe_button};
        Class<?>[] screens = {Splash.class, ScanMalwares.class, PhotoSafe.class};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // No camera or flash feature has been declared yet, so the light button only shows the
        // not-supported toast.
        widget.findViewById(R.id.light_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.quick_menu_not_supported_flash_light), ShadowToast.getTextOfLatestToast());

        // Both camera features and a camera with id "0" are in place before the second click. With
        // the pin preference on, notification 39303 is expected once the torch is switched.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        PreferenceHelper.putBoolean(app, "pref_pin_noti_quick_menu", true);
        widget.findViewById(R.id.light_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TorchController.getInstance().isOn());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(39303));
    }

    @Test
    public void aLocaleChangeRebuildsThePinnedQuickMenu() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the pin preference unset, a locale change leaves no notification 39303.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(notifications).getNotification(39303));

        // Once pinning is on, the same broadcast brings the notification back.
        PreferenceHelper.putBoolean(app, "pref_pin_noti_quick_menu", true);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(39303));
    }
}
