package com.vellevel.securitytoday.fileclean.model;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Future;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

/**
 * Runs cleaning tasks over files and reports status through StatusPresenter.
 */
public interface FileCleaner extends StatusPresenter{

    /**
     * Start tasks for the given files
     *
     * @param context
     * @param fileList    files to process
     * @return futures of the started tasks
     */
    List<Future<Double>> startTasks(Context context, List<com.e.a.a_2.b_2> fileList);

    /**
     * Stop the running tasks
     *
     * @param context
     */
    void stopTasks(Context context);
}
