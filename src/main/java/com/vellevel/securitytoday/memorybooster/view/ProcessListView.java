/*
 * View callback that receives the list of TypedModel items to display as processes through
 * showProcesses.
 */
package com.vellevel.securitytoday.memorybooster.view;

import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.List;

public interface ProcessListView extends ViewCallback {
    void showProcesses(List<TypedModel> items);
}
