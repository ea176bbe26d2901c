/*
 * Checks that a socket message published to a room the app's helper has subscribed to comes back
 * as a local broadcast, while one to another room does not. The receiver appends each broadcast's
 * event and message extras to two parallel lists, so one index names one broadcast in both.
 * waitForEvent polls the events list while draining the main looper, where local broadcasts are
 * delivered.
 */
package cn.com.dordevel.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class SocketIOHelperTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private final List<String> events = new ArrayList<>();
	private final List<String> messages = new ArrayList<>();

	/**
	 * Tries at most 400 times 25 ms, about 10 s, and returns quietly on timeout, so the asserts
	 * after it must catch a missing event.
	 */
	private void waitForEvent(String event) throws InterruptedException {
		for (int i = 0; i < 400 && !events.contains(event); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aMessageToTheSubscribedRoomArrivesAsALocalBroadcast() throws Exception {
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getStringExtra(SocketIOHelper.KEY_EVENT));
				messages.add(intent.getStringExtra(SocketIOHelper.KEY_MESSAGE));
			}
		}, new IntentFilter(SocketIOHelper.BROADCAST_SOCKET));

		// the app connects at start (GlobalVariable.onCreate)
		SocketIOHelper helper = app.getSocketIOHelper();
		waitForEvent("connect");
		helper.subscribe("bargain_update_7");
		Thread.sleep(300);

		standIn.socket.publish("bargain_update_8", "other room");
		standIn.socket.publish("bargain_update_7", "new message");
		waitForEvent("bargain_update_7");

		int at = events.indexOf("bargain_update_7");
		assertEquals("new message", messages.get(at));
		// A first index equal to the last index means exactly one room-7 broadcast arrived.
		assertEquals(events.lastIndexOf("bargain_update_7"), at);
		assertEquals(-1, events.indexOf("bargain_update_8"));
		helper.disconnect();
	}
}
