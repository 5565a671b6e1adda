/*
 * Presenter for the memory booster screen. It holds the attached view and a context, signals
 * readiness once both are set, and unregisters itself from the main-thread event bus on stop.
 */
package com.vellevel.securitytoday.memorybooster.presenter;

import android.content.Context;

import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.memorybooster.view.MemoryBoosterView;

/**
 * 프레젠터의 기본 구현
 * 뷰타입 주입 - attachView
 * 액티비티 - 생성, 재개, 종료
 */
public class BoosterPresenterImpl implements BoosterPresenter {

    MemoryBoosterView view = null;
    Context context = null;

    @Override
    public void attachView(ViewCallback viewCallback) {
        // The cast throws ClassCastException for any callback that is not a MemoryBoosterView.
        view = (MemoryBoosterView) viewCallback;
    }


    @Override
    public void start2(Context context) {
        this.context = context;

        // onReady runs only when attachView was called first; starting before attaching stores the
        // context but skips readiness.
        if(view != null) {
            onReady();
        }
    }
    public void onReady() {
    }

    @Override
    public void resume(Context context) {
    }


    @Override
    public void stop() {
        MainThreadBus.getInstance().unregister(this);
    }
}
