/*
 * Seeds the host through HostSeeds with four installed apps and five processes, and marks maps as
 * a type 1 exception. It then runs the memory booster screen from its scan to the result screen.
 * The scan works off the main thread, so HostSeeds.await pumps the main looper until the progress
 * bar reaches 100 before the list is read. HostSeeds.ProcessMemory supplies each pid's memory and
 * records every package the boost asks the host to kill.
 */
package com.vellevel.securitytoday.memorybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.MapItem;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The memory booster screen over the host's running apps: one card per app using memory, excepted
 * apps (type 1) unselected, a checkbox keeps its app as an exception; the button kills the
 * selected apps and the result screen shows what they held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSeeds.ProcessMemory.class)
public class MemoryBoosterTest {

    @Test
    public void listsTheAppsKeepsUncheckedOnesAndBoostsTheRestIntoTheResult() throws Exception {
        // Clears the seeded process lists, the killed list and the singletons left by earlier
        // tests, so this scan sees only the apps seeded below.
        Context context = HostSeeds.reset();
        for (String app : new String[]{"com.example.game", "com.example.chat", "com.example.maps", "com.example.idle"}) {
            HostSeeds.install(app, 0, 0, 0, 0);
        }
        // The label's first total of 30 000 KB matches game's 20 000 KB plus chat's 10 000 KB
        // private dirty memory, with maps left out as an exception. After chat is unchecked, only
        // game's 20 000 KB remains.
        HostSeeds.run(101, "com.example.chat", 15_000, 10_000);
        HostSeeds.run(102, "com.example.game", 30_000, 20_000);
        HostSeeds.run(103, "com.example.chat:push", 5_000, 4_000);
        HostSeeds.run(104, "com.example.maps", 8_000, 5_000);
        // The idle app uses no memory and gets no card, which is why the adapter holds three
        // items.
        HostSeeds.run(105, "com.example.idle", 0, 0);
        ExceptionStore.saveException(context, 1, "com.example.maps", "");

        final MemoryBooster booster = Robolectric.buildActivity(MemoryBooster.class).setup().get();
        final ProgressBar progress = (ProgressBar) booster.findViewById(R.id.progress);
        HostSeeds.await(() -> progress.getProgress() == 100);
        RecyclerView list = (RecyclerView) booster.findViewById(R.id.recyclerview);
        CardAdapter2 adapter = (CardAdapter2) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        String[] order = new String[3];
        for (int i = 0; i < 3; i++) {
            order[i] = ((MapItem) adapter.getItem(i)).getTitle();
        }
        // The card order matches the seeded memory from largest to smallest. The excepted maps
        // comes last, unselected and labelled as a user exception.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat", "com.example.maps"), Arrays.asList(order));
        assertFalse(((MapItem) adapter.getItem(2)).isSelected());
        assertEquals(booster.getString(R.string.memory_booster_app_type_user_exception), ((MapItem) adapter.getItem(2)).getSubtitle());
        TextView label = (TextView) booster.findViewById(R.id.progress_label);
        assertEquals(booster.getString(R.string.selected_optimize_memory,
                Formatter.formatShortFileSize(context, 30_000 * 1024)), label.getText().toString());

        // Measuring and laying out the list creates its view holders. Without this step,
        // findViewHolderForAdapterPosition would find none to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        ((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_box)).performClick();
        // Clicking chat's checkbox saves chat as a type 1 exception and drops its 10 000 KB from
        // the label.
        assertTrue(ExceptionStore.hasException(context, 1, "com.example.chat"));
        assertEquals(booster.getString(R.string.selected_optimize_memory,
                Formatter.formatShortFileSize(context, 20_000 * 1024)), label.getText().toString());

        // press sends a touch, then draws frames over 600 ms of looper time so the button's ripple
        // finishes and its click fires.
        HostSeeds.press(booster.findViewById(R.id.optimize_button));
        HostSeeds.await(() -> shadowOf(booster).peekNextStartedActivity() != null);
        // Only game is killed, since chat and maps are now both exceptions.
        assertEquals(Arrays.asList("com.example.game"), HostSeeds.ProcessMemory.KILLED);
        Intent result = shadowOf(booster).getNextStartedActivity();
        assertEquals(MemoryBoosterResult.class.getName(), result.getComponent().getClassName());
        // The extra is in bytes: 20 000 KB times 1024.
        assertEquals(20_000 * 1024, result.getDoubleExtra("extra_optimized_memory", 0), 0);
        assertTrue(booster.isFinishing());

        MemoryBoosterResult screen = Robolectric.buildActivity(MemoryBoosterResult.class, result).setup().get();
        assertEquals(Formatter.formatShortFileSize(context, 20_000 * 1024) + " " + context.getString(R.string.optimized_memory),
                ((TextView) screen.findViewById(R.id.optimize_result)).getText().toString());
    }
}
