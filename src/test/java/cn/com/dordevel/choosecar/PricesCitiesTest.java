/*
 * Robolectric tests of the three city pickers: SelectInquiryCityActivity for license, ask and
 * bargain cities (chosen by the "action" extra), SelectCityActivity for the user's own city, and
 * InquiryCityActivity for editing the list of ask cities. Each test opens an activity with an
 * Intent, clicks through its list, and reads the pick back from the "result" extra of the result
 * Intent. The located city is fed in through the "amap.city" system property before the screen
 * opens, and noLocation clears it after every test. Steps that load from the server are followed
 * by StandInServerRule.await on a condition before anything is asserted.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.open;
import static cn.com.dordevel.choosecar.PricesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PricesCitiesTest {

	/**
	 * Registered as a JUnit rule so it runs around each test; this class calls only its static
	 * await.
	 */
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@After
	public void noLocation() {
		// System properties last for the whole JVM, so a city set here would otherwise become the
		// located city of the next test.
		System.clearProperty("amap.city");
	}

	/** Taps the city at that position of the list with the group expanded (headers, groups and cities counted). */
	private static InquiryCityBean tap(SelectInquiryCityActivity a, int group, int position) {
		ExpandableListView list = a.findViewById(R.id.selectcity_qs_expendlist);
		// Expanding first puts the group's cities into the flat positions the click counts. A
		// group expanded by an earlier call stays open and shifts the positions of the groups
		// after it.
		list.expandGroup(group);
		list.performItemClick(null, position, 0);
		// A rejected pick leaves the activity open, so the finishing state is read again after the
		// wait. Finished gives the bean from the result Intent; still open gives null, which the
		// ask case without dealers relies on.
		StandInServerRule.await(a::isFinishing);
		return a.isFinishing() ? (InquiryCityBean) shadowOf(a).getResultIntent().getSerializableExtra("result") : null;
	}

	@Test
	public void pickALicenseAskOrBargainCity() {
		// 杭州市 becomes the located city; the header below shows it without the 市 suffix.
		System.setProperty("amap.city", "杭州市");
		// license city: the located city on top, a tap returns at once
		SelectInquiryCityActivity a = open(SelectInquiryCityActivity.class, new Intent().putExtra("action", 0).putExtra("city", "北京"));
		awaitText(a, R.id.currentCity, "杭州");
		// Position 3 in group 0 counts the header and group rows before it and lands on 上海. A
		// license pick needs no server check, so the bean comes back at once.
		assertEquals("上海", tap(a, 0, 3).getName());
		// ask city: checked on the server first; a city without dealers keeps the list open
		a = open(SelectInquiryCityActivity.class, new Intent().putExtra("action", 1).putExtra("models_id", "1031"));
		// Group 4, position 5 is 成都, which has no dealers for model 1031. The activity stays open,
		// tap returns null, and the toast names the city and the series.
		assertNull(tap(a, 4, 5));
		awaitToast("成都暂无迈腾的经销商，请选择其他城市");
		((ExpandableListView) a.findViewById(R.id.selectcity_qs_expendlist)).collapseGroup(4);
		// Group 4 was collapsed first, so only group 3 is open, as tap's position count assumes.
		// Position 4 there is 杭州, which has one dealer, so the pick returns with type "dealer".
		InquiryCityBean city = tap(a, 3, 4);
		assertEquals("杭州", city.getName());
		assertEquals("dealer", city.getType());
		assertEquals(1, city.getDealer_cnt());
		// bargain city: only the cities with dealers of the model, from the server
		SelectInquiryCityActivity bargain = open(SelectInquiryCityActivity.class, new Intent().putExtra("action", 2).putExtra("models_id", "1031"));
		ExpandableListView cities = bargain.findViewById(R.id.selectcity_qs_expendlist);
		StandInServerRule.await(() -> cities.getExpandableListAdapter() != null);
		assertEquals(2, cities.getExpandableListAdapter().getGroupCount());
		assertEquals("sales", tap(bargain, 0, 2).getType());
	}

	@Test
	public void pickTheUsersCity() {
		System.setProperty("amap.city", "苏州市");
		// from the guide: modal, with the located city and the hot cities first
		SelectCityActivity a = open(SelectCityActivity.class, new Intent().putExtra("action", "1").putExtra("title_key", "1"));
		assertEquals("购车城市", a.getActionBar().getTitle());
		awaitText(a, R.id.currentCity, "苏州(市区)");
		// Back is consumed (onKeyDown returns true) yet the activity keeps running, so the user
		// has to pick a city.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		((ListView) a.findViewById(R.id.citys_list)).performItemClick(null, 2, 1);
		assertEquals("上海", ((CityBean) shadowOf(a).getResultIntent().getSerializableExtra("result")).getName());
		// the located city's header
		SelectCityActivity located = open(SelectCityActivity.class, new Intent().putExtra("title_key", "3"));
		awaitText(located, R.id.currentCity, "苏州(市区)");
		((ListView) located.findViewById(R.id.citys_list)).performItemClick(null, 0, -1);
		assertEquals(112, ((CityBean) shadowOf(located).getResultIntent().getSerializableExtra("result")).getId());
	}

	@Test
	public void editTheAskCities() {
		// Two ask cities, ids "2" and "121", are passed in. Their rows come from a server load, so
		// the adapter is awaited.
		InquiryCityActivity a = open(InquiryCityActivity.class, new Intent().putExtra("models_id", "1031")
				.putStringArrayListExtra("inquiry_cities", new ArrayList<>(Arrays.asList("2", "121"))));
		ExpandableListView list = a.findViewById(R.id.inquiry_expendlist);
		StandInServerRule.await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter cities = list.getExpandableListAdapter();
		// Each group row describes its city's coverage: the first city by its advisers, the second
		// by its 4S dealers.
		assertEquals("3位销售顾问", text(cities.getGroupView(0, true, null, list), R.id.ask_des_tv));
		assertEquals("1家4S销售店", text(cities.getGroupView(1, true, null, list), R.id.ask_des_tv));
		// The add button is hidden while the list holds these two cities and shows again after a
		// deletion.
		assertEquals(View.GONE, a.findViewById(R.id.addCityLayoutButton).getVisibility());
		// delete one: a city can be added again, the last one can't be deleted
		cities.getGroupView(1, true, null, list).findViewById(R.id.deleteBtn).performClick();
		// After one delete a single city is left, and its delete button is disabled, so the last
		// city can't be removed.
		assertFalse(cities.getGroupView(0, true, null, list).findViewById(R.id.deleteBtn).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.addCityLayoutButton).getVisibility());
		// The result Intent is rewritten on the delete and now holds the one remaining city.
		assertEquals(1, ((List<?>) shadowOf(a).getResultIntent().getSerializableExtra("result")).size());
	}
}
