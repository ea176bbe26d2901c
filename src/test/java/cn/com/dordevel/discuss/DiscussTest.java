/*
 * Covers the discussion feature under Robolectric against the StandInServerRule server: the new
 * and hot lists on the home screen's discussion tab and their paging, starting a discussion, and a
 * user's posted and joined lists. It also covers the detail screen's votes, host likes,
 * invitations, comments, replies, recommendations and deletes, the older detail screen, and error
 * cases. Tests log in through login, open screens with extras, and wait with
 * StandInServerRule.await. They check both the views and the server rows that stored reads back.
 * Detail rows are built with getView by position, so positions follow the order the detail adapter
 * produces, and later advances the main looper's clock for delayed dialogs.
 */
package cn.com.dordevel.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.DiscussListBean.DiscussListDataBean;
import cn.com.dordevel.beans.NewDiscussDetailBean;
import cn.com.dordevel.choosecar.ChooseBrandListActivity;
import cn.com.dordevel.choosecar.InitiateDiscussionActivity;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class DiscussTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** Acts as a logged-in user (10001 张伟 unless named). */
	public static void login(StandInServerRule standIn, String... idAndName) {
		JsonObject user = new JsonObject();
		// With no arguments the user is 10001; when an id is given a name must follow, or
		// idAndName[1] throws ArrayIndexOutOfBoundsException.
		user.addProperty("id", idAndName.length > 0 ? idAndName[0] : "10001");
		user.addProperty("nickname", idAndName.length > 0 ? idAndName[1] : "张伟");
		// Registers "token-<id>" in the server's sessions with this user; the application is given
		// the same token below.
		standIn.server.sessions.put("token-" + user.get("id").getAsString(), user);
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		app.setAccess_token("token-" + user.get("id").getAsString());
		app.setAnony(false);
	}

	/** Row `id` of the stand-in's list, or its `index`th car / comment when given. */
	public static JsonObject stored(StandInServerRule standIn, String list, String id, String... sub) {
		// Scans the named server list for the row whose id matches and returns null if none does.
		// With sub, e.g. ("discussions", "501", "cars", "2"), it returns element 2 of that row's
		// cars array, so sub needs two entries and an index in range.
		for (Object o : standIn.server.list(list)) {
			JsonObject row = (JsonObject) o;
			if (row.get("id").getAsString().equals(id)) {
				return sub.length == 0 ? row : row.getAsJsonArray(sub[0]).get(Integer.parseInt(sub[1])).getAsJsonObject();
			}
		}
		return null;
	}

	/** The list of the DiscussListFragment of that type (0 new, 1 hot, 2 mine, 3 join). */
	static ListView list(Activity activity, int type) {
		// Returns the list of the DiscussListFragment whose arguments carry that type, or null if
		// none is attached; ids treats null as empty.
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			// Every DiscussListFragment in the manager must have arguments, or getInt is called on
			// null.
			if (f instanceof DiscussListFragment && f.getArguments().getInt("type") == type) {
				return f.getView().findViewById(R.id.list);
			}
		}
		return null;
	}

	static List<String> ids(Activity activity, int type) {
		List<String> ids = new ArrayList<>();
		ListView list = list(activity, type);
		// Positions whose item is null, such as the footer row clicked in the paging test, are
		// skipped, so the result holds only discussion ids.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				ids.add(((DiscussListDataBean) list.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	static HomeActivity discussTab() {
		// index 1 opens HomeActivity on its discussion tab.
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", 1)).setup().get();
	}

	@Test
	public void browseDiscussionsNewAndHot() {
		HomeActivity home = discussTab();
		// Both lists must hold their three discussions before their order is checked.
		assertTrue(StandInServerRule.await(() -> ids(home, 0).size() == 3 && ids(home, 1).size() == 3));
		assertEquals(List.of("501", "502", "503"), ids(home, 0));
		assertEquals(List.of("502", "501", "503"), ids(home, 1)); // most people taking part first
		// Row 0 of the new list is 501, which shows 3 people taking part.
		assertEquals("3人参与", text(list(home, 0).getAdapter().getView(0, null, list(home, 0)), R.id.count));
	}

	@Test
	public void refreshAndLoadMoreADiscussionList() {
		// Adds 31 copies of 503 with ids 700 to 730 and times 1700000000 down to 1699999970; with
		// the 3 originals that makes 34 discussions.
		for (int i = 0; i < 31; i++) {
			JsonObject copy = stored(standIn, "discussions", "503").deepCopy();
			copy.addProperty("id", String.valueOf(700 + i));
			copy.addProperty("time", String.valueOf(1700000000 - i));
			standIn.server.list("discussions").add(copy);
		}
		HomeActivity home = discussTab();
		// The first load shows 30 of the 34, leaving 4 for the footer to fetch.
		assertTrue(StandInServerRule.await(() -> ids(home, 0).size() == 30 && ids(home, 1).size() == 30));
		for (int type = 0; type < 2; type++) { // the footer appends a page: by lasttime (new), by page (hot)
			ListView list = list(home, type);
			// The last adapter position is the footer; clicking its text asks for the next page.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.pull_to_refresh_text).performClick();
			// Copied to an effectively final local so the lambda can use it.
			int t = type;
			assertTrue(StandInServerRule.await(() -> ids(home, t).size() == 34));
		}
		// 730, the copy with the smallest time, comes last at position 33 of the new list.
		assertEquals("730", ids(home, 0).get(33));
		// Position 1 is the second discussion of the new list, 502, and the started intent carries
		// that id.
		list(home, 0).performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(NewDiscussDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("502", opened.getStringExtra("discussion_id"));
	}

	@Test
	public void startADiscussion() {
		HomeActivity home = discussTab();
		// While anonymous, the click starts the login screen with a hint extra instead of the
		// composer.
		home.findViewById(R.id.add_discuss_btn).performClick();
		assertEquals("立即登录，买车讨论畅所欲言", shadowOf(home).getNextStartedActivity().getStringExtra("hint"));
		login(standIn);
		home.findViewById(R.id.add_discuss_btn).performClick();
		assertEquals(InitiateDiscussionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// as ContrastCarListActivity opens it, with two cars
		InitiateDiscussionActivity add = Robolectric.buildActivity(InitiateDiscussionActivity.class,
				new Intent().putExtra("defaultIds", "1029,1042")).setup().get();
		// A menu item with id 0 triggers the send; with empty text it only toasts and nothing is
		// posted.
		add.onOptionsItemSelected(new RoboMenuItem(0));
		// Runs the main looper so the toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写讨论内容", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.et_initiateDiscussion)).setText("十五万以内的SUV，CR-V还是途观？");
		add.onOptionsItemSelected(new RoboMenuItem(0));
		// The server's list grows from 3 to 4, and the new discussion at index 3 holds the
		// logged-in user's name and the two cars from defaultIds.
		assertTrue(StandInServerRule.await(() -> standIn.server.list("discussions").size() == 4));
		JsonObject posted = standIn.server.list("discussions").get(3).getAsJsonObject();
		assertEquals("张伟", posted.getAsJsonObject("user").get("name").getAsString());
		assertEquals(2, posted.getAsJsonArray("cars").size());
		// each car has its own id, so a vote acts on the car voted for
		assertNotEquals(posted.getAsJsonArray("cars").get(0).getAsJsonObject().get("id"),
				posted.getAsJsonArray("cars").get(1).getAsJsonObject().get("id"));
		later(1500); // the success dialog, then the new discussion over the discussion tab
		// The composer has finished once the delay has passed.
		assertTrue(add.isFinishing());
		List<String> started = new ArrayList<>();
		// Drains every intent started in turn; the assertion only requires one of them to be the
		// detail screen for the new id.
		for (Intent i; (i = shadowOf(add).getNextStartedActivity()) != null; ) {
			started.add(i.getComponent().getShortClassName() + ":" + i.getStringExtra("discussion_id"));
		}
		assertTrue(started.toString(), started.contains(".discuss.NewDiscussDetailActivity:" + posted.get("id").getAsString()));
	}

	@Test
	public void myDiscussionsPostedAndJoined() {
		login(standIn);
		MyDiscussActivity mine = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
		// For 10001, type 2 (posted) holds only 502 and type 3 (joined) only 503.
		assertTrue(StandInServerRule.await(() -> ids(mine, 2).size() == 1 && ids(mine, 3).size() == 1));
		assertEquals(List.of("502"), ids(mine, 2));
		assertEquals(List.of("503"), ids(mine, 3));
	}

	static NewDiscussDetailActivity openDetail(String id) {
		NewDiscussDetailActivity detail = Robolectric.buildActivity(NewDiscussDetailActivity.class,
				new Intent().putExtra("discussion_id", id)).setup().get();
		// The wait is not asserted, so openDetail("999") still returns when nothing loads and the
		// caller checks the toast instead.
		StandInServerRule.await(() -> rows(detail, R.id.discuss_detail_list) > 0);
		return detail;
	}

	static int rows(Activity a, int list) {
		ListView view = a.findViewById(list);
		// Zero while no adapter is set, so awaits can poll before data arrives.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	static View row(Activity a, int position, int... list) {
		// Defaults to the detail screen's list; pass another id, such as all_advise_list, to read
		// other screens.
		ListView view = a.findViewById(list.length > 0 ? list[0] : R.id.discuss_detail_list);
		// Builds a fresh row on each call, so after a click the row must be fetched again to see
		// its new state.
		return view.getAdapter().getView(position, null, view);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void openADiscussionAndVote() {
		login(standIn);
		NewDiscussDetailActivity detail = openDetail("501");
		// author, 2 host cars, header, 1 other car, footer, 3 comments (newest first)
		assertEquals(9, rows(detail, R.id.discuss_detail_list));
		assertEquals("预算20万左右，家用为主，偶尔跑高速，雅阁和凯美瑞选哪个？", text(row(detail, 0), R.id.discuss_info));
		assertEquals("雅阁", text(row(detail, 1), R.id.series_name));
		assertEquals("王磊：迈腾空间大，高速更稳", text(row(detail, 6), R.id.recomment_name_content));
		// Row 4 is 501's only other car, which is cars[2] on the server after the two host cars;
		// voting raises it to 2 votes and changes its button to 已投票.
		row(detail, 4).findViewById(R.id.vote_btn).performClick();
		assertTrue(StandInServerRule.await(() -> "已投票".equals(text(row(detail, 4), R.id.vote_btn))));
		assertEquals("2票", text(row(detail, 4), R.id.vote_cnt));
		assertEquals(2, stored(standIn, "discussions", "501", "cars", "2").get("vote_up_cnt").getAsInt());
	}

	@Test
	public void hostLikesACarAndInvitesFriends() {
		login(standIn);
		NewDiscussDetailActivity detail = openDetail("502");
		// 502 shows its 4 recommended cars behind the see-all button in row 6.
		assertEquals("查看全部（4）", text(row(detail, 6), R.id.other_all_btn));
		// Inviting while the host has fewer than two liked cars only toasts.
		row(detail, 2).findViewById(R.id.tv_invitation).performClick();
		assertEquals("中意车型至少要有两辆才可以发起投票喔", ShadowToast.getTextOfLatestToast());
		row(detail, 3).findViewById(R.id.vote_btn).performClick(); // 中意 途观
		// After the like, the list reaches 9 rows, and row 2 is the liked car with a cancel
		// button; on the server cars[1] has is_own true.
		assertTrue(StandInServerRule.await(() -> rows(detail, R.id.discuss_detail_list) == 9));
		assertEquals("取消中意", text(row(detail, 2), R.id.vote_btn));
		assertEquals("途观", text(row(detail, 2), R.id.series_name));
		assertTrue(stored(standIn, "discussions", "502", "cars", "1").get("is_own").getAsBoolean());
		// After the move, the see-all row is now row 7, and its button is hidden.
		assertEquals(View.GONE, row(detail, 7).findViewById(R.id.other_all_btn).getVisibility());
	}

	/** Sends from the comment box; blank text can be sent only with a car. */
	static NewDiscussSendComment send(Intent intent, String content, boolean withCar) {
		// Send is enabled on opening only when a car comes with the intent; typing text and
		// clicking then posts, and the activity finishes.
		NewDiscussSendComment send = Robolectric.buildActivity(NewDiscussSendComment.class, intent).setup().get();
		assertEquals(withCar, send.findViewById(R.id.tv_send).isEnabled());
		((TextView) send.findViewById(R.id.et_content)).setText(content);
		send.findViewById(R.id.tv_send).performClick();
		assertTrue(StandInServerRule.await(send::isFinishing));
		return send;
	}

	@Test
	public void commentReplyPraiseAndDelete() {
		login(standIn);
		NewDiscussDetailActivity detail = openDetail("501");
		row(detail, 7).findViewById(R.id.comment_prise_btn).performClick(); // 赵敏's comment
		// The praise count goes from 0 to 1 on screen and in comments[1] on the server.
		assertTrue(StandInServerRule.await(() -> "1".equals(text(row(detail, 7), R.id.comment_prise_cnt))));
		assertEquals(1, stored(standIn, "discussions", "501", "comments", "1").get("vote_up_cnt").getAsInt());
		row(detail, 7).findViewById(R.id.comment_reply_btn).performClick();
		Intent reply = shadowOf(detail).getNextStartedActivity();
		// withCar false: the box opens with send disabled until text is typed.
		NewDiscussSendComment sent = send(reply, "同意，雅阁很省油", false);
		assertEquals("回复Ta", text(sent.getWindow().getDecorView(), R.id.tv_title));
		// The result is handed to the detail screen through receiveResult; the reply then shows in
		// row 6, ahead of older comments.
		shadowOf(detail).receiveResult(reply, Activity.RESULT_OK, shadowOf(sent).getResultIntent());
		assertEquals("赵敏：雅阁油耗低，保值率也高", text(row(detail, 6), R.id.recomment_name_content));
		row(detail, 6).performClick(); // my own comment: no reply, but delete
		assertEquals("不能回复自己的评论", ShadowToast.getTextOfLatestToast());
		// Deleting the reply brings the list back to 9 rows; the server keeps comments[3] with
		// removed true and its parent_id 7002.
		row(detail, 6).findViewById(R.id.comment_del_btn).performClick();
		assertTrue(StandInServerRule.await(() -> rows(detail, R.id.discuss_detail_list) == 9));
		JsonObject mine = stored(standIn, "discussions", "501", "comments", "3");
		assertEquals("7002", mine.get("parent_id").getAsString());
		assertTrue(mine.get("removed").getAsBoolean());
	}

	@Test
	public void recommendACarAndSeeAllRecommended() {
		// Logs in as user 10006 with an explicit name.
		login(standIn, "10006", "周杰");
		NewDiscussDetailActivity detail = openDetail("501");
		// Row 5, after the other car, holds the add button that opens the brand list.
		row(detail, 5).findViewById(R.id.other_add_car_btn).performClick();
		Intent choose = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChooseBrandListActivity.class.getName(), choose.getComponent().getClassName());
		CarModelsIntentBean model = new CarModelsIntentBean();
		model.setModelsId("1038");
		model.setSeriesName("帕萨特");
		// The chosen model returns as a serializable result extra, and the detail screen then
		// starts the comment box with send already enabled.
		shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("result", model));
		NewDiscussSendComment sent = send(shadowOf(detail).getNextStartedActivity(), "帕萨特后排更宽敞", true);
		// The box returns the updated detail bean: other_car_cnt is 2, and the newest comment
		// carries the chosen series.
		NewDiscussDetailBean back = (NewDiscussDetailBean) shadowOf(sent).getResultIntent().getSerializableExtra("detailBean");
		assertEquals(2, back.getOther_car_cnt());
		assertEquals("帕萨特", back.getComments().get(0).getCar().getSeries().getName());

		// all recommended cars of 502: a visitor votes, the host likes one
		NewDiscussDetailActivity other = openDetail("502");
		row(other, 6).findViewById(R.id.other_all_btn).performClick();
		Intent all = shadowOf(other).getNextStartedActivity();
		NewDiscussDetailAllAdviceActivity advice = Robolectric.buildActivity(NewDiscussDetailAllAdviceActivity.class, all).setup().get();
		// Runs 50 ms of delayed main-looper work before waiting for the 4 rows.
		later(50);
		assertTrue(StandInServerRule.await(() -> rows(advice, R.id.all_advise_list) == 4));
		row(advice, 0, R.id.all_advise_list).findViewById(R.id.vote_btn).performClick();
		// Voting sets the screen's result to RESULT_OK and shows a thanks dialog that is gone
		// after 1500 ms.
		assertTrue(StandInServerRule.await(() -> shadowOf(advice).getResultCode() == Activity.RESULT_OK));
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		later(1500);
		assertFalse(thanks.isShowing());
		// On the server, cars[1] of 502 now has 4 votes.
		assertEquals(4, stored(standIn, "discussions", "502", "cars", "1").get("vote_up_cnt").getAsInt());

		// Switches back to the default user before opening the screen again with is_host.
		login(standIn);
		// With is_host added to a copy of the intent, the row button likes the car for the host;
		// liking row 3 leaves 3 rows and marks cars[4] is_own.
		NewDiscussDetailAllAdviceActivity host = Robolectric.buildActivity(NewDiscussDetailAllAdviceActivity.class,
				new Intent(all).putExtra("is_host", true)).setup().get();
		later(50);
		assertTrue(StandInServerRule.await(() -> rows(host, R.id.all_advise_list) == 4));
		row(host, 3, R.id.all_advise_list).findViewById(R.id.vote_btn).performClick();
		assertTrue(StandInServerRule.await(() -> rows(host, R.id.all_advise_list) == 3));
		assertTrue(stored(standIn, "discussions", "502", "cars", "4").get("is_own").getAsBoolean());
	}

	@Test
	public void oldDiscussionDetail() { // legacy: started as DiscussMainFragment and WithMeActivity start it
		login(standIn);
		DiscussDetailActivity old = Robolectric.buildActivity(DiscussDetailActivity.class,
				new Intent().putExtra("discussion_id", "501")).setup().get();
		assertTrue(StandInServerRule.await(() -> rows(old, R.id.discuss_detail_list) == 8)); // author, 3 cars, add row, 3 comments
		((TextView) old.findViewById(R.id.send_comment_text)).setText("凯美瑞更安静");
		// The old screen posts from its own text field; the comment is stored as comments[3] and
		// the list grows from 8 to 9 rows.
		old.findViewById(R.id.send_comment_btn).performClick();
		assertTrue(StandInServerRule.await(() -> rows(old, R.id.discuss_detail_list) == 9));
		assertEquals("凯美瑞更安静", stored(standIn, "discussions", "501", "comments", "3").get("content").getAsString());
	}

	@Test
	public void discussionMistakes() {
		login(standIn, "10006", "周杰"); // nothing posted or joined: the empty text
		MyDiscussActivity mine = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
		assertTrue(StandInServerRule.await(() -> mine.findViewById(R.id.noDataTV).getVisibility() == View.VISIBLE));
		InitiateDiscussionActivity add = Robolectric.buildActivity(InitiateDiscussionActivity.class,
				new Intent().putExtra("defaultIds", "1001,1002,1003,1004,1005,1006,1007,1008,1009,1010")).setup().get();
		// With ten cars already chosen through defaultIds, adding another only toasts the limit
		// and starts no activity.
		add.findViewById(R.id.rl_addCar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("最多只能选择10辆车", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		// Discussion 503 has no recommended cars, so the no-data view becomes visible.
		NewDiscussDetailAllAdviceActivity none = Robolectric.buildActivity(NewDiscussDetailAllAdviceActivity.class,
				new Intent().putExtra("discussion_id", "503")).setup().get();
		later(50);
		assertTrue(StandInServerRule.await(() -> none.findViewById(R.id.all_advise_nodata).getVisibility() == View.VISIBLE));
		// An unknown id loads no rows; openDetail returns after its wait, and the toast reports
		// that the discussion does not exist.
		openDetail("999");
		assertEquals("讨论不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Lets the main looper's clock run on (delayed messages). */
	static void later(long millis) {
		// idleFor moves the looper's clock forward and runs the messages that fall due in that
		// span, such as those behind the 1500 ms dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
