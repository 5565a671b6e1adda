/*
 * Static helpers that start view animations and set visibility: a fade-and-grow to show, a fade to
 * hide, a sideways shake, and a scale beat played once or looped until cleared. Each animation is
 * started on the view itself, so a later call replaces one that is still running.
 */
package com.vellevel.securitytoday.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations for buttons and panels, built in code.
 */
public class ButtonAnimator {

    private static final long DURATION = 300L;

    /** Makes the view visible with a fade and grow. */
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Grows from 80% to full size around the view's centre while fading in, with both
        // animations over DURATION (300 ms) and sharing the set's interpolator.
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(DURATION);
        view.startAnimation(set);
    }

    public static void show(Context context, View view) {
        show(view);
    }

    public static void showButton(Context context, View view) {
        show(view);
    }

    /** Fades the view out; it ends GONE. */
    public static void hide(Context context, View view) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(DURATION);
        view.startAnimation(fade);
        view.setVisibility(View.GONE);
    }

    /** Makes the view visible and shakes it sideways after the delay. */
    public static void shake(Context context, View view, long delayMs) {
        view.setVisibility(View.VISIBLE);
        // The end point is 10 dp. CycleInterpolator(4) swings the view back and forth four times
        // across the 500 ms, about 125 ms per swing, between -10 dp and +10 dp.
        TranslateAnimation shake = new TranslateAnimation(0f, 10f * view.getResources().getDisplayMetrics().density, 0f, 0f);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(500L);
        // delayMs holds back the first swing while the view is already visible.
        shake.setStartOffset(delayMs);
        view.startAnimation(shake);
    }

    public static void shake(Context context, View view) {
        shake(context, view, 0L);
    }

    /** One beat: grows a little and back. */
    public static void pulse(Context context, View view) {
        view.startAnimation(beat(1));
    }

    /** Beats until stopAnimation. */
    public static void startAnimation(Context context, View view) {
        // Animation.INFINITE repeats until stopAnimation clears the view's animation.
        view.startAnimation(beat(Animation.INFINITE));
    }

    public static void attach(Context context, View view) {
        startAnimation(context, view);
    }

    public static void stopAnimation(Context context, View view) {
        view.clearAnimation();
    }

    /**
     * One beat scales to 108% around the centre in 600 ms. REVERSE plays each repeat backwards, so
     * a repeat count of 1 ends at full size after 1.2 s.
     */
    private static Animation beat(int repeatCount) {
        ScaleAnimation scale = new ScaleAnimation(1f, 1.08f, 1f, 1.08f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(600L);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(repeatCount);
        return scale;
    }
}
