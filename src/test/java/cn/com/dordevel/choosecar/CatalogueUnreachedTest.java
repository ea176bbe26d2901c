package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.special.SpecialCheapCarTest;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;

/** Screens that no live path starts, run as the system would start them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueUnreachedTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	@Config(shadows = SpecialCheapCarTest.DeviceSpinner.class)
	public void seeAllOffersByRegionAndBrand() {
		// The offer list starts in the app's current city, so the city is set before the screen
		// opens.
		app().setCity("北京");
		FavorListActivity offers = open(FavorListActivity.class, new Intent());
		ListView list = offers.findViewById(R.id.favor_list);
		assertEquals("北京 全部品牌", text(offers, R.id.spinner_erea_show) + " " + text(offers, R.id.spinner_brand_show));
		assertEquals(List.of("奥迪A4L到店综合优惠4.5万 2016-08-31截止 北京", "A4L置换补贴1万元 2016-08-31截止 北京", "迈腾1.8TSI现车优惠2.3万 2016-08-31截止 北京"),
				rows(list).subList(0, 3));
		((Spinner) offers.findViewById(R.id.spinner_brand)).setSelection(3); // 大众
		settle();
		assertEquals("迈腾1.8TSI现车优惠2.3万 2016-08-31截止 北京", rows(list).get(0));
		// The count is the one matching offer plus one further row.
		assertEquals(1 + 1, list.getAdapter().getCount());
		tap(list, 0);
		assertEquals("北京运通博奥一汽-大众4S店", ((DealerInfoBean) started(offers, HomeWebView.class).getSerializableExtra("dealer")).getName());
		((Spinner) offers.findViewById(R.id.spinner_erea)).setSelection(2); // 上海 has 宝马's only
		settle();
		// Shanghai has no offers of brand 3, so the empty view explains that instead of listing
		// rows.
		assertEquals("对不起，您选择的地区暂时还没有该品牌的优惠", text(offers, R.id.noDataView));
		((Spinner) offers.findViewById(R.id.spinner_brand)).setSelection(0);
		settle();
		assertEquals(List.of("宝马3系限时钜惠5万 2016-08-31截止 上海"), rows(list).subList(0, 1));
		// a city of the app's list with no offers
		app().setCity("深圳");
		FavorListActivity none = open(FavorListActivity.class, new Intent());
		assertEquals("深圳 没有相关优惠", text(none, R.id.spinner_erea_show) + " " + text(none, R.id.noDataView));
	}

	@Test
	public void seeTheRankingList() {
		RankingListActivity ranking = open(RankingListActivity.class, new Intent());
		assertEquals("销量榜 降价榜 更多", text(ranking, R.id.ranking_first_text) + " " + text(ranking, R.id.ranking_second_text) + " " + text(ranking, R.id.ranking_other_text));
		ListView list = ranking.findViewById(R.id.ranking_listview);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("1 朗逸"));
		assertTrue(rows(list).get(0), rows(list).get(0).contains("全国销量：36,120"));
		// The second tab reloads the list as the price-drop ranking.
		ranking.findViewById(R.id.ranking_second_text).performClick();
		settle();
		assertTrue(rows(list).get(0), rows(list).get(0).contains("最高降4.39万"));
		tap(list, 0);
		started(ranking, SeriesActivity.class);
	}

	@Test
	public void pickOnlineBrandSeriesModelToAskThePrice() {
		ChooseBrandListOnLineActivity brands = open(ChooseBrandListOnLineActivity.class, new Intent());
		ListView brandList = brands.findViewById(R.id.brandListView);
		assertTrue(rows(brandList).get(0), rows(brandList).get(0).contains("奥迪"));
		tap(brandList, 0);
		Intent series = started(brands, ChooseCarSeriesListOnLineActivity.class);
		// Started from the online brand list, the flag is absent, so series rows lead to the model
		// list rather than the series page.
		assertFalse(series.getBooleanExtra("fromHomeFLg", false));
		ChooseCarSeriesListOnLineActivity seriesScreen = open(ChooseCarSeriesListOnLineActivity.class, series);
		tap((ListView) seriesScreen.findViewById(R.id.carSeriesListView), 1);
		// The series row starts the model list with a plain start, which next() returns.
		ChooseCarModelsListOnLineActivity models = open(ChooseCarModelsListOnLineActivity.class, next(seriesScreen));
		ListView modelList = models.findViewById(R.id.carModelsListView);
		// Row 1 is model 1001, and onlyFinishSelf is passed as false to the price inquiry.
		tap(modelList, 1);
		Intent ask = started(models, AskPriceActivity.class);
		assertEquals("1001", ask.getStringExtra("model_id"));
		assertFalse(ask.getBooleanExtra("onlyFinishSelf", true));
	}

	@Test
	public void chooseACarFromTheCentre() {
		ChooseCarCenterActivity centre = open(ChooseCarCenterActivity.class, new Intent());
		android.widget.GridView hot = centre.findViewById(R.id.hotBrandGridView);
		// rows() reads each grid cell's texts, giving the hot brands in order.
		assertEquals(List.of("大众", "宝马", "奥迪"), rows(hot));
		tap(hot, 0);
		Intent brand = started(centre, CarModelsListActivity.class);
		assertEquals("5", brand.getStringExtra("brand_id"));
		// The brand intent from the grid opens the series list, where row 1 starts with that
		// brand's series.
		ListView series = open(CarModelsListActivity.class, brand).findViewById(R.id.carModelsList);
		assertTrue(rows(series).toString(), rows(series).get(1).startsWith("迈腾"));
	}
}
