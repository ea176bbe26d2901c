/*
 * Drives the mine-area screens with Robolectric against the server data held by StandInServerRule.
 * The screens covered are the followed feed and followed models, notices, push switches, settings,
 * logout, feedback, complaints, test-drive appointments and call history. Each test logs a user
 * in, opens a screen, waits for its asynchronous loads with await, and then checks views, toasts,
 * started intents and the server lists that the app's requests change. User 10001 is the one with
 * data, and 10002 the one whose lists come back empty. The helpers come from MoreAccountTest by
 * static import, apart from menu and followed.
 */
package cn.com.dordevel.more;

import static cn.com.dordevel.more.MoreAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

/** Follow, notice, settings, complaint, test-drive and call-history jobs of the mine area. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	/**
	 * JUnit builds a new test instance, and so a new rule, for each test method; tests read and
	 * change its server through standIn.server.
	 */
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Invalidating asks the activity to rebuild its options menu, and the wait returns the menu
	 * only once Robolectric's shadow has recorded it, so callers never get null.
	 */
	static Menu menu(Activity a) {
		a.invalidateOptionsMenu();
		await(() -> shadowOf(a).getOptionsMenu() != null);
		return shadowOf(a).getOptionsMenu();
	}

	/**
	 * Returns the follow_model_ids of user 10001's account as JSON text, so assertions compare
	 * both content and order, e.g. ["1009","1002","1031"].
	 */
	private String followed() {
		return standIn.server.find("mine_accounts", "user_id", "10001").get("follow_model_ids").toString();
	}

	/**
	 * For user 10001 the feed shows three items plus a footer row, one item after picking the
	 * second type, and an empty message for the fourth. For 10002, who follows nothing, it shows
	 * another message and hides the type spinner.
	 */
	@Test
	public void followFeedWithTypeFilter() {
		logIn(standIn, "10001");
		MyFollowActivity a = open(MyFollowActivity.class, new Intent());
		ListView list = list(a, R.id.listView, 3 + 1);
		assertEquals("迈腾6月限时优惠", text(row(list, 0), R.id.title));
		Spinner types = a.findViewById(R.id.spinner_types);
		// Passing false selects without animation; the reload that follows is asynchronous, hence
		// the await on the adapter count.
		types.setSelection(1, false); // 评测
		await(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("奥迪A4L长测：油耗与舒适性", text(row(list, 0), R.id.title));
		types.setSelection(3, false); // 讨论
		await(() -> text(a, R.id.noDataView).equals("暂无关注车型的讨论信息"));
		logIn(standIn, "10002");
		MyFollowActivity none = open(MyFollowActivity.class, new Intent());
		await(() -> text(none, R.id.noDataView).equals("还未关注任何车型，点击此处添加关注"));
		assertEquals(View.GONE, none.findViewById(R.id.spinner_types).getVisibility());
	}

	/**
	 * Each kind of feed row starts a different screen. The footer at position 3 starts nothing,
	 * which peekNextStartedActivity confirms without consuming an intent.
	 */
	@Test
	public void openAFollowItem() {
		logIn(standIn, "10001");
		MyFollowActivity a = open(MyFollowActivity.class, new Intent());
		ListView list = list(a, R.id.listView, 3 + 1);
		list.performItemClick(row(list, 3), 3, -1); // the footer
		assertNull(shadowOf(a).peekNextStartedActivity());
		list.performItemClick(row(list, 0), 0, 0);
		Intent promotion = next(a);
		assertEquals(127, promotion.getIntExtra("share_type", 0));
		assertEquals("http://127.0.0.1:8090/promotions/601", promotion.getStringExtra("shareUrl"));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("评测内容", next(a).getStringExtra("title"));
		list.performItemClick(row(list, 2), 2, 2);
		Intent reputation = next(a);
		// The regex drops everything up to the last dot, so only the simple class name of the
		// started screen is compared.
		assertEquals("SeriesReputationListActivity", reputation.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals("116", reputation.getStringExtra("series_id"));
	}

	/**
	 * The feed's first options item opens the followed-models screen, and the intent it started is
	 * passed to open, so that screen gets the same extras.
	 */
	@Test
	public void seeFollowedModelsAndDropOneUnfollowedInItsPage() {
		logIn(standIn, "10001");
		MyFollowActivity feed = open(MyFollowActivity.class, new Intent());
		menu(feed).performIdentifierAction(Menu.FIRST, 0);
		MyFollowCarActivity a = open(MyFollowCarActivity.class, next(feed));
		ListView list = list(a, R.id.listView, 2);
		assertEquals("奥迪A4L 2016款 30 TFSI 自动舒适型", text(row(list, 0), android.R.id.text1));
		list.performItemClick(row(list, 1), 1, 1);
		Intent model = next(a);
		assertEquals("1031", model.getStringExtra("model_id"));
		// Handing back isFollow false with the same resultBundle plays the model page's answer
		// after an unfollow; the count drops from two to one at once, with no wait.
		shadowOf(a).receiveResult(model, Activity.RESULT_OK,
				new Intent().putExtra("isFollow", false).putExtra("resultBundle", model.getBundleExtra("resultBundle")));
		assertEquals(1, list.getAdapter().getCount());
		logIn(standIn, "10002");
		MyFollowCarActivity none = open(MyFollowCarActivity.class, new Intent());
		await(() -> none.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
	}

	/**
	 * The first options item starts a model chooser, and each receiveResult call feeds the screen
	 * an answer from it.
	 */
	@Test
	public void addOrRemoveAFollowedModel() {
		logIn(standIn, "10001");
		MyFollowCarActivity a = open(MyFollowCarActivity.class, new Intent());
		ListView list = list(a, R.id.listView, 2);
		menu(a).performIdentifierAction(Menu.FIRST, 0);
		Intent choose = next(a);
		// The server refuses model 1404, so a toast appears and the list keeps its two rows.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("model_id", "1404"));
		await(() -> "车型不存在".equals(lastToast()));
		assertEquals(2, list.getAdapter().getCount()); // unchanged after a failure
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("model_id", "1009")
				.putExtra("series_name", "宝马3系").putExtra("model_name", "2016款 320i 进取型"));
		// A successful add puts the new model first, both on screen and in follow_model_ids,
		// giving the order 1009, 1002, 1031.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("宝马3系 2016款 320i 进取型", text(row(list, 0), android.R.id.text1));
		assertEquals("[\"1009\",\"1002\",\"1031\"]", followed());
		// After the add, row 1 is model 1002; the long click opens a dialog whose delete view
		// removes it from the list and from the server.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delFollow).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("[\"1009\",\"1031\"]", followed());
		// After the removal the screen's result code is RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void notificationsList() {
		logIn(standIn, "10001");
		// Opening the screen resets this counter from 5 to 0.
		app().setDiscussions_cnt(5);
		MyNoticeListActivity a = open(MyNoticeListActivity.class, new Intent());
		ListView list = list(a, R.id.noticeListView, 2 + 1);
		assertEquals(0, app().getDiscussions_cnt());
		assertEquals("王磊", text(row(list, 0), R.id.nameTv));
		// readIv shows on an unread notice and is hidden once that row has been opened.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.readIv).getVisibility());
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("502", next(a).getStringExtra("discussion_id"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.readIv).getVisibility());
		logIn(standIn, "10002");
		MyNoticeListActivity none = open(MyNoticeListActivity.class, new Intent());
		await(() -> none.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pushSwitches() {
		// logIn returns the user's server record, and the switch requests change its fields, so
		// the test reads dis_free, test and sms_power from it.
		JsonObject user = logIn(standIn, "10001");
		app().setMsgPush(true);
		NoticePushActivity a = open(NoticePushActivity.class, new Intent());
		CheckBox notice = a.findViewById(R.id.notice_switch), sms = a.findViewById(R.id.msg_switch);
		// Clicks go to the row layouts, not the checkboxes, and the notice switch turns on
		// asynchronously.
		click(a, R.id.notice_switch_layout);
		await(notice::isChecked);
		assertTrue(app().isPush());
		assertEquals(1, user.get("dis_free").getAsInt());
		click(a, R.id.test_switch_layout);
		await(() -> user.get("test").getAsInt() == 1);
		click(a, R.id.msg_switch_layout); // turning SMS off asks first
		// The SMS box is still checked here, because the change waits for the confirm dialog.
		assertTrue(sms.isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		await(() -> !sms.isChecked() && !app().isMsgPush());
		assertEquals(0, user.get("sms_power").getAsInt());
	}

	@Test
	public void settingsHubCacheAboutAndBusiness() {
		logIn(standIn, "10001");
		SetupActivity a = open(SetupActivity.class, new Intent());
		// The cache size is filled in after the screen opens; its text ends with MB once it is
		// shown.
		await(() -> text(a, R.id.cache_size).endsWith("MB"));
		int[] rows = {R.id.notice_layout, R.id.business_layout, R.id.feedback_layout, R.id.about_layout};
		// Each row starts a screen, and next pops that intent, so the wait for the following row
		// needs a new start.
		for (int id : rows) {
			click(a, id);
			next(a);
		}
		// With no app market installed, the rating row only shows a toast.
		click(a, R.id.score_layout);
		assertEquals("没有安装任何应用市场", lastToast());
		click(a, R.id.cache_layout);
		assertEquals("确定要清除缓存吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		await(() -> "清理完毕".equals(lastToast()));
		assertEquals("版本：" + app().getVersion(), text(open(AboutActivity.class, new Intent()), R.id.text));
		BussinessActivity business = open(BussinessActivity.class, new Intent());
		// With no mail client the business mail row also toasts, while the phone row starts
		// ACTION_DIAL.
		click(business, R.id.brand_msg);
		assertEquals("没有安装任何邮件客户端", lastToast());
		click(business, R.id.brand_phone);
		assertEquals(Intent.ACTION_DIAL, next(business).getAction());
	}

	@Test
	public void logOut() {
		logIn(standIn, "10001");
		SetupActivity a = open(SetupActivity.class, new Intent());
		click(a, R.id.logout_layout);
		assertEquals("确定要退出登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Intent home = next(a);
		// The home intent carries logout true, and the app is back in anonymous mode.
		assertTrue(home.getBooleanExtra("logout", false) && app().isAnony());
		// The server has dropped the session stored under token-10001.
		assertFalse(standIn.server.sessions.containsKey("token-10001"));
		// When opened after logout, the settings screen hides both the logout and the notice rows.
		SetupActivity anonymous = open(SetupActivity.class, new Intent());
		assertEquals(View.GONE, anonymous.findViewById(R.id.logout_layout).getVisibility());
		assertEquals(View.GONE, anonymous.findViewById(R.id.notice_layout).getVisibility());
	}

	@Test
	public void sendFeedback() {
		logIn(standIn, "10001");
		FeedbackActivity a = open(FeedbackActivity.class, new Intent());
		EditText email = a.findViewById(R.id.email_et), content = a.findViewById(R.id.content_et);
		email.setText("zhangwei@");
		// With a malformed email the email error shows first, even though the content is empty as
		// well.
		click(a, R.id.comfirm_btn);
		assertEquals("请输入正确邮箱格式", lastToast());
		email.setText("zhangwei@mail.example");
		click(a, R.id.comfirm_btn);
		assertEquals("请留下您的宝贵意见", lastToast());
		content.setText("希望增加按油耗筛选车型");
		click(a, R.id.comfirm_btn);
		// A successful send both toasts and finishes the screen.
		await(() -> "提交成功，感谢您的反馈".equals(lastToast()) && a.isFinishing());
		// The first feedback_messages entry is the one just sent; content and email are joined
		// with a space, so one assertion checks both.
		JsonObject sent = standIn.server.list("feedback_messages").get(0).getAsJsonObject();
		assertEquals("希望增加按油耗筛选车型 zhangwei@mail.example", sent.get("content").getAsString() + " " + sent.get("email").getAsString());
		click(a, R.id.call_us);
		assertEquals("tel:4000000000", next(a).getData().toString());
	}

	@Test
	public void myComplaintsAndComplaintDetail() {
		logIn(standIn, "10001");
		MyReportActivity reports = open(MyReportActivity.class, new Intent());
		ListView list = list(reports, R.id.reportListView, 1);
		// Name and status are joined so that one assertion checks both.
		assertEquals("陈杰 已处理", text(row(list, 0), R.id.nameTv) + " " + text(row(list, 0), R.id.statusTv));
		list.performItemClick(row(list, 0), 0, 0);
		// The intent from the row click opens the detail, and fb_layout becomes visible once the
		// complaint has loaded.
		FeedbackDetilActivity a = open(FeedbackDetilActivity.class, next(reports));
		await(() -> a.findViewById(R.id.fb_layout).getVisibility() == View.VISIBLE);
		assertEquals("北京 4S 距离14.8km", text(a, R.id.info));
		assertEquals("18.69万", text(a, R.id.price));
		assertEquals("已核实，经销商同意按报价成交并取消加装要求。", text(a, R.id.result_info));
		click(a, R.id.hotline_tel);
		// The hotline starts ACTION_CALL, unlike the dial intents used elsewhere.
		assertEquals(Intent.ACTION_CALL, next(a).getAction());
		logIn(standIn, "10002");
		MyReportActivity none = open(MyReportActivity.class, new Intent());
		await(() -> none.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void testDriveAppointmentsDetailAndClear() {
		logIn(standIn, "10001");
		// The SIM is set to ready before the screens open; the call button later is expected to
		// start a tel: intent.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		AppointmentDriveListActivity drives = open(AppointmentDriveListActivity.class, new Intent());
		ListView list = list(drives, R.id.driveListView, 1);
		assertEquals("王强", text(row(list, 0), R.id.salesNameTv));
		list.performItemClick(row(list, 0), 0, 0);
		AppointmentDriveDetailActivity d = open(AppointmentDriveDetailActivity.class, next(drives));
		await(() -> d.findViewById(R.id.subLayout).getVisibility() == View.VISIBLE);
		assertEquals("指导价：20.99万 距我6.2km", text(d, R.id.priceTv) + " " + text(d, R.id.distanceTv));
		click(d, R.id.mapBtn);
		assertEquals("3201", next(d).getStringExtra("dealer_id"));
		click(d, R.id.callHimBtn);
		assertEquals("tel:13911110001", next(d).getData().toString());
		// Options item 1 clears every appointment after confirmation; afterwards the server's
		// drives list is empty and the same item is disabled.
		shadowOf(drives).clickMenuItem(1);
		confirm();
		await(() -> "清空成功".equals(lastToast()));
		assertEquals(View.VISIBLE, drives.findViewById(R.id.noDataView).getVisibility());
		assertEquals(0, standIn.server.list("drives").size());
		assertFalse(shadowOf(drives).getOptionsMenu().findItem(1).isEnabled()); // nothing left to clear
	}

	@Test
	public void callHistoryLoadMoreAndClear() {
		logIn(standIn, "10001");
		// Ten copies of the first entry, each with a smaller datetime and its own name, are added
		// to the entries already there.
		for (int i = 0; i < 10; i++) { // twelve calls: a page of ten, then two
			JsonObject call = standIn.server.list("call_history").get(0).getAsJsonObject().deepCopy();
			call.addProperty("datetime", 1717000000 - i);
			call.addProperty("name", "销售" + i);
			standIn.server.list("call_history").add(call);
		}
		CallPhoneHistoryActivity a = open(CallPhoneHistoryActivity.class, new Intent());
		// The first page holds ten rows plus the footer.
		ListView list = list(a, R.id.historyListView, 10 + 1);
		// Clicking the footer's text loads the next page, taking the count from 10 + 1 to 12 + 1.
		row(list, 10).findViewById(R.id.pull_to_refresh_text).performClick();
		await(() -> list.getAdapter().getCount() == 12 + 1);
		// The copy made with i = 9 has the smallest datetime and is expected in the last data row,
		// row 11.
		assertEquals("销售9", text(row(list, 11), R.id.nameTv));
		// Rows 0 and 1 are different kinds of record: one opens a sales page by sales_id, the
		// other a dealer page with a serialized DealerInfoBean.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("501", next(a).getStringExtra("sales_id"));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(3206, ((cn.com.dordevel.beans.DealerInfoBean) next(a).getSerializableExtra("dealer")).getId());
		// Options item 1 clears the history after confirmation, leaving the empty view.
		shadowOf(a).clickMenuItem(1);
		confirm();
		await(() -> "清空成功".equals(lastToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.noDataView).getVisibility());
	}
}
