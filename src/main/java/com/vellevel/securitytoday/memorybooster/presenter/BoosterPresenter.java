package com.vellevel.securitytoday.memorybooster.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

/**
 * 프레젠터의 기본 명세
 *  기본 인터페이스
 *  액티비티 - 생성, 재개, 종료 구현
 */
public interface BoosterPresenter extends StatusPresenter {
}
