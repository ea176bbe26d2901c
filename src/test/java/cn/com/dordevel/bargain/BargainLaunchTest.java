/*
 * Drives BargainLaunchActivity, the form that starts a bargain for a car model, against the
 * standIn rule's server. The launch helper sets the app's city and opens the form in one-key mode,
 * then waits until the city shows. pickCity answers the city picker that a row opens by feeding a
 * result back, as the system would. The tests cover the prefilled car and price, changing the city
 * or the car through the brand, series and model screens, an offer that creates an order, the
 * checks made before sending, and the rules and notice links.
 */
package cn.com.dordevel.bargain;

import static cn.com.dordevel.bargain.BargainStandIn.awaitToast;
import static cn.com.dordevel.bargain.BargainStandIn.dialog;
import static cn.com.dordevel.bargain.BargainStandIn.dialogText;
import static cn.com.dordevel.bargain.BargainStandIn.open;
import static cn.com.dordevel.bargain.BargainStandIn.tap;
import static cn.com.dordevel.bargain.BargainStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainDemandDataBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.HomeWebView;

@RunWith(RobolectricTestRunner.class)
public class BargainLaunchTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The form as the chat room's "开始砍价" opens it for a model (one-key: the app's city), once loaded. */
	private static BargainLaunchActivity launch(GlobalVariable app, String city, String modelId) {
		app.setCity(city);
		BargainLaunchActivity a = open(BargainLaunchActivity.class,
				new Intent(app, BargainLaunchActivity.class).putExtra("model_id", modelId).putExtra("onekey_flg", true));
		// Waiting for the city label lets callers read the form once it shows the chosen city.
		StandInServerRule.await(() -> city.equals(text(a, R.id.tv_bargainCity)));
		return a;
	}

	/** Answers the city picker the row opened. */
	private static Intent pickCity(Activity a, int row, String id, String name) {
		// The click starts the picker. receiveResult hands back an InquiryCityBean under result,
		// and the picker intent is returned so its extras can be checked.
		a.findViewById(row).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		InquiryCityBean city = new InquiryCityBean();
		city.setId(id);
		city.setName(name);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", city));
		return picker;
	}

	private static void submit(BargainLaunchActivity a, String price) {
		((EditText) a.findViewById(R.id.et_inputPrice)).setText(price);
		a.findViewById(R.id.tv_bottomBtn).performClick();
	}

	/** Waits for the list's rows, then taps row `position`. */
	private static void tapRow(Activity a, int listId, int rows, int position) {
		ListView list = a.findViewById(listId);
		// The expected count includes header rows; waiting for it makes the tap land on loaded
		// data.
		StandInServerRule.await(() -> list.getAdapter().getCount() == rows);
		tap(list, position);
	}

	@Test
	public void seeTheCarAndThePrefilledOfferForm() {
		BargainLaunchActivity a = launch(BargainStandIn.start(), "北京", "1031");
		assertEquals("迈腾", text(a, R.id.tv_carSeries));
		assertEquals("1.8TSI 领先型", text(a, R.id.tv_carModel));
		assertEquals("指导价：209900元", text(a, R.id.tv_latestPrice));
		assertEquals("199400", text(a, R.id.et_inputPrice));
	}

	@Test
	public void changeTheCarOrTheCities() {
		BargainLaunchActivity a = launch(BargainStandIn.start(), "北京", "1031");
		Intent picker = pickCity(a, R.id.rl_bargainCityLayout, "3", "上海");
		// The bargain city picker gets action 2 and the model as models_id.
		assertEquals(2, picker.getIntExtra("action", 0));
		assertEquals("1031", picker.getStringExtra("models_id"));
		assertEquals("上海", text(a, R.id.tv_bargainCity));

		a.findViewById(R.id.rl_hasCarLayout).performClick();
		Intent toBrands = shadowOf(a).getNextStartedActivity();
		// brands 奥迪, 宝马, 大众 -> 大众's series under a header a sub-brand (一汽-大众: 迈腾, 速腾; 上汽大众: 帕萨特, 朗逸)
		BargainChooseBrandOnLineActivity brands = open(BargainChooseBrandOnLineActivity.class, toBrands);
		// Brand row 2 is 大众. Its 6 series rows include two sub-brand headers, so row 0 is a header
		// that opens nothing and row 1 is 迈腾.
		tapRow(brands, R.id.brandListView, 3, 2);
		Intent toSeries = shadowOf(brands).getNextStartedActivity();
		BargainChooseCarSeriesOnLineActivity series = open(BargainChooseCarSeriesOnLineActivity.class, toSeries);
		tapRow(series, R.id.carSeriesListView, 6, 0);
		assertNull(shadowOf(series).getNextStartedActivity());
		tapRow(series, R.id.carSeriesListView, 6, 1);
		Intent toModels = shadowOf(series).getNextStartedActivity();
		// 迈腾's models under a header a volume (1.8L, 2.0L)
		BargainChooseCarModelsOnLineActivity models = open(BargainChooseCarModelsOnLineActivity.class, toModels);
		// Four rows, two of them volume headers; row 3 is model 1032.
		tapRow(models, R.id.carModelsListView, 4, 3);
		assertEquals("1032", shadowOf(models).getResultIntent().getStringExtra("model_id"));

		// the choice travels back up through the series and brand screens; the form reloads with it
		shadowOf(series).receiveResult(toModels, Activity.RESULT_OK, shadowOf(models).getResultIntent());
		shadowOf(brands).receiveResult(toSeries, Activity.RESULT_OK, shadowOf(series).getResultIntent());
		shadowOf(a).receiveResult(toBrands, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
		StandInServerRule.await(() -> "2.0TSI 豪华型".equals(text(a, R.id.tv_carModel)));
		assertEquals("2.0TSI 豪华型", text(a, R.id.tv_carModel));
	}

	@Test
	public void submitTheOffer() {
		BargainLaunchActivity a = launch(BargainStandIn.login(standIn), "北京", "1031");
		// a licence city of the app's list with no dealers of its own
		assertEquals(0, pickCity(a, R.id.ll_cityLayout, "4", "天津").getIntExtra("action", -1));
		// Ticking loan is stored as is_loan on the new order's first demand.
		a.findViewById(R.id.cb_loan).performClick();
		submit(a, "198000");
		// The form finishes once the server has created the order. BargainDemandActivity gets the
		// order id in its data bean, and the order starts at status 15 with the offered price.
		StandInServerRule.await(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BargainDemandActivity.class.getName(), next.getComponent().getClassName());
		JsonObject order = BargainStandIn.order(standIn, ((BargainDemandDataBean) next.getSerializableExtra("data")).getOrder_id());
		assertEquals(15, order.get("status").getAsInt());
		JsonObject demand = order.getAsJsonArray("demands").get(0).getAsJsonObject();
		assertEquals(198000, demand.get("price").getAsInt());
		assertTrue(demand.get("is_loan").getAsBoolean());
		BuyCarIntentionNewActivity intention = open(BuyCarIntentionNewActivity.class, new Intent(a, BuyCarIntentionNewActivity.class)
				.putExtra("order_id", order.get("order_id").getAsString()).putExtra("model_id", "1031"));
		// The new order's intention screen shows the licence city picked above.
		assertTrue(StandInServerRule.await(() -> "天津".equals(text(intention, R.id.license_city))));
	}

	@Test
	public void theOfferIsCheckedBeforeItIsSent() {
		// Opened without a model, both the tips icon and the loan box refuse with the same toast.
		BargainLaunchActivity none = open(BargainLaunchActivity.class, new Intent(BargainStandIn.start(), BargainLaunchActivity.class));
		none.findViewById(R.id.tipsIcon).performClick();
		awaitToast("请先选择要砍价的车辆");
		none.findViewById(R.id.cb_loan).performClick();
		awaitToast("请先选择要砍价的车辆");

		BargainLaunchActivity a = launch(BargainStandIn.start(), "上海", "1009");
		// On a loaded form, ticking insurance shows a dialog that has a cancel button.
		a.findViewById(R.id.cb_insurance).performClick();
		assertTrue(dialog().findViewById(R.id.cancelTV).isShown());
		// The checks come in order: an empty price, then a missing licence city, then the price
		// range. Only an offer inside the range reaches ExposeDialog.
		submit(a, "");
		awaitToast("请您输入出价");
		submit(a, "250000");
		awaitToast("请您选择上牌城市");
		pickCity(a, R.id.ll_cityLayout, "3", "上海");
		// of the 298000 guide price: price_low 253300 (85 %), price_middle 274200 (92 %), price_high 321800 (108 %)
		submit(a, "250000");
		awaitToast("您的出价过低，请重新输入");
		submit(a, "330000");
		awaitToast("您的出价过高，请重新输入");
		submit(a, "260000");
		assertTrue(dialog() instanceof ExposeDialog && dialog().isShowing());
	}

	@Test
	public void readTheRules() {
		GlobalVariable app = BargainStandIn.start();
		BargainLaunchActivity a = launch(app, "北京", "1031");
		a.findViewById(R.id.tipsIcon).performClick();
		assertEquals("出价在参考区间内成交率更高；支付保证金后，本城市的销售将在24小时内为您报价。", dialogText(R.id.contentTV));
		a.findViewById(R.id.tv_bargainNotice).performClick();
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeWebView.class.getName(), notice.getComponent().getClassName());
		// The notice link opens HomeWebView with the app's bargain notice URL. more_view starts a
		// screen whose url is the server's bargain FAQ page.
		assertEquals(app.getBargainNoticeURL(), notice.getStringExtra("url"));
		a.findViewById(R.id.more_view).performClick();
		assertEquals("http://127.0.0.1:8090/bargain_faq", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}
}
