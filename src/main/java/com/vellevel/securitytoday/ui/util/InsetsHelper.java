package com.vellevel.securitytoday.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.vellevel.securitytoday.R;

/**
 * Applies the system window insets as padding or margins to a layout and its children.
 */
public class InsetsHelper {

    private ViewGroup parentView;
    private boolean applyLeft, applyTop, applyRight, applyBottom;
    private boolean useMargins;
    private Rect systemInsets;       // System Window Insets

    public InsetsHelper(Context context, AttributeSet attrs, ViewGroup parentView) {
        TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.WindowInsetsLayout,
                0, 0);

        // Bitmask, true = 1, false = 0
        int appliedSides = arr.getInt(0, 0);
        // Sides come from a bitmask attribute: bit 1 is left, 2 is top, 4 is bottom, 8 is right. A
        // missing attribute reads as 0, so no side is applied.
        applyLeft = (appliedSides & 1) == 1;
        applyTop = (appliedSides & 2) == 2;
        applyRight = (appliedSides & 8) == 8;
        applyBottom = (appliedSides & 4) == 4;

        // When true, insets are added to the layout margins instead of the padding.
        useMargins = arr.getBoolean(1, false);

        arr.recycle();

        this.parentView = parentView;
        // This lets the parent receive the system window insets when they are dispatched.
        this.parentView.setFitsSystemWindows(true);
    }

    // Use this to manually refresh the insets without dispatching a new set.
    public void applyInsets() {
        // Passing null reapplies the insets saved from the last dispatch. Before any dispatch, the
        // saved insets are null and count as all zero.
        if (Build.VERSION.SDK_INT >= 20)
            applyWindowInsets((WindowInsets) null);
        else
            applyRectInsets((Rect) null);
    }



    /**
     * Returns the given insets unchanged, so the result can be passed back from an inset listener.
     */
    @SuppressWarnings("ConstantConditions")
    @TargetApi(20)
    public WindowInsets applyWindowInsets(@Nullable WindowInsets insets) {
        if (insets != null)
            systemInsets = new Rect(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom()
            );

        // Children are adjusted first and the parent last. RectCallback children are skipped here
        // and get nothing on this path.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            if (!(v instanceof RectCallback)) {
                // Every other child's layout params must implement InsetsProvider, or this cast
                // throws ClassCastException.
                InsetsProvider provider = (InsetsProvider) v.getLayoutParams();
                InsetsAttributes attr = provider.getInsetsParams();
                // Apply the child's own inset settings, or none if it has no settings
                if (attr != null)
                    applyChildInsets(this.systemInsets, v,
                            attr.applyLeft, attr.applyTop,
                            attr.applyRight, attr.applyBottom,
                            attr.useMargins);
                else
                    applyChildInsets(this.systemInsets, v,
                            false, false, false, false, false);
            }
        }

        // The parent uses its own settings, which are read from the layout attributes in the
        // constructor.
        applyChildInsets(this.systemInsets, parentView, this.applyLeft, this.applyTop,
                this.applyRight, this.applyBottom, this.useMargins);

        // Redraws on the next animation frame so the new padding or margins show.
        ViewCompat.postInvalidateOnAnimation(parentView);

        return insets;
    }

    public void applyRectInsets(@Nullable Rect insets) {
        // A null argument keeps the saved insets. The Rect is kept as given, not copied.
        if (insets != null)
            this.systemInsets = insets;

        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            // RectCallback children handle the new bounds themselves. They get the argument as
            // passed, which may be null.
            if (v instanceof RectCallback) {
                ((RectCallback) v).onBoundsChanged(insets);
            } else {
                InsetsProvider provider = (InsetsProvider) v.getLayoutParams();
                InsetsAttributes attr = provider.getInsetsParams();
                // Apply the child's own inset settings, or none if it has no settings
                if (attr != null)
                    applyChildInsets(this.systemInsets, v,
                            attr.applyLeft, attr.applyTop,
                            attr.applyRight, attr.applyBottom,
                            attr.useMargins);
                else
                    applyChildInsets(this.systemInsets, v,
                            false, false, false, false, false);
            }
        }

        applyChildInsets(this.systemInsets, parentView, this.applyLeft, this.applyTop,
                this.applyRight, this.applyBottom, this.useMargins);

        ViewCompat.postInvalidateOnAnimation(parentView);
    }

    /**
     * Adds the insets to the chosen sides and takes away whatever this class added last time, so
     * repeated calls don't stack. Example: base padding 16 with a previous inset of 24 gives
     * padding 40. A new inset of 48 makes it 40 - 24 + 48 = 64.
     */
    private void applyChildInsets(@Nullable Rect insets, @NonNull View view,
                                  boolean applyLeft, boolean applyTop,
                                  boolean applyRight, boolean applyBottom, boolean useMargins) {
        // If any of the insets will be applied to the child view
        if (applyLeft || applyRight || applyTop || applyBottom) {
            // With no insets known yet, zero is applied, which also takes back any inset added
            // earlier.
            if (insets == null) {
                insets = new Rect();
            }

            // Read the current margins or padding, depending on useMargins
            int mL, mT, mR, mB;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = null;

            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                // Margins can't be set without MarginLayoutParams, so the view is left unchanged.
                if (useMargins)
                    return;
            }

            mL = useMargins ? marginParams.leftMargin : view.getPaddingLeft();
            mT = useMargins ? marginParams.topMargin : view.getPaddingTop();
            mR = useMargins ? marginParams.rightMargin : view.getPaddingRight();
            mB = useMargins ? marginParams.bottomMargin : view.getPaddingBottom();

            InsetsPair dp = null;

            // If there's a tag set on the view and we're not about to overwrite it...
            if (view.getTag() != null) {
                // Check to make sure it's an InsetsPair, we don't wanna override other users' tags!
                if (view.getTag() instanceof InsetsPair)
                    dp = (InsetsPair) view.getTag();
                else
                    throw new RuntimeException("setTag() must not be called on a View using Insets Dispatcher");
            }

            // Padding and margin insets are tracked apart, so switching useMargins only takes back
            // the amount applied the same way.
            if (applyLeft) {
                // Reduce the padding height by the previous inset applied by this dispatcher class,
                // to make way for a potentially different one.
                mL = dp != null ?
                        (useMargins ? mL - dp.innerInsets.left : mL - dp.outerInsets.left) :
                        mL;
                mL += insets.left;
            }
            if (applyTop) {
                mT = dp != null ?
                        (useMargins ? mT - dp.innerInsets.top : mT - dp.outerInsets.top) :
                        mT;
                mT += insets.top;
            }
            if (applyRight) {
                mR = dp != null ?
                        (useMargins ? mR - dp.innerInsets.right : mR - dp.outerInsets.right) :
                        mR;
                mR += insets.right;
            }
            if (applyBottom) {
                mB = dp != null ?
                        (useMargins ? mB - dp.innerInsets.bottom : mB - dp.outerInsets.bottom) :
                        mB;
                mB += insets.bottom;
            }

            if (useMargins) {
                marginParams.leftMargin = mL;
                marginParams.topMargin = mT;
                marginParams.rightMargin = mR;
                marginParams.bottomMargin = mB;
                // Changed params take effect only once they are set back on the view.
                view.setLayoutParams(params);
            } else {
                view.setPadding(mL, mT, mR, mB);
            }

            // Remember the applied insets so they can be subtracted next time
            if (dp == null) {
                // The same Rect is stored for every view that shares these insets. The other slot
                // gets an empty Rect so a later subtraction removes nothing.
                dp = useMargins ? new InsetsPair(new Rect(), insets) : new InsetsPair(insets, new Rect());
            } else {
                if (useMargins)
                    dp.innerInsets = insets;
                else
                    dp.outerInsets = insets;
            }

            // The tag holds this bookkeeping, so the view's tag can't be used for anything else.
            view.setTag(dp);
        }
    }

    /**
     * Records the insets last added to a view, split into padding (outer) and margins (inner).
     */
    private static class InsetsPair {
        @NonNull
        public Rect outerInsets;     // Insets applied as padding
        @NonNull
        public Rect innerInsets;     // Insets applied as margins

        // Save the margin & padding insets to make sure we apply/reset the right amount
        public InsetsPair(@NonNull Rect outer, @NonNull Rect inner) {
            this.outerInsets = outer;
            this.innerInsets = inner;
        }
    }
}
