package com.vellevel.securitytoday.scanuri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellevel.engine.download.ScanTaskTest;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.Ripples;
import com.vellevel.securitytoday.ui.widget.PullToZoomRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The URL check over the seeded message store (messages with and without a link): the licence is
 * refused, so no link is found malicious; the header turns to the result, the other features'
 * cards follow and the button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanUrlTest {

    @Test
    public void scanOfTheMessagesEndsInTheResultAndTheCards() throws Exception {
        Robolectric.setupContentProvider(ScanTaskTest.Messages.class, "sms");
        Robolectric.setupContentProvider(ScanTaskTest.Messages.class, "mms");
        ScanUrl activity = Robolectric.buildActivity(ScanUrl.class).setup().get();
        PullToZoomRecyclerView list = (PullToZoomRecyclerView) activity.findViewById(R.id.recyclerview);
        View header = list.getHeaderView();
        View button = activity.findViewById(R.id.button);
        assertEquals(View.GONE, button.getVisibility());

        for (int i = 0; i < 300 && button.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("100", text(header, R.id.progress_text));
        assertEquals("Check complete", text(header, R.id.progress_status));
        assertEquals(View.GONE, header.findViewById(R.id.progress_panel).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.result_panel).getVisibility());
        assertEquals("No malicious URL found.", text(header, R.id.result_text));

        RecyclerView cards = list.getPullRootView();
        // the header, the section title and the four other features (not the URL check itself)
        assertEquals(6, cards.getAdapter().getItemCount());
        Ripples.press(button);
        assertTrue(activity.isFinishing());
    }

    private static String text(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }
}
