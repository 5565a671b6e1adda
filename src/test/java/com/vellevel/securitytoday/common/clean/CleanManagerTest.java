/*
 * Drives CleanManager in three modes, records the cards it hands to a ResultListener, and clicks
 * each card to see which screen it starts. The first card is an OrderedLabel of priority 1, and
 * every card after it is a ButtonItem of priority 2 whose click starts another screen. A second
 * test checks that the animation-end listener fires only when a card is clicked and never on a
 * timer.
 */
package com.vellevel.securitytoday.common.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vellevel.securitytoday.base.item.ButtonItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.OrderedLabel;
import com.vellevel.securitytoday.ui.util.ResultListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screens' cards: which ones each mode gets, and when the screen is told to end. */
@RunWith(RobolectricTestRunner.class)
public class CleanManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh manager on each call and copies the items delivered to onItemsLoaded into the
     * returned list. Callers read that list straight after start() returns.
     */
    private List<Ordered> load(int mode, CleanManager.AnimationEndListener listener) {
        final List<Ordered> loaded = new ArrayList<>();
        CleanManager manager = new CleanManager(app);
        manager.setMode(mode);
        manager.setAdapter(new ResultListener() {
            @Override
            public void onItemsLoaded(ArrayList<Ordered> items) {
                loaded.addAll(items);
            }

            @Override
            public void onCleared() {
            }
        });
        manager.setAnimationEndListener(listener);
        manager.start();
        return loaded;
    }

    /**
     * Skips the first item, the label, then clicks every other card and takes the intent each
     * click started from the application's started activities. The short class name is relative to
     * the app package, for example ".fileclean.FileClean".
     */
    private static List<String> screens(List<Ordered> items) {
        List<String> screens = new ArrayList<>();
        for (Ordered item : items.subList(1, items.size())) {
            assertEquals(2, item.getPriority());
            ((ButtonItem) item).getOnClick().onClick(null);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screens.add(started.getComponent().getShortClassName());
        }
        return screens;
    }

    @Test
    public void eachModeGetsTheOtherFeaturesCards() {
        // A no-op listener, because this test only looks at which screens the cards start.
        CleanManager.AnimationEndListener none = () -> { };
        // Mode 8 gets four cards after its label: battery saver, file clean, malware scan and URL
        // scan. Mode 1 gets three cards and mode 4 gets four, as listed below.
        List<Ordered> booster = load(8, none);
        assertEquals(1, booster.get(0).getPriority());
        assertTrue(booster.get(0) instanceof OrderedLabel);
        assertEquals(Arrays.asList(".batterysaver.BatterySaver", ".fileclean.FileClean",
                ".scanmalwares.ScanMalwares", ".scanuri.ScanUrl"), screens(booster));
        assertEquals(Arrays.asList(".memorybooster.MemoryBooster", ".scanmalwares.ScanMalwares",
                ".scanuri.ScanUrl"), screens(load(1, none)));
        assertEquals(Arrays.asList(".memorybooster.MemoryBooster", ".batterysaver.BatterySaver",
                ".fileclean.FileClean", ".scanmalwares.ScanMalwares"), screens(load(4, none)));
    }

    @Test
    public void screenEndsOnlyAfterACardIsUsed() {
        final int[] ended = {0};
        List<Ordered> cards = load(1, () -> ended[0]++);
        // Five minutes of main-looper time pass with no card used, so neither the listener nor a
        // screen start may come from a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, ended[0]);
        assertNull(shadowOf(app).getNextStartedActivity());

        ((ButtonItem) cards.get(1)).getOnClick().onClick(null);
        // cards.get(1) is the first button after the label, and in mode 1 it starts the memory
        // booster; one click both ends the screen once and starts that activity.
        assertEquals(1, ended[0]);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(".memorybooster.MemoryBooster", started.getComponent().getShortClassName());
        // The manager holds the application context, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
