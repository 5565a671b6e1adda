/*
 * Builds a Typeface from a font file in the app assets; name is the asset path, and any failure
 * from createFromAsset is not caught here.
 */
package com.vellevel.securitytoday.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {
    public static Typeface loadTypeface(Context context, String name){
        AssetManager assetManager = context.getAssets();
        Typeface font = Typeface.createFromAsset(assetManager, name);
        return font;
    }
}
