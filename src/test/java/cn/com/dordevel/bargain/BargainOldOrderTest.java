/*
 * Robolectric tests for the older bargain order page and the screens it opens: buy-car intention,
 * purchase confirmation, complaint and a plan's response records. The page is opened directly from
 * an Intent carrying order_id, after BargainStandIn logs in user 10001, and each test then clicks
 * views and checks both the shown texts and the order JSON held by the StandInServerRule's server.
 * When the page starts another screen, the Intent captured by Robolectric's shadow is opened as
 * the next activity, so control passes from the page to that Intent and then to the new screen.
 */
package cn.com.dordevel.bargain;

import static cn.com.dordevel.bargain.BargainStandIn.awaitToast;
import static cn.com.dordevel.bargain.BargainStandIn.dialog;
import static cn.com.dordevel.bargain.BargainStandIn.dialogText;
import static cn.com.dordevel.bargain.BargainStandIn.open;
import static cn.com.dordevel.bargain.BargainStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.commons.lang.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

/** The older order page and the screens only it opens; nothing starts the page, so it is started as the system would. */
@RunWith(RobolectricTestRunner.class)
public class BargainOldOrderTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Uses the context returned by login to build the Intent, so the page starts as a logged-in
	 * buyer. It waits until the root layout is visible, so that assertions run only after the page
	 * has drawn.
	 */
	private BargainOrderActivity orderPage(String orderId) {
		BargainOrderActivity a = open(BargainOrderActivity.class,
				new Intent(BargainStandIn.login(standIn), BargainOrderActivity.class).putExtra("order_id", orderId));
		StandInServerRule.await(() -> a.findViewById(R.id.ll_rootLayout).isShown());
		return a;
	}

	/** Types `price` in the change-price dialog and confirms. */
	private static void changePrice(String price) {
		((EditText) dialog().findViewById(R.id.et_inputPrice)).setText(price);
		// dialog() returns whichever dialog is newest, so repeated calls keep hitting the same
		// change-price dialog while it stays open.
		dialog().findViewById(R.id.confirmTV).performClick();
	}

	@Test
	public void seeAnOldOrderAndChangeItsPrice() {
		BargainOrderActivity a = orderPage("9001");
		assertEquals("订单号：9001", text(a, R.id.tv_sn));
		assertEquals("迈腾 1.8TSI 领先型", text(a, R.id.tv_carName));
		assertEquals("我的出价：195000元", text(a, R.id.tv_price));

		a.findViewById(R.id.tv_btn).performClick();
		// Three adjustments are left before any change has been made.
		assertEquals("您还可以调整3次出价", dialogText(R.id.bargain_change_price_title));
		// of the 209900 guide price: price_low 178400, price_high 226700
		String[][] mistakes = {{"", "请输入您的出价"}, {"178400", "您的出价太低了"}, {"195000", "当前出价不能和原来出价相同"}, {"226800", "您的出价太高了"}};
		// Each pair is an input and the tip it must produce. A bid equal to price_low, 178400, is
		// already refused as too low. 195000 repeats the current bid. 226800 is 100 above
		// price_high.
		for (String[] m : mistakes) {
			changePrice(m[0]);
			assertEquals(m[1], dialogText(R.id.tv_tips));
		}
		// 200000 lies between 178400 and 226700 and differs from 195000, so this is the accepted
		// case.
		changePrice("200000");
		awaitToast("调整出价成功");
		// The toast alone does not show that the label was redrawn, so the text is polled before
		// the assertion.
		StandInServerRule.await(() -> "我的出价：200000元".equals(text(a, R.id.tv_price)));
		assertEquals("我的出价：200000元", text(a, R.id.tv_price));
		JsonArray demands = BargainStandIn.order(standIn, "9001").getAsJsonArray("demands");
		// The changed bid is stored at index 1 of the order's demands array.
		assertEquals(200000, demands.get(1).getAsJsonObject().get("price").getAsInt());

		// two more changes made meanwhile (from the chat room) use up the three
		demands.add(demands.get(1).deepCopy());
		demands.add(demands.get(1).deepCopy());
		// A freshly opened page reads the three-change history, so the button gives a toast
		// instead of opening the dialog.
		BargainOrderActivity used = orderPage("9001");
		used.findViewById(R.id.tv_btn).performClick();
		awaitToast("已调整3次出价，无法再次调整");
	}

	@Test
	public void cancelAnOldOrder() {
		BargainOrderActivity a = orderPage("9004");
		a.findViewById(R.id.tv_cancel).performClick();
		dialog().findViewById(R.id.confirmTV).performClick();
		// The status tips layout appears only after the cancel has gone through.
		StandInServerRule.await(() -> a.findViewById(R.id.rl_orderStatusTipsLayout).isShown());
		assertEquals("已取消", text(a, R.id.tv_tipsFirst));
		// The server records a cancelled order as status 12.
		assertEquals(12, BargainStandIn.order(standIn, "9004").get("status").getAsInt());

		// the order moved on after the page was drawn: the server refuses and the page says so
		BargainOrderActivity moved = orderPage("9001");
		// The status is changed on the server after the page has drawn, so the page still offers
		// cancel when the server no longer allows it.
		BargainStandIn.order(standIn, "9001").addProperty("status", 3);
		moved.findViewById(R.id.tv_cancel).performClick();
		dialog().findViewById(R.id.confirmTV).performClick();
		// The refusal is a dialog whose confirm button reads 知道了. Polling waits for that dialog to
		// replace the confirm dialog.
		StandInServerRule.await(() -> "知道了".equals(dialogText(R.id.confirmTV)));
		assertEquals("知道了", dialogText(R.id.confirmTV));
		assertEquals(3, BargainStandIn.order(standIn, "9001").get("status").getAsInt());
	}

	@Test
	public void seeMyBuyCarIntentionOnTheOldScreen() {
		BargainOrderActivity page = orderPage("9001");
		page.findViewById(R.id.rl_carModelLayout).performClick();
		// getNextStartedActivity takes the Intent the click queued; opening it runs the intention
		// screen as the system would.
		BuyCarIntentionActivity a = open(BuyCarIntentionActivity.class, shadowOf(page).getNextStartedActivity());
		StandInServerRule.await(() -> "迈腾".equals(text(a, R.id.series_name)));
		// The price is shown with a thousands separator: 195000 becomes "195,000元".
		assertEquals("195,000元", text(a, R.id.price));
		assertEquals("极地白", text(a, R.id.outer_color));
		// exactly two extras: both show
		assertEquals("店内保险", text(a, R.id.extends_tv1));
		assertEquals("店内上牌", text(a, R.id.extends_tv2));
		// isShown shows that the second extra's view is actually visible, not only filled with
		// text.
		assertTrue(a.findViewById(R.id.extends_tv2).isShown());
	}

	@Test
	public void confirmThePurchaseOnTheOldScreen() {
		BargainOrderActivity page = orderPage("9003");
		// On order 9003 the bottom button offers confirming the purchase.
		assertEquals("确认购车，抵扣车款", text(page, R.id.tv_bottomBtn));
		page.findViewById(R.id.tv_bottomBtn).performClick();
		ConfirmBuyCarActivity a = open(ConfirmBuyCarActivity.class, shadowOf(page).getNextStartedActivity());
		StandInServerRule.await(() -> "速腾".equals(text(a, R.id.series_name)));
		assertEquals("148,800", text(a, R.id.transacted_price_name));
		a.findViewById(R.id.confirm_btn).performClick();
		dialog().findViewById(R.id.right_btn).performClick();
		awaitToast("确认成功");
		assertEquals(BargainOrderChatRoomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Confirming moves the order to status 21.
		assertEquals(21, BargainStandIn.order(standIn, "9003").get("status").getAsInt());
	}

	@Test
	public void complainOnTheOldScreen() {
		BargainOrderActivity page = orderPage("9003");
		// The same tv_btn opens the change-price dialog on 9001 but reads 我要投诉 on 9003, so its
		// label and action depend on the order.
		assertEquals("我要投诉", text(page, R.id.tv_btn));
		page.findViewById(R.id.tv_btn).performClick();
		ReportActivity a = open(ReportActivity.class, shadowOf(page).getNextStartedActivity());
		EditText content = a.findViewById(R.id.content);
		content.setText("车不错");
		a.findViewById(R.id.commit_btn).performClick();
		// "车不错" is 3 characters, below the minimum of 10, so the commit only raises this toast,
		// which is read at once.
		assertEquals("投诉内容应为10 - 140个汉字", ShadowToast.getTextOfLatestToast());
		// past 140 Chinese characters the counter shows it and the button is off
		content.setText(StringUtils.repeat("差", 141));
		assertEquals("141/140", text(a, R.id.count));
		assertFalse(a.findViewById(R.id.commit_btn).isEnabled());
		// This complaint is 19 characters, within 10 to 140, so it is sent.
		content.setText("约好的提车时间一拖再拖，销售也不接电话");
		a.findViewById(R.id.commit_btn).performClick();
		awaitToast("提交成功");
		JsonObject order = BargainStandIn.order(standIn, "9003");
		assertEquals("约好的提车时间一拖再拖，销售也不接电话", order.get("complaint").getAsString());
		assertEquals(BargainOrderChatRoomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void seeAPlansResponseRecords() {
		// Opened directly with a solution_id, without passing through the order page.
		ResponseRecordListActivity a = open(ResponseRecordListActivity.class,
				new Intent(BargainStandIn.login(standIn), ResponseRecordListActivity.class).putExtra("solution_id", "7101"));
		ListView list = a.findViewById(R.id.listView);
		// Three records are expected for plan 7101.
		StandInServerRule.await(() -> list.getAdapter().getCount() == 3);
		// getView with a null convertView builds a fresh row, so each call reads that position's
		// data.
		assertEquals("金牌销售小王", text(list.getAdapter().getView(0, null, list).findViewById(R.id.nickname_tv)));
		assertEquals("报价199000元，7天内提车", text(list.getAdapter().getView(0, null, list).findViewById(R.id.description_tv)));
		assertEquals("张伟", text(list.getAdapter().getView(1, null, list).findViewById(R.id.nickname_tv)));
		assertEquals("能否再优惠一些？", text(list.getAdapter().getView(1, null, list).findViewById(R.id.message_tv)));

		// Plan 7999 is unknown to the server, which answers with the 方案不存在 toast.
		open(ResponseRecordListActivity.class, new Intent(a, ResponseRecordListActivity.class).putExtra("solution_id", "7999"));
		awaitToast("方案不存在");
	}
}
