/*
 * Builds a two-button dialog with NoticeDialog2.showTwoButtons on a plain activity, checks its
 * title, content and positive text, and clicks cancel, then confirm, recording each callback with
 * the action it receives. The recorded order shows each button reaches its own callback and
 * neither runs the other's.
 */
package com.vellevel.securitytoday.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialogs of nine screens: each button must reach the callback chained after its text. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialog2Test {
    @Test
    public void eachButtonRunsItsOwnCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // The confirm text and callback come first, then the cancel pair.
        MaterialDialog dialog = NoticeDialog2.showTwoButtons(activity, "Delete?",
                R.string.confirm, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d, DialogAction which) {
                        calls.add("confirm " + which);
                    }
                }, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d, DialogAction which) {
                        calls.add("cancel " + which);
                    }
                }, true);
        dialog.show();

        // Only the content is passed in; the title is expected to be set by showTwoButtons itself.
        assertEquals("Notice", dialog.getTitleView().getText().toString());
        assertEquals("Delete?", ((TextView) dialog.getContentView()).getText().toString());
        // R.string.confirm must appear on the positive button as OK.
        assertEquals("OK", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // Negative is clicked first, so the list order tells which callback each click ran.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Exactly two entries in this order: a callback run twice or a swapped pair changes the
        // string.
        assertEquals("[cancel NEGATIVE, confirm POSITIVE]", calls.toString());
    }
}
