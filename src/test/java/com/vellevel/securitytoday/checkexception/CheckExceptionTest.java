/*
 * Seeds the CHECK_EXCEPTION table with three package rows, opens the CheckException screen and
 * reads back the titles its list shows. It then deletes the middle row through that row's delete
 * view and the rest through the ripple button, checking the empty view at each step. Only the
 * first package is installed, so only its row shows a label while the other two show their package
 * names.
 */
package com.vellevel.securitytoday.checkexception;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.Ripples;
import com.vellevel.securitytoday.base.database.DatabaseAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exception list over the rows of CHECK_EXCEPTION: one row deleted by its icon, then all. */
@RunWith(RobolectricTestRunner.class)
public class CheckExceptionTest {

    @Test
    public void listsTheRowsAndDeletesOneThenAll() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.kept";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Kept App";
        // Installing only this package lets its row show "Kept App"; the other two rows have no
        // installed package, and the expected titles show their raw package names instead.
        shadowOf(context.getPackageManager()).installPackage(info);
        // Clears rows left in the same database by earlier runs, so the list holds exactly the
        // three rows inserted below; no selection is passed.
        DatabaseAccess.delete(context, "CHECK_EXCEPTION", null, null);
        for (String name : new String[]{"com.example.kept", "com.example.gone", "com.example.third"}) {
            ContentValues row = new ContentValues();
            row.put("PACKAGE_NM", name);
            row.put("UPDATE_DT", "2024-01-02 03:04:05");
            DatabaseAccess.insert(context, "CHECK_EXCEPTION", row);
        }

        // setup() runs create, start and resume, so the list is filled from the table before the
        // assertions read it.
        CheckException activity = Robolectric.buildActivity(CheckException.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_result_list);
        View empty = activity.findViewById(R.id.empty_view);
        assertEquals("[Kept App, com.example.gone, com.example.third]", titles(list));
        assertEquals(View.GONE, empty.getVisibility());

        // Position 1 is com.example.gone; clicking its delete view removes only that row, and the
        // other two keep their order.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.main_result_swipe_del).performClick();
        assertEquals("[Kept App, com.example.third]", titles(list));

        // The ripple button deletes all the remaining rows; with none left the empty view turns
        // visible.
        Ripples.press(activity.findViewById(R.id.button_ripple));
        assertEquals("[]", titles(list));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static String titles(RecyclerView list) {
        // Lays the list out at a fixed 720 x 1000 so its rows get view holders;
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, and
        // the loop would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Joins the titles as "[a, b]", the same form as List.toString, so an empty adapter
            // gives "[]".
            text.append(i == 0 ? "" : ", ")
                    .append(((TextView) row.findViewById(R.id.main_result_item_title)).getText());
        }
        return "[" + text + "]";
    }
}
