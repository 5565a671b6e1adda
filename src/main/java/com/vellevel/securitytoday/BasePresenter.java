package com.vellevel.securitytoday;

import java.lang.ref.WeakReference;

/**
 * Holds the presenter's view while it is attached; the view is held weakly so a destroyed screen
 * is not kept alive.
 */
public class BasePresenter<V extends BaseView> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
