/*
 * Tests the cheap-car list and detail screens with Robolectric against StandInServerRule's server:
 * filtering by brand and area, a car's details and colour switch, calling the seller and making a
 * counter-offer. The static helpers logIn, text, next and open are also imported by
 * SpecialOrderTest, and both classes register DeviceSpinner through @Config. logIn has to run
 * before a screen opens, since open starts the activity and its requests at once.
 * StandInServerRule.await polls a condition and returns a boolean that the tests assert.
 */
package cn.com.dordevel.special;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.stub.StandInServerRule;

/**
 * Registers DeviceSpinner as the shadow of AbsSpinner for every test here; with an empty body it
 * keeps what ShadowAdapterView does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpecialCheapCarTest.DeviceSpinner.class)
public class SpecialCheapCarTest {

	/** A spinner as on a device: setSelection tells the listener of a changed selection only (Robolectric's tells every call). */
	@Implements(AbsSpinner.class)
	public static class DeviceSpinner extends ShadowAdapterView {
	}

	/**
	 * A new rule is built per test method; its server holds the records the screens load and the
	 * tests check.
	 */
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Stores the user's record under the key token-<id> in the server's sessions, sets the app's
	 * token to the same key and turns off anonymous mode; user 10001 gets token-10001. Screens
	 * opened before this call run anonymously.
	 */
	static void logIn(StandInServerRule standIn, String userId) {
		standIn.server.sessions.put("token-" + userId, standIn.server.find("users", "id", userId));
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		app.setAnony(false);
		app.setAccess_token("token-" + userId);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so any view in the activity's window is found.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Waits until the activity has recorded a start, then pops it, so consecutive calls return
	 * consecutive starts, and an intent read here is gone for later calls.
	 */
	static Intent next(Activity activity) {
		StandInServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The screen started as its callers start it, once the view that shows the loaded data is visible. */
	static <T extends Activity> T open(Class<T> screen, String key, String value, int shownId) {
		// The key and value go in as one string extra, and setup takes the activity through
		// create, start and resume.
		T a = Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
		// The load is asynchronous; the assertion fails if await gives up before the view becomes
		// visible.
		assertTrue(StandInServerRule.await(() -> a.findViewById(shownId).getVisibility() == View.VISIBLE));
		return a;
	}

	@Test
	public void browseAndFilterCheapCars() {
		CheapCarListActivity a = Robolectric.buildActivity(CheapCarListActivity.class, new Intent().putExtra("region_id", "2")).setup().get();
		ListView list = a.findViewById(R.id.specialCarListView);
		// Region 2 gives four cars plus a footer row.
		assertTrue(StandInServerRule.await(() -> list.getAdapter().getCount() == 4 + 1)); // 北京's cars and the footer
		assertEquals("北京", text(a, R.id.spinner_erea_show));
		// getView with a null convertView builds a new row from the adapter, whatever the ListView
		// has laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2016 迈腾 1.8TSI 领先型", text(row, R.id.model_name_tv));
		assertEquals("降 24,100元", text(row, R.id.difference_price_tv));
		assertEquals("北京可售", text(row, R.id.erea_tv));
		list.performItemClick(row, 0, 0);
		assertEquals("201", next(a).getStringExtra("cheap_car_id"));
		((Spinner) a.findViewById(R.id.spinner_brand)).setSelection(2); // 丰田
		// Brand selection 2 leaves one car plus the footer.
		assertTrue(StandInServerRule.await(() -> list.getAdapter().getCount() == 1 + 1));
		((Spinner) a.findViewById(R.id.spinner_erea)).setSelection(2); // 上海 has no 丰田
		// The area change keeps the brand filter, so the combination finds no cars and the empty
		// view shows.
		assertTrue(StandInServerRule.await(() -> a.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE));
		assertEquals("暂无特价车，最新特价车信息请您持续关注", text(a, R.id.noDataView));
	}

	@Test
	public void seeACheapCar() {
		CheapCarDetailActivity a = open(CheapCarDetailActivity.class, "cheap_car_id", "201", R.id.content_layout);
		assertEquals("2016 迈腾 1.8TSI 领先型", text(a, R.id.model_name_tv));
		assertEquals("指导价：209900元", text(a, R.id.guide_price_tv));
		assertEquals("王磊", text(a, R.id.sales_name));
		a.findViewById(R.id.car_logo_iv).performClick();
		// Clicking the logo starts the picture screen with a series_id.
		assertEquals("201", next(a).getStringExtra("series_id")); // the pictures
		((Spinner) a.findViewById(R.id.spinner_carColor)).setSelection(1); // 深海蓝 is cheap car 202
		// The colour spinner moves to another cheap car, so the special price reloads; the await
		// waits for the new value.
		assertTrue(StandInServerRule.await(() -> "187800".equals(text(a, R.id.special_price_tv))));
	}

	@Test
	public void callTheSeller() {
		logIn(standIn, "10001");
		CheapCarDetailActivity a = open(CheapCarDetailActivity.class, "cheap_car_id", "201", R.id.content_layout);
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a SIM, confirming the call shows an alert asking the user to dial the number by
		// hand, and no call intent starts.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		a.findViewById(R.id.call_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否呼叫13811112222?", text(ask.getWindow().getDecorView(), R.id.content));
		ask.findViewById(R.id.confirmTV).performClick();
		assertEquals("您使用的设备不能拨打电话，请用电话拨打13811112222;",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With a ready SIM, confirming starts a tel: intent, and the app posts a call record,
		// which arrives asynchronously.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		a.findViewById(R.id.call_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		assertEquals("tel:13811112222", next(a).getData().toString());
		assertTrue(StandInServerRule.await(() -> standIn.server.list("cheap_car_calls").size() == 1));
		assertEquals("Sales", standIn.server.list("cheap_car_calls").get(0).getAsJsonObject().get("type").getAsString());
	}

	@Test
	public void makeACounterOffer() {
		CheapCarDetailActivity anonymous = open(CheapCarDetailActivity.class, "cheap_car_id", "201", R.id.content_layout);
		// An anonymous user who taps bid is sent to LoginActivity.
		anonymous.findViewById(R.id.bid_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next(anonymous).getComponent().getClassName());

		logIn(standIn, "10001");
		CheapCarDetailActivity a = open(CheapCarDetailActivity.class, "cheap_car_id", "201", R.id.content_layout);
		a.findViewById(R.id.bid_btn).performClick();
		Dialog bid = ShadowDialog.getLatestDialog();
		EditText price = bid.findViewById(R.id.et_inputPrice);
		// Each wrong price is submitted in turn: empty, below the accepted range and above it.
		// Each yields its own toast, and the same dialog reference is reused for every try.
		for (String[] mistake : new String[][] {{"", "请输入您的出价"}, {"170000", "您的出价太低了"}, {"185900", "您的出价太高了"}}) {
			price.setText(mistake[0]);
			bid.findViewById(R.id.confirmTV).performClick();
			assertTrue(StandInServerRule.await(() -> mistake[1].equals(ShadowToast.getTextOfLatestToast())));
		}
		price.setText("180000");
		bid.findViewById(R.id.confirmTV).performClick();
		// Success shows as a new latest dialog, different from the bid dialog, that has a
		// confirmTV.
		assertTrue(StandInServerRule.await(() -> ShadowDialog.getLatestDialog() != bid
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV) != null)); // the success dialog
		assertEquals(1, standIn.server.list("cheap_car_bids").size());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick(); // reloads the car
		// The click sits inside the condition, so it is retried until the reloaded car shows the
		// previous bid, formatted with a thousands separator.
		assertTrue(StandInServerRule.await(() -> {
			a.findViewById(R.id.bid_btn).performClick();
			return "您上次出价：180,000元".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pre_bid));
		}));
	}
}
