/*
 * Drives the price inquiry form, which collects a car model, a plate city and an ask city, the
 * buyer's name and demands, and sends an inquiry to the rule's server. Helpers from PricesSupport
 * open screens, log users in and wait for texts and toasts. Each picker is played by reading the
 * intent the row started and returning a result. The tests check the loaded texts, how each pick
 * changes the online line and the next screen, the stored inquiry, and the order of the validation
 * messages.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static cn.com.dordevel.choosecar.PricesSupport.open;
import static cn.com.dordevel.choosecar.PricesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainChooseBrandOnLineActivity;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PricesAskPriceTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The form as ChooseCarModelsListOnLineActivity opens it. */
	private static AskPriceActivity open(String modelId) {
		// Sends the extras the model list sends, with empty name, price and picture, so the texts
		// checked later come from the form's own load for the model id.
		return PricesSupport.open(AskPriceActivity.class, new Intent().putExtra("model_id", modelId).putExtra("model_name", "")
				.putExtra("series_name", "").putExtra("car_pic", "").putExtra("car_price", "").putExtra("onlyFinishSelf", false));
	}

	/** Taps the city row and returns the picker's answer. */
	private static Intent pick(AskPriceActivity a, int row, String id, String name, String type, int count, int verified) {
		// The returned city's type, dealer and sales counts and verified sales count drive the
		// online line and whether the verify box shows.
		a.findViewById(row).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		InquiryCityBean city = new InquiryCityBean();
		city.setId(id);
		city.setName(name);
		city.setType(type);
		city.setDealer_cnt(count);
		// The same count goes to dealers and sales, so the line has a number whichever type is
		// chosen.
		city.setSales_cnt(count);
		city.setVerify_sales_cnt(verified);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", city));
		return picker;
	}

	@Test
	public void openTheAskPriceForm() {
		login(standIn.server, "10001");
		AskPriceActivity a = open("1031");
		// Model 1031 fills the series and model, guide price, market price and usage count.
		awaitText(a, R.id.tv_carSeries, "迈腾1.8TSI 领先型");
		assertEquals("指导价：20.99万", text(a, R.id.tv_carPrice));
		assertEquals("2.30万", text(a, R.id.tv_marketPrice));
		assertEquals("已有4533人使用比价功能", text(a, R.id.tv_count));
		// cities, name and demands of the user's last inquiry
		assertEquals("北京", text(a, R.id.tv_city));
		assertEquals("北京3位销售顾问在线", text(a, R.id.tv_onLine));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cb_verify).getVisibility());
		assertEquals("张伟", text(a, R.id.et_buyerName));
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_carColor)).getSelectedItemPosition());
	}

	@Test
	public void pickTheCarAndTheCities() {
		login(standIn.server, "10001");
		AskPriceActivity a = open("1031");
		awaitText(a, R.id.tv_askCity, "北京");
		// The ask-city picker gets action 1, the model and the plate city; a dealer-type city with
		// no verified sales shows a dealer count and hides the verify box.
		Intent picker = pick(a, R.id.ll_askCityLayout, "121", "杭州", "dealer", 1, 0);
		assertEquals(1, picker.getIntExtra("action", -1));
		assertEquals("1031", picker.getStringExtra("models_id"));
		assertEquals("北京", picker.getStringExtra("city"));
		assertEquals("杭州1家经销商在线", text(a, R.id.tv_onLine));
		assertEquals(View.GONE, a.findViewById(R.id.cb_verify).getVisibility());
		// The plate-city picker gets action 0, and its pick sets the plate city.
		assertEquals(0, pick(a, R.id.ll_cityLayout, "3", "上海", null, 0, 0).getIntExtra("action", -1));
		assertEquals("上海", text(a, R.id.tv_city));
		// another car: the form reloads for it
		a.findViewById(R.id.rl_hasCarLayout).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(BargainChooseBrandOnLineActivity.class.getName(), chooser.getComponent().getClassName());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("model_id", "1023"));
		awaitText(a, R.id.tv_carSeries, "雅阁2.0L LX 舒适版");
	}

	@Test
	public void seeWhoIsOnlineInTheAskCity() {
		login(standIn.server, "10001");
		AskPriceActivity a = open("1031");
		awaitText(a, R.id.tv_onLine, "北京3位销售顾问在线");
		// a city from the first load leads to the dealers, a picked city with advisers to the advisers
		a.findViewById(R.id.ll_salesOnLineLayout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewDealerListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("city_id"));
		pick(a, R.id.ll_askCityLayout, "3", "上海", "sales", 1, 0);
		assertEquals("上海1位销售顾问在线", text(a, R.id.tv_onLine));
		a.findViewById(R.id.ll_salesOnLineLayout).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(DealerListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_sales_flag", false));
		assertEquals("上海", next.getStringExtra("city_name"));
	}

	@Test
	public void sendTheInquiry() {
		login(standIn.server, "10001");
		AskPriceActivity a = open("1032");
		awaitText(a, R.id.tv_carSeries, "迈腾2.0TSI 豪华型");
		((EditText) a.findViewById(R.id.et_buyerName)).setText("张大伟");
		a.findViewById(R.id.cb_loan).performClick();
		// The inquiry is stored as 9004 with the typed name, both city ids kept from the last
		// inquiry, the loan ticked and the color kept.
		a.findViewById(R.id.tv_askprice).performClick();
		// The continue view exists only after a successful send, so waiting for it waits for the
		// reply.
		StandInServerRule.await(() -> a.findViewById(R.id.tv_askpriceContinue) != null);
		JsonObject ask = standIn.server.find("price_asks", "id", "9004");
		assertEquals("张大伟", ask.get("buyer_name").getAsString());
		assertEquals("2", ask.get("city_id").getAsString());
		assertEquals("2", ask.get("license_city_id").getAsString());
		assertEquals("1", ask.getAsJsonObject("demand").get("new_car_loan").getAsString());
		assertEquals("1", ask.getAsJsonObject("demand").get("exterior_color").getAsString());
		a.findViewById(R.id.tv_askpriceContinue).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyAskPriceActivity.class.getName(), next.getComponent().getClassName());
		// Continue opens the inquiry list with only CLEAR_TOP set and finishes the form.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theFormsRulesAndMistakes() {
		// without a model: only the count, and the car must be picked first
		AskPriceActivity a = PricesSupport.open(AskPriceActivity.class, new Intent());
		awaitText(a, R.id.tv_count, "已有4533人使用比价功能");
		// Both the cover layer and the send button refuse until a model is picked; model 1019
		// shows as off sale.
		a.findViewById(R.id.layer).performClick();
		awaitToast("请先选择要比价的车辆");
		a.findViewById(R.id.tv_askprice).performClick();
		awaitToast("请先选择要比价的车辆");
		awaitText(open("1019"), R.id.tv_noData, "该车型已停售");
		// a user with no inquiry yet: each missing field in turn, then the login
		login(standIn.server, "10002").setAnony(true);
		a = open("1031");
		awaitText(a, R.id.tv_carSeries, "迈腾1.8TSI 领先型");
		a.findViewById(R.id.tv_askprice).performClick();
		awaitToast("请选择上牌城市");
		pick(a, R.id.ll_cityLayout, "2", "北京", null, 0, 0);
		a.findViewById(R.id.tv_askprice).performClick();
		awaitToast("请选择比价城市");
		pick(a, R.id.ll_askCityLayout, "2", "北京", "sales", 3, 1);
		EditText name = a.findViewById(R.id.et_buyerName);
		// A Latin-letter name is refused, and the field caps input at five characters, so the six
		// typed become five.
		name.setText("Tom");
		a.findViewById(R.id.tv_askprice).performClick();
		awaitToast("请输入购车人姓名");
		name.setText("李娜的朋友们");
		assertEquals("李娜的朋友", name.getText().toString());
		a.findViewById(R.id.tv_askprice).performClick();
		// A valid form from an anonymous user goes to login with a hint instead of sending, so the
		// server still holds three inquiries.
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.com.dordevel.login.LoginActivity", login.getComponent().getClassName());
		assertEquals("立即登录，全城销售为你报底价", login.getStringExtra("hint"));
		assertEquals(3, standIn.server.list("price_asks").size());
	}
}
