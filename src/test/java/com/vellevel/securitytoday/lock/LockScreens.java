package com.vellevel.securitytoday.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vellevel.securitytoday.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.zhanghai.android.patternlock.PatternView;

import org.robolectric.Robolectric;

/** What the user does on the lock screens, for the tests. */
public final class LockScreens {
    private LockScreens() {
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (up to 2 s) for what the app's own threads hand to the main thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** A touch on a ripple button: it clicks once its ripple has been drawn to the end. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 60; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            idle(10);
        }
    }

    /** Presses the keys of the number pad: a digit, or '<' for delete. */
    public static void pressPin(Activity activity, String digits) {
        View pad = activity.findViewById(R.id.number_pad);
        for (char digit : digits.toCharArray()) {
            pad.findViewWithTag(digit == '<' ? -1 : digit - '0').performClick();
            idle(200);
        }
    }

    /** Draws through the cells (row * 3 + column) by touch. */
    public static void drawPattern(Activity activity, int... cells) {
        PatternView view = (PatternView) activity.findViewById(R.id.pattern_lock_pattern);
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellWidth;
            float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellHeight;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(50);
    }

    /** Shows the screen that the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(50);
        return activity;
    }

    /** Hands the result of a finished screen to the screen that started it. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(50);
    }
}
