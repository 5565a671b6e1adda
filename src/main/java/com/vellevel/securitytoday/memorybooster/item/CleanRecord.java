/*
 * Serializable record of one cleaning run: its time, used and freed bytes, the process count and a
 * process list. Only the count has a getter; the list field is not assigned anywhere in this
 * class.
 */
package com.vellevel.securitytoday.memorybooster.item;

import com.vellevel.securitytoday.memorybooster.process.model.ProcessEntry;

import java.io.Serializable;
import java.util.List;

public class CleanRecord implements Serializable {

    /**
     * Set only through setTimestamp; this class never reads the clock itself.
     */
    private long timestamp;
    private long usedBytes;
    private long freedBytes;
    private int processCount;
    private List<ProcessEntry> processes = null;

    public void setUsedBytes(long usedBytes) {
        this.usedBytes = usedBytes;
    }

    public void setFreedBytes(long freedBytes) {
        this.freedBytes = freedBytes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getProcessCount() {
        return processCount;
    }

    public void setProcessCount(int processCount) {
        this.processCount = processCount;
    }

}
