// Starts the stand-in back end and the socket.io stand-in on loopback for a test class.
package cn.com.dordevel.stub;

import org.junit.rules.ExternalResource;

public class StandInServerRule extends ExternalResource {

	/** The port of the app's socket_address setting. */
	public static final int SOCKET_PORT = 8091;

	public final StandInServer server = new StandInServer();
	public final SocketIoStandIn socket = new SocketIoStandIn();

	@Override
	protected void before() throws Throwable {
		server.start();
		socket.start(SOCKET_PORT);
	}

	@Override
	protected void after() {
		socket.stop();
		server.stop();
	}
}
