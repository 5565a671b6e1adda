/*
 * A CardView that, once made expandable, switches on each click between a collapsed height and its
 * full measured height. It animates the height of its own layout params. The detail content sits
 * in a child panel with id detail_panel that setDetailView fills. The detail view is shown before
 * expanding and hidden only after a collapse animation ends. The expanded flag changes as soon as
 * a toggle starts, and the listener is told the flag's value when each animation finishes. The
 * height recorded by the last expand is reused as the target of the next collapse.
 */
package com.vellevel.securitytoday.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellevel.securitytoday.R;

public class ExpandableCardView extends CardView implements View.OnClickListener {
    private Context context;
    private View detailView;
    private boolean expandable = false;
    private boolean expanded = false;
    private int collapsedHeight = 0;
    private OnExpandChangeListener listener;

    public ExpandableCardView(Context context) {
        super(context);
        this.context = context;
    }

    public ExpandableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExpandableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setOnExpandChangeListner(OnExpandChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Passing false does not detach the click listener; onClick checks the flag, so clicks simply
     * do nothing.
     */
    public void setExpandable(boolean val) {
        if (val) {
            this.setOnClickListener(this);
        }
        expandable = val;
    }

    @Override
    public void onClick(View v) {
        if (expandable) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        }
    }

    /**
     * Inflating with a non-null root attaches the layout to the panel and returns that root, so
     * detailView ends up being the panel itself, not the inflated layout.
     */
    public void setDetailView(int resId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup group = (ViewGroup) findViewById(R.id.detail_panel);
        group.removeAllViews();
        detailView = inflater.inflate(resId, group);
    }

    public void setDetailView(View detailView) {
        // This variant casts the panel to LinearLayout, so the panel must be one. addView then
        // requests the layout that removeAllViewsInLayout skips.
        LinearLayout group = (LinearLayout) findViewById(R.id.detail_panel);
        group.removeAllViewsInLayout();
        group.addView(detailView);
        this.detailView = detailView;
    }

    public View getDetailView() {
        return detailView;
    }

    /**
     * The detail view is made visible before measuring so its height counts. Unspecified specs let
     * the card report its full desired height. For example, a collapsed height of 200, a measured
     * 480 and detail padding of 8 + 8 animate from 200 to 496.
     */
    private void expand() {
        if (!expanded) {
            if (detailView != null) detailView.setVisibility(VISIBLE);

            collapsedHeight = getHeight();
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int expandedHeight = getMeasuredHeight() + (detailView != null
                    ? detailView.getPaddingBottom() + detailView.getPaddingTop() : 0);

            ValueAnimator valueAnimator = createHeightAnimator(collapsedHeight, expandedHeight);
            valueAnimator.start();
        }
        // Set at once, not at animation end, so a second click during the animation already starts
        // a collapse.
        expanded = true;
    }

    public void collapse() {
        if (expanded) {
            // The animation starts from the last measured height and ends at the height stored by
            // the previous expand. If the card was never expanded, the flag is false and nothing
            // runs.
            ValueAnimator valueAnimator = createHeightAnimator(getMeasuredHeight(), collapsedHeight);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding waits for the end so the detail stays visible while the card shrinks.
                    if (detailView != null) detailView.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
        expanded = false;
    }

    /**
     * Each frame writes the animated int into the layout params height and reassigns the params so
     * a new layout pass runs. After the animation the height stays fixed at the end value.
     */
    private ValueAnimator createHeightAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = value;
                ExpandableCardView.this.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the flag at the moment the animation ends, so after a toggle mid-animation
                // it reports the latest state, not this animation's direction.
                if (listener != null) listener.onExpandChanged(expanded);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    public interface OnExpandChangeListener {
        void onExpandChanged(boolean expanded);
    }
}
