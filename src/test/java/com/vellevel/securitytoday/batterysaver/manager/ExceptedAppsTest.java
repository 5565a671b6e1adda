/*
 * Seeds installed and running apps plus two exceptions, then checks which running apps
 * ExceptionWhitelist and ProcessCleaner offer for stopping. The first test covers the whitelist's
 * killable list, its cache of saved apps and the expiry that makes that cache stale. The second
 * covers the cleaner's list and its own cache, and ends by checking that the whitelist's list is
 * unchanged.
 */
package com.vellevel.securitytoday.batterysaver.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.vellevel.securitytoday.base.config.ScanConfig;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which running apps the battery saver (ExceptionWhitelist, exception type 2) and the booster
 * (ProcessCleaner, type 1) may stop, each with its own exceptions and its own cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptedAppsTest {
    private Context context;

    @Before
    public void seed() {
        context = HostSeeds.reset();
        HostSeeds.install("com.example.game", 0, 0, 0, 0);
        HostSeeds.install("com.example.chat", 0, 0, 0, 0);
        HostSeeds.install("com.example.maps", 0, 0, 0, 0);
        // A preinstalled app carries FLAG_SYSTEM. Systemui, the app's own package and a package
        // never installed are also running, alongside two processes of chat.
        HostSeeds.install("com.example.preinstalled", ApplicationInfo.FLAG_SYSTEM, 0, 0, 0);
        HostSeeds.run(101, "com.example.game", 1, 1);
        HostSeeds.run(102, "com.example.chat", 1, 1);
        HostSeeds.run(103, "com.example.chat:push", 1, 1);
        HostSeeds.run(104, "com.example.maps", 1, 1);
        HostSeeds.run(105, "com.example.preinstalled", 1, 1);
        HostSeeds.run(106, "com.android.systemui", 1, 1);
        HostSeeds.run(107, context.getPackageName(), 1, 1);
        HostSeeds.run(108, "com.example.uninstalled", 1, 1);
        ExceptionStore.saveException(context, 1, "com.example.game", "");
        ExceptionStore.saveException(context, 2, "com.example.maps", "");
    }

    @Test
    public void batterySaverStopsUserAppsOnceEachButNotTypeTwoExceptionsNorAppsSavedWithinTheExpiry() {
        ExceptionWhitelist whitelist = ExceptionWhitelist.getInstance(context);
        // With exceptions applied only game and chat remain. Maps is type 2 excepted; the system
        // app, systemui, the own package and the uninstalled one are dropped. Chat's two processes
        // give a single entry.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), names(whitelist.getKillableApps(true)));
        assertEquals(Arrays.asList("com.example.game", "com.example.chat", "com.example.maps"),
                names(whitelist.getKillableApps(false)));
        assertFalse(whitelist.isCacheFresh());

        // the accessibility service caches each stopped app, then marks the save done
        whitelist.cacheProcessInfo(new ProcessMemoryInfo("101", "com.example.game"));
        whitelist.markRefreshed();
        assertTrue(whitelist.isCacheFresh());
        // Game, saved within the expiry, is no longer offered, so only chat remains.
        assertEquals(Arrays.asList("com.example.chat"), names(whitelist.getKillableApps(true)));
        assertTrue(whitelist.hasKillableApps(true));

        int expiry = ScanConfig.expiryMinutes;
        // With a zero-minute expiry the cache is stale at once and game is offered again. The
        // static setting is restored in finally so other tests keep the usual expiry.
        ScanConfig.expiryMinutes = 0;
        try {
            assertFalse(whitelist.isCacheFresh());
            assertEquals(2, whitelist.getKillableApps(true).size());
        } finally {
            ScanConfig.expiryMinutes = expiry;
        }
    }

    @Test
    public void boosterLeavesOutTypeOneExceptionsAndItsCachedAppsWithoutTouchingTheBatteryCache() {
        ProcessCleaner cleaner = ProcessCleaner.getInstance(context);
        List<String> cleanable = new ArrayList<>();
        // The cleaner keeps one entry per process, so chat appears twice. Game is left out for its
        // type 1 exception, while maps and the system app stay in.
        for (MemoryModels.ProcessInfo info : cleaner.getCleanableApps(context, true, true)) {
            cleanable.add(info.getPackageName());
        }
        assertEquals(Arrays.asList("com.example.chat", "com.example.chat", "com.example.maps", "com.example.preinstalled"),
                cleanable);

        cleaner.cacheProcesses(Arrays.asList(new ProcessMemoryInfo("102", "com.example.chat")));
        cleaner.markScanTime();
        // After chat is cached and the scan time marked, both chat entries drop out when the last
        // argument is true, leaving 2; with it false the count is 3.
        assertEquals(2, cleaner.getCleanableApps(context, true, true).size());
        assertEquals(3, cleaner.getCleanableApps(context, true, false).size());
        // The booster's cache leaves the whitelist alone, so game and chat are still killable for
        // the battery saver.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"),
                names(ExceptionWhitelist.getInstance(context).getKillableApps(true)));
    }

    /**
     * Maps the ProcessMemoryInfo items to their package names, keeping list order.
     */
    private static List<String> names(List<ProcessMemoryInfo> apps) {
        List<String> names = new ArrayList<>();
        for (ProcessMemoryInfo app : apps) {
            names.add(app.getPackageName());
        }
        return names;
    }
}
