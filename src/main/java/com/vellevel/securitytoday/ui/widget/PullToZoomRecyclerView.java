/*
 * Adds a header row to a RecyclerView inside the pull-to-zoom base and makes it stretch. The
 * header is a FrameLayout holding the zoom view and the header view, and
 * setAdapterAndLayoutManager registers it as the adapter's fixed header before the adapter is set.
 * While the base reports a pull, pullHeaderToZoom makes the header taller by the pulled distance,
 * and on release smoothScrollToTop animates it back to headerHeight. headerHeight comes from
 * setHeaderViewSize or, when that was never called, from the first layout.
 */
package com.vellevel.securitytoday.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.vellevel.securitytoday.base.adapter.HeaderFooterAdapter;

/**
 * RecyclerView whose first row is a header (the headerView/zoomView layouts of the
 * PullToZoomView attributes) that grows while the list is pulled down at its top and springs back
 * on release.
 */
public class PullToZoomRecyclerView extends PullToZoomBase<RecyclerView> {
    /**
     * headerHeight is the resting height that each pull adds to and each release returns to;
     * scaling holds the release animation, if one was started.
     */
    private FrameLayout headerContainer;
    private int headerHeight;
    private ValueAnimator scaling;

    public PullToZoomRecyclerView(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        // A plain RecyclerView; the attributes are not passed on to it.
        return new RecyclerView(context);
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
        headerContainer = new FrameLayout(getContext());
        // The zoom view goes in first so that the header view, added after it, draws above it in
        // the FrameLayout.
        if (mZoomView != null) {
            headerContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            headerContainer.addView(mHeaderView);
        }
    }

    /**
     * The header row is the adapter's one fixed header (view type 0), so content starts at
     * position 1.
     */
    public void setAdapterAndLayoutManager(HeaderFooterAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        mRootView.setLayoutManager(layoutManager);
        if (headerContainer != null) {
            // Has to happen before setAdapter. With no container yet, the list gets no header.
            adapter.addHeader(new HeaderFooterAdapter.FixedViewInfo(0, new RecyclerView.ViewHolder(headerContainer) {
            }));
        }
        mRootView.setAdapter(adapter);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        setHeaderViewSize(params.width, params.height);
    }

    public void setHeaderViewSize(int width, int height) {
        if (headerContainer != null) {
            ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
            if (params == null) {
                // A RecyclerView.LayoutParams is created when none exist, since the container
                // lives as a RecyclerView child.
                params = new RecyclerView.LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            headerContainer.setLayoutParams(params);
            headerHeight = height;
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        if (headerView != null) {
            mHeaderView = headerView;
            updateHeaderView();
        }
    }

    @Override
    public void setZoomView(View zoomView) {
        if (zoomView != null) {
            mZoomView = zoomView;
            updateHeaderView();
        }
    }

    private void updateHeaderView() {
        if (headerContainer != null) {
            // Removing all children first lets the same views be added again; adding a view that
            // still has a parent throws.
            headerContainer.removeAllViews();
            if (mZoomView != null) {
                headerContainer.addView(mZoomView);
            }
            if (mHeaderView != null) {
                headerContainer.addView(mHeaderView);
            }
        }
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (scaling != null) {
            // A new pull stops a release animation still running, so that animation cannot
            // overwrite the height set here.
            scaling.cancel();
        }
        if (headerContainer != null && headerContainer.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
            // Example: headerHeight 300 and a pull of -120 give a 420 px header; the sign of the
            // scroll value is ignored.
            params.height = Math.abs(newScrollValue) + headerHeight;
            headerContainer.setLayoutParams(params);
        }
    }

    @Override
    protected void smoothScrollToTop() {
        if (headerContainer == null || headerContainer.getLayoutParams() == null) {
            return;
        }
        // Animates from the current height back to the resting height over 200 ms, writing each
        // value into the layout params.
        scaling = ValueAnimator.ofInt(headerContainer.getHeight(), headerHeight);
        scaling.setDuration(200);
        scaling.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                headerContainer.setLayoutParams(params);
            }
        });
        scaling.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Without a size set, the pull grows the header from its laid-out height.
        if (headerHeight <= 0 && headerContainer != null) {
            headerHeight = headerContainer.getHeight();
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull may start only when the list cannot scroll any further up, that is, when it is at
        // its top.
        return !mRootView.canScrollVertically(-1);
    }
}
