/*
 * Stores the top package, top class and base package of a running app, built from a running task,
 * from a running process or from a bare package name.
 */
package com.vellevel.securitytoday.applock.foreground;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 현재 실행중인 애플리케이션의 실행 Activity 정보를 저장하고 있다.
 *
 */
public class TaskRecord {

    private String topPackage;
    private String topClass;

    private String basePackage;

    public TaskRecord(ActivityManager.RunningTaskInfo info) {
        topPackage = info.topActivity.getPackageName();
        topClass = info.topActivity.getClassName();

        basePackage = info.baseActivity.getPackageName();
    }

    /**
     * The first entry of pkgList becomes the top package and the last entry becomes the base, so a
     * one-package process gives the same value for both.
     */
    public TaskRecord(ActivityManager.RunningAppProcessInfo info, Context mContext) {
        topPackage = info.pkgList[0];
        topClass = "";

        basePackage = info.pkgList[info.pkgList.length - 1];
    }

    /**
     * Built from a name alone, the top and base package are equal and the class is empty.
     */
    public TaskRecord(String tpName) {
        topPackage = tpName;
        topClass = "";

        basePackage = tpName;
    }


    public String getTopPackage() {
        return topPackage;
    }

    public String getBasePackage() {
        return basePackage;
    }

}
