/*
 * Holds two process-wide flags, scanning and paused, behind a lazily created shared instance.
 * Because both fields are static, every instance reads and writes the same pair of values.
 */
package com.vellevel.cache.database;

public class ScanState {
    private static ScanState instance = null;
    /**
     * Both flags start false and change only through the setters below.
     */
    private static boolean scanning = false;
    private static boolean paused = false;

    public static ScanState getInstance() {
        if (instance == null) {
            synchronized (ScanState.class) {
                instance = new ScanState();
            }
        }
        return instance;
    }

    public boolean isScanning() {
        return this.scanning;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean _paused) {
        this.paused = _paused;
    }

    public void setScanning(boolean _scanning) {
        this.scanning = _scanning;
    }

    public void reset() {

    }
}
