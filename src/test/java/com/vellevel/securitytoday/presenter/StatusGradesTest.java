/*
 * Checks the grades the main-screen readings give for chosen inputs, all in one method on the
 * context that HostSeeds.reset() returns. Memory and storage are graded from a used percent,
 * malware from its finds and scan result, and a storage reading can take its grade from a linked
 * malware reading.
 */
package com.vellevel.securitytoday.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.ScanStats;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.ui.StatusSummary.StatusLevel;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.item.CleanRecord;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's grades: memory and storage by their used percent, malware by its finds; a
 * fresh boost makes memory fine, a bad malware grade makes the readings it is linked to bad.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusGradesTest {

    @Test
    public void memoryAndStorageGradeByUsedPercentAndMalwareFindsMakeThemBad() {
        Context context = HostSeeds.reset();
        // Memory boundary: 59 is still SUNNY and 60 is already CLOUDY, so CLOUDY starts at 60.
        assertEquals(StatusLevel.SUNNY, memory(context, 59).getValue());
        assertEquals(StatusLevel.CLOUDY, memory(context, 60).getValue());
        MemoryStatus full = memory(context, 80);
        assertEquals(StatusLevel.BAD, full.getValue());
        // At 80 the grade is BAD, and the text puts the percent and the localized bad label into
        // the memory format string.
        assertEquals(context.getString(R.string.memory_status_text, 80, context.getString(R.string.status_bad)),
                full.getText().toString());
        // Storage stays SUNNY longer: 69 is SUNNY, 89 is CLOUDY and BAD starts at 90.
        assertEquals(StatusLevel.SUNNY, storage(context, 69).getValue());
        assertEquals(StatusLevel.CLOUDY, storage(context, 89).getValue());
        assertEquals(StatusLevel.BAD, storage(context, 90).getValue());

        // With a null finds list and a null scan result the reading counts as not scanned, which
        // grades CLOUDY rather than SUNNY.
        MalwareStatus notScanned = new MalwareStatus(context);
        notScanned.setMalwares(null);
        notScanned.setScanResult(null);
        assertEquals(StatusLevel.CLOUDY, notScanned.getValue());
        MalwareStatus clean = new MalwareStatus(context);
        clean.setMalwares(Collections.<AppScanResult>emptyList());
        clean.setScanResult(new ScanStats());
        assertEquals(StatusLevel.SUNNY, clean.getValue());
        MalwareStatus infected = new MalwareStatus(context);
        // A single finding in the list is enough for BAD.
        infected.setMalwares(Arrays.asList(new AppScanResult("10001", false)));
        infected.setScanResult(new ScanStats());
        assertEquals(StatusLevel.BAD, infected.getValue());

        // At 10 percent storage alone would be SUNNY, so the BAD here comes only from the linked
        // infected reading; linking the clean one gives SUNNY again.
        StorageStatus storage = storage(context, 10);
        storage.setMalwareStatus(infected);
        assertEquals(StatusLevel.BAD, storage.getValue());
        storage.setMalwareStatus(clean);
        assertEquals(StatusLevel.SUNNY, storage.getValue());

        // Marking a scan time on the shared ProcessCleaner counts as a fresh boost, so even 95
        // percent grades SUNNY. It runs last because the mark would also lift the memory checks
        // above.
        ProcessCleaner.getInstance(context).markScanTime();
        assertEquals(StatusLevel.SUNNY, memory(context, 95).getValue());
    }

    /**
     * The percent reaches MemoryStatus as the CleanRecord's process count, which the status reads
     * once setInfo is called.
     */
    private static MemoryStatus memory(Context context, int usedPercent) {
        CleanRecord record = new CleanRecord();
        record.setProcessCount(usedPercent);
        MemoryStatus status = new MemoryStatus(context);
        status.setInfo(record);
        return status;
    }

    private static StorageStatus storage(Context context, int usedPercent) {
        StorageStatus status = new StorageStatus(context);
        status.setUsagePercent(usedPercent);
        return status;
    }
}
