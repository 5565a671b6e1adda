package com.vellevel.securitytoday.base.config;

/**
 * Debug switch: with it on, SecurityLog also writes verbose and debug lines and the log file.
 */
public class FeatureFlags {
    public static boolean enabled = false;
}
