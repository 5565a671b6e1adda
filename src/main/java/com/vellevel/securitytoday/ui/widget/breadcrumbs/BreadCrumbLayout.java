package com.vellevel.securitytoday.ui.widget.breadcrumbs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The trail of folders from the top path to the shown one, as a row of tappable names, and the
 * history of the folders shown for going back.
 */
public class BreadCrumbLayout extends HorizontalScrollView {

    public interface BreadCrumbCallback {
        /**
         * @param index the crumb's place in the trail
         */
        void onCrumbClick(BreadCrumb crumb, int index);
    }

    private final LinearLayout row;
    private final List<BreadCrumb> crumbs = new ArrayList<>();
    private final List<BreadCrumb> history = new ArrayList<>();
    private String topPath;
    private int activeIndex = -1;
    private BreadCrumbCallback callback;

    public BreadCrumbLayout(Context context) {
        this(context, null);
    }

    public BreadCrumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(BreadCrumbCallback callback) {
        this.callback = callback;
    }

    public void setTopPath(String topPath) {
        this.topPath = topPath;
    }

    /**
     * True when the path is the top path, where the trail begins.
     */
    public boolean hasPath(String path) {
        return path != null && path.equals(topPath);
    }

    public void clear() {
        crumbs.clear();
        activeIndex = -1;
        updateViews();
    }

    /**
     * Appends a crumb for a folder not yet in the trail; the crumbs after the shown one are dropped
     * first, as the new folder continues from there.
     */
    public void addCrumb(BreadCrumb crumb) {
        if (findCrumb(crumb.getPath()) != null) {
            return;
        }
        if (activeIndex > -1) {
            while (crumbs.size() > activeIndex + 1) {
                crumbs.remove(crumbs.size() - 1);
            }
        }
        crumbs.add(crumb);
        updateViews();
    }

    /**
     * A trail is built from the shown folder up to the top path; this puts the top first.
     */
    public void commitCrumbs() {
        List<BreadCrumb> reversed = new ArrayList<>();
        for (int i = crumbs.size() - 1; i >= 0; i--) {
            reversed.add(crumbs.get(i));
        }
        crumbs.clear();
        crumbs.addAll(reversed);
        updateViews();
    }

    /**
     * Marks the crumb's folder as the one shown and records it in the history. A rebuilt trail
     * starts a new history.
     */
    public void setActiveCrumb(BreadCrumb crumb, boolean newTrail) {
        if (newTrail) {
            history.clear();
        }
        if (findCrumb(crumb.getPath()) == null) {
            addCrumb(crumb);
        }
        BreadCrumb found = findCrumb(crumb.getPath());
        activeIndex = crumbs.indexOf(found);
        if (history.isEmpty() || !samePath(history.get(history.size() - 1), crumb)) {
            history.add(found);
        }
        updateViews();
    }

    /**
     * Steps the history back past the shown folder; false when there is nothing to go back to.
     */
    public boolean canGoBack() {
        if (history.size() > 1) {
            history.remove(history.size() - 1);
            return true;
        }
        return false;
    }

    public BreadCrumb getPreviousCrumb() {
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public BreadCrumb getCrumb(int index) {
        return crumbs.get(index);
    }

    public BreadCrumb findCrumb(String path) {
        for (BreadCrumb crumb : crumbs) {
            if (path == null ? crumb.getPath() == null : path.equals(crumb.getPath())) {
                return crumb;
            }
        }
        return null;
    }

    private static boolean samePath(BreadCrumb a, BreadCrumb b) {
        return a.getPath() == null ? b.getPath() == null : a.getPath().equals(b.getPath());
    }

    private void updateViews() {
        row.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (int i = 0; i < crumbs.size(); i++) {
            final int index = i;
            final BreadCrumb crumb = crumbs.get(i);
            TextView view = new TextView(getContext());
            view.setText(i > 0 ? "\u203A " + crumb.getTitle() : crumb.getTitle());
            view.setPadding(padding, padding, padding, padding);
            view.setAlpha(i == activeIndex ? 1f : 0.6f);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCrumbClick(crumb, index);
                    }
                }
            });
            row.addView(view);
        }
        if (activeIndex > -1 && activeIndex < row.getChildCount()) {
            final View active = row.getChildAt(activeIndex);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(active.getLeft(), 0);
                }
            });
        }
    }
}
