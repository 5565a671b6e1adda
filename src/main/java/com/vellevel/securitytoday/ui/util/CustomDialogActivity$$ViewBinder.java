/*
 * Binds the seven widgets of CustomDialogActivity. bind looks each id up in the source through the
 * finder, requires it to exist, casts it to the field's type and assigns it straight into the
 * target's package-private field. The quoted field names appear in the error the finder reports
 * when a view is absent or has the wrong type. unbind clears the same fields, so the target no
 * longer holds the views. ButterKnife.bind finds this class by the target class name plus
 * $$ViewBinder.
 */
package com.vellevel.securitytoday.ui.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class CustomDialogActivity$$ViewBinder<T extends CustomDialogActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
        target.contentLayout = (LinearLayout) finder.castView(view, R.id.content_layout, "field 'contentLayout'");
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.positive, "field 'positive'");
        target.positive = (RippleLayout) finder.castView(view, R.id.positive, "field 'positive'");
        view = finder.findRequiredView(source, R.id.negative, "field 'negative'");
        target.negative = (RippleLayout) finder.castView(view, R.id.negative, "field 'negative'");
        view = finder.findRequiredView(source, R.id.negative_text, "field 'negativeText'");
        target.negativeText = (TextView) finder.castView(view, R.id.negative_text, "field 'negativeText'");
        view = finder.findRequiredView(source, R.id.positive_text, "field 'positiveText'");
        target.positiveText = (TextView) finder.castView(view, R.id.positive_text, "field 'positiveText'");
    }

    /**
     * Must clear exactly the fields that bind sets, so adding a binding needs a matching line
     * here.
     */
    @Override public void unbind(T target) {
        target.contentLayout = null;
        target.icon = null;
        target.title = null;
        target.positive = null;
        target.negative = null;
        target.negativeText = null;
        target.positiveText = null;
    }
}
