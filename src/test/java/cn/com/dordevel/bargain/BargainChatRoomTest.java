/*
 * Opens BargainOrderChatRoomActivity for orders held by the standIn rule's server, through the
 * BargainStandIn helpers, and drives it as a user would. The tests page back to older messages,
 * take a live update over socket.io, press the status button, and use the more panel, the FAQ and
 * the emoticons. They also open a sales card and the room info. Each server round trip is waited
 * for with StandInServerRule.await, and the order is read back from the server to see what the
 * screen sent.
 */
package cn.com.dordevel.bargain;

import static cn.com.dordevel.bargain.BargainStandIn.dialog;
import static cn.com.dordevel.bargain.BargainStandIn.open;
import static cn.com.dordevel.bargain.BargainStandIn.room;
import static cn.com.dordevel.bargain.BargainStandIn.row;
import static cn.com.dordevel.bargain.BargainStandIn.tap;
import static cn.com.dordevel.bargain.BargainStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class BargainChatRoomTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private static int rows(BargainOrderChatRoomActivity a) {
		// Subtracts one for the list's header row, leaving only message rows; the first page of
		// order 9001 gives 10.
		return ((ListView) a.findViewById(R.id.chat_room_listview)).getAdapter().getCount() - 1;
	}

	private static String button(BargainOrderChatRoomActivity a) {
		return text(a, R.id.chat_room_button_text);
	}

	private static String next(BargainOrderChatRoomActivity a) {
		// Some taps start a screen only after a server call, so this waits for the start.
		// getNextStartedActivity then consumes the intent, so the next call sees the start after
		// it.
		StandInServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens the more panel and taps its tile `position`. */
	private static void more(BargainOrderChatRoomActivity a, int position) {
		// The more grid exists only after the more image is clicked, hence the wait before tapping
		// a tile.
		a.findViewById(R.id.chat_room_more_image).performClick();
		StandInServerRule.await(() -> a.findViewById(R.id.chat_room_more_gridview) != null);
		tap((GridView) a.findViewById(R.id.chat_room_more_gridview), position);
	}

	private JsonArray messages() {
		// Order 9001's messages array on the server; appending to it changes what the server
		// answers on the room's next load.
		return BargainStandIn.order(standIn, "9001").getAsJsonArray("messages");
	}

	private JsonObject sentEmoticon(int index) {
		// The content_extends of the first content entry of message index, where a sent emoticon's
		// number is stored.
		return messages().get(index).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonObject("content_extends");
	}

	@Test
	public void seeAnOrdersConversationWithOlderPages() {
		BargainOrderChatRoomActivity a = room(standIn, "9001");
		assertEquals("迈腾 砍价中（2）", a.getTitle().toString());
		assertEquals("···等2位销售与您面对面砍价", text(a, R.id.chat_room_avatar_text));
		assertEquals(10, rows(a));
		// scrolled to the top: the page before the oldest message shown
		ListView list = a.findViewById(R.id.chat_room_listview);
		list.setSelection(0);
		StandInServerRule.await(() -> list.getFirstVisiblePosition() == 0);
		// The listener is called by hand with the list at position 0 and idle, which loads the
		// older page; two older messages raise the count from 10 to 12.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandInServerRule.await(() -> rows(a) == 12);
		// Row 1 now holds the oldest loaded message, the one that started the bargain.
		assertEquals("您已发起砍价：迈腾 1.8TSI 领先型", text(((ViewGroup) row(a, 1)).getChildAt(0)));
	}

	@Test
	public void receiveLiveUpdates() throws InterruptedException {
		BargainOrderChatRoomActivity a = room(standIn, "9001");
		// a sales person writes in the room; the server tells the room's subscribers over socket.io
		messages().add(JsonParser.parseString("{id:'13',type:1,is_sales:true,nickname:'金牌销售小王',sales:{sales_id:'301'},"
				+ "content:[{content_type:1,content:'本周到店再送一次保养'}]}"));
		// published until the room's subscription (sent once the app's socket connects) has reached the server
		for (int i = 0; i < 40 && rows(a) < 11; i++) {
			// The loop stops once the 11th row shows or after 40 tries of 250 ms, about ten
			// seconds. Idling the main looper each time lets the room apply what it loaded.
			standIn.socket.publish("bargain_update_9001", "{}");
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StandInServerRule.await(() -> rows(a) == 11);
		assertEquals("本周到店再送一次保养", text(row(a, 11).findViewById(R.id.bargain_chat_item_content_text)));
	}

	@Test
	public void pressTheStatusButton() {
		BargainOrderChatRoomActivity bargaining = room(standIn, "9001");
		assertEquals("调整出价", button(bargaining));
		bargaining.findViewById(R.id.chat_room_button_text).performClick();
		assertEquals(SolutionDetailEditActivity.class.getName(), next(bargaining));
		// Each case is an order id, the label its status button shows, and the activity that the
		// button starts.
		String[][] cases = {{"9002", "支付2000元取车定金", BargainDepositPayActivity.class.getName()},
				{"9003", "使用保证金抵扣车款", ConfirmBuyCarNewActivity.class.getName()},
				{"9004", "完善购车需求", BargainDemandActivity.class.getName()}};
		for (String[] c : cases) {
			BargainOrderChatRoomActivity a = room(standIn, c[0]);
			assertEquals(c[1], button(a));
			a.findViewById(R.id.chat_room_button_text).performClick();
			assertEquals(c[2], next(a));
		}
	}

	@Test
	public void previewTheBargainRoomBeforeOrdering() {
		BargainStandIn.start().setCity("北京");
		// TYPE_NON_ORDER_MODEL opens the room for a model that has no order yet. Its button passes
		// model_id and source on and sets onekey_flg.
		BargainOrderChatRoomActivity a = room(new Intent(BargainStandIn.start(), BargainOrderChatRoomActivity.class)
				.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_MODEL).putExtra("model_id", "1031").putExtra("source", "series"));
		assertEquals("砍价聊天室（3）", a.getTitle().toString());
		assertEquals("买迈腾找小王，价格透明，服务到家。", text(row(a, 1).findViewById(R.id.bargain_chat_item_content_text)));
		a.findViewById(R.id.chat_room_button_text).performClick();
		Intent launch = shadowOf(a).getNextStartedActivity();
		assertEquals("1031", launch.getStringExtra("model_id"));
		assertTrue(launch.getBooleanExtra("onekey_flg", false));
		assertEquals("series", launch.getStringExtra("source"));
	}

	@Test
	public void useTheMorePanel() {
		BargainOrderChatRoomActivity a = room(standIn, "9001");
		// status 2: red packet, FAQ, call support, cancel
		more(a, 0);
		assertEquals(SendRedPacketsActivity.class.getName(), next(a));
		more(a, 2);
		// Tile 2 starts a dial intent rather than a screen, so its action is checked instead of a
		// class.
		StandInServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
		more(a, 3);
		// Tile 3 asks for confirmation first. After confirming, the status button is disabled and
		// the server's order 9001 has status 13.
		dialog().findViewById(R.id.confirmTV).performClick();
		StandInServerRule.await(() -> !a.findViewById(R.id.chat_room_button_text).isEnabled());
		assertEquals(13, BargainStandIn.order(standIn, "9001").get("status").getAsInt());
	}

	@Test
	public void answerAFaq() {
		BargainOrderChatRoomActivity a = room(standIn, "9001");
		// Tile 1 adds an FAQ row as row 11. Tapping its first question adds two more rows, the
		// last of which holds the answer.
		more(a, 1);
		StandInServerRule.await(() -> rows(a) == 11);
		tap((ListView) row(a, 11).findViewById(R.id.faq_item_listview), 0);
		StandInServerRule.await(() -> rows(a) == 13);
		assertEquals("取消砍价或超时未成交时，保证金原路退还，一般1-3个工作日到账。",
				text(row(a, 13).findViewById(R.id.bargain_chat_item_content_text)));
	}

	@Test
	public void sendAnEmoticon() throws Exception {
		BargainOrderChatRoomActivity a = room(standIn, "9001");
		a.findViewById(R.id.chat_room_emoticon_image).performClick();
		StandInServerRule.await(() -> a.findViewById(R.id.emoticon_sub_gridview) != null);
		tap((GridView) a.findViewById(R.id.emoticon_sub_gridview), 0);
		// The emoticon shows as row 11 at once, before the server stores it as message index 12
		// with number 1001.
		assertEquals(11, rows(a));
		StandInServerRule.await(() -> messages().size() == 13);
		assertEquals("1001", sentEmoticon(12).get("no").getAsString());

		// a send that fails marks its row; tapping the row sends it again
		standIn.server.stop();
		// Calls onEmoticonItemClick directly to send emoticon 1002 while the server is stopped, so
		// row 12 gets the failed mark. After the restart a tap on its layout sends it again, and
		// it arrives as index 13.
		a.onEmoticonItemClick("1002");
		StandInServerRule.await(() -> row(a, 12).findViewById(R.id.ic_send_emoticon_failed).getVisibility() == View.VISIBLE);
		standIn.server.start();
		row(a, 12).findViewById(R.id.bargain_chat_item_emoticon_layout).performClick();
		StandInServerRule.await(() -> messages().size() == 14);
		assertEquals("1002", sentEmoticon(13).get("no").getAsString());
	}

	@Test
	public void openPeopleAndTheRoomInfo() {
		BargainOrderChatRoomActivity a = room(standIn, "9001");
		// message 12 (position 10) is by a sales person who has not quoted: the avatar opens nothing
		row(a, 10).findViewById(R.id.bargain_chat_item_seller_layout).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// Row 7 is by a sales person whose avatar does start BargainSalesInfoActivity. The card's
		// fields are read once main_ll shows.
		row(a, 7).findViewById(R.id.bargain_chat_item_seller_layout).performClick();
		BargainSalesInfoActivity card = open(BargainSalesInfoActivity.class, shadowOf(a).getNextStartedActivity());
		StandInServerRule.await(() -> card.findViewById(R.id.main_ll).isShown());
		assertEquals("王强", text(card, R.id.sales_name));
		assertEquals("北京运通博奥一汽-大众4S店", text(card, R.id.dealer_name));

		// Menu item 0 opens the room info with the city's sales in a grid. The two tiles tapped
		// answer with toasts instead of opening a screen.
		shadowOf(a).clickMenuItem(0);
		ChatRoomInfoActivity info = open(ChatRoomInfoActivity.class, shadowOf(a).getNextStartedActivity());
		StandInServerRule.await(() -> !text(info, R.id.sales_countTV).isEmpty());
		assertEquals("全北京有3名销售", text(info, R.id.sales_countTV));
		tap((GridView) info.findViewById(R.id.salesGV), 0);
		assertEquals("砍价聊天室仅支持匿名聊天，无法查看销售真实信息。", ShadowToast.getTextOfLatestToast());
		tap((GridView) info.findViewById(R.id.salesGV), 1);
		assertEquals("无法显示更多。", ShadowToast.getTextOfLatestToast());
	}
}
