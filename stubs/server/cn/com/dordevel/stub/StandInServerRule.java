// Starts the stand-in back end (and the socket.io stand-in) on loopback for a test class.
package cn.com.dordevel.stub;

import org.junit.rules.ExternalResource;

public class StandInServerRule extends ExternalResource {

	public final StandInServer server = new StandInServer();

	@Override
	protected void before() throws Throwable {
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
