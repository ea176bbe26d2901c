package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.share.ShareDialog;

/** A brand's series, the series page, following, and the model page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSeriesTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Opens the series page with only the series id, as its callers pass it.
	 */
	private static SeriesActivity series(String id) {
		return open(SeriesActivity.class, new Intent().putExtra("series_id", id));
	}

	private static CarModelInfoActivity model(String id) {
		return open(CarModelInfoActivity.class, new Intent().putExtra("model_id", id));
	}

	/** The models 张伟 (user 10001) follows, as /follow_models keeps them. */
	private String followed() {
		// The list is rendered as JSON text, so order counts: for example, following 1009 yields
		// ["1009","1002","1031"].
		return standIn.server.find("mine_accounts", "user_id", "10001").get("follow_model_ids").toString();
	}

	@Test
	public void seeABrandsSeriesOnline() {
		// With fromHomeFLg set, series rows open the series page. Without it, as in the second
		// screen below, a row opens the online model list.
		Intent fromHome = new Intent().putExtra("fromHomeFLg", true).putExtra("brand_id", "5").putExtra("brand_name", "大众");
		ChooseCarSeriesListOnLineActivity brand = open(ChooseCarSeriesListOnLineActivity.class, fromHome);
		ListView list = brand.findViewById(R.id.carSeriesListView);
		// Rows 0 and 3 are maker headers, with the first maker's series between them.
		assertEquals(List.of("一汽-大众", "上汽大众"), List.of(rows(list).get(0), rows(list).get(3)));
		// The pattern allows an optional marker between the series name and its price range.
		assertTrue(rows(list).get(1).matches("迈腾\\s+i? ?20.99-25.99万"));
		// A header row starts nothing, so next() finds no screen.
		tap(list, 0);
		assertNull(next(brand));
		tap(list, 1);
		assertEquals("116", started(brand, SeriesActivity.class).getStringExtra("series_id"));

		ChooseCarSeriesListOnLineActivity online = open(ChooseCarSeriesListOnLineActivity.class, new Intent().putExtra("brand_id", "5"));
		tap((ListView) online.findViewById(R.id.carSeriesListView), 2);
		started(online, ChooseCarModelsListOnLineActivity.class);
		// Brand 99 is unknown, and the page shows the server's error as a toast.
		open(ChooseCarSeriesListOnLineActivity.class, new Intent().putExtra("brand_id", "99"));
		assertEquals("品牌不存在", toast());
	}

	@Test
	public void seeASeries() {
		SeriesActivity series = series("117");
		assertEquals("速腾 官方指导价：13.88-18.48万", text(series, R.id.seriesNameTV) + " " + text(series, R.id.guidancePriceTV));
		ListView list = series.findViewById(R.id.list);
		// Rows 1 and 4 are engine-size headers, and row 2 is the first 1.4L model with its three
		// prices.
		assertEquals(List.of("1.4L", "1.6L"), List.of(rows(list).get(1), rows(list).get(4)));
		assertTrue(rows(list).get(2).startsWith("230TSI 自动舒适型 前置前驱 DCT 官方指导价：16.18万元 经销商均价：14.55万元 成交均价： 14.20万"));
		ViewGroup years = series.findViewById(R.id.cata_layout);
		List<String> tabs = new ArrayList<>();
		texts(years, tabs);
		assertEquals(List.of("全部在售", "2016款", "2015款"), tabs);
		// Child 2 is the 2015 tab. The click has to land on its year_rl view, and it narrows the
		// list to three rows.
		years.getChildAt(2).findViewById(R.id.year_rl).performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(rows(list).get(2).startsWith("1.4TSI 自动豪华型"));

		// the follow button waits for the data, which an unknown series never gets
		SeriesActivity unknown = series("999");
		assertEquals("车系不存在", toast());
		// The page never got series data, so the follow tap starts no screen.
		unknown.findViewById(R.id.add_concern_menu_layout).performClick();
		assertNull(next(unknown));
	}

	@Test
	public void goFromASeriesToItsSubPages() {
		SeriesActivity series = series("101");
		// buttons and screens are parallel arrays: the button at each index must open the screen
		// at the same index, with series id 101 passed along.
		int[] buttons = { R.id.head_car_config_ll, R.id.head_car_favor_ll, R.id.head_car_discussion_ll, R.id.head_car_dealer_ll, R.id.series_news_layout };
		Class<?>[] screens = { CarConfigActivity.class, FavorListActivity.class, RelatedDiscussionActivity.class, NewQuoteDetailActivity.class, ReviewsListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			series.findViewById(buttons[i]).performClick();
			assertEquals("101", started(series, screens[i]).getStringExtra("series_id"));
		}
		// A banner with type argument 1 opens the web view and any other type opens the picture
		// screen.
		List<Fragment> banners = series.getSupportFragmentManager().getFragments();
		assertFalse(banners.isEmpty());
		for (Fragment banner : banners) {
			banner.getView().performClick();
			started(series, banner.getArguments().getInt("type") == 1 ? HomeWebView.class : CarPicActivity.class);
		}
		ListView list = series.findViewById(R.id.list);
		// Model row 2 is model 1001. It is started for a result with code 11, the same code the
		// follow screen uses.
		list.getAdapter().getView(2, null, list).performClick();
		ShadowActivity.IntentForResult model = shadowOf(series).getNextStartedActivityForResult();
		assertEquals("11 1001", model.requestCode + " " + model.intent.getStringExtra("model_id"));
	}

	@Test
	public void seeASeriesReviews() {
		SeriesActivity series = series("101");
		assertEquals("奥迪A4L深度评测：豪华中型车的标杆 来自各大平台共3篇优质评测", text(series, R.id.title) + " " + text(series, R.id.cnt));
		series.findViewById(R.id.series_news_layout).performClick();
		ReviewsListActivity reviews = open(ReviewsListActivity.class, started(series, ReviewsListActivity.class));
		ListView list = reviews.findViewById(R.id.listView);
		// The list counts the footer as a row, which is why three reviews give a count of four.
		assertEquals(3 + 1, list.getAdapter().getCount()); // and the footer, hidden: a short page is the last
		// The last digit of the date is left open in the pattern.
		assertTrue(rows(list).get(0), rows(list).get(0).matches("奥迪A4L深度评测：豪华中型车的标杆 汽车之家 2016-06-2\\d"));
		assertTrue(rows(list).get(2), rows(list).get(2).startsWith("奥迪A4L 30 TFSI 一年用车报告 太平洋汽车网"));
		// Row 1 is the second review, and its web page URL ends in its id, 7002.
		tap(list, 1);
		assertTrue(started(reviews, HomeWebView.class).getStringExtra("url").endsWith("/review/7002"));

		// a series nobody reviewed yet, and an unknown one
		assertEquals(View.VISIBLE, open(ReviewsListActivity.class, new Intent().putExtra("series_id", "117")).findViewById(R.id.noDataView).getVisibility());
		open(ReviewsListActivity.class, new Intent().putExtra("series_id", "999"));
		assertEquals("车系不存在", toast());
	}

	/** The follow button of the series page, started for result. */
	private static SeriesFollowActivity follow(SeriesActivity series) {
		// The page has to have loaded its series data for this tap to start anything, as the
		// unknown-series case shows.
		series.findViewById(R.id.add_concern_menu_layout).performClick();
		ShadowActivity.IntentForResult started = shadowOf(series).getNextStartedActivityForResult();
		assertEquals(11, started.requestCode);
		// Empties the started list so later next() calls on this page see only new starts.
		drain(series);
		return open(SeriesFollowActivity.class, started.intent);
	}

	@Test
	public void followModelsOfASeries() {
		SeriesFollowActivity follow = follow(series("101"));
		// Anonymous, the confirm button sends the user to the login screen.
		follow.findViewById(R.id.tv_follow).performClick();
		started(follow, LoginActivity.class);

		// 张伟 follows 30 TFSI 自动舒适型 (1002): he ticks 1001 and 1003 and unticks 1002
		login(standIn);
		follow = follow(series("101"));
		// The counter reads followed models of this series over all of them: model 1002 makes 1 of
		// 3.
		assertEquals("关注选定车型（1/3）", text(follow, R.id.tv_follow));
		ListView list = follow.findViewById(R.id.list);
		// Each row tap toggles that model's tick. Starting from one followed model, these three
		// toggles leave two.
		for (int row : new int[] { 1, 2, 4 }) {
			list.getAdapter().getView(row, null, list).performClick();
		}
		assertEquals("关注选定车型（2/3）", text(follow, R.id.tv_follow));
		follow.findViewById(R.id.tv_follow).performClick();
		settle();
		// Model 1031, followed outside this series, stays first, 1002 is dropped, and the newly
		// ticked 1001 and 1003 are appended in order.
		assertEquals("[\"1031\",\"1001\",\"1003\"]", followed());
		// The screen answers its caller with RESULT_OK and shows the tips dialog on this first
		// change.
		assertEquals(Activity.RESULT_OK, shadowOf(follow).getResultCode());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the tips show only once: the next change just says so and closes
		SeriesFollowActivity again = follow(series("101"));
		assertEquals("关注选定车型（2/3）", text(again, R.id.tv_follow));
		ListView rows = again.findViewById(R.id.list);
		// Unticking row 1 drops model 1001 from the stored list, leaving 1031 and 1003.
		rows.getAdapter().getView(1, null, rows).performClick();
		again.findViewById(R.id.tv_follow).performClick();
		settle();
		assertEquals("操作成功", toast());
		assertTrue(again.isFinishing());
		assertEquals("[\"1031\",\"1003\"]", followed());
	}

	@Test
	public void seeAModelsDetail() {
		CarModelInfoActivity model = model("1001");
		// The view ids line up with the expected texts in the list that follows.
		int[] views = { R.id.tv_carModelName, R.id.dealer_price_tv, R.id.dealer_cnt_tv, R.id.min_price_tv, R.id.tv_carPrice, R.id.total_price_tv };
		List<String> texts = new ArrayList<>();
		for (int id : views) {
			texts.add(text(model, id));
		}
		assertEquals(List.of("2016款 奥迪A4L 30 TFSI 手动舒适型", "经销商均价：￥25.25", "为您找到6家经销商", "￥244,020", "用户成交均价：24.90万元", "277,145元"), texts);

		// a model nobody quoted yet: "暂无", no dealers and no one-key bargain
		CarModelInfoActivity unquoted = model("1039");
		assertEquals("经销商均价：暂无 暂无 用户成交均价：暂无", text(unquoted, R.id.dealer_price_tv) + " " + text(unquoted, R.id.min_price_tv) + " " + text(unquoted, R.id.tv_carPrice));
		assertEquals(View.GONE, unquoted.findViewById(R.id.onekey_btn).getVisibility());
		assertEquals(View.GONE, unquoted.findViewById(R.id.dealer_cnt_tv).getVisibility());

		// share waits for the data, which an unknown model never gets
		CarModelInfoActivity unknown = model("9999");
		// Share needs the model's data, which an unknown model never receives, so no share dialog
		// opens.
		shadowOf(unknown).clickMenuItem(R.id.menu_share);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void followAndUnfollowAModel() {
		CarModelInfoActivity model = model("1009");
		// Anonymous, the follow icon sends the user to the login screen.
		model.findViewById(R.id.follow_icon).performClick();
		started(model, LoginActivity.class);

		login(standIn);
		model.findViewById(R.id.follow_icon).performClick();
		settle();
		// Following puts 1009 in front of the 1002 and 1031 already stored.
		assertEquals("[\"1009\",\"1002\",\"1031\"]", followed());
		// The result intent tells the caller the new state under isFollow.
		assertTrue(shadowOf(model).getResultIntent().getBooleanExtra("isFollow", false));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissed so that the check after unfollowing proves no new dialog opened, since
		// getLatestDialog would otherwise still return this one.
		ShadowDialog.getLatestDialog().dismiss();

		model.findViewById(R.id.follow_icon).performClick();
		settle();
		assertEquals("[\"1002\",\"1031\"]", followed());
		// The default of true means a missing extra fails this check.
		assertFalse(shadowOf(model).getResultIntent().getBooleanExtra("isFollow", true));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void goFromAModelToRelatedPages() {
		CarModelInfoActivity model = model("1038");
		model.findViewById(R.id.dealer_cnt_tv).performClick();
		Intent dealers = started(model, NewQuoteDetailActivity.class);
		// Model 1038 passes series 119, its own id, year 2016, verified 2 and from_model 1 to the
		// dealer list, all as strings.
		assertEquals("119 1038 2016 2 1", String.join(" ", dealers.getStringExtra("series_id"), dealers.getStringExtra("model_id"),
				dealers.getStringExtra("year"), dealers.getStringExtra("verified"), dealers.getStringExtra("from_model")));
		model.findViewById(R.id.onekey_btn).performClick();
		assertEquals("model", started(model, BargainLaunchActivity.class).getStringExtra("source"));
		model.findViewById(R.id.rl_specialLayout).performClick();
		assertEquals("301", started(model, SpecialCarDetailActivity.class).getStringExtra("special_models_id"));
		model.findViewById(R.id.tv_detailConfig).performClick();
		assertEquals("119", started(model, CarConfigActivity.class).getStringExtra("series_id"));
		model.findViewById(R.id.ll_pk).performClick();
		assertEquals("1038", started(model, ContrastCarListActivity.class).getStringExtra("model_id"));
		model.findViewById(R.id.tv_icon).performClick();
		// The info icons open dialogs, and the title or content is read from the latest one.
		assertEquals("什么是成交均价", text(ShadowDialog.getLatestDialog().findViewById(R.id.titleTV), R.id.titleTV));
		model.findViewById(R.id.cost_icon).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.contentTV), R.id.contentTV).startsWith("全款购车"));

		CarModelInfoActivity withCost = model("1001");
		withCost.findViewById(R.id.costLayout).performClick();
		Intent cost = started(withCost, HomeWebView.class);
		// The cost page URL ends in the model id, and the message shows the title and URL if it
		// does not.
		assertTrue(cost.getStringExtra("title") + cost.getStringExtra("url"), cost.getStringExtra("url").endsWith("/1001"));
	}
}
