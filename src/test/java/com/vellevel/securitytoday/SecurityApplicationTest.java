package com.vellevel.securitytoday;

import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;

import com.github.ajalt.reprint.core.Reprint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The lock screens offer fingerprint unlock only if the app's start has set up the reader. */
@RunWith(RobolectricTestRunner.class)
public class SecurityApplicationTest {
    @Test
    public void startSetsUpTheFingerprintReader() {
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        assertTrue(Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered());
    }
}
