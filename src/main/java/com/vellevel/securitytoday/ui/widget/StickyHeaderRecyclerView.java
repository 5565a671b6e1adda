/*
 * Slides a header view up as the list scrolls, until only stickyHeight pixels of it remain, and
 * slides it back on demand. The view registers itself as its own scroll callback, so each scroll
 * reaches onScrollChanged, which sets the header's translation directly. showHeader and
 * scrollToTop animate the header back to zero.
 */
package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * A RecyclerView which has sticky header and callbacks for scroll changing.
 */
public class StickyHeaderRecyclerView extends ObservableRecyclerView implements ObservableScrollViewCallbacks {
  private View header;
  private int stickyHeight;
  private int scrollOffset;

  public StickyHeaderRecyclerView(Context context) {
    super(context);

    setupScrollCallbacks();
  }

  public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setupScrollCallbacks();
  }

  public StickyHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setupScrollCallbacks();
  }

  private void setupScrollCallbacks() {
    setScrollViewCallbacks(this);
  }

  public int getStickyHeight() {
    return stickyHeight;
  }

  public void setStickyHeight(int stickyHeight) {
    this.stickyHeight = stickyHeight;
  }

  public View getHeader() {
    return header;
  }

  public void setHeader(View header) {
    this.header = header;
  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    // Distance the header may move up. setHeader must be called before the first scroll, because
    // header is read here without a null check.
    int headerHeight = header.getHeight() - stickyHeight;

    // Clamps the negated scroll to the range -headerHeight..0, with scrollOffset at 0. Example:
    // header 200 and stickyHeight 56 give headerHeight 144; scrollY 50 shifts the header by -50,
    // and scrollY 300 is clamped to -144.
    float translationY = ScrollUtils.getFloat(-(scrollY - scrollOffset), -headerHeight, 0.0F);
    // Stops a running showHeader slide so it cannot overwrite this position.
    ViewPropertyAnimator.animate(header).cancel();
    ViewHelper.setTranslationY(header, translationY);
  }

  @Override
  public void onDownMotionEvent() {

  }

  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState) {

  }

  public void scrollToTop() {
    scrollToPosition(0);
    showHeader();
  }

  /**
   * Slide header to show.
   */
  public void showHeader() {
    if (header != null && ViewHelper.getTranslationY(header) != 0.0F) {
      ViewPropertyAnimator.animate(header).cancel();
      ViewPropertyAnimator.animate(header).translationY(0.0F)
              .setDuration(300L).start();
    }
  }
}
