/*
 * Centre-crops the bitmap into a square whose side is the smaller requested dimension, drawing
 * into a bitmap taken from Glide's pool when one is available.
 */
package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Crops a thumbnail to a centred square that fills the (square) thumbnail view.
 */
public class ThumbnailTransformation extends BitmapTransformation {

    public ThumbnailTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For a 200 x 150 target, the square is 150 x 150.
        int size = Math.min(outWidth, outHeight);
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap recycled = pool.get(size, size, config);
        Bitmap result = TransformationUtils.centerCrop(recycled, toTransform, size, size);
        // When centerCrop did not draw into the pooled bitmap, that bitmap goes back to the pool,
        // or is recycled if the pool refuses it.
        if (recycled != null && recycled != result && !pool.put(recycled)) {
            recycled.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key; being one fixed class name, it is the same for
        // every instance.
        return ThumbnailTransformation.class.getName();
    }
}
