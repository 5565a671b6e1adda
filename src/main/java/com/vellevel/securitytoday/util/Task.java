/*
 * Abstract job that works on accessibility node trees. Subclasses implement start, process, stop
 * and finish, while attempt hands a root node to process and counts the tries. The name is used as
 * a package name, a TaskListener can be attached for failure and finish reports, and extras hold a
 * free-form map.
 */
package com.vellevel.securitytoday.util;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.Serializable;
import java.util.Map;

public abstract class Task implements Serializable {

    protected int progress;

    private Map<String, Object> extras;
    private final String name;
    protected int attempts;

    protected Context context;
    protected TaskListener listener;

    public Task(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /** The name is a package name: its "package:" address for the settings screens. */
    public String getPackageUri() {
        return "package:" + getName();
    }

    public int getAttempts() {
        return attempts;
    }

    protected void onReset() {
    }

    /**
     * Sleeps 700 ms first, so it blocks the calling thread and should not be called on the main
     * thread. process receives the count before the increment: the first call passes 0, and the
     * third passes 2 and leaves attempts at 3.
     */
    public boolean attempt(AccessibilityNodeInfo rootNode) {

        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return process(rootNode, attempts++);
    }

    public abstract boolean process(AccessibilityNodeInfo rootNode, int attempts);

    public abstract void stop();

    public abstract void finish();

    public int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    public abstract void start();

    public interface TaskListener {

        void onTaskFailed(Task task);
        void onTaskFinished(Task task);

    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
