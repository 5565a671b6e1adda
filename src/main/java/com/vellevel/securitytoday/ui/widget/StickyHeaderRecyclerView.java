package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.a.a.a.d_2;

/**
 * A RecyclerView which has sticky header and callbacks for scroll changing.
 */
public class StickyHeaderRecyclerView extends com.github.a.a.a.a_2 implements com.github.a.a.a.b_2 {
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
    // This view registers itself as its own scroll listener. Every constructor calls this, so all
    // inflation paths get it.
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
  public void a(int scrollY, boolean firstScroll, boolean dragging) {
    // header must be set before the first scroll callback, since it is used unchecked here.
    // Example: a 300px header with stickyHeight 56 gives 244.
    int headerHeight = header.getHeight() - stickyHeight;

    // The bounds passed are -headerHeight and 0; with the example above they are -244 and 0.
    float translationY = d_2.a(-(scrollY - scrollOffset), -headerHeight, 0.0F);
    com.g.c.b_2.a(header).b();
    com.g.c.a_2.a(header, translationY);
  }

  @Override
  public void a() {

  }

  @Override
  public void a(com.github.a.a.a.c_2 scrollState) {

  }

  /**
   * Slide header to show.
   */
  public void showHeader() {
    // Skips when there is no header or its translation is already 0.
    if (header != null && com.g.c.a_2.a(header) != 0.0F) {
      com.g.c.b_2.a(header).b();
      com.g.c.b_2.a(header).a(0.0F)
              .a(300L).a();
    }
  }
}
