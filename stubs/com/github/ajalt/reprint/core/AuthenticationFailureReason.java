package com.github.ajalt.reprint.core;

/** Stand-in for Reprint's AuthenticationFailureReason (not on Maven Central); see Reprint. */
public enum AuthenticationFailureReason {
    NO_HARDWARE, HARDWARE_UNAVAILABLE, NO_FINGERPRINTS_REGISTERED, SENSOR_FAILED, LOCKED_OUT, TIMEOUT,
    AUTHENTICATION_FAILED, UNKNOWN
}
