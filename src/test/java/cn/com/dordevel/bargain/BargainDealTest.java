/*
 * Follows order flows beyond the chat room against the standIn rule's server: confirming a
 * purchase, filing a complaint, accepting a dealer's plan, adjusting the offer, picking add-on and
 * free products, viewing the buy-car intention, and listing orders. Screens are opened with
 * BargainStandIn.open, mostly from the intent another screen started. Each test reads the order
 * back from the server to check what the screen changed. Refusals also come from server answers,
 * such as a second purchase confirmation or a repeated complaint.
 */
package cn.com.dordevel.bargain;

import static cn.com.dordevel.bargain.BargainStandIn.awaitToast;
import static cn.com.dordevel.bargain.BargainStandIn.dialog;
import static cn.com.dordevel.bargain.BargainStandIn.dialogText;
import static cn.com.dordevel.bargain.BargainStandIn.open;
import static cn.com.dordevel.bargain.BargainStandIn.room;
import static cn.com.dordevel.bargain.BargainStandIn.row;
import static cn.com.dordevel.bargain.BargainStandIn.tap;
import static cn.com.dordevel.bargain.BargainStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.apache.commons.lang.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyBargainListBaseBean.MyBargainListBean;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class BargainDealTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** Taps the row of message `id` of order 9001's first page (messages 3 to 12, after the header row). */
	private static void tapMessage(BargainOrderChatRoomActivity a, int id) {
		// Message 3 sits at list position 1, after the header, so the position is id minus 2;
		// message 11 is position 9.
		tap((ListView) a.findViewById(R.id.chat_room_listview), id - 2);
	}

	private JsonObject order9001() {
		return BargainStandIn.order(standIn, "9001");
	}

	/** The offer editor as the chat room's "调整出价" opens it for order 9001, once loaded. */
	private SolutionDetailEditActivity editor() {
		Intent intent = new Intent(BargainStandIn.login(standIn), SolutionDetailEditActivity.class).putExtra("type", 1).putExtra("order_id", "9001");
		SolutionDetailEditActivity a = open(SolutionDetailEditActivity.class, intent);
		// Waiting for the order's current offer of 195000 in the price field means a test's edits
		// come after the load.
		StandInServerRule.await(() -> "195000".equals(text(a, R.id.price_et)));
		return a;
	}

	@Test
	public void confirmThePurchase() {
		BargainOrderChatRoomActivity room = room(standIn, "9003");
		room.findViewById(R.id.chat_room_button_text).performClick();
		ConfirmBuyCarNewActivity a = open(ConfirmBuyCarNewActivity.class, shadowOf(room).getNextStartedActivity());
		StandInServerRule.await(() -> "速腾".equals(text(a, R.id.series_name)));
		assertEquals("148,800", text(a, R.id.transacted_price_name));
		assertEquals("500元", text(a, R.id.price1_name));
		// Confirming asks again in a dialog. Its right button sends the confirmation, after which
		// the screen starts the chat room and the server's order 9003 has status 21.
		a.findViewById(R.id.confirm_btn).performClick();
		dialog().findViewById(R.id.right_btn).performClick();
		awaitToast("确认成功");
		assertEquals(BargainOrderChatRoomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(21, BargainStandIn.order(standIn, "9003").get("status").getAsInt());

		// once deducted, the server refuses a second confirmation and the screen stays
		ConfirmBuyCarNewActivity again = open(ConfirmBuyCarNewActivity.class, new Intent(room, ConfirmBuyCarNewActivity.class).putExtra("order_id", "9003"));
		awaitToast("订单当前不能确认购车");
		assertFalse(again.isFinishing());
	}

	@Test
	public void complainAboutAnOrder() {
		BargainOrderChatRoomActivity room = room(standIn, "9001");
		// the system row "对销售的服务不满意？点此投诉" is checked on the server, then opens the form
		tapMessage(room, 11);
		StandInServerRule.await(() -> shadowOf(room).peekNextStartedActivity() != null);
		ReportNewActivity a = open(ReportNewActivity.class, shadowOf(room).getNextStartedActivity());
		EditText content = a.findViewById(R.id.content);
		content.setText("销售态度不好");
		// Six characters fail the 10 to 140 length check, with a toast right away and no wait. The
		// longer text passes and is stored as the order's complaint.
		a.findViewById(R.id.commit_btn).performClick();
		assertEquals("投诉内容应为10 - 140个汉字", ShadowToast.getTextOfLatestToast());
		content.setText("销售一直不回复消息，答应的优惠也不兑现");
		a.findViewById(R.id.commit_btn).performClick();
		awaitToast("提交成功");
		assertEquals("销售一直不回复消息，答应的优惠也不兑现", order9001().get("complaint").getAsString());
		// checked again: the server's text says why not
		tapMessage(room, 11);
		awaitToast("您已投诉过该订单，客服会尽快与您联系");
	}

	@Test
	public void seeADealersPlanAndAcceptIt() {
		BargainOrderChatRoomActivity room = room(standIn, "9001");
		tapMessage(room, 10);
		// Message 10 carries the plan of solution 7101, and tapping it starts the plan screen
		// immediately, with no server wait.
		Intent toPlan = shadowOf(room).getNextStartedActivity();
		assertEquals("7101", toPlan.getStringExtra("solution_id"));
		SolutionDetailActivity a = open(SolutionDetailActivity.class, toPlan);
		StandInServerRule.await(() -> a.findViewById(R.id.accept_btn).isShown());
		assertEquals("金牌销售小王的出价：", text(a, R.id.from_who));
		assertEquals("199,000", text(a, R.id.bid_price));
		// Accepting and then confirming turns the screen to the final price and moves order 9001
		// to status 3.
		a.findViewById(R.id.accept_btn).performClick();
		dialog().findViewById(R.id.confirmTV).performClick();
		StandInServerRule.await(() -> "最终成交价：".equals(text(a, R.id.from_who)));
		assertEquals(3, order9001().get("status").getAsInt());

		// cancelling with the status the plan was opened with (9): the server says the state has changed
		a.findViewById(R.id.cancel_btn).performClick();
		dialog().findViewById(R.id.confirmTV).performClick();
		// The dialog whose button reads 知道了 carries the server's refusal, and the status stays 3.
		StandInServerRule.await(() -> "知道了".equals(dialogText(R.id.confirmTV)));
		assertEquals(3, order9001().get("status").getAsInt());
	}

	@Test
	public void adjustMyOffer() {
		SolutionDetailEditActivity a = editor();
		EditText price = a.findViewById(R.id.price_et);
		// The checks run in order. An empty price gives a toast. 240000 is too high and gives a
		// dialog instead of a toast. 196000 with an empty remark goes through and finishes the
		// screen.
		price.setText("");
		a.findViewById(R.id.confirm_btn).performClick();
		awaitToast("请输入出价");
		price.setText("240000");
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("您的出价过高，请重新输入", text(dialog().findViewById(R.id.content)));
		price.setText("196000");
		((EditText) a.findViewById(R.id.remark_et)).setText("");
		a.findViewById(R.id.confirm_btn).performClick();
		awaitToast("调整出价成功");
		assertTrue(a.isFinishing());
		// The adjusted offer is read back as demands index 1, after the one at index 0.
		assertEquals(196000, order9001().getAsJsonArray("demands").get(1).getAsJsonObject().get("price").getAsInt());
		// the room shows the new offer; with no remark its terms are left empty
		BargainOrderChatRoomActivity room = room(standIn, "9001");
		ListView list = room.findViewById(R.id.chat_room_listview);
		// The last adapter position is the newest row, which holds the adjusted offer.
		assertEquals("完善购车需求》", text(row(room, list.getAdapter().getCount() - 1).findViewById(R.id.tv_demand)));
	}

	@Test
	public void pickAddOnAndFreeProducts() {
		SolutionDetailEditActivity edit = editor();
		edit.findViewById(R.id.additional_products_ll).performClick();
		// The intent is kept so that the add-on screen's result can later be fed back to the
		// editor as its answer.
		Intent toAdditional = shadowOf(edit).getNextStartedActivity();
		SolutionAdditionalActivity a = open(SolutionAdditionalActivity.class, toAdditional);
		// Three tags load from the server into itemsLayout; tapping the first appends its text
		// with 、 to the products field.
		StandInServerRule.await(() -> a.itemsLayout.getChildCount() == 3);
		a.itemsLayout.getChildAt(0).performClick();
		EditText products = a.findViewById(R.id.additional_products_edit);
		assertEquals("延保两年、", products.getText().toString());
		// Appending 140 more characters goes past the 140-character limit and raises a toast.
		products.append(StringUtils.repeat("长", 140));
		awaitToast("精品明细最多140个字");
		// a tag tapped while another field has focus goes at the end, and only its own overflow is cut
		products.setText(StringUtils.repeat("长", 138));
		products.setSelection(0);
		a.findViewById(R.id.additional_fees_edit).requestFocus();
		// With 138 characters in the field, only 2 more fit, so the tag is cut to 延保 and put at
		// the end, though the cursor was at 0.
		a.itemsLayout.getChildAt(0).performClick();
		assertEquals(StringUtils.repeat("长", 138) + "延保", products.getText().toString());
		products.setText("延保两年");
		((EditText) a.findViewById(R.id.additional_fees_edit)).setText("3000");
		// Menu item 1 saves. The result intent is handed back to the editor by hand, and the
		// editor shows the fee 3000 as 3,000.
		shadowOf(a).clickMenuItem(1);
		shadowOf(edit).receiveResult(toAdditional, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("价格：3,000元", text(edit, R.id.additional_products_fees));

		edit.findViewById(R.id.free_products_ll).performClick();
		SolutionFreeActivity free = open(SolutionFreeActivity.class, shadowOf(edit).getNextStartedActivity());
		EditText gifts = free.findViewById(R.id.free_products_edit);
		StandInServerRule.await(() -> "脚垫、贴膜".equals(gifts.getText().toString()));
		// The gift field is prefilled from the server. With the cursor at its end, appending 140
		// more is cut back to exactly 140 characters with a toast.
		gifts.setSelection(gifts.getText().length());
		gifts.append(StringUtils.repeat("送", 140));
		awaitToast("赠品明细最多140个字");
		assertEquals(140, gifts.getText().length());
	}

	@Test
	public void seeMyBuyCarIntention() {
		Intent intent = new Intent(BargainStandIn.login(standIn), BuyCarIntentionNewActivity.class).putExtra("order_id", "9001").putExtra("model_id", "1031");
		// Given both order_id and model_id, the intention screen fills series, price, date and
		// extras from the server.
		BuyCarIntentionNewActivity a = open(BuyCarIntentionNewActivity.class, intent);
		StandInServerRule.await(() -> "迈腾".equals(text(a, R.id.series_name)));
		assertEquals("195,000元", text(a, R.id.price));
		assertEquals("15天内", text(a, R.id.date));
		assertEquals("店内保险", text(a, R.id.extends_tv1));
	}

	@Test
	public void listMyBargainOrdersAndRefresh() {
		// neither list is opened by a screen: they are started as the system would
		BargainOrderListActivity a = open(BargainOrderListActivity.class, new Intent(BargainStandIn.login(standIn), BargainOrderListActivity.class));
		ListView list = a.findViewById(R.id.list_view);
		StandInServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("速腾 230TSI 自动舒适型", text(list.getAdapter().getView(0, null, list).findViewById(R.id.model_name_tv)));
		// The first row is order 9003, and tapping it starts a screen with that order id.
		tap(list, 0);
		assertEquals("9003", shadowOf(a).getNextStartedActivity().getStringExtra("order_id"));

		MyBargainListActivity mine = open(MyBargainListActivity.class, new Intent(a, MyBargainListActivity.class));
		ListView rows = mine.findViewById(R.id.orderListView);
		StandInServerRule.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		// an order placed meanwhile shows after a pull to refresh
		JsonObject placed = order9001().deepCopy();
		// A deep copy of 9001 under id 9099 goes into the server's bargain_orders. onRefresh,
		// called as a pull would call it, reloads the list with the new order first.
		placed.addProperty("order_id", "9099");
		standIn.server.list("bargain_orders").add(placed);
		mine.onRefresh();
		StandInServerRule.await(() -> "9099".equals(((MyBargainListBean) rows.getAdapter().getItem(0)).getId()));
		assertEquals("砍价中", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.status_tv)));

		// a buyer without orders sees the no-data view
		standIn.server.sessions.put("token-bargain", standIn.server.find("users", "id", "10002"));
		BargainOrderListActivity none = open(BargainOrderListActivity.class, new Intent(a, BargainOrderListActivity.class));
		StandInServerRule.await(() -> none.findViewById(R.id.ll_noData).isShown());
		assertTrue(none.findViewById(R.id.ll_noData).isShown());
	}
}
