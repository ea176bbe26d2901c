/*
 * Drives the reputation screens under Robolectric against the server held by StandInServerRule: a
 * series' reputation list and its filter drawer, paging through single reputations, liking,
 * comments, related discussions, and the offline and empty cases. Each test builds an activity
 * with the extras the app would pass and waits with StandInServerRule.await for data to arrive. It
 * then checks view text, the intent the activity started next, or the record the server stored.
 * Liking and commenting first call DiscussTest.login, which registers a session token with the
 * server and marks the application user as not anonymous.
 */
package cn.com.dordevel.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.R;
import cn.com.dordevel.discuss.DiscussTest;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReputationTest {

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own rule object;
	 * tests reach its server through DiscussTest.login and DiscussTest.stored.
	 */
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Reads a TextView's text by id; if the id names another kind of view the cast throws
	 * ClassCastException, and if it is absent the call on null throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The same lookup, but searching inside a list row or other view instead of the activity.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The generic findViewById infers ListView here, so the layout's listView must be a ListView.
	 */
	static ListView list(Activity a) {
		return a.findViewById(R.id.listView);
	}

	@Test
	public void browseASeriesReputationsAndOpenOne() {
		SeriesReputationListActivity series = Robolectric.buildActivity(SeriesReputationListActivity.class,
				new Intent().putExtra("series_id", "109")).setup().get();
		// Series 109 has five reputations; nothing below reads the rows until all five are in the
		// adapter.
		assertTrue(StandInServerRule.await(() -> list(series).getAdapter().getCount() == 5));
		assertEquals("奔驰C级", series.getTitle().toString());
		assertEquals("成交均价：31.20万元", text(series, R.id.market_price_tv));
		// Once every row has loaded, the footer shows the end-of-list text instead of a load
		// prompt.
		assertEquals("没有更多了", text(series, R.id.pull_to_refresh_text));
		series.findViewById(R.id.score_help_tv).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// getView with a null convertView builds a fresh row for position 2, so its text can be
		// read without the list being laid out.
		View row = list(series).getAdapter().getView(2, null, list(series));
		assertEquals("成交价：30.80万元", text(row, R.id.price_tv));
		// The opened intent carries page, cnt and model_id, the same extras that reputation()
		// below builds for BuyCarReputationActivity.
		list(series).performItemClick(row, 2, 1);
		Intent open = shadowOf(series).getNextStartedActivity();
		assertEquals(BuyCarReputationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("page", 0));
		assertEquals(3, open.getIntExtra("cnt", 0));
		assertEquals("1018", open.getStringExtra("model_id"));

		// the filter drawer: use reputations of the same model
		((RadioGroup) series.findViewById(R.id.type_rg)).check(R.id.usecar_rb);
		// Confirming the drawer with the use option reloads the list; it now holds 4 rows, and
		// price_tv shows mileage instead of a price.
		series.findViewById(R.id.confirm_btn).performClick();
		assertTrue(StandInServerRule.await(() -> list(series).getAdapter().getCount() == 4));
		assertEquals("当前里程：12000KM", text(list(series).getAdapter().getView(1, null, list(series)), R.id.price_tv));
		// A null view is enough, because performItemClick passes the position; a use reputation
		// opens UseCarReputationActivity with type "2" as a string extra.
		list(series).performItemClick(null, 1, 0);
		Intent use = shadowOf(series).getNextStartedActivity();
		assertEquals(UseCarReputationActivity.class.getName(), use.getComponent().getClassName());
		assertEquals("2", use.getStringExtra("type"));
	}

	/**
	 * page is the 1-based place among cnt reputations, e.g. page 1 with cnt 3 gives the title
	 * 1篇/3篇. Callers can override type or cnt afterwards, since putExtra replaces an existing key.
	 */
	static Intent reputation(int page) {
		return new Intent().putExtra("type", "1").putExtra("page", page).putExtra("cnt", 3).putExtra("model_id", "1018");
	}

	@Test
	public void readReputationsPageByPage() {
		BuyCarReputationActivity buy = Robolectric.buildActivity(BuyCarReputationActivity.class, reputation(1)).setup().get();
		assertTrue(StandInServerRule.await(() -> "北京张先生".equals(text(buy, R.id.user_name_tv))));
		assertEquals("1篇/3篇", buy.getTitle().toString());
		buy.findViewById(R.id.next_btn).performClick();
		assertTrue(StandInServerRule.await(() -> "上海李女士".equals(text(buy, R.id.user_name_tv))));
		buy.findViewById(R.id.next_btn).performClick();
		assertTrue(StandInServerRule.await(() -> "3篇/3篇".equals(buy.getTitle().toString())));
		buy.findViewById(R.id.next_btn).performClick(); // past the last one nothing is asked
		// Runs the main looper's queued work before checking that the title is still 3 of 3.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3篇/3篇", buy.getTitle().toString());

		// Page 2 of 2 with type "2" shows a use reputation, so the mileage view is the one to wait
		// on.
		UseCarReputationActivity use = Robolectric.buildActivity(UseCarReputationActivity.class,
				reputation(2).putExtra("type", "2").putExtra("cnt", 2)).setup().get();
		assertTrue(StandInServerRule.await(() -> "25000KM".equals(text(use, R.id.mileage_tv))));
		assertEquals("成都刘女士", text(use, R.id.user_name_tv));
	}

	@Test
	public void likeAReputation() {
		BuyCarReputationActivity buy = Robolectric.buildActivity(BuyCarReputationActivity.class, reputation(1)).setup().get();
		// Not wrapped in assertTrue: it only waits for the count of 12 to load before the click.
		StandInServerRule.await(() -> "12".equals(text(buy, R.id.praise_cnt_tv)));
		// While the user is anonymous, the like button starts LoginActivity instead of liking.
		buy.findViewById(R.id.praise_cnt_btn).performClick();
		assertEquals("cn.com.dordevel.login.LoginActivity", shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
		DiscussTest.login(standIn);
		// After login the screen shows 13 and a disabled button with no wait; the server's stored
		// like_cnt is awaited separately below.
		buy.findViewById(R.id.praise_cnt_btn).performClick();
		assertEquals("13", text(buy, R.id.praise_cnt_tv));
		assertFalse(buy.findViewById(R.id.praise_cnt_btn).isEnabled());
		JsonObject stored = DiscussTest.stored(standIn, "reputations", "3001");
		assertTrue(StandInServerRule.await(() -> stored.get("like_cnt").getAsInt() == 13));
		// read again: liked already
		BuyCarReputationActivity again = Robolectric.buildActivity(BuyCarReputationActivity.class, reputation(1)).setup().get();
		// A fresh activity for the same reputation also shows 13 and a disabled button, so the
		// liked state comes from the server rather than from the first activity.
		assertTrue(StandInServerRule.await(() -> "13".equals(text(again, R.id.praise_cnt_tv))));
		assertFalse(again.findViewById(R.id.praise_cnt_btn).isEnabled());
	}

	@Test
	public void readAndAddComments() {
		DiscussTest.login(standIn);
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("id", "3001").putExtra("type", "1")).setup().get();
		// The title counts all comments: 2 for reputation 3001 before sending and 3 after.
		assertTrue(StandInServerRule.await(() -> "全部评论（2）".equals(comments.getTitle().toString())));
		comments.findViewById(R.id.comment_reply_layout).performClick();
		// The reply box opens as a PopupWindow, found through the application's shadow, not as a
		// new activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Send stays disabled while the box is empty.
		assertFalse(popup.findViewById(R.id.comment_reply_send_text).isEnabled());
		((TextView) popup.findViewById(R.id.comment_reply_content_edit)).setText("  落地三十四万多一点 ");
		// The padded text is shown trimmed in row 0, so the new comment is listed first.
		popup.findViewById(R.id.comment_reply_send_text).performClick();
		assertTrue(StandInServerRule.await(() -> "全部评论（3）".equals(comments.getTitle().toString())));
		// The activity's result carries the new count as the string extra cnt for the screen that
		// opened it.
		assertEquals("3", shadowOf(comments).getResultIntent().getStringExtra("cnt"));
		ListView rows = comments.findViewById(R.id.comment_listview);
		assertEquals("落地三十四万多一点", text(rows.getAdapter().getView(0, null, rows), R.id.comment_item_content_text));
	}

	@Test
	public void writeACommentFromAReputationPage() {
		BuyCarReputationActivity buy = Robolectric.buildActivity(BuyCarReputationActivity.class, reputation(1)).setup().get();
		StandInServerRule.await(() -> "北京张先生".equals(text(buy, R.id.user_name_tv)));
		DiscussTest.login(standIn);
		// Here the box is a separate activity, ReputationSendComment, started for a result, unlike
		// the popup in CommentListActivity.
		buy.findViewById(R.id.comment_send_text).performClick();
		Intent send = shadowOf(buy).getNextStartedActivity();
		ReputationSendComment popup = Robolectric.buildActivity(ReputationSendComment.class, send).setup().get();
		assertFalse(popup.findViewById(R.id.comment_reply_send_text).isEnabled());
		((TextView) popup.findViewById(R.id.comment_reply_content_edit)).setText("谢谢分享");
		popup.findViewById(R.id.comment_reply_send_text).performClick();
		// After the sender finishes, its result intent is passed back through receiveResult, so
		// the page's result handling runs and comment_cnt_tv becomes 3.
		assertTrue(StandInServerRule.await(popup::isFinishing));
		shadowOf(buy).receiveResult(send, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
		assertEquals("3", text(buy, R.id.comment_cnt_tv));
	}

	@Test
	public void readRelatedDiscussions() {
		RelatedDiscussionActivity related = Robolectric.buildActivity(RelatedDiscussionActivity.class,
				new Intent().putExtra("series_id", "109")).setup().get();
		ListView rows = related.findViewById(R.id.discussionListView);
		// The adapter may still be null before the discussions load, hence the null check before
		// counting the 2 discussions of series 109.
		assertTrue(StandInServerRule.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		assertEquals("2人参与", text(rows.getAdapter().getView(0, null, rows), R.id.countTv));
		// The row click needs no login; login comes before addNewBtn so that click opens
		// InitiateDiscussionActivity.
		rows.performItemClick(null, 0, 0);
		assertEquals("503", shadowOf(related).getNextStartedActivity().getStringExtra("discussion_id"));
		DiscussTest.login(standIn);
		related.findViewById(R.id.addNewBtn).performClick();
		assertEquals(InitiateDiscussionActivity.class.getName(), shadowOf(related).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reputationMistakes() {
		// offline: no like, the network message
		DiscussTest.login(standIn);
		BuyCarReputationActivity buy = Robolectric.buildActivity(BuyCarReputationActivity.class, reputation(1)).setup().get();
		StandInServerRule.await(() -> "12".equals(text(buy, R.id.praise_cnt_tv)));
		// With no active network info the app sees no connection, so the like is refused with the
		// network toast and the count stays at 12.
		shadowOf((ConnectivityManager) buy.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		buy.findViewById(R.id.praise_cnt_btn).performClick();
		// Runs the main looper so the toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常,请检查网络连接!", ShadowToast.getTextOfLatestToast());
		assertEquals("12", text(buy, R.id.praise_cnt_tv));
		// no comments, no discussions of a series, no reputations of a series
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("id", "3002").putExtra("type", "1")).setup().get();
		// Reputation 3002 has no comments, so the empty text becomes visible.
		assertTrue(StandInServerRule.await(() -> comments.findViewById(R.id.comment_empty_text).getVisibility() == View.VISIBLE));
		RelatedDiscussionActivity related = Robolectric.buildActivity(RelatedDiscussionActivity.class,
				new Intent().putExtra("series_id", "101")).setup().get();
		// Series 101 has no related discussions, so noDataView becomes visible.
		assertTrue(StandInServerRule.await(() -> related.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE));
		// Only the toast is checked, so the activity itself is not kept.
		Robolectric.buildActivity(SeriesReputationListActivity.class, new Intent().putExtra("series_id", "101")).setup();
		assertTrue(StandInServerRule.await(() -> "该车系暂无口碑".equals(ShadowToast.getTextOfLatestToast())));
	}
}
