package com.vellevel.securitytoday.base;

/**
 * A screen's progress animation, driven by PresenterHost: prepared on attach, started once the
 * screen's first message has run, cancelled on detach.
 */
public interface Progress {
    void prepare();

    void start();

    void cancel();
}
