/*
 * Tests the special-offer car flow with Robolectric against StandInServerRule's server: car
 * details, reserving and paying a deposit through PayTask, the order list and detail, cancelling,
 * showing the voucher while the dealer acts, and confirming or rejecting the car. Tests seed or
 * change server records, then await the screens' asynchronous reactions. Some edit a record
 * mid-test to play the dealer's side, which the voucher and check screens then pick up. PayTask's
 * result status is static, so unpaid resets it after every test.
 */
package cn.com.dordevel.special;

import static cn.com.dordevel.special.SpecialCheapCarTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.WaitLoopDataBean;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpecialCheapCarTest.DeviceSpinner.class)
public class SpecialOrderTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Clears the status set with setResultStatusForTest; being static, it would otherwise carry
	 * over into the next test.
	 */
	@After
	public void unpaid() {
		PayTask.setResultStatusForTest(null);
	}

	/**
	 * Opens the special-offer detail for one special_models_id and waits until content_layout is
	 * visible.
	 */
	private static SpecialCarDetailActivity special(String id) {
		return open(SpecialCarDetailActivity.class, "special_models_id", id, R.id.content_layout);
	}

	/**
	 * With null it returns the last entry of special_orders; given an id, it looks the order up by
	 * its id field.
	 */
	private JsonObject order(String id) {
		JsonArray orders = standIn.server.list("special_orders");
		return id == null ? orders.get(orders.size() - 1).getAsJsonObject() : standIn.server.find("special_orders", "id", id);
	}

	/**
	 * Waits for the latest toast to equal text. The text is also the assertion message, so a
	 * failure names the toast that was expected.
	 */
	private static void toast(String text) {
		assertTrue(text, StandInServerRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static void shown(Activity a, int id) {
		assertTrue(StandInServerRule.await(() -> a.findViewById(id).getVisibility() == View.VISIBLE));
	}

	@Test
	public void seeASpecialOfferCar() {
		SpecialCarDetailActivity a = special("301");
		assertEquals("帕萨特 1.8TSI DSG尊荣版", text(a, R.id.model_name_tv));
		assertEquals("189,800", text(a, R.id.special_price_tv));
		assertEquals("北京庞大上汽大众4S店", text(a, R.id.dealer_name_tv));
		assertEquals("预约看车", text(a, R.id.appoint_btn));
		a.findViewById(R.id.call_btn).performClick();
		assertEquals("tel:13611115555", next(a).getData().toString());
		a.findViewById(R.id.view_config_btn).performClick();
		assertEquals("1038", next(a).getStringExtra("model_id"));
		// Car 303 is sold out, so its snapped button shows.
		assertEquals(View.VISIBLE, special("303").findViewById(R.id.snapped_btn).getVisibility()); // sold out
		logIn(standIn, "10001");
		// User 10001 has already reserved car 302, so the button reads differently and opens the
		// existing order 501.
		SpecialCarDetailActivity reserved = special("302");
		assertEquals("查看我的预约", text(reserved, R.id.appoint_btn));
		reserved.findViewById(R.id.appoint_btn).performClick();
		assertEquals("501", next(reserved).getStringExtra("order_id"));
	}

	@Test
	public void reserveAndPayTheDeposit() {
		SpecialCarDetailActivity anonymous = special("301");
		anonymous.findViewById(R.id.appoint_btn).performClick();
		assertEquals("立即登录，海量特价车任你选", next(anonymous).getStringExtra("hint"));
		logIn(standIn, "10001");
		SpecialCarDetailActivity a = special("301");
		a.findViewById(R.id.appoint_btn).performClick();
		// The pay screen opens with the id carried by the intent the detail screen started.
		PayActivity p = open(PayActivity.class, "special_models_id", next(a).getStringExtra("special_models_id"), R.id.ll_rootLayout);
		assertEquals("看车订金 2000 元", text(p, R.id.tv_bargain_money));
		assertEquals("1000.00元", text(p, R.id.tv_payPrice)); // the car gold is spent by default
		p.findViewById(R.id.rl_balanceLayout).performClick();
		// Clicking the balance row adds the balance, taking the amount left to pay from 1000.00 to
		// 500.00.
		assertEquals("500.00元", text(p, R.id.tv_payPrice));
		p.findViewById(R.id.tv_submit).performClick();
		toast("取消支付"); // the Alipay stand-in answers unpaid
		// An unfinished payment still leaves an unpaid order. Its three amounts, 500, 1000 and
		// 500, add up to the 2000 deposit.
		assertEquals("unpaid", order(null).get("status").getAsString());
		assertEquals("[500.0, 1000.0, 500.0]", "[" + order(null).get("cashes") + ", " + order(null).get("model_cashes") + ", "
				+ order(null).get("real_cashes") + "]");
	}

	@Test
	public void payResultsAndADepositPaidByCarGold() {
		logIn(standIn, "10001");
		PayActivity p = open(PayActivity.class, "special_models_id", "301", R.id.ll_rootLayout);
		// Each result status yields its own toast, and the same screen is used for the next try.
		for (String[] result : new String[][] {{"6002", "网络异常,请检查网络连接!"}, {"4000", "订单支付失败"}}) {
			PayTask.setResultStatusForTest(result[0]);
			p.findViewById(R.id.tv_submit).performClick();
			toast(result[1]);
		}
		PayTask.setResultStatusForTest("9000");
		p.findViewById(R.id.tv_submit).performClick();
		shown(p, R.id.ll_successLayout);
		// Two orders existed before, and all three tries share the one that was added, so the
		// count is 3.
		assertEquals(2 + 1, standIn.server.list("special_orders").size()); // one order for all tries

		logIn(standIn, "10002"); // 3000 car gold cover the deposit: no Alipay
		PayActivity gold = open(PayActivity.class, "special_models_id", "301", R.id.ll_rootLayout);
		// A balance of 3000 car gold exceeds the 2000 deposit, so nothing is left to pay and the
		// balance checkbox is disabled.
		assertEquals("0.00元", text(gold, R.id.tv_payPrice));
		assertFalse(gold.findViewById(R.id.cb_balanceCheck).isEnabled());
		gold.findViewById(R.id.tv_submit).performClick();
		shown(gold, R.id.ll_successLayout);
		assertEquals("payed", order(null).get("status").getAsString());
		// 3000 minus the 2000 deposit leaves 1000 car gold in the wallet.
		assertEquals(1000, standIn.server.find("special_wallets", "user_id", "10002").get("model_cashes").getAsInt());
		gold.findViewById(R.id.tv_showOrder).performClick();
		assertEquals(order(null).get("id").getAsString(), next(gold).getStringExtra("order_id"));
	}

	@Test
	public void myOrders() {
		logIn(standIn, "10001");
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.orderListView);
		// special-offer, bargain and maintenance orders
		assertTrue(StandInServerRule.await(() -> list.getAdapter().getCount() == 1 + 2 + 4 + 2 + 1));
		assertEquals("专属购车顾问 周涛", text(a, R.id.sales_name_tv));
		// Row 1 is a special-offer order, and rows 3 and 8 are a bargain and a maintenance order.
		// Each type opens its own screen.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("订单号：T201606150007", text(row, R.id.order_num_tv));
		assertEquals("已购车", text(row, R.id.order_status_tv));
		assertEquals("特价车", text(row, R.id.order_type));
		assertEquals("特价：169800元", text(row, R.id.price_tv));
		list.performItemClick(row, 1, 1);
		assertEquals("502", next(a).getStringExtra("order_id"));
		View bargain = list.getAdapter().getView(3, null, list);
		assertEquals("砍价 订单号：9003 已成交 我的出价：148800元", text(bargain, R.id.order_type) + " " + text(bargain, R.id.order_num_tv)
				+ " " + text(bargain, R.id.order_status_tv) + " " + text(bargain, R.id.price_tv));
		list.performItemClick(bargain, 3, 3);
		assertEquals("9003", next(a).getStringExtra("order_id"));
		View maintenance = list.getAdapter().getView(8, null, list);
		assertEquals("保养 预约成功 总价：503元 时间：2016-03-20 10:00", text(maintenance, R.id.order_type) + " "
				+ text(maintenance, R.id.order_status_tv) + " " + text(maintenance, R.id.price_tv) + " " + text(maintenance, R.id.reserved_at_tv));
		list.performItemClick(maintenance, 8, 8);
		// Maintenance orders are opened by maintenance_order_id rather than order_id.
		assertEquals("801", next(a).getStringExtra("maintenance_order_id"));
	}

	@Test
	public void seeAnOrder() {
		logIn(standIn, "10002");
		// Order 501 belongs to 10001, so 10002 gets a not-found toast; the toast is the only
		// check, with no wait for a visible layout.
		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", "501")).setup();
		toast("订单不存在"); // another user's order
		logIn(standIn, "10001");
		OrderDetailActivity a = open(OrderDetailActivity.class, "order_id", "501", R.id.ll_rootLayout);
		assertEquals("订单号：T201606280012", text(a, R.id.tv_sn));
		assertEquals("汉兰达 2.0T 两驱精英版 7座", text(a, R.id.tv_carName));
		assertEquals("孙丽", text(a, R.id.tv_userName));
		// Order 501 shows its voucher section, while the taken order 502 ends its text with a
		// purchase-success sentence and hides the arrow.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_VoucherLayout).getVisibility());
		a.findViewById(R.id.rl_specialCarLayout).performClick();
		assertEquals("302", next(a).getStringExtra("special_models_id"));
		OrderDetailActivity taken = open(OrderDetailActivity.class, "order_id", "502", R.id.ll_rootLayout);
		assertTrue(text(taken, android.R.id.text1).endsWith("购车成功。"));
		assertEquals(View.GONE, taken.findViewById(R.id.tv_arrow).getVisibility());
	}

	@Test
	public void cancelAnOrder() {
		logIn(standIn, "10001");
		// The controller is kept so that the returning intent can be delivered to this same detail
		// activity through newIntent.
		ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_id", "501")).setup();
		shown(detail.get(), R.id.ll_rootLayout);
		detail.get().findViewById(R.id.tv_cancel).performClick();
		CancelOrderActivity a = Robolectric.buildActivity(CancelOrderActivity.class, next(detail.get())).setup().get();
		a.findViewById(R.id.commit_btn).performClick(); // nothing picked: nothing sent
		a.findViewById(R.id.rb4_layout).performClick();
		EditText reason = a.findViewById(R.id.other_reason_et);
		reason.setText("太贵");
		a.findViewById(R.id.commit_btn).performClick();
		// The two-character reason is below the five-character minimum.
		toast("请输入5~140个汉字的理由");
		// 141 copies of one character are one over the limit, so the counter reads 141/140 and
		// submit is disabled.
		reason.setText(new String(new char[141]).replace('\0', '车'));
		assertEquals("141/140", text(a, R.id.count));
		assertFalse(a.findViewById(R.id.commit_btn).isEnabled());
		a.findViewById(R.id.rb2_layout).performClick();
		assertTrue(a.findViewById(R.id.commit_btn).isEnabled()); // a fixed reason can be sent whatever the text says
		a.findViewById(R.id.commit_btn).performClick();
		detail.newIntent(next(a)); // CLEAR_TOP back to the order
		shown(detail.get(), R.id.ll_rootLayout);
		// The detail reloads on the new intent: same order, a refund line, and no voucher section.
		assertEquals("订单号：T201606280012", text(detail.get(), R.id.tv_sn));
		assertEquals("我们正在为您退还2000元订金", text(detail.get(), R.id.tv_tipsSecond));
		assertEquals(View.GONE, detail.get().findViewById(R.id.ll_VoucherLayout).getVisibility());
		// The first status_detail entry now records the reason picked through rb2.
		assertEquals("订单已取消：价格不合适", order("501").getAsJsonArray("status_detail").get(0).getAsJsonObject().get("text").getAsString());
	}

	@Test
	public void showTheVoucherAndWaitForTheDealer() {
		logIn(standIn, "10001");
		ActivityController<OrderVoucherActivity> c = Robolectric.buildActivity(OrderVoucherActivity.class,
				new Intent().putExtra("order_id", "501")).setup();
		OrderVoucherActivity a = c.get();
		shown(a, R.id.ll_rootLayout);
		assertEquals("北京鹏龙星徽丰田4S店", text(a, R.id.tv_dealerName));
		assertEquals("2000.00元", text(a, R.id.tv_money));
		// A drawable is present once the QR image has been set.
		assertNotNull(((ImageView) a.findViewById(R.id.iv_qrImg)).getDrawable()); // the QR code of the voucher
		JsonObject voucher = standIn.server.find("special_vouchers", "payment_voucher", "T201606280012-1");
		// The voucher is the server's own record, so a status change here is what the screen's
		// polling sees next.
		voucher.addProperty("status", 1); // the dealer scans the code
		// The wait view is only found in the layout once status 1 has been seen.
		assertTrue(StandInServerRule.await(() -> a.findViewById(R.id.iv_voucherWait) != null));
		voucher.addProperty("status", 2); // and enters the car
		// At status 2 the screen starts the check screen, passing the voucher number and the model
		// as a serialized WaitLoopDataBean.DetailBean.
		Intent check = next(a);
		assertEquals("T201606280012-1", check.getStringExtra("voucher"));
		assertEquals("汉兰达 2.0T 两驱精英版 7座", ((WaitLoopDataBean.DetailBean) check.getSerializableExtra("model")).getModel().getName());
		a.finish();
		// Finishing and then pausing the screen sets the voucher status to -1 on the server.
		c.pause();
		assertTrue(StandInServerRule.await(() -> voucher.get("status").getAsInt() == -1)); // leaving cancels it
	}

	@Test
	public void confirmOrRejectTheDeal() {
		logIn(standIn, "10001");
		// Gson's fromJson on a string parses leniently, accepting the unquoted keys and single
		// quotes.
		JsonObject voucher = new Gson().fromJson("{payment_voucher:'T201606280012-1',order_id:'501',status:2}", JsonObject.class);
		standIn.server.list("special_vouchers").add(voucher);
		// The same intent serves three separate activities in turn.
		Intent intent = new Intent().putExtra("voucher", "T201606280012-1").putExtra("order_id", "501").putExtra("model",
				new Gson().fromJson("{model:{name:'汉兰达 2.0T 两驱精英版 7座',price:219800},vin:'LVGEN56A2GG0**388'}", WaitLoopDataBean.DetailBean.class));
		CheckOrderActivity differ = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
		assertEquals("车架号：LVGEN56A2GG0**388", text(differ, R.id.tv_vin));
		// Rejecting the car finishes the screen with RESULT_OK and sets the voucher status to 3.
		differ.findViewById(R.id.tv_differCar).performClick();
		assertTrue(StandInServerRule.await(differ::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(differ).getResultCode());
		assertEquals(3, voucher.get("status").getAsInt());
		voucher.addProperty("status", 2); // the dealer enters the right car
		CheckOrderActivity confirm = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
		// Confirming marks order 501 as taken and shows the success layout.
		confirm.findViewById(R.id.tv_submit).performClick();
		shown(confirm, R.id.ll_successLayout);
		assertEquals("taken", order("501").get("status").getAsString());
		confirm.findViewById(R.id.tv_showOrder).performClick();
		assertEquals("501", next(confirm).getStringExtra("order_id"));
		CheckOrderActivity leave = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
		// Pressing back asks for confirmation; confirming finishes the screen and cancels the
		// voucher with status -1.
		leave.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		assertTrue(leave.isFinishing());
		assertTrue(StandInServerRule.await(() -> voucher.get("status").getAsInt() == -1));
	}

	@Test
	public void legacySpecialCarList() {
		SpecialCarListActivity a = Robolectric.buildActivity(SpecialCarListActivity.class, new Intent().putExtra("region_id", "2")).setup().get();
		ListView list = a.findViewById(R.id.specialCarListView);
		// Region 2 gives two cars plus the footer.
		assertTrue(StandInServerRule.await(() -> list.getAdapter().getCount() == 2 + 1));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("帕萨特现车特价，订金2000元锁定", text(row, R.id.introducation_tv));
		list.performItemClick(row, 0, 0);
		assertEquals("301", next(a).getStringExtra("special_models_id"));
		((Spinner) a.findViewById(R.id.spinner_brand)).setSelection(5); // 日产: none in 北京
		// Brand selection 5 finds no cars in region 2, and the empty view shows its own message
		// for this list.
		shown(a, R.id.noDataView);
		assertEquals("对不起，您选择的地区没有该品牌特价车", text(a, R.id.noDataView));
	}
}
