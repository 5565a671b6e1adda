/*
 * Toggleable list entry that stands for one package's cache, created with view type 1007 for
 * ToggleItem. isCleanable performs the clearing through CacheCleaner.clearPackageCache and returns
 * its result, so calling it has side effects. Parcel writing and reading must keep the same order:
 * package name, then size.
 */
package com.vellevel.securitytoday.memorybooster.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellevel.securitytoday.base.item.ToggleItem;
import com.vellevel.securitytoday.memorybooster.cleaner2.CacheCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;

public class AppCacheItem extends ToggleItem implements CleanableItem {

    public static final String TAG = AppCacheItem.class.getSimpleName();

    /**
     * Its unit is whatever the caller passes to setSize; nothing here converts it.
     */
    private double size;
    private String packageName;

    public AppCacheItem() {
        super(1007);
    }

    @Override
    public String getFooter() {
        return TAG;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean isCleanable(Context context) {
        return CacheCleaner.clearPackageCache(context, packageName);
    }

    @Override
    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel, or the fields are read back swapped.
        dest.writeString(packageName);
        dest.writeDouble(size);
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public AppCacheItem createFromParcel(Parcel source) {
            AppCacheItem item = new AppCacheItem();
            item.packageName = source.readString();
            item.size = source.readDouble();

            return item;
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

}
