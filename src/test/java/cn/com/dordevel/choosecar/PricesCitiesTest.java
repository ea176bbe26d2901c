package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PricesCitiesTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@After
	public void noLocation() {
		System.clearProperty("amap.city");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Taps the city at that position of the expanded list (headers, groups and cities counted). */
	private static InquiryCityBean tap(SelectInquiryCityActivity a, int group, int position) {
		ExpandableListView list = a.findViewById(R.id.selectcity_qs_expendlist);
		list.expandGroup(group);
		list.performItemClick(null, position, 0);
		StandInServerRule.await(a::isFinishing);
		return a.isFinishing() ? (InquiryCityBean) shadowOf(a).getResultIntent().getSerializableExtra("result") : null;
	}

	@Test
	public void pickALicenseAskOrBargainCity() {
		System.setProperty("amap.city", "杭州市");
		// license city: the located city on top, a tap returns at once
		SelectInquiryCityActivity a = open(SelectInquiryCityActivity.class, new Intent().putExtra("action", 0).putExtra("city", "北京"));
		awaitText(a, R.id.currentCity, "杭州");
		assertEquals("上海", tap(a, 0, 3).getName());
		// ask city: checked on the server first; a city without dealers keeps the list open
		a = open(SelectInquiryCityActivity.class, new Intent().putExtra("action", 1).putExtra("models_id", "1031"));
		assertEquals(null, tap(a, 4, 5));
		awaitToast("成都暂无迈腾的经销商，请选择其他城市");
		((ExpandableListView) a.findViewById(R.id.selectcity_qs_expendlist)).collapseGroup(4);
		InquiryCityBean city = tap(a, 3, 4);
		assertEquals("杭州", city.getName());
		assertEquals("dealer", city.getType());
		assertEquals(1, city.getDealer_cnt());
		// bargain city: only the cities with dealers of the model, from the server
		a = open(SelectInquiryCityActivity.class, new Intent().putExtra("action", 2).putExtra("models_id", "1031"));
		SelectInquiryCityActivity bargain = a;
		StandInServerRule.await(() -> ((ExpandableListView) bargain.findViewById(R.id.selectcity_qs_expendlist)).getExpandableListAdapter() != null);
		assertEquals(2, ((ExpandableListView) a.findViewById(R.id.selectcity_qs_expendlist)).getExpandableListAdapter().getGroupCount());
		city = tap(a, 0, 2);
		assertEquals("上海", city.getName());
		assertEquals("sales", city.getType());
	}

	@Test
	public void pickTheUsersCity() {
		System.setProperty("amap.city", "苏州市");
		// from the guide: modal, with the located city and the hot cities first
		SelectCityActivity a = open(SelectCityActivity.class, new Intent().putExtra("action", "1").putExtra("title_key", "1"));
		assertEquals("购车城市", a.getActionBar().getTitle());
		awaitText(a, R.id.currentCity, "苏州(市区)");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		ListView list = a.findViewById(R.id.citys_list);
		list.performItemClick(null, 2, 1);
		assertTrue(a.isFinishing());
		assertEquals("上海", ((CityBean) shadowOf(a).getResultIntent().getSerializableExtra("result")).getName());
		// the located city's header
		a = open(SelectCityActivity.class, new Intent().putExtra("title_key", "3"));
		SelectCityActivity located = a;
		awaitText(a, R.id.currentCity, "苏州(市区)");
		((ListView) a.findViewById(R.id.citys_list)).performItemClick(null, 0, -1);
		assertEquals(112, ((CityBean) shadowOf(located).getResultIntent().getSerializableExtra("result")).getId());
	}

	@Test
	public void editTheAskCities() {
		Intent intent = new Intent().putExtra("models_id", "1031").putStringArrayListExtra("inquiry_cities",
				new java.util.ArrayList<>(java.util.Arrays.asList("2", "121")));
		InquiryCityActivity a = open(InquiryCityActivity.class, intent);
		ExpandableListView list = a.findViewById(R.id.inquiry_expendlist);
		StandInServerRule.await(() -> list.getExpandableListAdapter() != null);
		android.widget.ExpandableListAdapter cities = list.getExpandableListAdapter();
		assertEquals(2, cities.getGroupCount());
		android.view.View beijing = cities.getGroupView(0, true, null, list);
		assertEquals("3位销售顾问", ((android.widget.TextView) beijing.findViewById(R.id.ask_des_tv)).getText().toString());
		assertEquals("1家4S销售店", ((android.widget.TextView) cities.getGroupView(1, true, null, list).findViewById(R.id.ask_des_tv)).getText().toString());
		assertEquals(android.view.View.GONE, a.findViewById(R.id.addCityLayoutButton).getVisibility());
		// delete one: a city can be added again, the last one can't be deleted
		cities.getGroupView(1, true, null, list).findViewById(R.id.deleteBtn).performClick();
		assertFalse(cities.getGroupView(0, true, null, list).findViewById(R.id.deleteBtn).isEnabled());
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.addCityLayoutButton).getVisibility());
		assertEquals(1, ((java.util.List<?>) shadowOf(a).getResultIntent().getSerializableExtra("result")).size());
	}
}
