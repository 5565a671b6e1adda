/*
 * Puts a PullToZoomRecyclerView with an inflated header into a bare activity and fills a
 * BasicCardAdapter through CleanManager in mode 8. It then checks the adapter's positions: the
 * zoom header first, then the "Recommended" section label, then the cards. Finally it touches a
 * card's ripple button and draws frames until the ripple ends, since both the card's click and the
 * end of the screen follow only the finished ripple.
 */
package com.vellevel.securitytoday.common.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.adapter.BasicCardAdapter;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.ui.widget.PullToZoomRecyclerView;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The memory booster and URL scan results: a zoom header over BasicCardAdapter's cards, which
 * CleanManager fills; a card's button works once its ripple has run.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCardsTest {

    @Test
    public void headerThenCardsByPriorityAndACardEndsTheScreenAfterItsRipple() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The headerView attribute names the layout that is inflated as the zoom header; any
        // layout serves for this check.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.headerView, "@layout/pin_edit_box").build();
        PullToZoomRecyclerView list = new PullToZoomRecyclerView(activity, attrs);
        activity.setContentView(list);
        assertNotNull(list.getHeaderView());

        BasicCardAdapter adapter = new BasicCardAdapter(activity, new ArrayList<Ordered>());
        // The widget wraps its own RecyclerView, which getPullRootView returns, and the header
        // takes the adapter's first position.
        list.setAdapterAndLayoutManager(adapter, new LinearLayoutManager(activity));
        final int[] ended = {0};
        CleanManager manager = new CleanManager(activity.getApplicationContext());
        manager.setMode(8);
        manager.setAdapter(adapter);
        manager.setAnimationEndListener(() -> ended[0]++);
        manager.start();
        // Runs the pending main-thread work, so the loaded cards are applied and laid out before
        // their holders are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recycler = list.getPullRootView();
        // Six positions: the header, the section label and the four mode-8 cards also listed in
        // CleanManagerTest.
        assertEquals(6, adapter.getItemCount());
        // View types line up with the items: 0 for the header and 2 for a button card, the
        // priority CleanManagerTest asserts for cards.
        assertEquals(0, adapter.getItemViewType(0));
        // The header view is placed inside the holder at position 0, so its parent is that
        // holder's item view.
        assertSame(recycler.findViewHolderForAdapterPosition(0).itemView, list.getHeaderView().getParent());
        View section = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Recommended", ((TextView) section.findViewById(R.id.title)).getText().toString());
        View card = recycler.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals("Battery saver", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Save", ((TextView) card.findViewById(R.id.button)).getText().toString());

        RippleLayout button = (RippleLayout) card.findViewById(R.id.ripple_layout);
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at (5, 5) make a tap inside the button. The click
        // waits until the ripple has been drawn out, so nothing has ended yet.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(0, ended[0]);

        // Each step draws the whole window into a throwaway bitmap, which advances the ripple,
        // then moves the clock on by 10 ms. The loop stops as soon as the listener fires, and its
        // 50 steps allow 500 ms.
        View decor = activity.getWindow().getDecorView();
        // RippleView ends its ripple on the draw after 400 ms at 10 ms a frame
        for (int i = 0; i < 50 && ended[0] == 0; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, ended[0]);
        // The card that was tapped is battery saver, the first card after the label, so that is
        // the screen started.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(".batterysaver.BatterySaver", started.getComponent().getShortClassName());
    }
}
