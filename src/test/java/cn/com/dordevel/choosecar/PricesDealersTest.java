/*
 * Robolectric tests of the dealer and adviser screens: dealer lists per city and model, a dealer's
 * page, an adviser's page with a test-drive booking, the map view, a series' dealer prices and the
 * service-provider list. Screens are opened either directly with Intent extras or through follow,
 * which takes a tk-topdeals link and yields the activity of the given type. login signs user
 * "10001" in on standIn.server, and its setCity sets the city that the later lists show. Most
 * checks first wait with StandInServerRule.await for a loaded state, then compare row texts read
 * through row and text.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.follow;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static cn.com.dordevel.choosecar.PricesSupport.open;
import static cn.com.dordevel.choosecar.PricesSupport.row;
import static cn.com.dordevel.choosecar.PricesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PricesDealersTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Waits for an adapter with exactly rows entries, then asserts the count again. A list that
	 * never gets there fails here with the expected and actual counts instead of failing later on
	 * a missing row.
	 */
	private static ListView loaded(Activity a, int id, int rows) {
		ListView list = a.findViewById(id);
		StandInServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void seeTheDealersOfTheAskCity() {
		// City "2" with model "1031" gives three dealer rows; the row texts are checked by
		// position.
		ListView list = loaded(open(NewDealerListActivity.class, new Intent().putExtra("city_id", "2").putExtra("model_id", "1031")),
				R.id.dealerInfoList, 3);
		assertEquals("北京运通博奥一汽-大众4S店", text(row(list, 0), R.id.tv_dealerName));
		assertEquals("北京市丰台区南四环西路186号", text(row(list, 1), R.id.tv_dealerAddress));
		// a city without dealers of the brand
		NewDealerListActivity empty = open(NewDealerListActivity.class, new Intent().putExtra("city_id", "131").putExtra("model_id", "1031"));
		StandInServerRule.await(() -> empty.findViewById(R.id.dealers_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void seeTheAdvisersAndDealersOfACity() {
		// the advisers online in the ask city, as AskPriceActivity opens them
		ListView list = loaded(open(DealerListActivity.class, new Intent().putExtra("is_sales_flag", true).putExtra("is_hidden_city", true)
				.putExtra("city_id", "2").putExtra("city_name", "北京").putExtra("model_id", "1031")), R.id.dealer_list, 3);
		assertEquals("王强", text(row(list, 0), R.id.saler_name));
		assertEquals("北京运通博奥一汽-大众4S店", text(row(list, 0), R.id.dealer_name));
		// the dealers of a model with their advisers, in the user's city (the inquiry's bottom button)
		login(standIn.server, "10001").setCity("北京");
		DealerListActivity b = follow("tk-topdeals://dealer_list.topdeals/1031", DealerListActivity.class);
		// Six rows come back, adviser rows (刘芳 at position 2) mixed with dealer rows (the 展厅 at
		// position 5).
		ListView dealers = loaded(b, R.id.dealer_list, 6);
		assertEquals("当前城市：北京", text(b, R.id.tv_city));
		assertEquals("刘芳", text(row(dealers, 2), R.id.saler_name));
		assertEquals("北京亚运村汽车交易市场大众展厅", text(row(dealers, 5), R.id.dealer_name));
	}

	@Test
	public void openADealer() {
		// The link path carries the dealer's id and name.
		DealerMainActivity a = follow("tk-topdeals://dealer_detail.topdeals/3201/北京运通博奥一汽-大众4S店", DealerMainActivity.class);
		// salesListView is awaited as non-null before loaded looks it up, because it appears only
		// after the page's content arrives.
		StandInServerRule.await(() -> a.findViewById(R.id.salesListView) != null);
		ListView sales = loaded(a, R.id.salesListView, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.trust_icon).getVisibility());
		// Position 1 is the second adviser; his id goes to the next screen as sales_id. Menu item
		// 2 then opens a screen for the dealer itself.
		sales.performItemClick(null, 1, 1);
		assertEquals("502", shadowOf(a).getNextStartedActivity().getStringExtra("sales_id"));
		shadowOf(a).clickMenuItem(2);
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
	}

	@Test
	public void askTheDealerForAnAdviser() {
		login(standIn.server, "10001");
		DealerMainActivity a = follow("tk-topdeals://dealer_detail.topdeals/3203/北京亚运村汽车交易市场大众展厅", DealerMainActivity.class);
		// Before the request the page shows 12 people. Applying raises it to 13, opens
		// MyDialogForNeed and disables the button.
		StandInServerRule.await(() -> a.findViewById(R.id.personNum) != null && "12人".equals(text(a, R.id.personNum)));
		View ask = a.findViewById(R.id.needSalesBtn);
		ask.performClick();
		awaitText(a, R.id.personNum, "13人");
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogForNeed);
		assertFalse(ask.isEnabled());
		// once only
		ask.setEnabled(true);
		ask.performClick();
		awaitToast("你已申请过，请耐心等待");
	}

	@Test
	public void seeASalesAdviserAndBookATestDrive() {
		SalerHomeActivity a = follow("tk-topdeals://sales_person.topdeals/501", SalerHomeActivity.class);
		// The title becomes the adviser's name once his data is in; contentEquals compares it as a
		// CharSequence.
		StandInServerRule.await(() -> "王强".contentEquals(a.getTitle()));
		assertEquals("响应率98%", text(a, R.id.rate));
		assertEquals("一汽-大众 距离6.2km", text(a, R.id.info));
		// the brand's series, then the second series (速腾)
		Spinner brand = a.findViewById(R.id.brand), series = a.findViewById(R.id.series), models = a.findViewById(R.id.model);
		// The listeners are called by hand: brand 0 loads two series, and series 1 fills the model
		// spinner, whose first entry is the model booked below.
		brand.getOnItemSelectedListener().onItemSelected(brand, null, 0, 0);
		assertEquals(2, series.getAdapter().getCount());
		series.setSelection(1);
		series.getOnItemSelectedListener().onItemSelected(series, null, 1, 1);
		assertEquals("230TSI 自动舒适型", models.getAdapter().getItem(0));
		// booking needs a login
		a.findViewById(R.id.submit).performClick();
		assertEquals("cn.com.dordevel.login.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login(standIn.server, "10001");
		a.findViewById(R.id.submit).performClick();
		awaitToast("预约成功");
		assertEquals("1034", standIn.server.list("price_bookings").get(0).getAsJsonObject().get("model_id").getAsString());
		// The company row opens the adviser's dealer, and the phone button dials the adviser.
		a.findViewById(R.id.company_layout).performClick();
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
		a.findViewById(R.id.tel_btn_bg).performClick();
		assertEquals("tel:13911110001", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void seeADealerOnTheMap() {
		login(standIn.server, "10001");
		MapViewActivity a = open(MapViewActivity.class, new Intent().putExtra("dealer_id", "3206"));
		// Dealer "3206" is fetched by id; main_ll turning visible marks the data as shown.
		StandInServerRule.await(() -> a.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.company).endsWith("北京宝泽行宝马4S店"));
		assertEquals("北京市朝阳区东四环南路9号", text(a, R.id.address));
		// The marker's latitude is read from the map and compared within 1e-6, since it is a
		// double.
		assertEquals(39.8765, ((MapView) a.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
		a.findViewById(R.id.call_us).performClick();
		assertEquals("tel:010-87351234", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(1);
		// Menu item 1 starts a geo: Intent made of the latitude, the longitude and the dealer's
		// name.
		assertEquals("geo:39.8765,116.4902,北京宝泽行宝马4S店", shadowOf(a).getNextStartedActivity().getDataString());
		// no map app on the phone
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a).clickMenuItem(1);
		awaitToast("您的手机未安装任何导航软件！");
	}

	@Test
	public void seeDealerPricesForASeries() {
		login(standIn.server, "10001").setCity("北京");
		NewQuoteDetailActivity a = open(NewQuoteDetailActivity.class, new Intent().putExtra("series_id", "116").putExtra("series_name", "迈腾"));
		// Series "116" in the user's city gives eight rows that mix model rows and dealer rows.
		ListView list = loaded(a, R.id.listView, 8);
		// Row 0 shows the official price, row 1 a dealer's quote, and row 3 a model with no quote.
		assertEquals("官方报价：￥209,900", text(row(list, 0), R.id.price_tv));
		assertEquals("￥188,900", text(row(list, 1), R.id.quote_price_tv));
		assertEquals("暂无报价", text(row(list, 3), R.id.quote_price_tv));
		// a model with dealers' quotes heads its dealer rows
		ViewGroup dealersHead = row(list, 0).findViewById(R.id.no_dealer_ll);
		assertEquals(View.VISIBLE, dealersHead.getVisibility());
		assertEquals("经销商", ((TextView) dealersHead.getChildAt(0)).getText().toString());
		// The bargain button passes type 2 and the row's model to the next screen.
		row(list, 0).findViewById(R.id.bargain_btn).performClick();
		Intent bargain = shadowOf(a).getNextStartedActivity();
		assertEquals(2, bargain.getIntExtra("type", 0));
		assertEquals("1031", bargain.getStringExtra("model_id"));
		// the filter drawer: verified dealers of the first model
		((RadioGroup) a.findViewById(R.id.type_rg)).check(R.id.rb2);
		// Checking rb2 and confirming filters to the verified dealers of the first model. That
		// gives two rows, and the second one opens dealer "3201".
		a.findViewById(R.id.confirm_btn).performClick();
		loaded(a, R.id.listView, 2).performItemClick(null, 1, 1);
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
	}

	@Test
	public void manageServiceProviders() {
		login(standIn.server, "10001");
		ServiceProviderListActivity a = open(ServiceProviderListActivity.class, new Intent().putExtra("new_garage_id", "g1").putExtra("city_id", "2"));
		// Garage "g1" in city "2" lists four providers.
		ListView list = loaded(a, android.R.id.list, 4);
		// Sorting by distance reloads the list; the await watches row 1 until the new order puts
		// that showroom there.
		shadowOf(a).clickMenuItem(R.id.sort_distance);
		StandInServerRule.await(() -> "北京亚运村汽车交易市场大众展厅".equals(text(row(list, 1), R.id.tv_name)));
		// first is read after the sort, so its star, map and call buttons act on the new top row.
		View first = row(list, 0);
		first.findViewById(R.id.tv_star).performClick();
		// Starring stores one record in price_user_services and sets RESULT_OK on the activity.
		StandInServerRule.await(() -> standIn.server.list("price_user_services").size() == 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		first.findViewById(R.id.tv_map).performClick();
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
		first.findViewById(R.id.call_phone_layout).performClick();
		assertEquals("tel://010-84861234", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
