/*
 * Checks the licence gate of the device-key provider in two cases: a server that refuses the
 * licence, and a port where nothing listens. Each test sets the security.server.url system
 * property before calling getInstance and verifyCertificate. tearDown clears that property so the
 * address does not leak into later test classes.
 */
package com.vellevel.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vellevel.sdk.config.AppConfig;
import com.vellevel.standin.ServerStandIn;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** The licence check asks the licence server, which refuses; nothing opens the gate. */
@RunWith(RobolectricTestRunner.class)
public class DeviceKeyProviderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("security.server.url");
    }

    @Test
    public void refusedLicenceKeepsTheGateShutButTheDeviceKeyWorks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server writes its files into a fresh temporary folder that the rule deletes after
        // the test.
        ServerStandIn server = new ServerStandIn(0, folder.newFolder());
        // The address is set before getInstance and verifyCertificate, so the provider's request
        // goes to this server.
        System.setProperty("security.server.url", server.getUrl());
        DeviceKeyProvider provider = DeviceKeyProvider.getInstance(context);
        try {
            assertFalse(provider.verifyCertificate());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running while
            // the remaining checks run.
            server.stop();
        }
        assertFalse(provider.isReady());
        assertFalse(provider.isCertificateValid());
        assertNull(provider.getSessionKey());
        // The device key is there without a licence: an AES-256 key, and the key sent to the server.
        assertTrue(provider.getKey().matches("[0-9a-f]{32}"));
        assertEquals(provider.getKey(), AppConfig.getInstance().getDeviceKey());
    }

    @Test(expected = ConnectTimeoutException.class)
    public void unreachableLicenceServerIsATimeout() throws Exception {
        int port;
        // Binding port 0 takes a free port from the system. Closing the socket straight away
        // leaves that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("security.server.url", "http://127.0.0.1:" + port);
        // The test passes only if verifyCertificate lets ConnectTimeoutException escape instead of
        // returning false.
        DeviceKeyProvider.getInstance(RuntimeEnvironment.getApplication()).verifyCertificate();
    }
}
