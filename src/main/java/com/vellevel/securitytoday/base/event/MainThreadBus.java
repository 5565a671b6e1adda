package com.vellevel.securitytoday.base.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Receivers, services and worker threads post on it, and every handler
 * is called on the main thread: a post from another thread is handed to the main looper.
 */
public class MainThreadBus extends Bus {
    private static final MainThreadBus INSTANCE = new MainThreadBus();

    private MainThreadBus() {
        // Some subscribers register from worker threads.
        super(ThreadEnforcer.ANY);
    }

    public static MainThreadBus getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
