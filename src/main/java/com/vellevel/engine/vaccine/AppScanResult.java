/*
 * Holds a detection record for an app or file: uid and the system flag are fixed at construction,
 * and the rest is filled through setters, as ScanTask does after a store lookup. isFlagged
 * combines the explicit flag with flaggedAt, so a positive flaggedAt marks the record flagged even
 * when setFlagged(false) was called.
 */
package com.vellevel.engine.vaccine;

public class AppScanResult implements ScanResult {

    private String sourceDir;
    /**
     * Final and set only by the constructor; no setter changes uid or system.
     */
    private final String uid;
    private final boolean system;
    private String packageName;
    private String label;
    private long timestamp;
    private long flaggedAt;
    private boolean flagged;
    private String installer;
    private long firstInstallTime;
    private int scanFlags;

    public AppScanResult(final String uid, boolean isSystem) {
        this.uid = uid;
        this.system = isSystem;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFlaggedAt(long time) {
        this.flaggedAt = time;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * With flagged false and flaggedAt 1000 this returns true; with flaggedAt 0 or negative it
     * falls back to the boolean.
     */
    public boolean isFlagged() {
        return flagged || flaggedAt > 0;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public long getFirstInstallTime() {
        return this.firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setScanFlags(int scanFlags) {
        this.scanFlags = scanFlags;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getUid()
    {
        return uid;
    }
}
