package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PricesDealersTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** A link of the server's bottom buttons, followed as SchemeCenterActivity does. */
	private static <T extends Activity> T follow(String link, Class<T> type) {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SchemeCenterActivity.startScheme(home, link, false);
		return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void seeTheDealersOfTheAskCity() {
		NewDealerListActivity a = open(NewDealerListActivity.class, new Intent().putExtra("city_id", "2").putExtra("model_id", "1031"));
		ListView list = a.findViewById(R.id.dealerInfoList);
		StandInServerRule.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("北京运通博奥一汽-大众4S店", rowText(list, 0, R.id.tv_dealerName));
		assertEquals("北京市丰台区南四环西路186号", rowText(list, 1, R.id.tv_dealerAddress));
		// a city without dealers of the brand
		a = open(NewDealerListActivity.class, new Intent().putExtra("city_id", "131").putExtra("model_id", "1031"));
		NewDealerListActivity empty = a;
		StandInServerRule.await(() -> empty.findViewById(R.id.dealers_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void seeTheAdvisersAndDealersOfACity() {
		// the advisers online in the ask city, as AskPriceActivity opens them
		DealerListActivity a = open(DealerListActivity.class, new Intent().putExtra("is_sales_flag", true).putExtra("is_hidden_city", true)
				.putExtra("city_id", "2").putExtra("city_name", "北京").putExtra("model_id", "1031"));
		ListView list = a.findViewById(R.id.dealer_list);
		StandInServerRule.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("王强", rowText(list, 0, R.id.saler_name));
		assertEquals("北京运通博奥一汽-大众4S店", rowText(list, 0, R.id.dealer_name));
		// the dealers of a model with their advisers, in the user's city (the inquiry's bottom button)
		login(standIn.server, "10001").setCity("北京");
		DealerListActivity b = follow("tk-topdeals://dealer_list.topdeals/1031", DealerListActivity.class);
		ListView dealers = b.findViewById(R.id.dealer_list);
		StandInServerRule.await(() -> dealers.getAdapter().getCount() == 6);
		assertEquals("当前城市：北京", PricesSupport.text(b, R.id.tv_city));
		assertEquals("北京运通博奥一汽-大众4S店", rowText(dealers, 0, R.id.dealer_name));
		assertEquals("刘芳", rowText(dealers, 2, R.id.saler_name));
		assertEquals("北京亚运村汽车交易市场大众展厅", rowText(dealers, 5, R.id.dealer_name));
	}

	@Test
	public void openADealer() {
		DealerMainActivity a = follow("tk-topdeals://dealer_detail.topdeals/3201/北京运通博奥一汽-大众4S店", DealerMainActivity.class);
		assertEquals("北京运通博奥一汽-大众4S店", PricesSupport.text(a, R.id.dealerNameTv));
		StandInServerRule.await(() -> a.findViewById(R.id.salesListView) != null
				&& ((ListView) a.findViewById(R.id.salesListView)).getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.trust_icon).getVisibility());
		ListView sales = a.findViewById(R.id.salesListView);
		sales.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SalerHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("sales_id"));
		shadowOf(a).clickMenuItem(2);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3201", next.getStringExtra("dealer_id"));
	}

	@Test
	public void askTheDealerForAnAdviser() {
		login(standIn.server, "10001");
		DealerMainActivity a = follow("tk-topdeals://dealer_detail.topdeals/3203/北京亚运村汽车交易市场大众展厅", DealerMainActivity.class);
		StandInServerRule.await(() -> a.findViewById(R.id.personNum) != null && "12人".equals(PricesSupport.text(a, R.id.personNum)));
		View ask = a.findViewById(R.id.needSalesBtn);
		assertTrue(ask.isEnabled());
		ask.performClick();
		awaitText(a, R.id.personNum, "13人");
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogForNeed);
		assertFalse(ask.isEnabled());
		// a dealer with advisers takes no request
		a.findViewById(R.id.needSalesBtn).setEnabled(true);
		standIn.server.find("sales_people", "id", "502").addProperty("dealer_id", "3203");
		ask.performClick();
		awaitToast("该经销商已有销售顾问");
	}

	@Test
	public void seeASalesAdviserAndBookATestDrive() {
		SalerHomeActivity a = follow("tk-topdeals://sales_person.topdeals/501", SalerHomeActivity.class);
		StandInServerRule.await(() -> "王强".contentEquals(a.getTitle()));
		assertEquals("响应率98%", PricesSupport.text(a, R.id.rate));
		assertEquals("一汽-大众 距离6.2km", PricesSupport.text(a, R.id.info));
		// the brand's series, then the second series (速腾)
		Spinner brand = a.findViewById(R.id.brand), series = a.findViewById(R.id.series), models = a.findViewById(R.id.model);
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
		a.findViewById(R.id.company_layout).performClick();
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
		a.findViewById(R.id.tel_btn_bg).performClick();
		assertEquals("tel:13911110001", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void seeADealerOnTheMap() {
		login(standIn.server, "10001");
		MapViewActivity a = open(MapViewActivity.class, new Intent().putExtra("dealer_id", "3206"));
		StandInServerRule.await(() -> a.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
		assertTrue(PricesSupport.text(a, R.id.company).endsWith("北京宝泽行宝马4S店"));
		assertEquals("北京市朝阳区东四环南路9号", PricesSupport.text(a, R.id.address));
		assertEquals(39.8765, ((MapView) a.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
		a.findViewById(R.id.call_us).performClick();
		assertEquals("tel:010-87351234", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(1);
		Intent geo = shadowOf(a).getNextStartedActivity();
		assertEquals("geo:39.8765,116.4902,北京宝泽行宝马4S店", geo.getDataString());
		// no map app on the phone
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a).clickMenuItem(1);
		awaitToast("您的手机未安装任何导航软件！");
	}

	@Test
	public void seeDealerPricesForASeries() {
		login(standIn.server, "10001").setCity("北京");
		NewQuoteDetailActivity a = open(NewQuoteDetailActivity.class, new Intent().putExtra("series_id", "116").putExtra("series_name", "迈腾"));
		ListView list = a.findViewById(R.id.listView);
		StandInServerRule.await(() -> list.getAdapter().getCount() == 8);
		assertEquals("官方报价：￥209,900", rowText(list, 0, R.id.price_tv));
		assertEquals("￥188,900", rowText(list, 1, R.id.quote_price_tv));
		assertEquals("暂无报价", rowText(list, 3, R.id.quote_price_tv));
		list.getAdapter().getView(0, null, list).findViewById(R.id.bargain_btn).performClick();
		Intent bargain = shadowOf(a).getNextStartedActivity();
		assertEquals(2, bargain.getIntExtra("type", 0));
		assertEquals("1031", bargain.getStringExtra("model_id"));
		// the filter drawer: verified dealers of the first model
		((android.widget.RadioGroup) a.findViewById(R.id.type_rg)).check(R.id.rb2);
		a.findViewById(R.id.confirm_btn).performClick();
		StandInServerRule.await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
	}

	@Test
	public void manageServiceProviders() {
		login(standIn.server, "10001");
		ServiceProviderListActivity a = open(ServiceProviderListActivity.class, new Intent().putExtra("new_garage_id", "g1").putExtra("city_id", "2"));
		ListView list = a.findViewById(android.R.id.list);
		StandInServerRule.await(() -> list.getAdapter().getCount() == 4);
		shadowOf(a).clickMenuItem(R.id.sort_distance);
		StandInServerRule.await(() -> "北京亚运村汽车交易市场大众展厅".equals(rowText(list, 1, R.id.tv_name)));
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.tv_star).performClick();
		StandInServerRule.await(() -> standIn.server.list("price_user_services").size() == 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		first.findViewById(R.id.tv_map).performClick();
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
		first.findViewById(R.id.call_phone_layout).performClick();
		assertEquals("tel://010-84861234", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
