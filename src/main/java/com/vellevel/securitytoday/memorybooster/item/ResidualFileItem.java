/*
 * List entry for one leftover file, created with view type 1002 for DrawableItem. isCleanable
 * deletes the file at filePath and returns whether the deletion succeeded. The size is only stored
 * for display and totals, and nothing here checks it against the file. The Parcel order is size
 * first, then path, which differs from the app cache item.
 */
package com.vellevel.securitytoday.memorybooster.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellevel.securitytoday.base.item.DrawableItem;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;

import java.io.File;

public class ResidualFileItem extends DrawableItem implements CleanableItem {

    public static final String TAG = ResidualFileItem.class.getSimpleName();

    private double size;
    private String filePath;

    public ResidualFileItem() {
        super(1002);
    }

    @Override
    public String getFooter() {
        return TAG;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean isCleanable(Context context) {
        // A null path or a file that no longer exists returns false. Otherwise File.delete decides
        // the result, and for a directory it succeeds only when the directory is empty.
        if (filePath == null) {
            return false;
        }

        File fp = new File(filePath);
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
        // Must match createFromParcel: size first, then path.
        dest.writeDouble(size);
        dest.writeString(filePath);
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public ResidualFileItem createFromParcel(Parcel source) {
            ResidualFileItem item = new ResidualFileItem();
            item.size = source.readDouble();
            item.filePath = source.readString();

            return item;
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

}
