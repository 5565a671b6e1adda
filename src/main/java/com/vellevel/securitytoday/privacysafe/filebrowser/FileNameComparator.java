package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

import com.vellevel.securitytoday.ui.util.NaturalOrder;

import java.util.Comparator;

public class FileNameComparator implements Comparator<FileItem> {

    private final Context context;
    private final boolean ascending;

    @Override
    public int compare(FileItem lhs, FileItem rhs) {
        return compareFiles(lhs, rhs);
    }

    public FileNameComparator(Context context, boolean ascending) {
        this.context = context;
        this.ascending = ascending;
    }

    /**
     * s1 is rhs's name and s2 is lhs's, so the ascending branch passes lhs to NaturalOrder first.
     * A null name is treated as an empty string.
     */
    public int compareFiles(FileItem lhs, FileItem rhs) {
        String s1 = rhs.getDisplayName(context);
        String s2 = lhs.getDisplayName(context);
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        return ascending ? NaturalOrder.compare(s2, s1) : NaturalOrder.compare(s1, s2);
    }
}
