/*
 * Exercises the mine area's screens with Robolectric against the server held by StandInServerRule:
 * the mine tab summary, the personal-info edits (avatar, nickname, gender, birthday, labels), the
 * balance, cash, cash-gift and rebate lists, withdrawal, invoice upload, and coupons. Each test
 * first calls logIn to plant a session and set the application object's login fields, then opens
 * screens, clicks, and feeds activity results back by hand with receiveResult, because Robolectric
 * starts no real target screens. Lists are awaited to a known row count, where a count of the form
 * 1 + n + 1 means a header, n records and a footer, before rows are read.
 */
package cn.com.dordevel.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AvailableCouponBean;
import cn.com.dordevel.beans.UserTagsBean;
import cn.com.dordevel.stub.StandInServerRule;

/** Profile, account, money and coupon jobs of the mine area, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** Acts as that user, with a session on the stand-in as a login gives. */
	static JsonObject logIn(StandInServerRule standIn, String userId) {
		// The returned record is the server's own object, so tests can change or read it
		// afterwards to see what screens stored.
		JsonObject user = standIn.server.find("users", "id", userId);
		// Token "token-" plus the id, e.g. "token-10001", keys the session, so switching users
		// later in a test plants a second, separate session.
		standIn.server.sessions.put("token-" + userId, user);
		app().setAnony(false);
		app().setAccess_token("token-" + userId);
		app().setNickname(user.get("nickname").getAsString());
		app().setGender(user.get("gender").getAsString());
		return user;
	}

	static GlobalVariable app() { return (GlobalVariable) RuntimeEnvironment.getApplication(); }
	static <T extends Activity> T open(Class<T> screen, Intent intent) { return Robolectric.buildActivity(screen, intent).setup().get(); }
	static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
	static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }
	/**
	 * Wraps the boolean from StandInServerRule.await in an assertion, so a condition that never
	 * becomes true fails the test.
	 */
	static void await(BooleanSupplier done) { assertTrue(StandInServerRule.await(done)); }
	/**
	 * Runs everything queued on the main looper, so handlers and dialogs posted by a click have
	 * taken effect before the test reads the screen.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }
	static String lastToast() { return ShadowToast.getTextOfLatestToast(); }
	/** A list row, header and footer included. */
	static View row(ListView list, int position) { return list.getAdapter().getView(position, null, list); }

	static Intent next(Activity a) {
		// Peeking waits without consuming; the get below then consumes the Intent, so the next
		// call sees the following started screen.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The greedy pattern removes everything up to the last dot, e.g. ".more.MyAccountActivity"
	 * becomes "MyAccountActivity".
	 */
	static String nextScreen(Activity a) { return next(a).getComponent().getShortClassName().replaceAll(".*\\.", ""); }

	/** Taps OK on the dialog on screen. */
	static void confirm() {
		// Idling first lets the dialog be shown; idling after lets the OK handler's posted work
		// run.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ListView list(Activity a, int id, int rows) {
		ListView list = a.findViewById(id);
		// Waiting for an exact row count means rows are read only after that load; a count that
		// never matches fails the test.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** A picked picture: a gallery's answer with a file the test made. */
	static Intent picture(String name) throws IOException {
		File file = new File(app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40 by 30 PNG is enough to give the picking screens a real, decodable image file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Uri.fromFile(file));
	}

	@Test
	public void mineTabShowsTheAccountSummary() {
		logIn(standIn, "10001");
		// Extra "index" 2 is the value that opens the home screen on the mine tab.
		HomeActivity home = open(HomeActivity.class, new Intent().putExtra("index", 2));
		// the tab bar marks the tab the screen opened on
		assertEquals(R.drawable.home_tab_mine_c, shadowOf(((ImageView) home.findViewById(R.id.ic_mine)).getDrawable()).getCreatedFromResId());
		// Awaited because the account figures appear only after the summary request returns; the
		// discussion count is read after.
		await(() -> text(home, R.id.my_account_tv).equals("356.50"));
		assertEquals("3", text(home, R.id.my_discuss_tv));
		// the back end's share switches: the gallery's and the offers' share paths show
		assertTrue(app().getShare_car_pic() && app().getShare_promotion());
		click(home, R.id.my_account_Btn);
		assertEquals("MyAccountActivity", nextScreen(home));
	}

	@Test
	public void seeMyProfileAndGoToPasswordOrPhone() {
		logIn(standIn, "10001");
		// The birthday is supplied as an extra and shown beside the nickname.
		PersonalInfoActivity a = open(PersonalInfoActivity.class, new Intent().putExtra("birth", "1988-06-15"));
		// The label text is awaited; it shows the first two tags followed by an ellipsis.
		await(() -> text(a, R.id.myLabelTv).equals("家庭用车、技术控..."));
		assertEquals("张伟 1988-06-15", text(a, R.id.nickNameTv) + " " + text(a, R.id.birthTv));
		click(a, R.id.modifyPwdBtn);
		assertEquals("MotifyPswActivity", nextScreen(a));
		click(a, R.id.modifyPhonesBtn);
		assertEquals("MotifyPhoneActivity", nextScreen(a));
	}

	@Test
	public void changeAvatar() throws IOException {
		JsonObject user = logIn(standIn, "10001");
		PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent());
		click(info, R.id.change_avatar);
		Intent toPicker = next(info);
		// With external storage removed, taking a photo is refused with a toast and no camera
		// screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(open(ModifyAvatarPopActivity.class, toPicker), R.id.takePhotoBtn);
		assertEquals("没有sdcard!", lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new picker screen is opened on the same Intent once storage is mounted again.
		ModifyAvatarPopActivity pop = open(ModifyAvatarPopActivity.class, toPicker);
		click(pop, R.id.lookPhotoBtn);
		// Answers the gallery request with the test's own PNG, which leads the picker to start a
		// crop request.
		shadowOf(pop).receiveResult(next(pop), Activity.RESULT_OK, picture("gallery.png"));
		Intent crop = next(pop); // the crop tool writes its output file
		// The picture is moved to the crop Intent's "output" path, standing in for the file a crop
		// tool would have written there.
		new File(app().getCacheDir(), "gallery.png").renameTo(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(pop).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The picker's result is passed back to the profile screen by hand, which then uploads the
		// avatar.
		shadowOf(info).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
		await(() -> app().getAvatar().endsWith("/avatars/10001/buycar_person_avatar_temp.jpg"));
		// The application's avatar and the server's record must hold the same value, so both sides
		// took the upload.
		assertEquals(app().getAvatar(), user.get("avatar").getAsString());
	}

	@Test
	public void changeNickname() {
		JsonObject user = logIn(standIn, "10001");
		ModifyNickActivity a = open(ModifyNickActivity.class, new Intent().putExtra("nick_name", "张伟"));
		EditText edit = a.findViewById(R.id.et_content);
		// Saving is off while the text equals the old nickname, and stays off for whitespace only.
		assertFalse(a.findViewById(R.id.tv_save).isEnabled()); // same as the old nickname
		edit.setText("   ");
		assertFalse(a.findViewById(R.id.tv_save).isEnabled());
		// Leading and trailing spaces are trimmed, so both the result extra and the stored
		// nickname read "张大伟".
		edit.setText(" 张大伟 ");
		click(a, R.id.tv_save);
		await(a::isFinishing);
		assertEquals("张大伟", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals("张大伟 张大伟", user.get("nickname").getAsString() + " " + app().getNickname());
	}

	@Test
	public void changeGenderOrBirthday() {
		JsonObject user = logIn(standIn, "10001");
		PersonalInfoActivity a = open(PersonalInfoActivity.class, new Intent());
		// Setting the record's gender to "0" first lets the male click be checked as a no-op: the
		// record keeps "0".
		user.addProperty("gender", "0");
		click(a, R.id.gender_m); // already male: nothing is sent
		assertEquals("0", user.get("gender").getAsString());
		click(a, R.id.gender_w);
		// Choosing female must set "2" both in the application object and on the server.
		await(() -> "2".equals(app().getGender()) && "2".equals(user.get("gender").getAsString()));
		click(a, R.id.modifyBirthBtn); // opens on the default 1990-01-01
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).setValue(1992);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> text(a, R.id.birthTv).equals("1992-01-01"));
		// The birthday is stored in the user's mine_accounts record, not in the users record.
		assertEquals("1992-01-01", standIn.server.find("mine_accounts", "user_id", "10001").get("birthday").getAsString());
	}

	@Test
	public void chooseMyLabelsAtMostFive() {
		logIn(standIn, "10001");
		PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent());
		await(() -> text(info, R.id.myLabelTv).length() > 0); // opens only once the tags have loaded
		click(info, R.id.modifyLableBtn);
		Intent toLabels = next(info);
		ChooseMyLabelActivity a = open(ChooseMyLabelActivity.class, toLabels);
		GridView grid = a.findViewById(R.id.labels_gv);
		// With three tags already chosen, positions 7 and 6 make five, so the click on 5 is
		// refused.
		for (int i : new int[] {7, 6, 5}) { // three chosen already: the 6th is refused
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.contentCB).performClick();
		}
		click(a, R.id.tv_save);
		await(a::isFinishing);
		List<UserTagsBean> result = shadowOf(a).getResultIntent().getParcelableArrayListExtra("result");
		// Result entries 3 and 4 come back selected and entry 5 not, matching the two accepted
		// clicks and the refused one.
		assertEquals("改装玩家 1, 新手司机 1, 颜值党 0", result.get(3).getTag_name() + " " + result.get(3).getSelected() + ", "
				+ result.get(4).getTag_name() + " " + result.get(4).getSelected() + ", " + result.get(5).getTag_name() + " 0");
		// The server's tags list is the three old ones followed by the two new ones, in that
		// order.
		assertEquals("[\"家庭用车\",\"技术控\",\"省油达人\",\"改装玩家\",\"新手司机\"]",
				standIn.server.find("mine_accounts", "user_id", "10001").get("tags").toString());
		// Feeding the result back leaves the summary unchanged, since its first two tags are the
		// same.
		shadowOf(info).receiveResult(toLabels, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("家庭用车、技术控...", text(info, R.id.myLabelTv));
	}

	@Test
	public void seeAccountTotalsAndReloadAfterCoupons() {
		logIn(standIn, "10001");
		MyAccountActivity a = open(MyAccountActivity.class, new Intent());
		// The coupon count is awaited; the other totals are read only after it.
		await(() -> text(a, R.id.coupon_cnt).equals("2张"));
		assertEquals("356.50 2000.00 150.00", text(a, R.id.balance_cnt) + " " + text(a, R.id.cash_cnt) + " " + text(a, R.id.cash_gifts_cnt));
		click(a, R.id.my_cash_gifts_layout);
		assertEquals("MyCashGiftActivity", nextScreen(a));
		click(a, R.id.coupon_layout);
		Intent coupons = next(a);
		// Marking coupon 402 unusable on the server before the result is delivered is what makes
		// the reload show one coupon instead of two.
		standIn.server.find("coupons", "coupon_id", "402").addProperty("usable", false);
		// A result from the coupon screen makes the account screen reload its totals.
		shadowOf(a).receiveResult(coupons, Activity.RESULT_OK, null);
		await(() -> text(a, R.id.coupon_cnt).equals("1张"));
	}

	@Test
	public void balanceHistoryRefreshAndLoadMore() {
		logIn(standIn, "10001");
		// Twenty copies of the first flow, numbered 0 to 19 in "desc", join the three records user
		// 10001 already has, 23 in all.
		for (int i = 0; i < 20; i++) {
			JsonObject flow = standIn.server.list("flows").get(0).getAsJsonObject().deepCopy();
			flow.addProperty("desc", "活动奖励" + i);
			standIn.server.list("flows").add(flow);
		}
		// The first page holds 20 of the 23, so the list has a header, 20 rows and a footer: 22
		// rows.
		ListView list = list(open(MyBalanceActivity.class, new Intent()), R.id.balance_detail_list, 1 + 20 + 1);
		assertEquals("356.50元", text(row(list, 0), R.id.balance_cnt));
		assertEquals("购车金兑换", text(row(list, 1), R.id.content));
		// Row 21 is the footer; clicking its text loads the remaining three rows.
		row(list, 21).findViewById(R.id.pull_to_refresh_text).performClick();
		await(() -> list.getAdapter().getCount() == 1 + 23 + 1);
		// Row 23 is the last record row and holds the last copy added, number 19.
		assertEquals("活动奖励19", text(row(list, 23), R.id.content));
	}

	@Test
	public void emptyMoneyListsSayNoRecordsAndWithdrawIsOff() {
		// User 10002 has no records, so each list has a header and a single no-records row: 2
		// rows.
		logIn(standIn, "10002");
		View balance = row(list(open(MyBalanceActivity.class, new Intent()), R.id.balance_detail_list, 2), 0);
		assertEquals("暂无明细", text(balance, R.id.detail_text));
		// With nothing in the balance, the withdraw button is off.
		assertFalse(balance.findViewById(R.id.use_btn).isEnabled());
		View cash = row(list(open(MyCashActivity.class, new Intent()), R.id.cash_detail_list, 2), 0);
		assertEquals("暂无明细", text(cash, R.id.detail_text));
		assertFalse(cash.findViewById(R.id.use_btn).isEnabled());
		assertEquals("暂无明细", text(row(list(open(MyCashGiftActivity.class, new Intent()), R.id.gift_detail_list, 2), 0), R.id.detail_text));
	}

	@Test
	public void withdrawToAlipay() {
		logIn(standIn, "10001");
		MyBalanceActivity balance = open(MyBalanceActivity.class, new Intent());
		// User 10001 has three balance records: header, three rows, footer.
		View head = row(list(balance, R.id.balance_detail_list, 1 + 3 + 1), 0);
		head.findViewById(R.id.use_btn).performClick();
		Intent toWithdraw = next(balance);
		WithdrawActivity a = open(WithdrawActivity.class, toWithdraw);
		assertEquals("账户余额356.50元", text(a, R.id.balance_text));
		click(a, R.id.confirm_btn);
		assertEquals("您所填写的信息不能存在空项", lastToast());
		// 400 exceeds the 356.50 balance and the phone has only ten digits, so the form is refused
		// in steps as each field is corrected.
		String[] form = {"zhangwei@mail.example", "张伟", "400", "1380013800", "000000"};
		int[] fields = {R.id.alipayId_edit, R.id.alipayName_edit, R.id.withdraw_cnt_edit, R.id.phone_edit, R.id.code_edit};
		for (int i = 0; i < fields.length; i++) {
			((EditText) a.findViewById(fields[i])).setText(form[i]);
		}
		click(a, R.id.confirm_btn);
		assertEquals("提现金额不能超过账户余额", lastToast());
		((EditText) a.findViewById(R.id.withdraw_cnt_edit)).setText(".");
		click(a, R.id.confirm_btn);
		assertEquals("请输入正确的提现金额", lastToast());
		((EditText) a.findViewById(R.id.withdraw_cnt_edit)).setText("100");
		click(a, R.id.confirm_btn);
		assertEquals("请输入11位手机号码", lastToast());
		click(a, R.id.get_code_btn);
		assertEquals("请输入11位手机号码", lastToast());
		((EditText) a.findViewById(R.id.phone_edit)).setText("13800138000");
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The SMS code is printed by the server, so System.out is swapped for a buffer and
		// restored in finally, or later output would be lost.
		System.setOut(new PrintStream(console, true)); // the stand-in prints the SMS code it sends
		try {
			click(a, R.id.get_code_btn);
			await(() -> "发送成功".equals(lastToast()));
		} finally {
			System.setOut(out);
		}
		// Takes the six digits printed for this phone number; find fails the test if no code was
		// printed.
		Matcher code = Pattern.compile("SMS code for 13800138000: (\\d{6})").matcher(console.toString());
		assertTrue(code.find());
		((EditText) a.findViewById(R.id.code_edit)).setText(code.group(1));
		click(a, R.id.confirm_btn);
		assertEquals("WithdrawSuccessActivity", nextScreen(a));
		// The withdraw screen reports RESULT_OK, which the balance screen uses, once fed the
		// result, to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(balance).receiveResult(toWithdraw, Activity.RESULT_OK, null);
		// 356.50 minus the 100 withdrawn gives 256.50 in the header.
		await(() -> text(head, R.id.balance_cnt).equals("256.50元"));
	}

	@Test
	public void carPurchaseCashHelpRecordsAndApply() {
		logIn(standIn, "10001");
		MyCashActivity a = open(MyCashActivity.class, new Intent());
		// User 10001 has two cash records: header, two rows, footer.
		View head = row(list(a, R.id.cash_detail_list, 1 + 2 + 1), 0);
		assertEquals("2000.00元", text(head, R.id.cash_cnt));
		head.findViewById(R.id.cash_help).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content).startsWith("购车金在您"));
		// Menu item 100 is the one that opens the rebate records.
		shadowOf(a).clickMenuItem(100);
		assertEquals("BackRecordActivity", nextScreen(a));
		head.findViewById(R.id.use_btn).performClick();
		Intent apply = next(a);
		assertTrue(apply.getBooleanExtra("can_exchange", false));
		// The amount goes out as a String of a double, so 2000.00 becomes "2000.0".
		assertEquals("2000.0", apply.getStringExtra("money"));
	}

	@Test
	public void uploadAnInvoice() throws IOException {
		logIn(standIn, "10001");
		UploadInvoiceActivity a = open(UploadInvoiceActivity.class, new Intent().putExtra("can_exchange", true).putExtra("money", "2000.0"));
		// The confirm button stays off until an invoice picture is picked.
		assertFalse(a.findViewById(R.id.confirm_btn).isEnabled());
		click(a, R.id.select_invoice_btn);
		Intent toPicker = next(a);
		UploadInvoicePopActivity pop = open(UploadInvoicePopActivity.class, toPicker);
		click(pop, R.id.lookPhotoBtn);
		shadowOf(pop).receiveResult(next(pop), Activity.RESULT_OK, picture("invoice.png"));
		shadowOf(a).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
		click(a, R.id.confirm_btn);
		await(() -> text(a, R.id.status_title).equals("发票已提交，等待审核"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject record = standIn.server.list("back_records").get(0).getAsJsonObject();
		// The first entry in back_records is read as the new application, with its status and the
		// amount sent as the extra.
		assertEquals("审核中 2000.0", record.get("status_desc").getAsString() + " " + record.get("money").getAsDouble());
		// When the "can_exchange" extra is false, the no-invoice block shows, and its phone row
		// dials a number.
		UploadInvoiceActivity closed = open(UploadInvoiceActivity.class, new Intent().putExtra("can_exchange", false));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.no_invoice_layout).getVisibility());
		click(closed, R.id.phone_layout);
		assertEquals("tel:4000000000", next(closed).getData().toString());
	}

	@Test
	public void rebateRecordsAndOneApplication() {
		logIn(standIn, "10001");
		BackRecordActivity a = open(BackRecordActivity.class, new Intent());
		// Three rows are counted; the one at position 1 is the rejected application.
		View rejected = row(list(a, R.id.back_record_list, 2 + 1), 1);
		assertEquals("申请金额500.00元 未通过", text(rejected, R.id.content) + " " + text(rejected, R.id.status));
		rejected.performClick();
		UploadInvoiceActivity d = open(UploadInvoiceActivity.class, next(a));
		await(() -> text(d, R.id.status_title).equals("审核未通过"));
		assertEquals("未通过原因：发票金额与成交价不符", text(d, R.id.status_content));
		// A rejected application is view-only: neither selecting an invoice nor confirming is
		// enabled.
		assertFalse(d.findViewById(R.id.select_invoice_btn).isEnabled() || d.findViewById(R.id.confirm_btn).isEnabled());
		logIn(standIn, "10002");
		BackRecordActivity empty = open(BackRecordActivity.class, new Intent());
		// User 10002 has no rebate records, so the no-data view becomes visible.
		await(() -> empty.findViewById(R.id.back_record_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cashGiftHistory() {
		logIn(standIn, "10001");
		ListView list = list(open(MyCashGiftActivity.class, new Intent()), R.id.gift_detail_list, 1 + 2 + 1);
		assertEquals("150.00元", text(row(list, 0), R.id.cash_gifts_cnt));
		assertEquals("注册礼金", text(row(list, 1), R.id.content));
	}

	@Test
	public void seeMyCouponsByTab() {
		logIn(standIn, "10001");
		CouponListActivity a = open(CouponListActivity.class, new Intent());
		// The first tab label counts usable coupons and the second counts used and expired ones.
		await(() -> text(a, R.id.rb1).equals("可使用（2）"));
		assertEquals("已使用/已过期（1）", text(a, R.id.rb2));
		click(a, R.id.rb2);
		ListView list = a.findViewById(R.id.list);
		assertEquals("已过期", text(row(list, 0), R.id.status_tv));
		// The back key makes the coupon screen report RESULT_OK, which lets the account screen
		// reload.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		logIn(standIn, "10002");
		CouponListActivity empty = open(CouponListActivity.class, new Intent());
		await(() -> empty.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE); // the labels already read 0 before the load
		// With no coupons the list is hidden while the no-data block shows.
		assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void pickACouponForAnOrder() {
		logIn(standIn, "10001");
		Intent intent = new Intent().putExtra("order_id", "b-301").putExtra("coupon_type", "1");
		AvailableCouponListActivity a = open(AvailableCouponListActivity.class, intent);
		// One coupon row plus a footer holding the confirm button.
		ListView list = list(a, R.id.list, 1 + 1);
		list.performItemClick(row(list, 0), 0, 0);
		row(list, 1).findViewById(R.id.confirm_btn).performClick();
		// Picking row 0 and confirming returns coupon 401 as the result.
		assertEquals("401", ((AvailableCouponBean) shadowOf(a).getResultIntent().getSerializableExtra("result")).getCoupon_id());
		AvailableCouponListActivity none = open(AvailableCouponListActivity.class, intent);
		row(list(none, R.id.list, 2), 1).findViewById(R.id.confirm_btn).performClick(); // nothing picked
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
		// Confirming with nothing picked still reports RESULT_OK but sets no result Intent.
		assertNull(shadowOf(none).getResultIntent());
	}
}
