/*
 * Seeds the host through HostSeeds with two DCIM thumbnails and one installed app, opens FileClean
 * and waits on its progress label, which shows the selected size. At first the label shows 31,000
 * bytes; checking the thumbnail header adds their 1,000 + 3,000 for 35,000. Pressing clean starts
 * FileCleanResult with 50,000 + 31,000 + 4,000 = 85,000 cleaned, deletes the thumbnails and
 * finishes the screen.
 */
package com.vellevel.securitytoday.fileclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.memorybooster.HostSeeds;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The file clean screen: the scan's groups, a header's checkbox checks its group and the selected
 * size follows; the clean button cleans and opens the result with the cleaned size.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCleanTest {

    @Test
    public void aHeaderChecksItsGroupIntoTheSelectedSizeAndTheCleanEndsInTheResult() throws Exception {
        // reset returns the context that the seeds apply to, and external storage is set to
        // mounted so the public DCIM directory can be used.
        Context context = HostSeeds.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File thumb1 = write(new File(dcim, ".thumbnails/1.jpg"), 1_000);
        File thumb2 = write(new File(dcim, ".thumbnails/2.jpg"), 3_000);
        HostSeeds.install("com.example.game", 0, 50_000, 30_000, 1_000);

        final FileClean screen = Robolectric.buildActivity(FileClean.class).setup().get();
        final TextView label = (TextView) screen.findViewById(R.id.progress_label);
        final String junkOnly = selected(context, 31_000);
        // Waits until the label reads exactly the 31,000-byte text, since the scan fills the label
        // later and not during setup.
        HostSeeds.await(() -> label.getText().toString().equals(junkOnly));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clean_button).getVisibility());

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // measure(0, 0) passes UNSPECIFIED specs, and the 480 x 2000 layout then creates the rows
        // searched below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // the spacer under the screen's header keeps the header's height
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.booster_header_height),
                list.findViewHolderForAdapterPosition(0).itemView.getHeight());
        // Searches only the laid-out children and clicks the checkbox of the header whose title is
        // the thumbnail group's string, which checks the whole group.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(context.getString(R.string.unused_file_thumbnail))) {
                ((CheckBox) list.getChildAt(i).findViewById(R.id.check_box)).performClick();
            }
        }
        // 31,000 plus the thumbnails' 1,000 and 3,000 gives 35,000.
        final String withThumbnails = selected(context, 35_000);
        HostSeeds.await(() -> label.getText().toString().equals(withThumbnails));

        HostSeeds.press(screen.findViewById(R.id.clean_button));
        // The result screen starts only after the clean is done, so the test polls with peek,
        // which leaves the intent in place, and then takes it.
        HostSeeds.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileCleanResult.class.getName(), result.getComponent().getClassName());
        // The cleaned size is the 50,000 system cache, the 31,000 app data and the 4,000 of
        // thumbnails, compared as a double with zero tolerance.
        assertEquals(50_000 + 31_000 + 4_000, result.getDoubleExtra("extra_cleaned_file_size", 0), 0);
        assertFalse(thumb1.exists() || thumb2.exists());
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds the label text with the same short formatter the screen would use, so the units and
     * rounding match.
     */
    private static String selected(Context context, long size) {
        return context.getString(R.string.selected_clean_file, Formatter.formatShortFileSize(context, size));
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
