/*
 * Fragment that renders the status level of a Summary presenter, both when the presenter is set
 * and once its view is created. render does nothing here, so subclasses supply the drawing.
 */
package com.vellevel.securitytoday.base.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellevel.securitytoday.base.ui.StatusSummary;
import com.vellevel.securitytoday.base.ui.Summary;

public class SummaryFragment<T extends Summary<StatusSummary.StatusLevel>> extends Fragment {

    private T presenter;

    public SummaryFragment(){}

    public void setPresenter(T presenter){
        // A null argument keeps the previous presenter, so the first call must pass a non-null one
        // for the render below.
        if(presenter != null)
            this.presenter = presenter;
        render(this.presenter.getValue());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(presenter != null){
            render(presenter.getValue());
        }
    }

    public T getPresenter() {
        return presenter;
    }

    protected void render(StatusSummary.StatusLevel level){}
}
