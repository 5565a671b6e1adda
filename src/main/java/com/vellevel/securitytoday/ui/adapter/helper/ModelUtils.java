/*
 * Removes in place every model in the list whose layout id equals the given layout. It collects
 * the matches first, so the list is not changed while it is being iterated.
 */
package com.vellevel.securitytoday.ui.adapter.helper;

import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.ArrayList;
import java.util.List;

public class ModelUtils {

    public static void removeByLayout(List<TypedModel> list, int layout) {
        List<TypedModel> removeList = new ArrayList<TypedModel>();
        int position = 0;
        for (TypedModel typedModel : list) {
            if (typedModel.getLayout() == layout) {
                position = Math.min(position, list.indexOf(typedModel));
                removeList.add(typedModel);
            }
        }

        list.removeAll(removeList);
    }
}
