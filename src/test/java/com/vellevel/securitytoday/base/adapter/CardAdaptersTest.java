/*
 * Sets up the app lock, app management, file clean and sectioned adapters the way their screens do
 * and checks each through a RecyclerView set as an activity's content. show attaches the first
 * adapter it is given and waits for the view holder at a position, since loaded rows can arrive
 * from another thread. Position 0 is always the header row, so items start at position 1. View
 * types come from an item's priority, a group type or a layout id, and the tests read back the
 * item state that clicks change.
 */
package com.vellevel.securitytoday.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.ActionInfo;
import com.vellevel.securitytoday.base.item.CheckItem;
import com.vellevel.securitytoday.base.item.HeaderItem;
import com.vellevel.securitytoday.base.item.ListItem;
import com.vellevel.securitytoday.base.item.MapItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.item.SpannedItem;
import com.vellevel.securitytoday.base.item.ToggleItem;
import com.vellevel.securitytoday.ui.adapter.SectionedAdapter;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card lists of app lock, app management and file clean, set up as those screens set them up:
 * a header row first, then a card per item chosen by its priority (or type), and the item state the
 * screens read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecyclerView list = new RecyclerView(activity);

    /**
     * One RecyclerView per test, so only the first adapter passed in is ever attached.
     */
    private View show(RecyclerView.Adapter<?> adapter, int position) {
        if (list.getAdapter() == null) {
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            activity.setContentView(list);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // onItemsLoaded hands its rows over from a thread of its own
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            // Parks 10 ms of real time and then advances the looper by 20 ms, up to 100 times; if
            // the holder never appears, the final lookup returns null and the test fails there.
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void appLockRowsFollowTheHeaderAndASwitchHandsItsAppToTheCallback() {
        final ResolveInfo app = new ResolveInfo();
        final Object[] seen = new Object[2];
        CheckItem item = new CheckItem();
        item.setPriority(11);
        item.setTitle("Mail");
        item.setEnabled(true);
        Map<String, Object> extras = new HashMap<>();
        extras.put("resolveInfo", app);
        item.setExtras(extras);
        item.setOnCheckedChange((button, checked) -> {
            seen[0] = button.getTag();
            seen[1] = checked;
        });
        List<Ordered> items = new ArrayList<>();
        items.add(item);
        CardRecyclerAdapter adapter = new CardRecyclerAdapter(activity, items);
        adapter.setHeaderLayout(R.layout.pin_edit_box);
        adapter.setHeaderHidden(true);

        // A hidden header stays INVISIBLE rather than GONE, so it keeps its place at position 0.
        assertEquals(View.INVISIBLE, show(adapter, 0).getVisibility());
        View row = show(adapter, 1);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.title)).getText().toString());
        ((SwitchCompat) row.findViewById(R.id.switch_toggle)).setChecked(true);
        // Toggling the switch updates the item's checked state before the callback runs.
        assertTrue(item.isChecked());
        // The callback's button carries as its tag the ResolveInfo placed under "resolveInfo" in
        // the item's extras.
        assertSame(app, seen[0]);
        assertEquals(true, seen[1]);

        SpannedItem duplicate = new SpannedItem();
        duplicate.setPriority(12);
        duplicate.setTitle("Mail (work)");
        adapter.onItemsLoaded(new ArrayList<Ordered>(Collections.singletonList(duplicate)));
        View added = show(adapter, 2);
        // onItemsLoaded appends after the existing row, and the view type equals the item's
        // priority, 12.
        assertEquals(12, adapter.getItemViewType(2));
        assertEquals("Mail (work)", ((TextView) added.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void appManagementCardsByPriorityWithTheEmptyViewWhileThereAreNone() {
        List<Ordered> items = new ArrayList<>();
        CardAdapter2 adapter = new CardAdapter2(activity, items);
        adapter.setHeaderLayout(R.layout.pin_edit_box);
        adapter.setFullWidthHeader(true);
        View empty = new View(activity);
        adapter.setEmptyView(empty);
        adapter.setRecyclerView(list);
        show(adapter, 0);
        adapter.notifyDataSetChanged();
        // With no items, notifying shows the empty view and hides the list the adapter was given.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        MapItem process = new MapItem();
        process.setPriority(9);
        process.setSelected(true);
        process.setTitle("Maps");
        RichItem app = new RichItem();
        app.setPriority(10);
        app.setTitle("Camera");
        ActionInfo info = new ActionInfo();
        info.setTitle("App info");
        app.setPrimary(info);
        // The test adds to the same list it gave the constructor and relies on the adapter reading
        // from it after notifyDataSetChanged.
        items.add(process);
        items.add(app);
        final boolean[] reported = {true};
        adapter.setOnItemCheckedListener((box, checked) -> reported[0] = checked);
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // The header's view type is 0; the items' types are their priorities, 9 and 10.
        assertEquals(0, adapter.getItemViewType(0));
        View processRow = show(adapter, 1);
        assertEquals("Maps", ((TextView) processRow.findViewById(R.id.title)).getText().toString());
        ((CheckBox) processRow.findViewById(R.id.check_box)).performClick();
        // Clicking the check box of a selected row unselects its item and reports false; reported
        // starts true, so the false proves the listener ran.
        assertFalse(process.isSelected());
        assertFalse(reported[0]);
        View appRow = show(adapter, 2);
        assertEquals(10, adapter.getItemViewType(2));
        // The RichItem's primary action title is shown in the row's first swipe action, and the
        // row shows its arrow.
        assertEquals("App info", ((TextView) appRow.findViewById(R.id.swipe_1_text)).getText().toString());
        assertEquals(View.VISIBLE, appRow.findViewById(R.id.tab_arrow).getVisibility());
    }

    @Test
    public void fileCleanGroupsShowOnlyTheirHeaderUntilTapped() {
        HeaderItem caches = new HeaderItem();
        caches.setTitle("System cache");
        ListItem first = new ListItem(1005);
        ListItem second = new ListItem(1005);
        HeaderItem apps = new HeaderItem();
        ToggleItem appData = new ToggleItem(1007);
        CardAdapter adapter = new CardAdapter(activity);
        adapter.setHeaderLayoutRes(R.layout.pin_edit_box);
        adapter.setHeaderHidden(true);
        adapter.setHeaderVisibility(View.VISIBLE);
        final Object[] checked = new Object[1];
        adapter.setCheckListener((item, isChecked) -> checked[0] = item);
        adapter.setItems(Arrays.asList(caches, first, second, apps, appData));

        View group = show(adapter, 1);
        // Collapsed groups show only their header items: the header row plus two group rows make
        // 3, with the second group at type 1000.
        assertEquals(3, adapter.getItemCount());
        assertEquals(1000, adapter.getItemViewType(2));
        assertEquals("System cache", ((TextView) group.findViewById(R.id.title)).getText().toString());
        ((CheckBox) group.findViewById(R.id.check_box)).performClick();
        // Checking a group's box marks the HeaderItem itself and hands it to the check listener.
        assertTrue(caches.isChecked());
        assertSame(caches, checked[0]);

        group.performClick();
        // Tapping the first group expands it: its two 1005 rows follow it and push the second
        // group to position 4, making 5; the second group's 1007 row stays hidden.
        assertEquals(5, adapter.getItemCount());
        assertEquals(1005, adapter.getItemViewType(2));
        assertEquals(1005, adapter.getItemViewType(3));
        assertEquals(1000, adapter.getItemViewType(4));
        show(adapter, 1).performClick();
        // A second tap collapses the group back to 3 rows.
        assertEquals(3, adapter.getItemCount());
        assertEquals(1000, adapter.getItemViewType(2));
    }

    @Test
    public void sectionedRowsTakeTheirLayoutAndFollowTheNewList() {
        // A TypedModel's layout resource doubles as its view type, as the assertions below check.
        TypedModel section = new TypedModel(R.layout.cardview_section, new HashMap<String, Object>());
        TypedModel row = new TypedModel(R.layout.cardview_type12, new HashMap<String, Object>());
        TypedModel newSection = new TypedModel(R.layout.cardview_section, new HashMap<String, Object>());
        SectionedAdapter adapter = new SectionedAdapter(activity, Arrays.asList(section, row));
        View empty = new View(activity);
        adapter.setEmptyView(empty);
        // The empty view is hidden at once because the initial list is not empty.
        assertEquals(View.GONE, empty.getVisibility());

        // setItems replaces the whole list; the same model can appear in it again at a new
        // position.
        adapter.setItems(Arrays.asList(newSection, row, section));
        assertEquals(3, adapter.getItemCount());
        assertEquals(R.layout.cardview_section, adapter.getItemViewType(0));
        assertEquals(R.layout.cardview_type12, adapter.getItemViewType(1));
        assertNotNull(show(adapter, 1).findViewById(R.id.sub_title));
        assertNotNull(show(adapter, 2).findViewById(R.id.title));

        adapter.setItems(new ArrayList<TypedModel>());
        assertEquals(0, adapter.getItemCount());
        // An empty replacement list shows the empty view.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
