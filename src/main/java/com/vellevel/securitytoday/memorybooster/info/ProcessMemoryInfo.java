/*
 * Holds one process's memory figures under its pid and package name. It is serializable, and
 * selected starts out true. The id string is parsed into an int, so a non-numeric id throws
 * NumberFormatException from either constructor.
 */
package com.vellevel.securitytoday.memorybooster.info;

import java.io.Serializable;

public class ProcessMemoryInfo implements Serializable {
    private boolean selected = true;
    double memoryUsage;
    double swapUsage;
    double privateDirty;
    public String packageName;
    public int pid;
    public double memorySize;
    String label;
    long startTime;
    long endTime;

    /**
     * Sets memorySize to 0, the same as the three-argument form with a zero size.
     */
    public ProcessMemoryInfo(String _id, String _packageName) {
        pid = Integer.parseInt(_id);
        packageName = _packageName;
        memorySize = 0;
    }

    public ProcessMemoryInfo(String _id, String _packageName, double _memorySize) {
        pid = Integer.parseInt(_id);
        packageName = _packageName;
        memorySize = _memorySize;
    }

    public void setSwapUsage(double swapUsage) {
        this.swapUsage = swapUsage;
    }

    public double getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(double memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public void setPrivateDirty(double privateDirty) {
        this.privateDirty = privateDirty;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
