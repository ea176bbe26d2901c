// Stand-in for the bargain chat's socket.io server: on loopback, "subscribe"/"unsubscribe" join/leave the room named by the payload; publish(room, message) sends event `room` to that room.
package cn.com.dordevel.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

public class SocketIoStandIn {

	private SocketIOServer server;

	public void start(int port) {
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		config.getSocketConfig().setReuseAddress(true);
		server = new SocketIOServer(config);
		server.addEventListener("subscribe", String.class, (client, room, ack) -> client.joinRoom(room));
		server.addEventListener("unsubscribe", String.class, (client, room, ack) -> client.leaveRoom(room));
		server.start();
	}

	/** Sends event `room` with the message to every client subscribed to `room`. */
	public void publish(String room, String message) {
		server.getRoomOperations(room).sendEvent(room, message);
	}

	public void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
