/*
 * Checks that MainThreadBus delivers a post made on a worker thread to a subscriber that was
 * registered on another worker thread, and that delivery happens only once the main looper runs.
 * BatteryListener records the thread it was called on and the IntTriple it got, so the test can
 * assert on both after idling the looper.
 */
package com.vellevel.securitytoday.base.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receivers and services post from their own threads; the screens' handlers touch views. */
@RunWith(RobolectricTestRunner.class)
public class MainThreadBusTest {

    /**
     * Both fields stay null until the bus calls the handler.
     */
    public static class BatteryListener {
        Thread thread;
        IntTriple event;

        @Subscribe
        public void onBatteryStatsChangeEvent(IntTriple event) {
            this.thread = Thread.currentThread();
            this.event = event;
        }
    }

    @Test
    public void postFromAnotherThreadReachesTheHandlerOnTheMainThread() throws Exception {
        final BatteryListener listener = new BatteryListener();
        // registered off the main thread, as some presenters do
        Thread registering = new Thread(() -> MainThreadBus.getInstance().register(listener));
        registering.start();
        registering.join();
        try {
            Thread poster = new Thread(() -> MainThreadBus.getInstance().post(IntTriple.of(2, 85, 310)));
            poster.start();
            poster.join();
            // The post has only been queued for the main looper at this point, so the handler has
            // not run yet.
            assertNull(listener.event);

            shadowOf(Looper.getMainLooper()).idle();
            assertSame(Looper.getMainLooper().getThread(), listener.thread);
            assertEquals(2, listener.event.getFirst());
            assertEquals(85, listener.event.getSecond());
            assertEquals(310, listener.event.getThird());
        } finally {
            // The bus is one shared instance, so the listener is removed even when an assertion
            // fails, which keeps it from catching other tests' posts.
            MainThreadBus.getInstance().unregister(listener);
        }
    }
}
