/*
 * Fills the shared popup with memory use read from MemoryCleaner and points its button at the
 * memory booster.
 */
package com.vellevel.securitytoday.base.widget;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.memorybooster.MemoryBooster;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;

/** The memory tile's popup: used percent and amounts; leads to the memory booster. */
public class MemoryStatusWidget extends StatusWidget {

    @Override
    int getTitleId() {
        return R.string.main_memory;
    }

    @Override
    int getActionTextId() {
        return R.string.memory_booster_title;
    }

    @Override
    void showStatus(TextView value, TextView detail) {
        // One shared MemoryCleaner instance serves all four reads below.
        MemoryCleaner cleaner = MemoryCleaner.getInstance();
        value.setText(cleaner.getUsedPercent(this) + "%");
        // Formatter.formatFileSize turns each byte count into a short, locale-aware size string.
        // The three go into the detail text in the order used, total, available.
        detail.setText(getString(R.string.widget_memory_detail,
                Formatter.formatFileSize(this, cleaner.getUsedMemory(this)),
                Formatter.formatFileSize(this, cleaner.getTotalMemory(this)),
                Formatter.formatFileSize(this, cleaner.getAvailMemory(this))));
    }

    @Override
    Intent getActionIntent() {
        return new Intent(this, MemoryBooster.class);
    }
}
