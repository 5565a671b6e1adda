/*
 * Contract for an item that can judge its own cleanability and report a size.
 */
package com.vellevel.securitytoday.memorybooster.cleaner2;

import android.content.Context;
import android.os.Parcelable;

public interface CleanableItem extends Parcelable {

    boolean isCleanable(final Context context);

    double getSize();
}
