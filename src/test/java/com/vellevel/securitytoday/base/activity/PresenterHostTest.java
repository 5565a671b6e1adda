/*
 * Builds a minimal PresenterHost activity and records the order in which it calls a Progress:
 * prepare during attachment, start only after the posted message runs on the main looper, and
 * cancel on detachAll.
 */
package com.vellevel.securitytoday.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellevel.securitytoday.base.Progress;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The URL scan's carousel: prepared when attached, started after onCreate, cancelled at the end. */
@RunWith(RobolectricTestRunner.class)
public class PresenterHostTest {

    /**
     * A concrete activity class Robolectric can build, with Progress as the presenter type.
     */
    public static class Host extends PresenterHost<Progress> {
    }

    @Test
    public void progressIsPreparedThenStartedAfterTheCurrentMessageThenCancelled() {
        final List<String> calls = new ArrayList<>();
        Progress progress = new Progress() {
            @Override public void prepare() {
                calls.add("prepare");
            }

            @Override public void start() {
                calls.add("start");
            }

            @Override public void cancel() {
                calls.add("cancel");
            }
        };
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.attach(progress);
        host.attachDeferred(progress);
        // After both attach calls, prepare has run once and start has not, so start is posted
        // rather than run at once.
        assertEquals("[prepare]", calls.toString());
        // Running the posted message starts the progress.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepare, start]", calls.toString());
        host.detachAll();
        // detachAll cancels it once, even though it was attached through two calls.
        assertEquals("[prepare, start, cancel]", calls.toString());
    }
}
