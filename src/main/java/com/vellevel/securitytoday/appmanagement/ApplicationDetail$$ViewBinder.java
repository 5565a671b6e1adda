/*
 * Binds the ApplicationDetail activity's annotated fields to views in its layout and later
 * releases them. bind looks up each id in the given source with findRequiredView, which fails if
 * the id is absent. It then casts the view to the field's type, using the quoted field name in any
 * error. unbind sets the same ten fields back to null so the target stops holding its views. bind
 * must run after the layout exists, as ApplicationDetail ensures by calling it right after
 * setContentView.
 */
package com.vellevel.securitytoday.appmanagement;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class ApplicationDetail$$ViewBinder<T extends ApplicationDetail> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup. A view that exists but has the wrong class is
   * reported through castView with the field's name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.toolbar_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.top_menu, "field 'topMenu'");
    target.topMenu = (ImageButton) finder.castView(view, R.id.top_menu, "field 'topMenu'");
    view = finder.findRequiredView(source, R.id.app_icon, "field 'appIcon'");
    target.appIcon = (ImageView) finder.castView(view, R.id.app_icon, "field 'appIcon'");
    view = finder.findRequiredView(source, R.id.app_name, "field 'appName'");
    target.appName = (TextView) finder.castView(view, R.id.app_name, "field 'appName'");
    view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
    target.appVersion = (TextView) finder.castView(view, R.id.app_version, "field 'appVersion'");
    view = finder.findRequiredView(source, R.id.app_developer, "field 'appDeveloper'");
    target.appDeveloper = (TextView) finder.castView(view, R.id.app_developer, "field 'appDeveloper'");
    view = finder.findRequiredView(source, R.id.app_installed_date, "field 'appInstalledDate'");
    target.appInstalledDate = (TextView) finder.castView(view, R.id.app_installed_date, "field 'appInstalledDate'");
    view = finder.findRequiredView(source, R.id.item_list, "field 'itemList'");
    target.itemList = (RecyclerView) finder.castView(view, R.id.item_list, "field 'itemList'");
    view = finder.findRequiredView(source, R.id.del_all, "field 'delAllBtn'");
    target.delAllBtn = (Button) finder.castView(view, R.id.del_all, "field 'delAllBtn'");
  }

  /**
   * Clears exactly the fields that bind assigns, so a binding added to one method needs the
   * matching line in the other.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.title = null;
    target.topMenu = null;
    target.appIcon = null;
    target.appName = null;
    target.appVersion = null;
    target.appDeveloper = null;
    target.appInstalledDate = null;
    target.itemList = null;
    target.delAllBtn = null;
  }
}
