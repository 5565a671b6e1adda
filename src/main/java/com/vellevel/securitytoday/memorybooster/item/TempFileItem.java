/*
 * List entry for one temporary file, created with view type 1005 for ListItem. isCleanable deletes
 * the file at path and returns whether the deletion succeeded. The size is stored only for display
 * and totals. The Parcel order is size first, then path.
 */
package com.vellevel.securitytoday.memorybooster.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellevel.securitytoday.base.item.ListItem;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;

import java.io.File;

public class TempFileItem extends ListItem implements CleanableItem {

    public static final String TAG = TempFileItem.class.getSimpleName();

    private double size;
    private String path;

    public TempFileItem() {
        super(1005);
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
        // A null path or a missing file returns false without touching the disk. Otherwise the
        // result is File.delete, which fails for a non-empty directory.
        if (path == null) {
            return false;
        }

        File fp = new File(path);
        if (fp.exists()) {
            return fp.delete();
        }

        return false;
    }

    public void setSize(double size) {
        this.size = size;
    }

    @Override
    public double getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay size, then path, to match createFromParcel.
        dest.writeDouble(size);
        dest.writeString(path);
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public TempFileItem createFromParcel(Parcel source) {
            TempFileItem item = new TempFileItem();
            item.size = source.readDouble();
            item.path = source.readString();

            return item;
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };
}
