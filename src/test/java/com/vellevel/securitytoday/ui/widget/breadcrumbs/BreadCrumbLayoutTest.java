/*
 * Drives a BreadCrumbLayout under Robolectric the way the safe's navigation does. rebuild lays a
 * whole trail from a folder up to the top path, and open appends one folder picked from the list.
 * The single test runs one sequence on one layout, checking trail order, the crumb views, the
 * click callback and the back history, so each step depends on the state the earlier steps left
 * behind.
 */
package com.vellevel.securitytoday.ui.widget.breadcrumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy safe's folder trail and its back history, in the calls PhotoSafe makes. */
@RunWith(RobolectricTestRunner.class)
public class BreadCrumbLayoutTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity and an
     * empty layout.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BreadCrumbLayout layout = new BreadCrumbLayout(activity);

    /** PhotoSafe.navigateTo with finish: the trail from the folder up to the top path. */
    private void rebuild(String path) {
        layout.clear();
        String p = path;
        // For /safe/a/b under top path /safe, the loop adds /safe/a/b, then /safe/a, then /safe,
        // deepest first; the assertions need it to stop at /safe. A path outside the top path
        // climbs until getParent gives null above the root.
        while (p != null) {
            layout.addCrumb(new BreadCrumb(activity, p));
            if (layout.hasPath(p)) break;
            p = new java.io.File(p).getParent();
        }
        layout.commitCrumbs();
        // A new crumb object with the same path is passed, so the assertions on the active index
        // rely on the layout matching crumbs by path.
        layout.setActiveCrumb(new BreadCrumb(activity, path), true);
    }

    /** PhotoSafe.navigateTo with history only: a folder opened from the list. */
    private void open(String path) {
        BreadCrumb crumb = new BreadCrumb(activity, path);
        layout.addCrumb(crumb);
        layout.setActiveCrumb(crumb, false);
    }

    @Test
    public void trailRunsFromTheTopPathAndBackStepsThroughTheFoldersShown() {
        layout.setTopPath("/safe");
        rebuild("/safe/a/b");
        assertEquals("/safe", layout.getCrumb(0).getPath());
        assertEquals("/safe/a/b", layout.getCrumb(layout.getActiveIndex()).getPath());
        // Child 0 of the layout is the row holding one view per crumb, here three for /safe,
        // /safe/a and /safe/a/b.
        assertEquals(3, ((ViewGroup) layout.getChildAt(0)).getChildCount());
        // Right after a rebuild there is no earlier folder to step back to.
        assertFalse(layout.canGoBack());

        final BreadCrumb[] clicked = new BreadCrumb[1];
        // Starts at a value no crumb index can take, so a callback that never fires fails the
        // index check.
        final int[] index = {-2};
        layout.setCallback((crumb, i) -> {
            clicked[0] = crumb;
            index[0] = i;
        });
        ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("/safe/a", clicked[0].getPath());
        assertEquals(1, index[0]);

        // tapping that crumb shows /safe/a, then a sibling folder replaces the trail after it
        open("/safe/a");
        open("/safe/a/c");
        assertEquals(3, ((ViewGroup) layout.getChildAt(0)).getChildCount());
        assertEquals("/safe/a/c", layout.getCrumb(2).getPath());
        assertNull(layout.findCrumb("/safe/a/b"));

        assertTrue(layout.canGoBack());
        BreadCrumb previous = layout.getPreviousCrumb();
        assertEquals("/safe/a", previous.getPath());
        // Going back to /safe/a moves the active index to 1. History still holds /safe/a/b, shown
        // before /safe/a, so one more back step remains.
        layout.setActiveCrumb(previous, false);
        assertEquals(1, layout.getActiveIndex());
        assertTrue(layout.canGoBack());
        assertEquals("/safe/a/b", layout.getPreviousCrumb().getPath());
    }
}
