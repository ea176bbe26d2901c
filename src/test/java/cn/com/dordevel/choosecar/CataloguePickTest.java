package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.PicCategoryBean;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;

/** Picking a model from the local database, pictures, search, offers and the latest activities. */
@RunWith(RobolectricTestRunner.class)
public class CataloguePickTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The screens started for a result by pick(), in order. */
	private final List<Intent> requests = new ArrayList<>();

	/** Taps a row of a screen and opens the screen that row starts for a result. */
	private <T extends Activity> T pick(Activity screen, int list, int row, Class<T> next, int code) {
		// tap() asks the adapter for a fresh row view and clicks it at that position, so header
		// rows count toward the row index.
		tap((ListView) screen.findViewById(list), row);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// The request code ties the started screen to its caller's result handling: 601 for brands
		// to series and 602 for series to models in the test below.
		assertEquals(code, started.requestCode);
		// Empties the started list so that a later next() on this screen sees only what a
		// following tap starts, as the assertNull after the header tap relies on.
		drain(screen);
		// Index 0 holds the first pick's request and index 1 the second, which is what
		// receiveResult later needs.
		requests.add(started.intent);
		return open(next, started.intent);
	}

	@Test
	public void pickBrandSeriesModel() {
		// Brand 1001 is passed in defaultIds, and the first brand row then reads as initial, name
		// and online-sales text.
		ArrayList<String> listed = new ArrayList<>(List.of("1001"));
		ChooseBrandListActivity brands = open(ChooseBrandListActivity.class, new Intent().putStringArrayListExtra("defaultIds", listed));
		assertEquals("A 奥迪 26位销售在线", rows((ListView) brands.findViewById(R.id.brandListView)).get(0));
		ChooseCarSeriesListActivity series = pick(brands, R.id.brandListView, 0, ChooseCarSeriesListActivity.class, 601);
		ListView seriesList = series.findViewById(R.id.carSeriesListView);
		// Row 0 is the maker header and row 1 the first series. Only the text before the first
		// space of row 1 is compared, so the rest of that row is free to vary.
		assertEquals(List.of("一汽-大众奥迪", "奥迪A4L"), List.of(rows(seriesList).get(0), rows(seriesList).get(1).split(" ")[0]));
		// A header row starts no screen, so next() returns null here only because pick() drained
		// the list before.
		tap(seriesList, 0);
		assertNull(next(series));
		ChooseCarModelsListActivity models = pick(series, R.id.carSeriesListView, 1, ChooseCarModelsListActivity.class, 602);
		ListView modelList = models.findViewById(R.id.carModelsListView);
		assertTrue(rows(modelList).get(1), rows(modelList).get(1).contains("30 TFSI 手动舒适型"));
		// Tapping model row 1 leaves the screen open, while row 2 finishes it with a result,
		// namely model 1002.
		tap(modelList, 1);
		assertFalse(models.isFinishing());
		tap(modelList, 2);
		assertTrue(models.isFinishing());
		// The choice comes back as a serialisable bean under the result extra, and its fields are
		// joined with spaces for one comparison.
		CarModelsIntentBean picked = (CarModelsIntentBean) shadowOf(models).getResultIntent().getSerializableExtra("result");
		assertEquals("1002 奥迪A4L 30 TFSI 自动舒适型 2016", String.join(" ", picked.getModelsId(), picked.getSeriesName(), picked.getModelsName(), picked.getYear()));

		// each screen hands the model up and closes
		shadowOf(series).receiveResult(requests.get(1), Activity.RESULT_OK, shadowOf(models).getResultIntent());
		assertTrue(series.isFinishing());
		shadowOf(brands).receiveResult(requests.get(0), Activity.RESULT_OK, shadowOf(series).getResultIntent());
		assertTrue(brands.isFinishing());
		// The model id must survive both hops, models to series and series to brands.
		assertEquals(picked.getModelsId(), ((CarModelsIntentBean) shadowOf(brands).getResultIntent().getSerializableExtra("result")).getModelsId());
	}

	@Test
	public void seeASeriesPicturesAndBrowseThem() {
		// Series 101 has three picture categories, whose tab labels carry the counts 4, 3 and 2.
		CarPicActivity pics = open(CarPicActivity.class, new Intent().putExtra("series_id", "101").putExtra("car_series", "奥迪A4L"));
		ViewGroup tabs = pics.findViewById(R.id.cata_layout);
		List<String> names = new ArrayList<>();
		texts(tabs, names);
		assertEquals(List.of("外观(4张)", "内饰(3张)", "空间(2张)"), names);
		ListView list = pics.findViewById(R.id.exlist);
		assertEquals(2, list.getAdapter().getCount());
		// The tapped child gives category index 1 by the extras checked below. Its three pictures
		// fit one list row, where the first category's four needed two.
		tabs.getChildAt(2).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// img2 is the second picture of row 0, so the gallery intent carries index 1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img2).performClick();
		Intent shown = next(pics);
		assertEquals(1, shown.getIntExtra("category_index", -1));
		assertEquals(1, shown.getIntExtra("index", -1));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the picture cache and the album are on the card
		// Gives the card's root non-zero StatFs sizes, so the gallery's space checks on the card
		// get numbers to work with.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// the action bar's list reports its selection after onCreate, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		NewCarPicGalleryActivity gallery = open(NewCarPicGalleryActivity.class, shown);
		// The title counts within the category: picture index 1 of category 1's three reads 2/3.
		assertEquals("2/3", text(gallery, R.id.title));
		assertEquals(3, ((PicCategoryBean) shown.getSerializableExtra("bean")).getCategories().size());
		// await polls until the downloaded image has been set on the page tagged 11, and a false
		// result fails the test.
		assertTrue(StandInServerRule.await(() -> ((ImageView) gallery.findViewById(R.id.view_pager).findViewWithTag("11") // category 1, picture 1
				.findViewById(R.id.imgView)).getDrawable() != null));
		// Menu item 0 saves the shown picture. The toast and the non-empty first file in the album
		// directory both confirm the write.
		shadowOf(gallery).clickMenuItem(0);
		assertEquals("图片已经加入到你的相册!", toast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "nordedorImgDir").listFiles()[0].length() > 0);
		// Navigation item 0 is category 0, and settle() lets the selection listener run, so the
		// title restarts at 1 of its 4 pictures.
		gallery.getActionBar().setSelectedNavigationItem(0);
		settle();
		assertEquals("1/4", text(gallery, R.id.title));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// with no card to keep it, a picture not loaded before shows from its download
		NewCarPicGalleryActivity uncached = open(NewCarPicGalleryActivity.class, new Intent(shown).putExtra("category_index", 2).putExtra("index", 0));
		assertTrue(StandInServerRule.await(() -> ((ImageView) uncached.findViewById(R.id.view_pager).findViewWithTag("20")
				.findViewById(R.id.imgView)).getDrawable() != null));
		// A system property outlives the test, so it is cleared once the galleries that need it
		// are open.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// The first gallery is still live, so its save now meets the removed card and reports that
		// by toast.
		shadowOf(gallery).clickMenuItem(0);
		assertEquals("没有sdcard!", toast());

		// a series without pictures, a cheap car (its series' pictures) and an unknown special car
		assertEquals(View.VISIBLE, open(CarPicActivity.class, new Intent().putExtra("series_id", "102")).findViewById(R.id.noData).getVisibility());
		// type 2 loads a cheap car, whose tabs come from its series' pictures: two categories
		// here.
		CarPicActivity cheap = open(CarPicActivity.class, new Intent().putExtra("type", 2).putExtra("series_id", "201"));
		List<String> cheapTabs = new ArrayList<>();
		texts(cheap.findViewById(R.id.cata_layout), cheapTabs);
		assertEquals(List.of("外观(3张)", "内饰(2张)"), cheapTabs);
		// type 1 with the unknown id 399 ends in the server's "does not exist" toast.
		open(CarPicActivity.class, new Intent().putExtra("type", 1).putExtra("series_id", "399"));
		assertEquals("特价车不存在", toast());
	}

	@Test
	public void searchSeriesOrDiscussions() {
		open(HomeActivity.class, new Intent()); // the home page keeps the hot series for the search
		// Row 0 lists the hot series that the home page kept when it opened before this screen.
		QueryCarSeriesActivity search = open(QueryCarSeriesActivity.class, new Intent());
		ListView list = search.findViewById(R.id.list);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("奥迪A4L 迈腾 朗逸"));
		// The search box is the action view of the options menu's search item.
		android.widget.SearchView box = (android.widget.SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search).getActionView();
		// Without submitting, the text filters the list locally, down to two rows with the match
		// at row 1.
		box.setQuery("迈", false);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rows(list).get(1).startsWith("迈腾 一汽-大众"));
		tap(list, 1);
		assertEquals("116", started(search, SeriesActivity.class).getStringExtra("series_id"));
		// An empty query brings back the unfiltered list.
		box.setQuery("", false);
		assertTrue(rows(list).get(1).startsWith("迈腾"));

		// Navigation item 1 switches to discussions. A typed query then only updates the title
		// row, which offers to ask about it.
		search.getActionBar().setSelectedNavigationItem(1);
		box.setQuery("途观", false);
		assertEquals("提问“途观”", text(search, R.id.title));
		// Passing true submits the query, and settle() waits for the server's answer.
		box.setQuery("途观", true);
		settle();
		ListView discussions = search.findViewById(R.id.discuss_list);
		assertTrue(rows(discussions).get(0), rows(discussions).get(0).contains("第一辆车想买SUV，CR-V和途观怎么选？"));
		// No user is logged in, so asking sends the user to the login screen.
		search.findViewById(R.id.title).performClick();
		started(search, LoginActivity.class);
		// A query that matches no discussion shows the empty view instead of the list.
		box.setQuery("拖拉机", true);
		settle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.noData_discuss).getVisibility());
	}

	@Test
	public void seeASeriesOffers() {
		// With a series id and action 1, the list shows that series' offers.
		FavorListActivity offers = open(FavorListActivity.class, new Intent().putExtra("series_id", "101").putExtra("action", 1));
		ListView list = offers.findViewById(R.id.favor_list);
		assertEquals(List.of("奥迪A4L到店综合优惠4.5万 2016-08-31截止 北京", "A4L置换补贴1万元 2016-08-31截止 北京"), rows(list).subList(0, 2));
		tap(list, 0);
		// The offer's web page gets share type 127 and the offering dealer as a serialisable bean.
		Intent page = started(offers, HomeWebView.class);
		assertEquals(127, page.getIntExtra("share_type", 0));
		assertEquals("北京运通博奥奥迪4S店", ((cn.com.dordevel.beans.DealerInfoBean) page.getSerializableExtra("dealer")).getName());

		// a series without offers of its own gets the others' as recommendations
		FavorListActivity none = open(FavorListActivity.class, new Intent().putExtra("series_id", "117").putExtra("action", 1));
		// Series 117 has no offers, so its list starts with the offer that series 101 shows first.
		assertTrue(rows((ListView) none.findViewById(R.id.favor_list)).get(0).startsWith("奥迪A4L到店综合优惠4.5万"));
	}

	@Test
	public void seeTheLatestActivities() {
		LatestAdActivity latest = open(LatestAdActivity.class, new Intent());
		ListView list = latest.findViewById(R.id.orderListView);
		assertEquals(List.of("暑期购车节 砍价再享千元补贴", "晒单赢加油卡"), rows(list));
		// No user is logged in, so row 1 sends the user to the login screen while row 0 opens its
		// web page with share type 95.
		list.getAdapter().getView(1, null, list).performClick();
		started(latest, LoginActivity.class);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(95, started(latest, HomeWebView.class).getIntExtra("share_type", 0));
	}
}
