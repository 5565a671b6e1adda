package com.vellevel.securitytoday.base.event;

/**
 * Posted when the battery saver screen is left.
 */
public class DefaultHolder {
    public static DefaultHolder create() {
        return new DefaultHolder();
    }
}
