/*
 * Calls RemoteViewReceiver with the quick menu's BOOSTER intent while two apps are running, one of
 * them excepted for type 1. It checks that only the other app is killed and that the completion
 * toast is shown. The ProcessMemory shadow collects the names of the killed packages.
 */
package com.vellevel.securitytoday.base.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The quick menu's "BOOSTER" action kills the running apps that are not excepted (type 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSeeds.ProcessMemory.class)
public class QuickMenuBoosterTest {

    @Test
    public void boosterActionKillsTheNonExceptedAppsAndSaysSo() {
        Context context = HostSeeds.reset();
        HostSeeds.install("com.example.game", 0, 0, 0, 0);
        HostSeeds.install("com.example.maps", 0, 0, 0, 0);
        HostSeeds.run(101, "com.example.game", 1, 1);
        HostSeeds.run(102, "com.example.maps", 1, 1);
        // A type 1 exception is what keeps maps out of the kill; the empty last argument plays no
        // part in the outcome here.
        ExceptionStore.saveException(context, 1, "com.example.maps", "");

        new RemoteViewReceiver().onReceive(context, new Intent("BOOSTER"));
        // Game is the only entry because maps is excepted.
        assertEquals(Arrays.asList("com.example.game"), HostSeeds.ProcessMemory.KILLED);
        assertEquals(context.getString(R.string.quick_menu_complete_memory_boost), ShadowToast.getTextOfLatestToast());
    }
}
