package com.vellevel.securitytoday.base.state;

import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;

import java.util.List;

/**
 * ResultHolder
 *
 * Singleton holding the memory booster result list.
 */
public class ResultHolder {
    private static ResultHolder instance = null;
    /**
     * List<ProcessInfo> entries
     * @apiNote memory booster process info
     * */
    private List<MemoryModels.ProcessInfo> entries;

    /**
     * Creates the single instance lazily on first call, without locking. Entries stay null until
     * setEntries is called.
     */
    public static ResultHolder getInstance() {
        if (null == instance) {
            instance = new ResultHolder();
        }

        return instance;
    }

    public List<MemoryModels.ProcessInfo> getEntries() {
        return entries;
    }

    public void setEntries(List<MemoryModels.ProcessInfo> entries) {
        this.entries = entries;
    }
}
