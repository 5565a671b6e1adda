/*
 * Toggleable summary entry for junk found under one path, created with view type 1007 for
 * ToggleItem. getSize adds the cache, APK, residual and temporary sizes. isCleanable clears the
 * data through CacheCleaner.clearExternalData and returns its result. cacheSize and tempSize have
 * no setters here and are filled only when an item is read back from a Parcel. The Parcel order is
 * the path first, then the four sizes.
 */
package com.vellevel.securitytoday.memorybooster.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellevel.securitytoday.base.item.ToggleItem;
import com.vellevel.securitytoday.memorybooster.cleaner2.CacheCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;

public class JunkSummaryItem extends ToggleItem implements CleanableItem {

    public static final String TAG = JunkSummaryItem.class.getSimpleName();

    private double cacheSize;
    private double apkSize;
    private double residualSize;
    private double tempSize;
    private String path;

    public JunkSummaryItem() {
        super(1007);
    }

    @Override
    public String getFooter() {
        return TAG;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean isCleanable(Context context) {
        // Calling this deletes data through CacheCleaner, so it should run only when the user has
        // chosen to clean.
        return CacheCleaner.clearExternalData(context, path);
    }

    @Override
    public double getSize() {
        // Example: cache 10, APK 5, residual 2, temp 1 gives 18, in whatever unit the setters
        // received.
        return cacheSize + apkSize + residualSize + tempSize;
    }

    public double getResidualSize() {
        return residualSize;
    }

    public void setResidualSize(double residualSize) {
        this.residualSize = residualSize;
    }

    public double getApkSize() {
        return apkSize;
    }

    public void setApkSize(double apkSize) {
        this.apkSize = apkSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (path, cache, APK, residual, temp) must match the read order in
        // createFromParcel.
        dest.writeString(path);
        dest.writeDouble(cacheSize);
        dest.writeDouble(apkSize);
        dest.writeDouble(residualSize);
        dest.writeDouble(tempSize);
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public JunkSummaryItem createFromParcel(Parcel source) {
            JunkSummaryItem item = new JunkSummaryItem();
            item.path = source.readString();
            item.cacheSize = source.readDouble();
            item.apkSize = source.readDouble();
            item.residualSize = source.readDouble();
            item.tempSize = source.readDouble();

            return item;
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

}
