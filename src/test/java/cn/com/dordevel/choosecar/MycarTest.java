/*
 * Drives the car-owner screens under Robolectric against the server held by the JUnit rule, logged
 * in as user 10001 before each test. Each test starts an activity with string extras, waits until
 * the server's answers reach the views, then acts through clicks, menu items and dialogs. It
 * checks both the texts shown and the rows the server has stored. Flows between screens are
 * followed by reading the next started intent, starting that screen by hand, and passing its
 * result back with receiveResult, because Robolectric only records a started activity and never
 * runs it.
 */
package cn.com.dordevel.choosecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.LicensePopActivity;

/**
 * My car, garage, maintenance records and bookings, life index and car-use costs, as 张伟 (10001) in 北京, whose
 * garage holds a 迈腾 (201, next: a major maintenance at 45000 km) and a 帕萨特 without plate or plan (202).
 */
@RunWith(RobolectricTestRunner.class)
public class MycarTest {

	/**
	 * JUnit builds a new test instance, and so a new rule, for each test; its server keeps the
	 * sessions and the keyed row lists (users, mycar_garages, mycar_records, mycar_orders,
	 * mycar_dealers) that the screens read and the tests change.
	 */
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Before
	public void logIn() {
		// Runs before every test, so each screen starts with a session for user 10001; a test can
		// call logIn again to switch user.
		logIn("10001");
	}

	private void logIn(String userId) {
		// Registers the session on the server first, mapping the token to the user's row, so
		// requests carrying that token act as that user.
		standIn.server.sessions.put("token-" + userId, standIn.server.find("users", "id", userId));
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		// The token set on the app must match the session key built above: "token-" plus the user
		// id.
		app.setAnony(false);
		app.setAccess_token("token-" + userId);
		app.setCity("北京");
	}

	private static void await(BooleanSupplier done) {
		// StandInServerRule.await reports whether the condition became true; asserting on it makes
		// the failure show at the step that waited, not at a later mismatch.
		assertTrue(StandInServerRule.await(done));
	}

	private static String text(Object in, int id) {
		// Finds the view in an activity or under any view, such as a built list row or a dialog's
		// decor view; the cast fails if that id is not a TextView in that tree.
		return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
	}

	private static Intent intent(String... extras) {
		Intent intent = new Intent();
		// Reads the varargs as key and value pairs, so intent("a", "1", "b", "2") puts a=1 and
		// b=2; an odd count throws on the last key, and a null value is stored as a null extra, as
		// myCar(null) does.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume to visible, so onCreate's
		// views and listeners exist when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen once the answer has made that view visible. */
	private static <T extends Activity> T open(Class<T> type, Intent intent, int shownId) {
		T a = start(type, intent);
		// Reading texts before this view becomes visible would see the layout's defaults, not the
		// bound answer.
		await(() -> a.findViewById(shownId).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The next screen started, once the answers have arrived. */
	private static Intent next(Activity a) {
		// Peeking first keeps the intent in place while waiting; getNextStartedActivity then
		// removes it, so the next call returns the screen started after it.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static ListView list(Activity a, int id, int count) {
		ListView list = a.findViewById(id);
		// Waits for the exact count; the garage tests pass the cars plus 1, because that adapter
		// reports one more row than there are cars.
		await(() -> list.getAdapter().getCount() == count);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row with no recycled view, so its texts reflect the adapter's current
		// item.
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, int position) {
		// Goes through the ListView's item-click listener with the adapter's own id, the same path
		// a tap takes.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	private static void toast(String expected) {
		// The wait's result is ignored here; if the expected text never shows, the assertEquals
		// below fails and reports the latest toast instead.
		StandInServerRule.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	private static void confirm(AlertDialog dialog) {
		// The first idle lets the dialog show so its buttons exist; the second runs the work the
		// click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the picker of that view and takes what it offers (this month, today). */
	private static void pickDate(Activity a, int id) {
		a.findViewById(id).performClick();
		// The latest dialog is cast to AlertDialog, so the field's picker must be one.
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
	}

	private static void pickItem(Activity a, int id, int item) {
		a.findViewById(id).performClick();
		// Chooses by index in the latest list dialog, so the expected values depend on the order
		// the screen lists its options.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private JsonObject stored(String key, String id) {
		// Returns null when the named list has no row with that id, which the deletion tests
		// assert.
		return standIn.server.find(key, "id", id);
	}

	private void addCopy(String key, String id, String newId) {
		// The deep copy keeps the source row unchanged when the copy is edited; the new row
		// reaches a screen only on its next load.
		JsonObject row = stored(key, id).deepCopy();
		row.addProperty("id", newId);
		standIn.server.list(key).add(row);
	}

	private static MyCarActivity myCar(String garageId) {
		// A null garage id shows the current car, 201 for user 10001; "202" opens that car
		// instead.
		return open(MyCarActivity.class, intent("new_garage_id", garageId), R.id.mycar_content_layout);
	}

	// ---- my car

	@Test
	public void seeMyCar() {
		// With no garage id the screen shows car 201's next plan: distance, type, fee, the parts
		// one per line, and how many dealers offer a discount.
		MyCarActivity a = myCar(null);
		assertEquals("迈腾 1.8TSI 领先型 北京", text(a, R.id.mycar_model_text) + " " + text(a, R.id.mycar_city_text));
		assertEquals("45000公里(KM) 大保养 1126元", text(a, R.id.mycar_distance_text) + " " + text(a, R.id.mycar_type_text)
				+ " " + text(a, R.id.mycar_fee_text));
		assertEquals("机油\n机油滤清器\n空气滤清器\n空调滤清器\n火花塞", text(a, R.id.mycar_items_text));
		assertEquals("预约保养，2家店有优惠", text(a, R.id.mycar_appoint_text));
		// Car 202 has no plan, so a hint and a prompt to complete the car's data replace the
		// booking offer.
		a = myCar("202");
		assertEquals("暂无该车型养车建议", text(a, R.id.mycar_hint_text));
		assertEquals("完善爱车信息，开启养车生活", text(a, R.id.mycar_appoint_text));
	}

	@Test
	public void changeTheMyCarCity() {
		MyCarActivity a = myCar(null);
		// The city row starts a picker with title_key "3"; the test plays the picker by returning
		// a CityBean in the "result" extra.
		a.findViewById(R.id.mycar_city_layout).performClick();
		Intent picker = next(a);
		assertEquals("3", picker.getStringExtra("title_key"));
		CityBean city = new CityBean();
		city.setId(102);
		city.setName("深圳");
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", city));
		await(() -> "深圳".equals(text(a, R.id.mycar_city_text)));
		// The picked city is kept on the application as the car's city, apart from the app city
		// set at login.
		assertEquals("深圳", ((GlobalVariable) a.getApplication()).getMyCarCity());
		// no dealer there serves the car
		assertEquals("暂无可预约商家", text(a, R.id.mycar_appoint_text));
		// With no dealer the booking text is also disabled, so it cannot start a booking.
		assertFalse(a.findViewById(R.id.mycar_appoint_text).isEnabled());
	}

	@Test
	public void openCarCareTools() {
		MyCarActivity a = myCar(null);
		// The manual opens the web view on the manual URL with model id 1031 appended; the life
		// index gets city id 2, and the records screen gets the current car's garage id 201.
		a.findViewById(R.id.mycar_manual_layout).performClick();
		Intent manual = next(a);
		assertEquals(HomeWebView.class.getName(), manual.getComponent().getClassName());
		assertEquals(GlobalVariable.MAINTAIN_MANUAL_WAP_URL + "1031 保养手册", manual.getStringExtra("url") + " " + manual.getStringExtra("title"));
		a.findViewById(R.id.mycar_index_layout).performClick();
		assertEquals("2", next(a).getStringExtra("city_id"));
		a.findViewById(R.id.mycar_record_layout).performClick();
		assertEquals("201", next(a).getStringExtra("new_garage_id"));
	}

	@Test
	public void carCareToolsNeedACarWithMaintenanceData() {
		MyCarActivity a = myCar("202");
		// Car 202 has no maintenance data, so the records entry only toasts and starts nothing.
		a.findViewById(R.id.mycar_record_layout).performClick();
		toast("保养数据待完善，敬请期待");
		assertNull(shadowOf(a).getNextStartedActivity());
		// User 10002 has no car, so the no-car layout shows and the manual entry opens a dialog
		// asking to add a car first, read through tv_content in the dialog's decor view.
		logIn("10002");
		MyCarActivity none = myCar(null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.mycar_noncar_layout).getVisibility());
		none.findViewById(R.id.mycar_manual_layout).performClick();
		assertEquals("使用此功能，需先添加爱车哦", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
	}

	@Test
	public void seeTheLifeIndex() {
		// For city id 3 the screen shows the current temperature, sky and air quality, and
		// tomorrow's row with its range and advice.
		LifeIndexActivity a = open(LifeIndexActivity.class, intent("city_id", "3"), R.id.main_layout);
		assertEquals("16° 阴 优", text(a, R.id.now_tmp) + " " + text(a, R.id.now_cond) + " " + text(a, R.id.qlty_name));
		assertEquals("明天 17/13° 不宜", text(a, R.id.date1_name) + " " + text(a, R.id.date1_tmp) + " " + text(a, R.id.cw_brf));
	}

	@Test
	public void seeCarUseCosts() {
		// The cost follows the fuel price with the same litres: 43.7 / 6.34 and 41.1 / 5.96 both
		// come to about 6.9, so choosing the first grade reprices the cost.
		EncyclopediasActivity a = open(EncyclopediasActivity.class, intent("model_id", "1031", "city_id", "2"), R.id.ll_rootLayout);
		assertEquals("迈腾 1.8TSI 领先型 6.34元/L 43.7元", text(a, R.id.tv_model) + " " + text(a, R.id.tv_oil) + " " + text(a, R.id.tv_cost));
		((Spinner) a.findViewById(R.id.spinner_oil)).setSelection(0);
		await(() -> text(a, R.id.tv_oil).equals("5.96元/L"));
		assertEquals("41.1元", text(a, R.id.tv_cost));
	}

	// ---- the garage

	@Test
	public void seeAndRefreshTheGarage() {
		GarageActivity a = start(GarageActivity.class, new Intent());
		// Two cars plus the extra row; the first shows series, plate and registration month, the
		// second has no plate and shows a prompt instead.
		ListView list = list(a, R.id.garage_listview, 2 + 1);
		assertEquals("迈腾 京ND5K21 上牌日期：2015年6月", text(row(list, 0), R.id.garage_item_series_text) + " "
				+ text(row(list, 0), R.id.garage_item_license_text) + " " + text(row(list, 0), R.id.garage_item_date_text));
		assertEquals("需完善车牌信息", text(row(list, 1), R.id.garage_item_license_text));
		// A car added on the server shows up only after onRefresh reloads, raising the count to 3
		// + 1.
		addCopy("mycar_garages", "202", "203");
		a.onRefresh();
		list(a, R.id.garage_listview, 3 + 1);
	}

	@Test
	public void switchTheCurrentCar() {
		MyCarActivity myCar = myCar(null);
		// Menu item 0 opens the garage; picking the second row there ends the garage with a result
		// that switches the car screen to car 202.
		shadowOf(myCar).clickMenuItem(0);
		Intent garage = next(myCar);
		GarageActivity a = start(GarageActivity.class, garage);
		clickRow(list(a, R.id.garage_listview, 2 + 1), 1);
		shadowOf(myCar).receiveResult(garage, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		await(() -> text(myCar, R.id.mycar_model_text).equals("帕萨特 1.8TSI DSG尊荣版"));
	}

	@Test
	public void deleteCarsFromTheGarage() {
		GarageActivity a = start(GarageActivity.class, new Intent());
		ListView list = list(a, R.id.garage_listview, 2 + 1);
		// A long press starts selection mode; the action item deletes only selected cars, so
		// pressing it with none selected just toasts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		a.onActionItemClicked(null, null);
		toast("请选择需要删除的车辆。");
		// Tapping row 1 in selection mode selects car 202; after confirmation it is gone from the
		// server and the list drops to 1 + 1, and the garage ends with RESULT_OK.
		clickRow(list, 1);
		a.onActionItemClicked(null, null);
		assertEquals("确认删除所选车辆？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		list(a, R.id.garage_listview, 1 + 1);
		assertNull(stored("mycar_garages", "202"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void addACar() {
		GarageActivity garage = start(GarageActivity.class, new Intent());
		list(garage, R.id.garage_listview, 2 + 1);
		// The add row first starts a model picker; its series, model id, model name and picture
		// lead the garage to start the add screen with them.
		garage.findViewById(R.id.garage_add_layout).performClick();
		shadowOf(garage).receiveResult(next(garage), Activity.RESULT_OK,
				intent("series_name", "速腾", "model_id", "1034", "model_name", "230TSI 自动舒适型", "car_pic", ""));
		Intent add = next(garage);
		AddCarActivity a = start(AddCarActivity.class, add);
		assertEquals("速腾 230TSI 自动舒适型", text(a, R.id.add_car_name));
		a.findViewById(R.id.add_car_abbreviation).performClick();
		// The province prefix comes from a picker, and the typed "b7m215" is stored upper-cased,
		// so prefix, letter and license fields join to 沪B7M215.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, intent(LicensePopActivity.RESULTLICENSE, "沪"));
		((EditText) a.findViewById(R.id.add_car_license)).setText("b7m215");
		pickDate(a, R.id.add_car_month);
		((EditText) a.findViewById(R.id.add_car_distance)).setText("1200");
		// Menu item 0 saves; the screen finishes after the server answers, and its result carries
		// the new garage id used to find the stored row.
		shadowOf(a).clickMenuItem(0);
		await(a::isFinishing);
		JsonObject car = stored("mycar_garages", shadowOf(a).getResultIntent().getStringExtra("new_garage_id"));
		assertEquals("沪B7M215 1034 1200", car.get("abbreviation").getAsString() + car.get("letter").getAsString()
				+ car.get("license").getAsString() + " " + car.get("model_id").getAsString() + " " + car.get("distance").getAsString());
		// Passing that result to the garage reloads its list to 3 + 1.
		shadowOf(garage).receiveResult(add, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		list(garage, R.id.garage_listview, 3 + 1);
		// five cars at most
		addCopy("mycar_garages", "201", "205");
		addCopy("mycar_garages", "201", "206");
		// With two more copies the garage holds five cars; the add row then only shows the limit
		// toast and starts nothing.
		garage.onRefresh();
		list(garage, R.id.garage_listview, 5 + 1);
		garage.findViewById(R.id.garage_add_layout).performClick();
		toast("最多可添加5辆爱车，您已达到上限");
		assertNull(shadowOf(garage).getNextStartedActivity());
	}

	@Test
	public void pickAModelForMyCar() {
		ChooseMyCarBrandListActivity brands = start(ChooseMyCarBrandListActivity.class, new Intent());
		// Row 2 of the three brand rows opens that brand's series.
		clickRow(list(brands, R.id.brandListView, 3), 2);
		Intent seriesIntent = next(brands);
		ChooseMyCarSeriesListActivity series = start(ChooseMyCarSeriesListActivity.class, seriesIntent);
		// 一汽-大众: 迈腾, 速腾; 上汽大众: 帕萨特, 朗逸
		ListView seriesList = list(series, R.id.carSeriesListView, 6);
		// The six rows are two maker headers, each followed by two series, so row 3 is the second
		// header and starts nothing, while row 2 is a series and opens its models.
		clickRow(seriesList, 3);
		assertNull(shadowOf(series).getNextStartedActivity());
		clickRow(seriesList, 2);
		Intent modelsIntent = next(series);
		ChooseMyCarModelsListActivity models = start(ChooseMyCarModelsListActivity.class, modelsIntent);
		// 2016: 230TSI 自动舒适型; 2015: 1.4TSI 自动豪华型
		clickRow(list(models, R.id.carModelsListView, 4), 3);
		// Results pass back up the chain, models to series to brands, each screen handing on the
		// series name, model id and model name.
		shadowOf(series).receiveResult(modelsIntent, Activity.RESULT_OK, shadowOf(models).getResultIntent());
		shadowOf(brands).receiveResult(seriesIntent, Activity.RESULT_OK, shadowOf(series).getResultIntent());
		Intent picked = shadowOf(brands).getResultIntent();
		assertEquals("速腾 1035 1.4TSI 自动豪华型", picked.getStringExtra("series_name") + " " + picked.getStringExtra("model_id")
				+ " " + picked.getStringExtra("model_name"));
	}

	@Test
	public void editMyCar() {
		MyCarActivity myCar = myCar("202");
		// For car 202, which lacks data, the appoint text starts the edit screen rather than a
		// booking.
		myCar.findViewById(R.id.mycar_appoint_text).performClick();
		Intent edit = next(myCar);
		ModifyCarActivity a = start(ModifyCarActivity.class, edit);
		await(() -> text(a, R.id.add_car_name).equals("帕萨特 1.8TSI DSG尊荣版"));
		// Saving before the plate, month and distance are filled only toasts.
		shadowOf(a).clickMenuItem(0);
		toast("请填写完整后提交");
		a.findViewById(R.id.add_car_abbreviation).performClick();
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, intent(LicensePopActivity.RESULTLICENSE, "京"));
		((EditText) a.findViewById(R.id.add_car_license)).setText("KP2333");
		pickDate(a, R.id.add_car_month);
		((EditText) a.findViewById(R.id.add_car_distance)).setText("61000");
		shadowOf(a).clickMenuItem(0);
		await(a::isFinishing);
		assertEquals("61000", stored("mycar_garages", "202").get("distance").getAsString());
		// Once the car has a plate, month and distance, passing the result back hides the car
		// screen's appoint layout.
		shadowOf(myCar).receiveResult(edit, shadowOf(a).getResultCode(), null);
		await(() -> myCar.findViewById(R.id.mycar_appoint_layout).getVisibility() == View.GONE);
	}

	// ---- maintenance records

	@Test
	public void seeAndDeleteMaintenanceRecords() {
		KeepCarListActivity a = start(KeepCarListActivity.class, intent("new_garage_id", "201"));
		ListView list = list(a, R.id.keepcar_listview, 2);
		// Car 201 has two records; the first row shows its month, its type and the distance.
		assertEquals("2016-01 小保养（37500公里）", text(row(list, 0), R.id.keepcar_item_month_text) + " "
				+ text(row(list, 0), R.id.keepcar_item_distance_text));
		// A long press on row 1 opens a list dialog whose item 0 deletes record 502 from the
		// server and the list, leaving one row, and the screen then sets RESULT_OK.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		list(a, R.id.keepcar_listview, 1);
		assertNull(stored("mycar_records", "502"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		clickRow(list, 0);
		assertEquals("501", next(a).getStringExtra("keep_car_record_id"));
		// Car 202 has no records, so the empty text becomes visible.
		open(KeepCarListActivity.class, intent("new_garage_id", "202"), R.id.keepcar_empty_text);
	}

	@Test
	public void addAMaintenanceRecord() {
		KeepCarListActivity list = start(KeepCarListActivity.class, intent("new_garage_id", "201"));
		// Menu item 0 of the list opens the add screen; there menu item 0 saves, and the checks
		// run date first, then distance, one toast at a time.
		shadowOf(list).clickMenuItem(0);
		KeepCarAddActivity a = open(KeepCarAddActivity.class, next(list), R.id.keepcar_content_layout);
		shadowOf(a).clickMenuItem(0);
		toast("请填写保养日期");
		pickDate(a, R.id.keepcar_month_layout);
		shadowOf(a).clickMenuItem(0);
		toast("请填写保养公里数");
		((EditText) a.findViewById(R.id.keepcar_distance_edit)).setText("45000");
		// With type item 1 chosen and grid cell 2 tapped, the stored record 503 holds parts 301,
		// 302 and 303.
		pickItem(a, R.id.keepcar_name_layout, 1);
		GridView grid = a.findViewById(R.id.keepcar_gridview);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		shadowOf(a).clickMenuItem(0);
		await(a::isFinishing);
		JsonObject record = stored("mycar_records", "503");
		assertEquals("大保养 45000 [\"301\",\"302\",\"303\"]", record.get("name").getAsString() + " "
				+ record.get("distance").getAsString() + " " + record.get("part_ids"));
	}

	@Test
	public void editOrDeleteAMaintenanceRecord() {
		KeepCarEditActivity a = open(KeepCarEditActivity.class, intent("keep_car_record_id", "501"), R.id.keepcar_content_layout);
		EditText distance = a.findViewById(R.id.keepcar_distance_edit);
		assertEquals("2016-01 37500", text(a, R.id.keepcar_month_text) + " " + distance.getText());
		// An empty distance blocks the save with a toast; 38000 is then saved and the screen
		// finishes.
		distance.setText("");
		shadowOf(a).clickMenuItem(0);
		toast("请填写完整后提交");
		distance.setText("38000");
		shadowOf(a).clickMenuItem(0);
		await(a::isFinishing);
		assertEquals("38000", stored("mycar_records", "501").get("distance").getAsString());
		KeepCarEditActivity b = open(KeepCarEditActivity.class, intent("keep_car_record_id", "502"), R.id.keepcar_content_layout);
		// The delete text on record 502 removes it from the server and closes the screen.
		b.findViewById(R.id.keepcar_delete_text).performClick();
		await(b::isFinishing);
		assertNull(stored("mycar_records", "502"));
	}

	// ---- bookings and orders

	private static AppointMaintainActivity appoint(String dealerId) {
		// Every booking test books car 201 in city 2; only the dealer changes.
		return open(AppointMaintainActivity.class, intent("new_garage_id", "201", "city_id", "2", "dealer_id", dealerId),
				R.id.maintain_content_layout);
	}

	@Test
	public void bookAMaintenance() {
		AppointMaintainActivity appoint = appoint("3201");
		// Dealer 3201 prices the plan at 957 against 1126 without the discount.
		assertEquals("迈腾 1.8TSI 领先型 ￥957 ￥1126", text(appoint, R.id.maintain_model_text) + " " + text(appoint, R.id.maintain_price_text));
		appoint.findViewById(R.id.maintain_appoint_text).performClick();
		Intent fillIn = next(appoint);
		MaintenanceFillInActivity a = open(MaintenanceFillInActivity.class, fillIn, R.id.fill_in_content_layout);
		// The form comes prefilled with the car's plate and the user's name and phone.
		assertEquals("京ND5K21 张伟 13800138000", text(a, R.id.fill_in_license_edit) + " " + text(a, R.id.fill_in_name_edit)
				+ " " + text(a, R.id.fill_in_phone_edit));
		shadowOf(a).clickMenuItem(0);
		toast("请填写完整后提交");
		pickDate(a, R.id.fill_in_date_text);
		pickItem(a, R.id.fill_in_hour_text, 1);
		shadowOf(a).clickMenuItem(0);
		// Saving stores an order with status 0, the price 957 and the saving 1126 − 957 = 169, and
		// starts the order screen with its id.
		Intent order = next(a);
		assertEquals(MaintenanceOrderActivity.class.getName(), order.getComponent().getClassName());
		JsonObject stored = stored("mycar_orders", order.getStringExtra("maintenance_order_id"));
		assertEquals("0 957 169 10:00", stored.get("status") + " " + stored.get("money") + " " + stored.get("savings") + " "
				+ stored.get("hour").getAsString());
		// Passing the form's result back finishes the booking screen too.
		shadowOf(appoint).receiveResult(fillIn, shadowOf(a).getResultCode(), null);
		assertTrue(appoint.isFinishing());
	}

	@Test
	public void bookingNeedsAnOpenDealerAndTheCurrentPrice() {
		AppointMaintainActivity a = appoint("3203");
		// Dealer 3203 has no online booking: the button offers a phone booking and the price text
		// shows the dealer's phone.
		assertEquals("电话预约 商家电话 010-64981234", text(a, R.id.maintain_appoint_text) + " " + text(a, R.id.maintain_price_text));
		AppointMaintainActivity b = appoint("3201");
		// Changing the discount on the server after the screen has loaded its price makes the
		// online booking fail.
		standIn.server.find("mycar_dealers", "dealer_id", "3201").addProperty("discount", 0.8);
		b.findViewById(R.id.maintain_appoint_text).performClick();
		toast("在线预约失败");
	}

	@Test
	public void chooseAnotherDealer() {
		AppointMaintainActivity appoint = appoint("3201");
		appoint.findViewById(R.id.maintain_dealer_layout).performClick();
		Intent intent = next(appoint);
		// The dealer list gets the plan's part ids joined by comma and space.
		assertEquals("301, 302, 303, 304, 305", intent.getStringExtra("part_ids"));
		AppointMaintainDealerListActivity a = start(AppointMaintainDealerListActivity.class, intent);
		// Three dealers: one with price and distance, one showing its hours, one with no
		// partnership.
		ListView list = list(a, R.id.dealer_listview, 3);
		assertEquals("￥957 距离 6.2KM", text(row(list, 0), R.id.dealer_price_text) + " " + text(row(list, 0), R.id.dealer_distance_text));
		assertEquals("营业时间：09:00 - 18:00", text(row(list, 1), R.id.dealer_time_text));
		assertEquals("暂无合作", text(row(list, 2), R.id.dealer_price_text));
		// Booking from row 1 ends the list with that dealer; passed back, the booking screen shows
		// it and reprices to 1012 against the same 1126.
		row(list, 1).findViewById(R.id.dealer_appoint_text).performClick();
		shadowOf(appoint).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		await(() -> text(appoint, R.id.maintain_dealer_text).equals("北京庞大兴业一汽-大众4S店"));
		assertEquals("￥1012 ￥1126", text(appoint, R.id.maintain_price_text));
	}

	private static MaintenanceOrderActivity order(String id) {
		return open(MaintenanceOrderActivity.class, intent("maintenance_order_id", id), R.id.ll_rootLayout);
	}

	@Test
	public void followAMaintenanceOrder() {
		MaintenanceOrderActivity a = order("801");
		// Order 801 is paid and booked: its number, voucher code, state, date and hour show.
		assertEquals("订单号：BY201603120801 养车券号：YC88012365 预约成功 2016-03-20 10:00", text(a, R.id.tv_sn) + " "
				+ text(a, R.id.tv_volume_code) + " " + text(a, R.id.tv_tipsFirst) + " " + text(a, R.id.tv_date));
		// The car row leads to the booking detail, the cancel text to the edit form, and the
		// button, offering a refund, moves the order to refunding.
		a.findViewById(R.id.rl_carModelLayout).performClick();
		assertEquals("801", next(a).getStringExtra("order_id"));
		a.findViewById(R.id.tv_cancel).performClick();
		assertEquals(MaintenanceFillInEditActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("申请退款", text(a, R.id.tv_btn));
		a.findViewById(R.id.tv_btn).performClick();
		await(() -> text(a, R.id.tv_tipsFirst).equals("退款中"));
	}

	@Test
	public void anUnpaidOrderCanBeCancelledAndTimesOut() {
		MaintenanceOrderActivity a = order("802");
		// Order 802 awaits payment; its button cancels it and the bottom pay bar goes away.
		assertEquals("完成订单支付，预约保养", text(a, R.id.tv_bottomBtn));
		a.findViewById(R.id.tv_btn).performClick();
		await(() -> text(a, R.id.tv_tipsFirst).equals("已取消"));
		assertEquals(View.GONE, a.findViewById(R.id.ll_bottomBtnLayout).getVisibility());
		// A copy of 801 with status 0 and pay_before 0 opens as cancelled, the unpaid order having
		// run out of time.
		addCopy("mycar_orders", "801", "803");
		stored("mycar_orders", "803").addProperty("status", 0);
		stored("mycar_orders", "803").addProperty("pay_before", 0);
		assertEquals("已取消", text(order("803"), R.id.tv_tipsFirst));
	}

	@Test
	public void seeBookingDetail() {
		AppointMaintainDetailActivity a = open(AppointMaintainDetailActivity.class, intent("order_id", "801"), R.id.main_layout);
		assertEquals("北京运通博奥一汽-大众4S店 营业时间：08:30 - 17:30 已支付 ￥503 （节省￥89）", text(a, R.id.dealer_name) + " "
				+ text(a, R.id.dealer_time) + " " + text(a, R.id.order_status) + " " + text(a, R.id.order_money));
		// The items layout holds three rows, and the map button passes dealer id 3201.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.maintain_iterms_rl)).getChildCount());
		a.findViewById(R.id.map_btn).performClick();
		assertEquals("3201", next(a).getStringExtra("dealer_id"));
	}

	@Test
	public void changeABooking() {
		MaintenanceFillInEditActivity a = open(MaintenanceFillInEditActivity.class, intent("maintenance_order_id", "801"),
				R.id.fill_in_content_layout);
		assertEquals("10:00", text(a, R.id.fill_in_hour_text));
		pickDate(a, R.id.fill_in_date_text);
		// Hours run one per item, from item 1 at 10:00 to item 5 at 14:00; saving stores 14:00 and
		// reopens the order screen with its id.
		pickItem(a, R.id.fill_in_hour_text, 5);
		shadowOf(a).clickMenuItem(0);
		assertEquals("801", next(a).getStringExtra("maintenance_order_id"));
		assertEquals("14:00", stored("mycar_orders", "801").get("hour").getAsString());
	}

	@Test
	public void payForAMaintenanceOrder() {
		MaintenanceOrderActivity order = order("802");
		order.findViewById(R.id.tv_bottomBtn).performClick();
		MaintenancePayActivity a = start(MaintenancePayActivity.class, next(order));
		// Order 802 leaves 419 to pay.
		await(() -> text(a, R.id.maintenance_pay_order_text).endsWith("应付金额：￥419"));
		// The first pay-task tap toasts a cancelled payment, and the weixin option toasts that it
		// is not installed.
		a.findViewById(R.id.maintenance_pay_alipay_text).performClick();
		toast("取消支付");
		a.findViewById(R.id.maintenance_pay_weixin_text).performClick();
		toast("您尚未安装微信");
		// setResultStatusForTest makes the pay task return 9000, shown as success; the finally
		// resets it to null so later tests get the default again.
		PayTask.setResultStatusForTest("9000");
		try {
			a.findViewById(R.id.maintenance_pay_alipay_text).performClick();
			toast("支付成功");
			assertEquals(MaintenanceOrderActivity.class.getName(), next(a).getComponent().getClassName());
		} finally {
			PayTask.setResultStatusForTest(null);
		}
	}
}
