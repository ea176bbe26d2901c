/*
 * Robolectric tests of the home tab, reached through the app's first run by AppRunner: the brand
 * list with its deal counts, the shortcut grid, the city's hot special-car section, the title
 * bar's layout and the dialog shown on first start. The first test also checks that hotSeries.er
 * is saved and that a later start still shows the same brands when the server refuses
 * /index_bargain_list. The second taps each entry and checks the Intent it starts. It then checks
 * that a city-change broadcast reloads the page with a newly added brand and a series the user
 * viewed.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.special.CheapCarListActivity;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.stub.AppRunner;
import cn.com.dordevel.stub.StandInServer;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;

@RunWith(RobolectricTestRunner.class)
public class CatalogueHomeTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The app's first run (guide, first city 北京) up to the home tab with the brand list loaded. */
	private ListView home() {
		Activity home = new AppRunner().run(6);
		ListView brands = home.findViewById(R.id.brandsLV);
		// await returns whether the condition came true, so asserting it turns a timeout into a
		// failure. More than one row is needed because row 0 holds the special-car section.
		assertTrue(StandInServerRule.await(() -> brands.getAdapter().getCount() > 1));
		return brands;
	}

	@Test
	public void seeTheHomeBrandPage() {
		ListView brands = home();
		Activity home = (Activity) brands.getContext();
		assertEquals(List.of("A 奥迪 历史成交8笔", "B 宝马 历史成交11笔", "D 大众 历史成交15笔"), rows(brands).subList(1, 4));
		assertEquals(List.of("迈腾", "奥迪A4L", "购车攻略", "我的砍价", "热门车型", "优惠活动", "建设中", "建设中"),
				rows((GridView) home.findViewById(R.id.tableGV)));
		assertEquals("北京热销特价车", text(home, R.id.city));
		// the title bar's texts read on the dark action bar
		TextView search = home.findViewById(R.id.menu_search);
		assertEquals(Color.WHITE, search.getCurrentTextColor());
		// and its three items stand apart: the app name, 搜索, 消息
		assertTrue(search.getLeft() + search.getPaddingLeft() > ((ViewGroup) search.getParent()).getChildAt(0).getRight());
		assertTrue(home.findViewById(R.id.message_item).getLeft() > search.getRight() - search.getPaddingRight());
		// Row 0's text is cut between the section title and the next car to isolate the first
		// special car.
		assertEquals("帕萨特 2016款 1.8TSI DSG尊荣版 降 2.11万 2016年8月31日截止", rows(brands).get(0).split("北京热销特价车 更多 ")[1].split(" 汉兰达")[0]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(home.getFilesDir(), "hotSeries.er").exists());

		// the next start shows the saved copy, here with the server unable to answer
		standIn.server.on("/index_bargain_list", p -> { throw new StandInServer.Reply("服务器维护中"); });
		ListView again = open(HomeActivity.class, new Intent()).findViewById(R.id.brandsLV);
		assertEquals(rows(brands).subList(1, 4), rows(again).subList(1, 4));
	}

	@Test
	public void refreshTheHomePageAndOpenThingsFromIt() {
		ListView brands = home();
		Activity home = (Activity) brands.getContext();
		// Row 1 is 奥迪, whose brand_id is 1.
		tap(brands, 1);
		Intent series = started(home, ChooseCarSeriesListOnLineActivity.class);
		assertEquals("true 1 奥迪", series.getBooleanExtra("fromHomeFLg", false) + " " + series.getStringExtra("brand_id") + " " + series.getStringExtra("brand_name"));
		GridView grid = home.findViewById(R.id.tableGV);
		drain(home);
		// Grid item 6 is a 建设中 tile and starts nothing.
		tap(grid, 6);
		assertNull(next(home));
		tap(grid, 0);
		assertEquals("116", next(home).getStringExtra("series_id"));
		home.findViewById(R.id.special_car_layout_1).performClick();
		assertEquals("301", started(home, SpecialCarDetailActivity.class).getStringExtra("special_models_id"));
		home.findViewById(R.id.more_btn).performClick();
		// Region 2 is the city 北京, picked in the first run.
		assertEquals("2", started(home, CheapCarListActivity.class).getStringExtra("region_id"));
		// The first-start dialog's picture opens the web view.
		ShadowDialog.getLatestDialog().findViewById(R.id.pic).performClick();
		started(home, HomeWebView.class);

		// after the user saw 奥迪A4L a refresh (here on a city change) brings it as a guessed series, and a new brand
		open(SeriesActivity.class, new Intent().putExtra("series_id", "101"));
		standIn.server.list("brands").add(JsonParser.parseString("{id:'6',name:'丰田',pinyin:'F',sales_cnt:35,bargain_cnt:9}"));
		// The city-change broadcast makes the home page reload from the server.
		app().getLbm().sendBroadcast(new Intent("change_city_broadcast"));
		// 5 rows: the special-car row plus 奥迪, 宝马, 大众 and the added 丰田.
		assertTrue(StandInServerRule.await(() -> brands.getAdapter().getCount() == 5));
		LinearLayout guessed = home.findViewById(R.id.guess_series_content_layout);
		assertEquals("奥迪A4L", text(guessed.getChildAt(0), R.id.series_name_tv));
		guessed.getChildAt(0).performClick();
		assertEquals("101", next(home).getStringExtra("series_id"));
	}
}
