package com.vellevel.securitytoday.ui.widget.breadcrumbs;

import android.content.Context;

import java.io.File;

/**
 * One folder of the trail: its path, the name shown for it and the list position to come back
 * to.
 */
public class BreadCrumb {
    private final String path;
    private final String title;
    private int scrollPosition;

    public BreadCrumb(Context context, String path) {
        this.path = path;
        String name = path == null ? null : new File(path).getName();
        this.title = name == null || name.length() == 0 ? path : name;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }
}
