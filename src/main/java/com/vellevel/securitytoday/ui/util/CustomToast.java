/*
 * Builds a Toast whose default view is swapped for the custom_toast_layout view, with the message
 * text set into it. The returned toast is not shown, so callers call show().
 */
package com.vellevel.securitytoday.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellevel.securitytoday.R;

public class CustomToast extends Toast {

    protected CustomToast() {
        super(null);
    }

    public static Toast makeToast(Context context, int resourceID, int duration) {
        // makeText supplies the duration and toast setup; its own view is then replaced through
        // setView.
        Toast toast = Toast.makeText(context, resourceID, duration);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView message = (TextView) dialogLayout.findViewById(R.id.message);
        message.setText(resourceID);
        toast.setView(dialogLayout);
        return toast;
    }
}
