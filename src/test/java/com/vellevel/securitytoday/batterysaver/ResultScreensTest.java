/*
 * Opens BatterySaverResult and FileCleanResult with the extras their jobs pass and reads the
 * header's result_text. start launches the screen from an explicit intent carrying those extras,
 * and text reads the header line. A saved count or a non-zero cleaned size gives the sentence with
 * the figure, while type 2 or a size of 0 gives the already-done text.
 */
package com.vellevel.securitytoday.batterysaver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.fileclean.FileCleanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The battery saver's and file clean's result screens as their jobs open them: the figure in the
 * header, the "already" text when there was nothing to do, the other features' cards below.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    @Test
    public void batterySaverResultShowsTheSavedCountOrAlreadySaved() {
        // Type 1 with extra_saved_apps 3 fills the saved-apps string with 3.
        Activity saved = start(BatterySaverResult.class, new Intent()
                .putExtra("extra_result_type", 1).putExtra("extra_saved_apps", 3));
        assertEquals(saved.getString(R.string.battery_saver_result_saved_apps, 3), text(saved));
        // the recommendation cards: section title and booster, malware scan and URL check
        assertEquals(4, ((RecyclerView) saved.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        Activity already = start(BatterySaverResult.class, new Intent()
                .putExtra("extra_result_type", 2));
        assertEquals(already.getString(R.string.battery_saver_result_already_saved), text(already));
    }

    @Test
    public void fileCleanResultShowsTheCleanedSizeOrAlreadyCleaned() {
        // The size is passed as a double and shown through Formatter.formatFileSize, so the
        // expected text is built the same way rather than hard-coded.
        Activity cleaned = start(FileCleanResult.class, new Intent()
                .putExtra("extra_cleaned_file_size", 31_000d));
        assertEquals(cleaned.getString(R.string.file_clean_result_cleaned_file_size,
                Formatter.formatFileSize(cleaned, 31_000)), text(cleaned));

        Activity nothing = start(FileCleanResult.class, new Intent()
                .putExtra("extra_cleaned_file_size", 0d));
        assertEquals(nothing.getString(R.string.file_clean_result_already_cleaned), text(nothing));
    }

    private static Activity start(Class<? extends Activity> screen, Intent extras) {
        // The extras are copied onto an intent naming the screen, so they reach the activity as
        // its launch intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.result_text)).getText().toString();
    }
}
