/*
 * Binds the memory booster screen's fields to views in its layout. bind looks up each id in the
 * source through the ButterKnife finder, casts the view to the field's type where needed and
 * stores it on the target. unbind clears the same eleven fields that bind sets, so the target
 * keeps no view references after unbinding.
 */
package com.vellevel.securitytoday.memorybooster;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

/**
 * Binder for MemoryBooster and its subclasses; the target's fields are reached directly, so they
 * must not be private.
 */
public class MemoryBooster$$ViewBinder<T extends MemoryBooster> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field in the error raised when a required id is absent from
        // the source.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.optimize_button, "field 'optimizeButton'");
        target.optimizeButton = finder.castView(view, R.id.optimize_button, "field 'optimizeButton'");
        view = finder.findRequiredView(source, R.id.header, "field 'header'");
        // header, noticeBar and progressStatusBar are plain View fields, so the found view is
        // assigned without castView.
        target.header = view;
        view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.progress_label, "field 'progressLabel'");
        target.progressLabel = finder.castView(view, R.id.progress_label, "field 'progressLabel'");
        view = finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
        target.statusText = finder.castView(view, R.id.status_text, "field 'statusText'");
        view = finder.findRequiredView(source, R.id.available_optimize_memory, "field 'availableOptimizeMemoryText'");
        target.availableOptimizeMemoryText = finder.castView(view, R.id.available_optimize_memory, "field 'availableOptimizeMemoryText'");
        view = finder.findRequiredView(source, R.id.unit, "field 'unitText'");
        target.unitText = finder.castView(view, R.id.unit, "field 'unitText'");
        view = finder.findRequiredView(source, R.id.notice_bar, "field 'noticeBar'");
        target.noticeBar = view;
        view = finder.findRequiredView(source, R.id.progress_status_bar, "field 'progressStatusBar'");
        target.progressStatusBar = view;
    }

    @Override
    public void unbind(T target) {
        // Once these are nulled, any use of the fields before the next bind sees null.
        target.toolbar = null;
        target.recyclerView = null;
        target.optimizeButton = null;
        target.header = null;
        target.progressBar = null;
        target.progressLabel = null;
        target.statusText = null;
        target.availableOptimizeMemoryText = null;
        target.unitText = null;
        target.noticeBar = null;
        target.progressStatusBar = null;
    }
}
