package com.vellevel.standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs the server stand-in for a try (not a Surefire test: its name matches no include pattern).
 * mvn -B -q test -Dtest=RunServerStandIn [-Dport=8480]
 * It serves on the loopback port until the process is stopped; 8480 is the app's default
 * security.server.url, so screens started with LaunchApp in another shell talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunServerStandIn {

    @Test
    public void serve() throws Exception {
        ServerStandIn server = new ServerStandIn(Integer.getInteger("port", 8480), new File("target/standin"));
        System.out.println("server stand-in at " + server.getUrl() + ", signature revision " + server.getRevision());
        Thread.sleep(Long.MAX_VALUE);
    }
}
