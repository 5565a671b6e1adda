package com.vellevel.securitytoday.base.event;

import com.vellevel.securitytoday.lock.BaseLock;

/**
 * Carries a lock screen's lock, with its outcome, to the app watcher.
 */
public class LockRef {
    private BaseLock lock;

    public static LockRef create() {
        return new LockRef();
    }

    public BaseLock getLock() {
        return lock;
    }

    public void setLock(BaseLock lock) {
        this.lock = lock;
    }
}
