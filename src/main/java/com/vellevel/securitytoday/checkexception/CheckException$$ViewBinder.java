/*
 * Copies the four views CheckException uses from its layout into that activity's fields, and
 * clears those fields again on unbind.
 */
package com.vellevel.securitytoday.checkexception;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class CheckException$$ViewBinder<T extends CheckException> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required, so a layout missing any of these ids fails here at bind time,
        // and the quoted field name is what appears in that error message.
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.main_result_toolbar, "field 'toolbar'"), R.id.main_result_toolbar, "field 'toolbar'");
        target.itemList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.main_result_list, "field 'itemList'"), R.id.main_result_list, "field 'itemList'");
        target.delAllBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.main_result_del_all, "field 'delAllBtn'"), R.id.main_result_del_all, "field 'delAllBtn'");
        target.buttonRipple = (RippleLayout) finder.castView((View) finder.findRequiredView(source, R.id.button_ripple, "field 'buttonRipple'"), R.id.button_ripple, "field 'buttonRipple'");
    }

    @Override
    public void unbind(final T target) {
        // Nulling the fields drops the activity's references to the views, so they can't be
        // reached through stale fields after unbinding.
        target.toolbar = null;
        target.itemList = null;
        target.delAllBtn = null;
        target.buttonRipple = null;
    }
}
