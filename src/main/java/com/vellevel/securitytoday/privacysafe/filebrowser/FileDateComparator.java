/*
 * Orders FileItem entries by date taken, with the direction fixed at construction.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import java.util.Comparator;

public class FileDateComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem lhs, FileItem rhs) {
        return compareDates(lhs, rhs);
    }

    private final boolean ascending;

    public FileDateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareDates(FileItem lhs, FileItem rhs) {
        final Long d1 = rhs != null ? rhs.getDateTaken() : 0L;
        final Long d2 = lhs != null ? lhs.getDateTaken() : 0L;
        // d2 is lhs's date, so ascending puts older first: lhs 100, rhs 200 gives -1. A null item
        // counts as 0.
        return ascending ? d2.compareTo(d1) : d1.compareTo(d2);
    }
}
