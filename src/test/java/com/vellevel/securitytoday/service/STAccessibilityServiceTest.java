/*
 * Starts STAccessibilityService with action 2 and a list holding one installed package, then
 * checks that it adds one overlay window, stops that app and posts a Slot on the main-thread bus.
 * The test subscribes itself to the bus to catch the Slot, waits for it in up to three rounds,
 * then checks its priority, index and payload and that the overlay's status shows the completion
 * text.
 */
package com.vellevel.securitytoday.service;

import static com.vellevel.securitytoday.lock.LockScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.batterysaver.manager.ForceStopTask;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The battery saver's action 2: the saved apps are stopped under the progress overlay, then the run is posted. */
@RunWith(RobolectricTestRunner.class)
public class STAccessibilityServiceTest {
    /**
     * Set by onResult when the bus delivers a Slot; stays null until then.
     */
    private Slot result;

    @Subscribe
    public void onResult(Slot slot) {
        result = slot;
    }

    @Test
    public void savedAppsAreStoppedUnderTheOverlayAndTheRunIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Installing the package lets the package manager find it when the service looks it up.
        shadowOf(app.getPackageManager()).installPackage(game);
        ArrayList<ProcessMemoryInfo> apps = new ArrayList<>();
        apps.add(new ProcessMemoryInfo("1", game.packageName));
        // Registering before the service starts keeps a Slot posted early from being missed.
        MainThreadBus.getInstance().register(this);
        Intent command = new Intent().putExtra("extra_action", 2).putExtra("extra_to_save_app_list", apps);
        ServiceController<STAccessibilityService> service =
                Robolectric.buildService(STAccessibilityService.class, command).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        // One view right after startCommand: the progress overlay is added while the command is
        // handled.
        assertEquals(1, windows.getViews().size());

        // about 1 s of opening countdown, 1.5 s for the app, 1 s to the full ring, 1 s of completion
        for (int i = 0; i < 3 && result == null; i++) {
            // The timeline above adds up to about 4.5 s (1 + 1.5 + 1 + 1), so up to three awaits
            // are allowed, each stopping once result is set.
            await(() -> result != null);
        }
        // Unregistering before the asserts takes this test off the shared bus even if an assert
        // then fails.
        MainThreadBus.getInstance().unregister(this);
        assertNotNull(result);
        assertEquals(2, result.getPriority());
        assertEquals(2, result.getIndex());
        // The payload's first item is the ForceStopTask for the one saved app.
        assertEquals(game.packageName, ((ForceStopTask) result.getPayload().get(0)).getName());
        TextView status = (TextView) windows.getViews().get(0).findViewById(R.id.progress_status);
        // The overlay is still attached at the end, and its status must show the completion
        // string.
        assertEquals(app.getString(R.string.battery_saver_progress_text_complete), status.getText().toString());
        // Destroying the service ends its run after the checks.
        service.destroy();
    }
}
