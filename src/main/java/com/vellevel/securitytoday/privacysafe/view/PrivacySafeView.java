package com.vellevel.securitytoday.privacysafe.view;

import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.List;

/**
 * PrivacySafePresenterImpl calls onItemsLoaded from a background task thread.
 */
public interface PrivacySafeView extends ViewCallback {
    /**
     * Receives the list items built for the privacy safe screen.
     *
     * @param models items to render in the recyclerView
     */
    void onItemsLoaded(List<TypedModel> models);
}
