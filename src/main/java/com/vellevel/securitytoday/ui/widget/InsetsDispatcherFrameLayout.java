/*
 * Routes window insets for translucent system bars to an InsetsHelper built from this layout's XML
 * attributes. On attach it asks the framework for insets, through requestApplyInsets on API 20 and
 * up or requestFitSystemWindows on API 16 to 19. Both the WindowInsets and the Rect callbacks
 * forward to the helper. Every added child triggers a fresh application. Children carry
 * InsetsLayoutParams, whose InsetsAttributes, read from XML, tell the helper which insets each
 * child respects. As a RectCallback, a bounds change is also applied like an inset rect.
 */
package com.vellevel.securitytoday.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.vellevel.securitytoday.ui.util.InsetsAttributes;
import com.vellevel.securitytoday.ui.util.InsetsHelper;
import com.vellevel.securitytoday.ui.util.InsetsProvider;
import com.vellevel.securitytoday.ui.util.RectCallback;

/**
 * Allows developer to apply insets for any translucent system bar
 * (this applies to both platform navigation bar and status bar).
 */
public class InsetsDispatcherFrameLayout extends FrameLayout implements RectCallback {

    private InsetsHelper insetsHelper;

    public InsetsDispatcherFrameLayout(Context context) {
        this(context, null);
    }

    public InsetsDispatcherFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsetsDispatcherFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created in the constructor so it exists before any child is added, since addView uses
        // it.
        insetsHelper = new InsetsHelper(context, attrs, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // KITKAT_WATCH is API 20, where requestApplyInsets appeared. Below API 16 no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            requestApplyInsets();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requestFitSystemWindows();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return insetsHelper.applyWindowInsets(insets);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        insetsHelper.applyRectInsets(insets);
        // Returning false leaves the insets unconsumed, so they are still dispatched to the rest
        // of the hierarchy.
        return false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Reapplying after each addition lets a child added after insets arrived still receive
        // them.
        insetsHelper.applyInsets();
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the frame in both directions and carry no inset
        // attributes.
        return new InsetsLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new InsetsLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new InsetsLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params fail this check, and ViewGroup then converts them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof InsetsLayoutParams;
    }

    @Override
    public void onBoundsChanged(Rect newBounds) {
        insetsHelper.applyRectInsets(newBounds);
    }

    /**
     * LayoutParams that specify which inset properties a child view should respect.
     */
    public class InsetsLayoutParams extends FrameLayout.LayoutParams implements InsetsProvider {
        /**
         * Only the XML constructor sets this; params built from size or from other params return
         * null here.
         */
        private InsetsAttributes attributes;

        public InsetsLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            attributes = new InsetsAttributes(context, attrs);
        }

        public InsetsLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public InsetsLayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public @Nullable
        InsetsAttributes getInsetsParams() {
            return attributes;
        }
    }
}
