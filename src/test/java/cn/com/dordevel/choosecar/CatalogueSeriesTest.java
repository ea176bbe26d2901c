package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;

@RunWith(RobolectricTestRunner.class)
public class CatalogueSeriesTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private static SeriesActivity series(String id) {
		return open(SeriesActivity.class, new Intent().putExtra("series_id", id));
	}

	@Test
	public void seeABrandsSeriesOnline() {
		Intent fromHome = new Intent().putExtra("fromHomeFLg", true).putExtra("brand_id", "5").putExtra("brand_name", "大众");
		ChooseCarSeriesListOnLineActivity brand = open(ChooseCarSeriesListOnLineActivity.class, fromHome);
		ListView list = brand.findViewById(R.id.carSeriesListView);
		List<String> rows = rows(list);
		assertEquals(List.of("一汽-大众", "上汽大众"), List.of(rows.get(0), rows.get(3)));
		assertTrue(rows.get(1).matches("迈腾\\s+i? ?20.99-25.99万"));
		tap(list, 0);
		assertNull(next(brand));
		tap(list, 1);
		Intent series = next(brand);
		assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
		assertEquals("116", series.getStringExtra("series_id"));

		ChooseCarSeriesListOnLineActivity online = open(ChooseCarSeriesListOnLineActivity.class, new Intent().putExtra("brand_id", "5"));
		tap((ListView) online.findViewById(R.id.carSeriesListView), 2);
		assertEquals(ChooseCarModelsListOnLineActivity.class.getName(), next(online).getComponent().getClassName());
		open(ChooseCarSeriesListOnLineActivity.class, new Intent().putExtra("brand_id", "99"));
		assertEquals("品牌不存在", toast());
	}

	@Test
	public void seeASeries() {
		SeriesActivity series = series("117");
		assertEquals("速腾", text(series, R.id.seriesNameTV));
		assertEquals("官方指导价：13.88-18.48万", text(series, R.id.guidancePriceTV));
		ListView list = series.findViewById(R.id.list);
		List<String> rows = rows(list);
		assertEquals(List.of("1.4L", "1.6L"), List.of(rows.get(1), rows.get(4)));
		assertTrue(rows.get(2), rows.get(2).startsWith("230TSI 自动舒适型 前置前驱 DCT 官方指导价：16.18万元 经销商均价：14.55万元 成交均价： 14.20万"));
		ViewGroup years = series.findViewById(R.id.cata_layout);
		List<String> tabs = new java.util.ArrayList<>();
		texts(years, tabs);
		assertEquals(List.of("全部在售", "2016款", "2015款"), tabs);
		years.getChildAt(2).findViewById(R.id.year_rl).performClick();
		assertEquals(List.of("1.4L", "1.4TSI 自动豪华型"), List.of(rows(list).get(1), rows(list).get(2).split(" 前置")[0]));
		assertEquals(3, list.getAdapter().getCount());

		// the follow button waits for the data, which an unknown series never gets
		SeriesActivity unknown = series("999");
		assertEquals("车系不存在", toast());
		unknown.findViewById(R.id.add_concern_menu_layout).performClick();
		assertNull(next(unknown));
	}

	@Test
	public void goFromASeriesToItsSubPages() {
		SeriesActivity series = series("101");
		int[] buttons = { R.id.head_car_config_ll, R.id.head_car_favor_ll, R.id.head_car_discussion_ll, R.id.head_car_dealer_ll, R.id.series_news_layout };
		Class<?>[] screens = { CarConfigActivity.class, FavorListActivity.class, RelatedDiscussionActivity.class, NewQuoteDetailActivity.class, ReviewsListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			series.findViewById(buttons[i]).performClick();
			Intent sub = next(series);
			assertEquals(screens[i].getName(), sub.getComponent().getClassName());
			assertEquals("101", sub.getStringExtra("series_id"));
		}
		List<Fragment> banners = series.getSupportFragmentManager().getFragments();
		assertFalse(banners.isEmpty());
		for (Fragment banner : banners) {
			banner.getView().performClick();
			Class<?> screen = banner.getArguments().getInt("type") == 1 ? HomeWebView.class : CarPicActivity.class;
			assertEquals(screen.getName(), next(series).getComponent().getClassName());
		}
		ListView list = series.findViewById(R.id.list);
		list.getAdapter().getView(2, null, list).performClick();
		ShadowActivity.IntentForResult model = shadowOf(series).getNextStartedActivityForResult();
		assertEquals(11, model.requestCode);
		assertEquals("1001", model.intent.getStringExtra("model_id"));
	}

	@Test
	public void followModelsOfASeries() {
		SeriesFollowActivity follow = open(SeriesFollowActivity.class, followIntent(series("101")));
		follow.findViewById(R.id.tv_follow).performClick();
		assertEquals(LoginActivity.class.getName(), next(follow).getComponent().getClassName());

		// 张伟 follows 奥迪A4L 30 TFSI 自动舒适型 (1002): he ticks 1001 and 1003, unticks 1002
		login(standIn);
		follow = open(SeriesFollowActivity.class, followIntent(series("101")));
		assertEquals("关注选定车型（1/3）", text(follow, R.id.tv_follow));
		ListView list = follow.findViewById(R.id.list);
		for (int row : new int[] { 1, 2, 4 }) {
			list.getAdapter().getView(row, null, list).performClick();
		}
		assertEquals("关注选定车型（2/3）", text(follow, R.id.tv_follow));
		follow.findViewById(R.id.tv_follow).performClick();
		settle();
		assertEquals("[\"1031\",\"1001\",\"1003\"]", followed());
		assertEquals(Activity.RESULT_OK, shadowOf(follow).getResultCode());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the tips show only once: the next change just says so and closes
		SeriesFollowActivity again = open(SeriesFollowActivity.class, followIntent(series("101")));
		assertEquals("关注选定车型（2/3）", text(again, R.id.tv_follow));
		ListView rows = again.findViewById(R.id.list);
		rows.getAdapter().getView(1, null, rows).performClick();
		again.findViewById(R.id.tv_follow).performClick();
		settle();
		assertEquals("操作成功", toast());
		assertTrue(again.isFinishing());
		assertEquals("[\"1031\",\"1003\"]", followed());
	}

	private String followed() {
		return standIn.server.find("mine_accounts", "user_id", "10001").get("follow_model_ids").toString();
	}

	/** The follow button of the series page, started for result. */
	private static Intent followIntent(SeriesActivity series) {
		series.findViewById(R.id.add_concern_menu_layout).performClick();
		ShadowActivity.IntentForResult started = shadowOf(series).getNextStartedActivityForResult();
		assertEquals(11, started.requestCode);
		return started.intent;
	}
}
