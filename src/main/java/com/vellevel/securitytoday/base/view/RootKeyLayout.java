/*
 * LinearLayout that inflates the given layout into itself and listens for key and touch events on
 * the inflated root. It consumes every touch there and every key event dispatched to it.
 */
package com.vellevel.securitytoday.base.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class RootKeyLayout extends LinearLayout implements View.OnKeyListener, View.OnTouchListener {
    private RootViewKeyListener mOnRootViewKeyListener;

    private View mRootView = null;

    public RootKeyLayout(Context context, int layoutId) {
        super(context);
        // With attachToRoot true, inflate returns the parent passed in, so mRootView is this
        // layout itself.
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, this, true);

        mRootView.setOnKeyListener(this);
        mRootView.setOnTouchListener(this);
    }

    public interface RootViewKeyListener {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    public void setOnRootViewKeyListner(RootViewKeyListener l) {
        mOnRootViewKeyListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true without calling super stops key events from reaching children or the
        // onKey listener.
        return true;
    }
}
