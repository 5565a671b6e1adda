/*
 * Keeps one platform manager and one cancellation signal in static fields shared by all calls, so
 * initialize must run first: before it, or below API 23, every check is false and authenticate
 * reports a fatal NO_HARDWARE. Each authenticate cancels any read still running, and sensor help
 * messages arrive as non-fatal SENSOR_FAILED failures.
 */
package com.github.ajalt.reprint.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Stand-in for Reprint (com.github.ajalt.reprint, not on Maven Central): reads fingerprints through
 * the platform FingerprintManager (API 23+), reporting as Reprint's Marshmallow module does (tag 1):
 * a finger that does not match is a non-fatal AUTHENTICATION_FAILED with code 1001; a system error
 * is fatal with the system's code (7 = locked out); a cancel is not reported.
 */
@TargetApi(Build.VERSION_CODES.M)
public class Reprint {
    private static final int TAG = 1;
    private static FingerprintManager manager;
    private static CancellationSignal cancellationSignal;

    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = context.getSystemService(FingerprintManager.class);
        }
    }

    public static boolean isHardwarePresent() {
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasFingerprintRegistered() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public static void authenticate(final AuthenticationListener listener) {
        if (!isHardwarePresent()) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, null, 0, 0);
            return;
        }
        if (!hasFingerprintRegistered()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, null, 0, 0);
            return;
        }
        if (cancellationSignal != null) cancellationSignal.cancel();
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSuccess(TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false,
                        "Fingerprint not recognized", TAG, 1001);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onFailure(AuthenticationFailureReason.SENSOR_FAILED, false, helpString, TAG, helpCode);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                AuthenticationFailureReason reason;
                switch (errorCode) {
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                        return;
                    case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                        reason = AuthenticationFailureReason.HARDWARE_UNAVAILABLE;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                    case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                        reason = AuthenticationFailureReason.SENSOR_FAILED;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                        reason = AuthenticationFailureReason.TIMEOUT;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                        reason = AuthenticationFailureReason.LOCKED_OUT;
                        break;
                    default:
                        reason = AuthenticationFailureReason.UNKNOWN;
                }
                listener.onFailure(reason, true, errString, TAG, errorCode);
            }
        }, null);
    }

    public static void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
