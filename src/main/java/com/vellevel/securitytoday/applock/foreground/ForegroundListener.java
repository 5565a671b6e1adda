package com.vellevel.securitytoday.applock.foreground;

/**
 * Foreground Service가 감지할 수 있는 프로그램 리스너
 *
 */
public interface ForegroundListener {

    /**
     * 전면의 애플리케이션이 변화하는 상황을 전달하는 콜백
     * @param from 현재 전면에 올라온 애플리케이션의 Task Info
     * @param to 이전에 전면에 있던 애플리케이션의 Task Info
     */
    public void onForegroundChanged(TaskRecord from, TaskRecord to);
}
