// The stand-in for the vendor's HTTP server: started before the tests and stopped after them.
package com.jalnefen.stub.server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Registered with surefire (property "listener"), so every test run has the server. */
public class ServerListener extends RunListener {
	private final StubServer server = new StubServer();

	@Override
	public void testRunStarted(Description description) throws Exception {
		server.start();
	}

	@Override
	public void testRunFinished(Result result) {
		server.stop();
	}
}
