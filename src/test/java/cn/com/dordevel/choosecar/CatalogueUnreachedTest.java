package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

/** Screens that no live path starts, run as the system would start them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueUnreachedTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	public void seeTheRankingList() {
		RankingListActivity ranking = open(RankingListActivity.class, new Intent());
		assertEquals("销量榜 降价榜 更多", text(ranking, R.id.ranking_first_text) + " " + text(ranking, R.id.ranking_second_text) + " " + text(ranking, R.id.ranking_other_text));
		ListView list = ranking.findViewById(R.id.ranking_listview);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("1 朗逸"));
		assertTrue(rows(list).get(0), rows(list).get(0).contains("全国销量：36,120"));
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
		assertFalse(series.getBooleanExtra("fromHomeFLg", false));
		ChooseCarSeriesListOnLineActivity seriesScreen = open(ChooseCarSeriesListOnLineActivity.class, series);
		tap((ListView) seriesScreen.findViewById(R.id.carSeriesListView), 1);
		ChooseCarModelsListOnLineActivity models = open(ChooseCarModelsListOnLineActivity.class, next(seriesScreen));
		ListView modelList = models.findViewById(R.id.carModelsListView);
		tap(modelList, 1);
		Intent ask = started(models, AskPriceActivity.class);
		assertEquals("1001", ask.getStringExtra("model_id"));
		assertFalse(ask.getBooleanExtra("onlyFinishSelf", true));
	}

	@Test
	public void chooseACarFromTheCentre() {
		ChooseCarCenterActivity centre = open(ChooseCarCenterActivity.class, new Intent());
		android.widget.GridView hot = centre.findViewById(R.id.hotBrandGridView);
		assertEquals(List.of("大众", "宝马", "奥迪"), rows(hot));
		tap(hot, 0);
		Intent brand = started(centre, CarModelsListActivity.class);
		assertEquals("5", brand.getStringExtra("brand_id"));
		ListView series = open(CarModelsListActivity.class, brand).findViewById(R.id.carModelsList);
		assertTrue(rows(series).toString(), rows(series).get(1).startsWith("迈腾"));
	}
}
