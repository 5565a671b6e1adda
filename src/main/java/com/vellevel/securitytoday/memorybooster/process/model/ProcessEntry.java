/*
 * Holds one scanned process: its ApplicationInfo, name, PSS in bytes, CPU usage from
 * ProcessUtil.getCpuUsage and pid. All values are set once in the constructor.
 */
package com.vellevel.securitytoday.memorybooster.process.model;

import android.content.pm.ApplicationInfo;

public class ProcessEntry {

    private ApplicationInfo appInfo = null;
    private String          processName = null;
    private int             pssBytes;
    private double          usage;
    private int             pid;

    public ProcessEntry(ApplicationInfo appInfo, String processName, int pssBytes, double usage, int pid) {
        this.appInfo        = appInfo;
        this.processName    = processName;
        this.pssBytes       = pssBytes;
        this.usage          = usage;
        this.pid            = pid;
    }
}
