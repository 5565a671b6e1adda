/*
 * Shows a square thumbnail of a FileItem, sized by its width, and marks the item's state on top of
 * it. bind picks the image path, shows an optional placeholder view and has Glide load and
 * cross-fade the bitmap into this view. Each image setter override hides the placeholder again, so
 * it disappears when the thumbnail lands. onDraw then adds an overlay and check mark when the view
 * is activated, or a GIF or video label otherwise.
 */
package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.privacysafe.filebrowser.AlbumItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;

import java.lang.ref.WeakReference;

/**
 * ImageView which represents item checked or not.
 */
public class ThumbnailImageView extends ImageView {
  private FileItem item;
  private Drawable labelDrawable;
  private int overlayColor;
  private Bitmap checkBitmap;
  private boolean isGif;
  /**
   * Weak, so a recycled thumbnail does not keep the placeholder view alive; only the first
   * non-null placeholder passed to bind is kept.
   */
  private WeakReference<View> placeholder;
  private boolean checked = false;

  public ThumbnailImageView(Context context) {
    super(context);
    init(context);
  }

  public ThumbnailImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    // Skipped in the layout editor, which leaves checkBitmap null and overlayColor 0.
    if (!isInEditMode()) {
      checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check);
      overlayColor = ContextCompat.getColor(context, R.color.picture_activated_overlay);
    }
  }

  /**
   * Bind thumbnail FileItem which want to draw.
   *
   * @param item         thumbnail FileItem
   * @param placeholder  placeholder view
   * @param checked      whether to draw the check mark when activated
   */
  public void bind(FileItem item, View placeholder, boolean checked) {
    this.checked = checked;
    this.item = item;

    // With a null item only item and checked change, and the old image stays.
    if (this.item != null) {
      // create weak reference to placeholder to prevent memory leaks
      if (this.placeholder == null && null != placeholder) {
        this.placeholder = new WeakReference<>(placeholder);
      }

      // Clearing the image also hides the placeholder through the override below, so this must
      // come before the placeholder is shown again.
      setImageDrawable(null);

      // show placeholder
      if (this.placeholder != null && this.placeholder.get() != null) {
        this.placeholder.get().setVisibility(View.VISIBLE);
      }

      // load thumbnail
      String thumbnail = item.getPath();
      // Album folders show their thumbnail path; GIF detection below still uses the item's own
      // path.
      if (item.isFolder() && item instanceof AlbumItem) {
        thumbnail = ((AlbumItem) item).getThumbnailPath();
      }

      String extension = CommonUtils.getFileExtension(this.item.getPath());
      isGif = extension != null && extension.equalsIgnoreCase("gif");
      // Built for every item, but onDraw draws it only for GIFs and videos.
      labelDrawable = new LabelDrawable(getContext(), isGif ? "GIF" : getContext().getString(R.string.video),
              Color.WHITE);

      // RESULT caches the transformed bitmap on disk rather than the source.
      Glide.with(getContext())
              .load(thumbnail)
              .asBitmap()
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
              .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new ThumbnailTransformation(getContext())})
              .listener(new RequestListener<String, android.graphics.Bitmap>() {
                  @Override
                  public boolean onException(Exception exception, String model,
                                                 com.bumptech.glide.request.target.Target<Bitmap> target,
                                                 boolean isFirstResource) {
                      // Returning false leaves error handling to Glide.
                      return false;
                  }

                  @Override
                  public boolean onResourceReady(Bitmap resource, String model,
                                               com.bumptech.glide.request.target.Target<Bitmap> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                      // The target comes from into(this), which wraps this view in an image view
                      // target.
                      ImageViewTarget bitmapTarget = (ImageViewTarget) target;

                      // Returns whether the cross-fade put the drawable into the view; on false
                      // Glide sets the bitmap itself.
                      return new com.bumptech.glide.request.animation.DrawableCrossFadeFactory<>()
                              .build(isFromMemoryCache, isFirstResource)
                              .animate(new BitmapDrawable(bitmapTarget.getView().getResources(), resource),
                                      bitmapTarget);
                  }
              }).into(this);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Both sides take the width spec, so the thumbnail stays square.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);

    if (getMeasuredWidth() > 0 && getDrawable() != null) {
      // The check mark is centered using its width, limited to the view width. Example: a 200x200
      // view and a 48 px mark give an offset of 100-24 = 76 on both axes.
      int size = checkBitmap.getWidth();
      if (checkBitmap.getWidth() > getMeasuredWidth()) {
        size = getMeasuredWidth();
      }
      if (isActivated()) {
        // Folders get no tint, only the check mark if it was requested.
        if (item != null && (!item.isFolder())) {
          canvas.drawColor(overlayColor);
        }
        if (checked) {
          canvas.drawBitmap(checkBitmap, getMeasuredWidth() / 2 - size / 2,
                  getMeasuredHeight() / 2 - size / 2, null);
        }
      } else if ((null != item) && !item.isFolder() && isGif) {
        positionLabel();
        labelDrawable.draw(canvas);
      } else if ((null != item) && !item.isFolder() && item.isVideo()) {
        positionLabel();
        labelDrawable.draw(canvas);
      }
    }
  }

  /**
   * Position the label for video or gif.
   */
  private void positionLabel() {
    Rect bounds = labelDrawable.getBounds();
    // Places the label at its intrinsic size in the top end corner, inset by the list padding on
    // both axes, and writes the result into the drawable's bounds rect.
    Gravity.apply(Gravity.TOP | Gravity.END, labelDrawable.getIntrinsicWidth(),
            labelDrawable.getIntrinsicHeight(),
            new Rect(0, 0, getWidth(), getHeight()),
            getResources().getDimensionPixelSize(R.dimen.list_top_bottom_padding),
            getResources().getDimensionPixelSize(R.dimen.list_top_bottom_padding), bounds
    );
    labelDrawable.setBounds(bounds);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    // Any image being set, including the null set in bind, hides the placeholder.
    if (placeholder != null && placeholder.get() != null) {
      placeholder.get().setVisibility(View.GONE);
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    if (placeholder != null && placeholder.get() != null) {
      placeholder.get().setVisibility(View.GONE);
    }
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    if (placeholder != null && placeholder.get() != null) {
      placeholder.get().setVisibility(View.GONE);
    }
  }
}
