/*
 * Feeds two custom push messages through the message handler of the app's PushAgent, as a received
 * push would arrive, and checks every effect. Each message shows one notification, and a tap on it
 * opens HomeActivity with the target screen on top. One local broadcast refreshes bargain order
 * status, and the bargain order count is stored. The badges on the already open home screen are
 * updated. Content type 5 with no openid leads to MyAccountActivity without an order id; type 13
 * with openid 88 leads to the chat room of order 88.
 */
package cn.com.dordevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.more.MyAccountActivity;
import cn.com.dordevel.stub.AppRunner;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class UmengPushUtilTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Robolectric's application cast to the app class, so the test can read the counts that the
	 * push handler stores on it.
	 */
	private final GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();

	/**
	 * Builds a UMessage whose custom JSON holds title, text and ticker, and whose extras hold the
	 * content type, the openid and three counts. It then hands the message to the handler
	 * PushAgent uses for custom messages.
	 */
	private void push(String id, String contentType, String openid) {
		UMessage msg = new UMessage();
		msg.msg_id = id;
		msg.custom = "{\"title\":\"砍价进展\",\"text\":\"销售已报价\",\"ticker\":\"新消息\"}";
		msg.extra.put("content_type", contentType);
		msg.extra.put("openid", openid);
		msg.extra.put("bargain_cnt", "2");
		msg.extra.put("discussions_cnt", "3");
		msg.extra.put("reply_cnt", "1");
		PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
	}

	/** The screen a tap on the notification opens (on top of HomeActivity). */
	private static Intent tapTarget(Notification n) {
		// A notification's PendingIntent can hold a stack of intents. The first must be
		// HomeActivity and the last is the screen the user lands on.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(HomeActivity.class.getName(), intents[0].getComponent().getClassName());
		return intents[intents.length - 1];
	}

	@Test
	public void aPushMessageEndsInItsNotificationTheOrderBroadcastAndTheBadges() throws InterruptedException {
		// the app open on home, as its first run leaves it
		Activity home = new AppRunner().run(6);
		List<String> broadcasts = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter("refresh_bargain_order_status"));

		// Content type 5 with an empty openid, and then type 13 with openid 88, cover the two tap
		// targets checked below.
		push("m1", "5", "");
		// notifications are numbered by the second they are shown in
		Thread.sleep(1100);
		push("m2", "13", "88");

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// A count of two shows that the second notification did not replace the first.
		assertEquals(2, shown.size());
		List<String> targets = new ArrayList<>();
		for (Notification n : shown) {
			assertEquals("砍价进展", n.extras.getString(Notification.EXTRA_TITLE));
			targets.add(tapTarget(n).getComponent().getClassName() + ":" + tapTarget(n).getStringExtra("order_id"));
		}
		assertTrue(targets.contains(MyAccountActivity.class.getName() + ":null"));
		assertTrue(targets.contains(BargainOrderChatRoomActivity.class.getName() + ":88"));
		// Idling the main looper runs anything the handler posted there, so the broadcast and the
		// badge updates have taken effect before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("refresh_bargain_order_status"), broadcasts);
		// The bargain order count of 2 matches the bargain_cnt extra.
		assertEquals(2, app.getBargain_order_cnt());
		// the open home screen counts the new messages: its title the discussions, the Mine tab all of them
		assertEquals("3", ((TextView) home.findViewById(R.id.message_count_TV)).getText().toString());
		TextView mineBadge = (TextView) ((ViewGroup) home.findViewById(R.id.mine_view).getParent()).getChildAt(1);
		// The Mine badge is the sibling after mine_view. Its 4 equals discussions_cnt 3 plus
		// reply_cnt 1.
		assertEquals("4", mineBadge.getText().toString());
		assertEquals(View.VISIBLE, mineBadge.getVisibility());
	}
}
