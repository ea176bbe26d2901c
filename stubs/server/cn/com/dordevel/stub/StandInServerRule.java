// Starts the stand-in back end and the socket.io stand-in on loopback for a test class.
package cn.com.dordevel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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

	/**
	 * Runs the main looper until the condition holds, for at most 10 s: the app's HTTP answers come from
	 * background threads and are delivered on the main looper.
	 */
	public static boolean await(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	@Override
	protected void after() {
		socket.stop();
		server.stop();
	}
}
