/*
 * Lists what an app list screen accepts: a list of typed models, plus an icon and title,
 * description and footer text.
 */
package com.vellevel.securitytoday.appmanagement.view;

import android.graphics.drawable.Drawable;

import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.List;

public interface AppListView {
    void setItems(List<TypedModel> models);

    void setIcon(Drawable icon);

    void setTitle(String title);

    void setDescription(String description);

    void setFooter(String footer);
}
