/*
 * Pairs a package name with a timestamp; only the timestamp has a public getter.
 */
package com.vellevel.securitytoday.applock.usage;

public class UsageRecord {

    String packageName;

    long timestamp;

    public UsageRecord(String pkgName, long timestamp) {

        this.packageName = pkgName;
        this.timestamp = timestamp;

    }

    public long getTimestamp() {

        return timestamp;
    }

}
