/*
 * Fills the fields of an AppRank view with the views for its three ranked rows, and clears them
 * again. bind looks up each of the nine views by resource id in the given source, casts it to a
 * TextView or ImageView and stores it on the target. unbind sets the same nine fields to null so
 * the target no longer holds those views.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class AppRank$$ViewBinder<T extends com.vellevel.securitytoday.appmanagement.fragment.AppRank> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is missing from the source.
    // The quoted text only names the field in that failure's message.
    view = finder.findRequiredView(source, R.id.rank1_name, "field 'app1Title'");
    target.app1Title = (TextView) finder.castView(view, R.id.rank1_name, "field 'app1Title'");
    view = finder.findRequiredView(source, R.id.rank1_duration, "field 'app1Duration'");
    target.app1Duration = (TextView) finder.castView(view, R.id.rank1_duration, "field 'app1Duration'");
    view = finder.findRequiredView(source, R.id.rank1_icon_image, "field 'app1Icon'");
    target.app1Icon = (ImageView) finder.castView(view, R.id.rank1_icon_image, "field 'app1Icon'");
    view = finder.findRequiredView(source, R.id.rank2_name, "field 'app2Title'");
    target.app2Title = (TextView) finder.castView(view, R.id.rank2_name, "field 'app2Title'");
    view = finder.findRequiredView(source, R.id.rank2_duration, "field 'app2Duration'");
    target.app2Duration = (TextView) finder.castView(view, R.id.rank2_duration, "field 'app2Duration'");
    view = finder.findRequiredView(source, R.id.rank2_icon_image, "field 'app2Icon'");
    target.app2Icon = (ImageView) finder.castView(view, R.id.rank2_icon_image, "field 'app2Icon'");
    view = finder.findRequiredView(source, R.id.rank3_name, "field 'app3Title'");
    target.app3Title = (TextView) finder.castView(view, R.id.rank3_name, "field 'app3Title'");
    view = finder.findRequiredView(source, R.id.rank3_duration, "field 'app3Duration'");
    target.app3Duration = (TextView) finder.castView(view, R.id.rank3_duration, "field 'app3Duration'");
    view = finder.findRequiredView(source, R.id.rank3_icon_image, "field 'app3Icon'");
    target.app3Icon = (ImageView) finder.castView(view, R.id.rank3_icon_image, "field 'app3Icon'");
  }

  /**
   * Clears every field that bind set. A field added to bind without a matching line here keeps its
   * view reference.
   */
  @Override public void unbind(T target) {
    target.app1Title = null;
    target.app1Duration = null;
    target.app1Icon = null;
    target.app2Title = null;
    target.app2Duration = null;
    target.app2Icon = null;
    target.app3Title = null;
    target.app3Duration = null;
    target.app3Icon = null;
  }
}
