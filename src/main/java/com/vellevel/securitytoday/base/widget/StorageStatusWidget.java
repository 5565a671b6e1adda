/*
 * Fills the shared popup with storage use of the data partition and points its button at file
 * clean.
 */
package com.vellevel.securitytoday.base.widget;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.fileclean.FileClean;
import com.vellevel.securitytoday.util.StorageUtils;

/** The storage tile's popup: used percent and amounts of the data partition; leads to file clean. */
public class StorageStatusWidget extends StatusWidget {

    @Override
    int getTitleId() {
        return R.string.main_storage;
    }

    @Override
    int getActionTextId() {
        return R.string.file_clean_title;
    }

    @Override
    void showStatus(TextView value, TextView detail) {
        long total = StorageUtils.getDataTotalBytes();
        long free = StorageUtils.getDataAvailableBytes();
        // The total > 0 check avoids a division by zero and shows 0 instead. Long division
        // truncates: 64 GB total with 15 GB free gives 49*100/64 = 76, shown as 76%.
        value.setText((total > 0 ? (total - free) * 100 / total : 0) + "%");
        // Used space is derived as total minus free, the same value the percent uses.
        detail.setText(getString(R.string.widget_storage_detail, Formatter.formatFileSize(this, total - free),
                Formatter.formatFileSize(this, total), Formatter.formatFileSize(this, free)));
    }

    @Override
    Intent getActionIntent() {
        return new Intent(this, FileClean.class);
    }
}
