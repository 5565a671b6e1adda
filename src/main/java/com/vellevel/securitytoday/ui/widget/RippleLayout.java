package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.andexert.library.RippleView;

/**
 * Ripple effect layout.
 */
public class RippleLayout extends RippleView {

  public RippleLayout(Context context) {
    super(context);
  }

  public RippleLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Sets the listener which is called when the ripple animation completes.
   *
   * @param listener the onClickListener.
   */
  @Override
  public void setOnClickListener(final View.OnClickListener listener) {
    // Clicks fire only when the ripple completes, not on touch. The listener must be non-null,
    // because it is called without a check.
    super.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
      @Override
      public void onComplete(RippleView rippleView) {
        listener.onClick(rippleView);
      }
    });
  }
}
