/*
 * Draws a filled circle with a translucent ring behind it that grows outward and shrinks back
 * without end. An ObjectAnimator drives the animationProgress property, whose setter stores the
 * value and invalidates, so on each frame onDraw adds it to the ring radius. onSizeChanged sets
 * the center and radii that onDraw reads. The animation starts at construction, stops on detach
 * and restarts on reattach through the animating flag.
 */
package com.vellevel.securitytoday.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.vellevel.securitytoday.util.SecurityLog;

/**
 * View showing spreading circles.
 */
public class SpreadCircle extends ImageView {
  /**
   * Length of one sweep; with REVERSE repeat the ring takes this long to grow and the same time to
   * shrink.
   */
  private static int animationDuration = 1000; // animation duration in milliseconds
  private int color = 0xFF000000;
  private int highlightColor;
  private Paint strokePaint;
  private Paint fillPaint;
  private int strokeWidth;
  private int centerX;
  private int centerY;

  private int radius;
  private int innerRadius;
  /**
   * Set only on detach while the animator was running, so onAttachedToWindow knows to restart it.
   */
  private boolean animating = false;
  private float animationProgress;
  private ObjectAnimator animator;

  public SpreadCircle(Context context) {
    super(context);
    init(context, null);
  }

  public SpreadCircle(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SpreadCircle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawCircle(centerX, centerY, innerRadius + animationProgress, strokePaint);
    canvas.drawCircle(centerX, centerY, radius - strokeWidth, fillPaint);
    super.onDraw(canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    centerX = w / 2;
    centerY = h / 2;
    radius = Math.min(w, h) / 2;
    // The ring starts 1.5 stroke widths inside the edge and grows by up to one stroke width.
    // Example: a 100x80 view with strokeWidth 8 gives radius 40 and innerRadius 40-8-4 = 28, so
    // the ring radius moves from 28 to 36 and its outer edge reaches 40, while the fill circle has
    // radius 32.
    innerRadius = radius - strokeWidth - strokeWidth / 2;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (animating) {
      animating = false;
      startSpreadAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // The state is recorded before stopping, because this flag is what brings the animation back
    // on reattach.
    if (animator.isStarted()) {
      animating = true;
      stopSpreadAnimation();
    }
    super.onDetachedFromWindow();
  }

  public float getAnimationProgress() {
    return animationProgress;
  }

  /**
   * Set animation progression to progress.
   *
   * @param animationProgress pixels added to the radius of the outer ring
   */
  public void setAnimationProgress(float animationProgress) {
    this.animationProgress = animationProgress;
    invalidate();
  }

  /**
   * Start spread animation.
   */
  public void startSpreadAnimation() {
    if (!animator.isStarted()) {
      animator.start();
      SecurityLog.debug("setAnimation()");
    }
  }

  /**
   * Stop spread animation.
   */
  public void stopSpreadAnimation() {
    if (animator.isStarted()) {
      animator.removeAllListeners();
      animator.end();
      animator.cancel();
      SecurityLog.debug("stopAnimation()");
    }
  }

  public void setColor(int color) {
    this.color = color;
    this.highlightColor = lighten(this.color, 10);
    fillPaint.setColor(this.color);
    strokePaint.setColor(this.color);
    // Comes after setColor, which also sets alpha from the color, so the ring stays translucent at
    // 75 of 255.
    strokePaint.setAlpha(75);
    invalidate();
  }

  private void init(Context context, AttributeSet attrs) {
    setFocusable(true);
    setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    setClickable(true);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setShadowLayer(10.0f, 0.0f, 10.0f, 0xFF000000);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);

    strokeWidth =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

    int colorPrimary = 0xFF000000;
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(
              attrs, com.vellevel.securitytoday.R.styleable.SpreadCircle);

      // Entries 0 and 1 of the SpreadCircle styleable give the color and ring width, falling back
      // to black and 4 dp.
      colorPrimary = a.getColor(0, 0xFF000000);
      strokeWidth = (int) a.getDimension(1, strokeWidth);

      a.recycle();
    }

    setColor(colorPrimary);
    strokePaint.setStrokeWidth(strokeWidth);
    // The property name makes the animator call setAnimationProgress each frame; the 0..0 range is
    // replaced below by 0..strokeWidth, since animationProgress is still 0 here.
    animator = ObjectAnimator.ofFloat(this, "animationProgress", new float[]{0, 0});
    animator.setDuration(animationDuration);
    animator.setRepeatCount(ObjectAnimator.INFINITE);
    animator.setRepeatMode(ObjectAnimator.REVERSE);
    animator.setFloatValues(animationProgress, strokeWidth);

    startSpreadAnimation();
  }

  /**
   * Adds amount to each color channel, capped at 255, and keeps alpha; opaque black lightened by
   * 10 becomes argb(255, 10, 10, 10).
   */
  private int lighten(int color, int amount) {
    return Color.argb(Math.min(255, Color.alpha(color)),
            Math.min(255, Color.red(color) + amount),
            Math.min(255, Color.green(color) + amount),
            Math.min(255, Color.blue(color) + amount));
  }
}
