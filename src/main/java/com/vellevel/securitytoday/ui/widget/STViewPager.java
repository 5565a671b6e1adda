package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager which can control swiping.
 */
public class STViewPager extends ViewPager {

  private boolean pagingEnabled = true;

  public STViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // While paging is disabled, super is never called, so touches neither page nor get consumed.
    // Intercept is gated the same way, so child gestures stay with the children.
    return pagingEnabled && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onInterceptTouchEvent(event);
  }

  /**
   * Set swiping enable or disable.
   *
   * @param enabled Pass true to enable swiping, or false to disable swiping.
   */
  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }
}
