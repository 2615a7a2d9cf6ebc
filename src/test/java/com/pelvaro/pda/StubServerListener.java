package com.pelvaro.pda;

import com.pelvaro.pda.server.StubServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in once for the whole test run, on the port that the pda.server
 * property (set by surefire) names, before the first Application is created.
 */
public class StubServerListener extends RunListener {
    private StubServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String address = System.getProperty("pda.server");
        server = StubServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.stop();
        }
    }
}
