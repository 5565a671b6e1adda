package com.vellevel.securitytoday.base.config;

public class ScanConfig {
    /** Packages that are never locked. */
    public static String[] excludedPackages = {};
    /** Minutes a process scan stays valid. */
    public static int expiryMinutes = 5;
    /** Days battery records are kept. */
    public static int retryLimit = 7;
}
