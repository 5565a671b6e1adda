/*
 * Activity base that tracks a set of presenters of a Progress type. It calls prepare or start when
 * a presenter is attached and cancel when it is detached. The HashSet holds each presenter at most
 * once.
 */
package com.vellevel.securitytoday.base.activity;

import android.os.Handler;

import com.vellevel.securitytoday.base.Progress;

import java.util.HashSet;

public class PresenterHost<T extends Progress> extends BaseActivity {

    HashSet<T> presenters = new HashSet<T>();

    /**
     * Null is rejected. prepare runs on every call, even for a presenter that is already in the
     * set.
     */
    protected void attach(T presenter) {

        if (presenter == null) {
            throw new IllegalArgumentException();
        }
        if (!presenters.contains(presenter)) {
            presenters.add(presenter);
        }
        presenter.prepare();
    }

    /**
     * Adds to the set like attach, but calls start instead of prepare and posts it rather than
     * calling it directly.
     */
    protected void attachDeferred(final T presenter) {
        if (!presenters.contains(presenter)) {
            presenters.add(presenter);
        }
        // Handler() binds to the calling thread's looper, so this must run on a looper thread;
        // start runs only after the current message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                presenter.start();
            }
        });
    }

    protected void detach(T presenter) {
        if (presenter != null) {
            presenter.cancel();
            presenters.remove(presenter);
        }
    }

    /**
     * Cancels every tracked presenter but leaves them all in the set.
     */
    protected void detachAll() {
        if (presenters != null) {
            for (T presenter: presenters) {
                presenter.cancel();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar Up is handled exactly like the device back button.
        onBackPressed();
        return true;
    }
}
