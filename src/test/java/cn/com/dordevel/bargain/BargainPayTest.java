/*
 * Robolectric tests of the payment paths: the earnest money after an order's demand is completed,
 * the pick-up deposit from the chat room, and red packets sent to the sales people. WeChat pay
 * reports that it is not installed, and Alipay's PayTask answers cancelled unless a test sets a
 * result status, which unpaidAgain clears after every test. The buyer's balance is the "cashes"
 * property of the server's bargain_cashes record for user 10001. Tests set it before opening a
 * screen and read it again afterwards to check what was deducted.
 */
package cn.com.dordevel.bargain;

import static cn.com.dordevel.bargain.BargainStandIn.awaitToast;
import static cn.com.dordevel.bargain.BargainStandIn.dialog;
import static cn.com.dordevel.bargain.BargainStandIn.dialogText;
import static cn.com.dordevel.bargain.BargainStandIn.open;
import static cn.com.dordevel.bargain.BargainStandIn.room;
import static cn.com.dordevel.bargain.BargainStandIn.row;
import static cn.com.dordevel.bargain.BargainStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class BargainPayTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Clears the status set in payThePickUpDeposit, so later tests again see Alipay's unpaid
	 * answer.
	 */
	@After
	public void unpaidAgain() {
		PayTask.setResultStatusForTest(null);
	}

	/**
	 * awaitToast asserts after waiting, so a toast that never appears fails the test here.
	 */
	private static void clickFor(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		awaitToast(toast);
	}

	/**
	 * Tests change the balance by setting properties on the object returned here.
	 */
	private JsonObject cashes() {
		return standIn.server.find("bargain_cashes", "user_id", "10001");
	}

	/** The demand form of order 9004 as the chat room's "完善购车需求" opens it, sent with the second body colour. */
	private Intent completeTheDemandOf9004() {
		Intent intent = new Intent(BargainStandIn.login(standIn), BargainDemandActivity.class).putExtra("order_id", "9004");
		BargainDemandActivity a = open(BargainDemandActivity.class, intent);
		Spinner colour = a.findViewById(R.id.demand_exterior_color_spinner);
		// The colour spinner gets its adapter only after the order's options arrive, so the
		// selection waits for it.
		StandInServerRule.await(() -> colour.getAdapter() != null);
		// Index 1 is the second colour, which completeTheDemand later finds stored as 深海蓝.
		colour.setSelection(1);
		a.findViewById(R.id.demand_submit).performClick();
		// The form finishes once the submission is done; the Intent it then started is the next
		// screen, the pay page.
		StandInServerRule.await(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The red-packet form as the more panel opens it, once the server's page is shown. */
	private SendRedPacketsActivity redPackets() {
		Intent intent = new Intent(BargainStandIn.login(standIn), SendRedPacketsActivity.class).putExtra("order_id", "9001");
		SendRedPacketsActivity a = open(SendRedPacketsActivity.class, intent);
		// The form's rootView becomes visible only once the server's page is shown.
		StandInServerRule.await(() -> a.findViewById(R.id.rootView).isShown());
		return a;
	}

	private static void send(SendRedPacketsActivity a, String count, String money, String toast) {
		((EditText) a.findViewById(R.id.num_edit)).setText(count);
		((EditText) a.findViewById(R.id.money_edit)).setText(money);
		clickFor(a, R.id.send_btn, toast);
	}

	private static void payFromTheBalance(SendRedPacketsActivity a) {
		// change_btn opens the payment-way dialog, and its balance row switches the form to the
		// account balance.
		a.findViewById(R.id.change_btn).performClick();
		dialog().findViewById(R.id.rl_balanceLayout).performClick();
		assertEquals("使用'账户余额'付款，", text(a, R.id.payway_tv));
	}

	@Test
	public void completeTheDemand() {
		assertEquals(BargainPayActivity.class.getName(), completeTheDemandOf9004().getComponent().getClassName());
		JsonObject order = BargainStandIn.order(standIn, "9004");
		// A completed demand leaves order 9004 at status 1, unpaid.
		assertEquals(1, order.get("status").getAsInt());
		assertEquals("深海蓝", order.getAsJsonArray("demands").get(0).getAsJsonObject().get("outer_color_name").getAsString());
	}

	@Test
	public void payTheEarnestMoneyStaysUnpaidOnThePayStandIns() {
		BargainPayActivity a = open(BargainPayActivity.class, completeTheDemandOf9004());
		// 500 yuan of earnest money is due, and no balance is applied yet.
		assertEquals("保证金500.00元，还需支付500.00元", text(a, R.id.pay_real_text));
		// WeChat is the first way tried; checking the Alipay radio changes the refusal to a
		// cancelled payment.
		clickFor(a, R.id.pay_submit, "您尚未安装微信");
		((RadioGroup) a.findViewById(R.id.pay_way_group)).check(R.id.pay_way_alipay);
		clickFor(a, R.id.pay_submit, "取消支付");
		// Neither attempt changes the status.
		assertEquals(1, BargainStandIn.order(standIn, "9004").get("status").getAsInt());
	}

	@Test
	public void theBalanceAloneCanPayTheEarnestMoney() {
		BargainStandIn.login(standIn);
		// A balance of 620 covers the 500 earnest money.
		cashes().addProperty("cashes", 620.0);
		BargainPayActivity a = open(BargainPayActivity.class, completeTheDemandOf9004());
		a.findViewById(R.id.pay_balance_check).performClick();
		// Ticking the balance box applies the whole 500, so 0.00 is left to pay.
		assertEquals("保证金500.00元，还需支付0.00元", text(a, R.id.pay_real_text));
		clickFor(a, R.id.pay_submit, "支付成功");
		assertEquals(BargainOrderChatRoomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Status 2 marks the earnest money as paid.
		assertEquals(2, BargainStandIn.order(standIn, "9004").get("status").getAsInt());
		// 620 − 500 = 120 is left in the balance.
		assertEquals(120.0, cashes().get("cashes").getAsDouble(), 0.001);
	}

	@Test
	public void payThePickUpDeposit() {
		BargainOrderChatRoomActivity room = room(standIn, "9002");
		room.findViewById(R.id.chat_room_button_text).performClick();
		BargainDepositPayActivity a = open(BargainDepositPayActivity.class, shadowOf(room).getNextStartedActivity());
		// 2000 is shown with a separator and two decimals as 2,000.00.
		assertEquals("支付2,000.00元取车定金，可抵扣车款", text(a, R.id.pay_hint_text));
		clickFor(a, R.id.pay_weixin_layout, "您尚未安装微信");
		clickFor(a, R.id.pay_alipay_layout, "取消支付");
		// Status 18 stays while both payments fail.
		assertEquals(18, BargainStandIn.order(standIn, "9002").get("status").getAsInt());
		// only a test may make the Alipay stand-in answer paid
		PayTask.setResultStatusForTest("9000");
		clickFor(a, R.id.pay_alipay_layout, "支付成功");
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(BargainOrderChatRoomActivity.class.getName(), back.getComponent().getClassName());
		// With FLAG_ACTIVITY_CLEAR_TOP, Android returns to the existing chat room and finishes the
		// screens above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void sendRedPacketsToTheSalesPeopleAndGrabOne() {
		SendRedPacketsActivity a = redPackets();
		// Two sales people take part in order 9001.
		assertEquals("共2人", text(a, R.id.person_num_tv));
		// With the default payment way the send fails. After switching to the balance, the same
		// send succeeds.
		send(a, "2", "10", "发送失败");
		payFromTheBalance(a);
		send(a, "2", "10", "发送成功");
		assertTrue(a.isFinishing());
		// After the 10 yuan packet, the balance reads 140.
		assertEquals(140.0, cashes().get("cashes").getAsDouble(), 0.001);

		// the packet shows in the room; tapping it asks the server how it stands
		BargainOrderChatRoomActivity room = room(standIn, "9001");
		// Position 0 is the header, and the test expects the new packet at position 10.
		row(room, 10).findViewById(R.id.bargain_chat_item_packet_layout).performClick();
		// The dialog's text is filled in only once the server answers, so the test waits for it to
		// be non-empty.
		StandInServerRule.await(() -> !dialogText(R.id.contentTV).isEmpty());
		assertEquals("红包已发出，等待销售领取", dialogText(R.id.contentTV));
	}

	@Test
	public void theRedPacketFormChecksCountAmountAndBalance() {
		BargainStandIn.login(standIn);
		cashes().addProperty("cashes", 5.0);
		SendRedPacketsActivity a = redPackets();
		// Checks in turn: a count of 0; 101 packets, above the 100 limit; a total of 100.5, above
		// 100.00; and 0.01 split over 5 packets, which is 0.002 each, below the 0.01 minimum.
		send(a, "0", "10", "红包个数至少是1个");
		send(a, "101", "10", "一次最多发100个红包");
		send(a, "2", "100.5", "红包总金额最多100.00元");
		send(a, "5", "0.01", "单个红包最低0.01元");
		payFromTheBalance(a);
		// A balance of 5.00 cannot pay a total of 10.
		send(a, "2", "10", "账户余额可用5.00元，请更换付款方式或者减少红包金额");
		// The order's messages still number 12 after the refused sends.
		assertEquals(12, BargainStandIn.order(standIn, "9001").getAsJsonArray("messages").size());
	}
}
