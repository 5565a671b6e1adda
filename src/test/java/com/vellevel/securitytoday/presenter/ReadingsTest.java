/*
 * Feeds host memory figures through the shadow ActivityManager into MemoryCleaner, then checks the
 * readings and the used percent. It then grades memory through MemoryStatus and battery through
 * BatteryStatus. HostSeeds.reset clears earlier singletons first. Battery levels reach
 * BatteryStatus as the minimum interval of a CleanSettings.
 */
package com.vellevel.securitytoday.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.vellevel.securitytoday.base.ui.StatusSummary.StatusLevel;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.item.CleanRecord;
import com.vellevel.securitytoday.memorybooster.item.CleanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's memory and battery readings as DeviceStatusPresenter takes them, and their
 * grades.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {

    @Test
    public void memoryReadingsComeFromTheHostAndTheUsedPercentRoundsUp() {
        Context context = HostSeeds.reset();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 8_000_000_000L;
        info.availMem = 3_000_000_000L;
        // Used memory is total minus available: 8 000 000 000 - 3 000 000 000 = 5 000 000 000.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        MemoryCleaner cleaner = MemoryCleaner.getInstance();
        assertEquals(8_000_000_000L, cleaner.getTotalMemory(context));
        assertEquals(3_000_000_000L, cleaner.getAvailMemory(context));
        assertEquals(5_000_000_000L, cleaner.getUsedMemory(context));
        // 37.5 % available: 100 - 37
        assertEquals(63, cleaner.getUsedPercent(context));

        CleanRecord record = new CleanRecord();
        // The used percent, 63, goes in as the record's process count, and MemoryStatus grades it
        // as cloudy.
        record.setProcessCount(cleaner.getUsedPercent(context));
        MemoryStatus status = new MemoryStatus(context);
        status.setInfo(record);
        assertEquals(StatusLevel.CLOUDY, status.getValue());
    }

    @Test
    public void batteryGradesByLevelAndAFreshSaveMakesItFine() {
        Context context = HostSeeds.reset();
        // At the sampled edges, 19 grades bad, 20 and 49 grade cloudy, and 50 grades sunny.
        assertEquals(StatusLevel.BAD, battery(context, 19));
        assertEquals(StatusLevel.CLOUDY, battery(context, 20));
        assertEquals(StatusLevel.CLOUDY, battery(context, 49));
        assertEquals(StatusLevel.SUNNY, battery(context, 50));
        // Once the whitelist is marked refreshed, even a level of 5 grades sunny.
        ExceptionWhitelist.getInstance(context).markRefreshed();
        assertEquals(StatusLevel.SUNNY, battery(context, 5));
    }

    private static StatusLevel battery(Context context, int level) {
        CleanSettings settings = new CleanSettings(context);
        settings.setMinIntervalSec(level);
        BatteryStatus status = new BatteryStatus(context);
        status.setInfo(settings);
        return status.getValue();
    }
}
