/*
 * Robolectric tests of the user's inquiry list (MyAskPriceActivity) and of one inquiry's detail
 * (AskPriceDetailActivity). Each test shapes what the screens load by copying, editing or removing
 * records in the server's price_asks list, covering paging, refresh, the offline cache, deletion,
 * and the detail's header and reply rows. openList and openDetail open a screen and wait until its
 * first load has finished; refresh stands for a pull-down. Row texts are read through
 * PricesSupport's row and text, and started Intents through Robolectric shadows.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static cn.com.dordevel.choosecar.PricesSupport.open;
import static cn.com.dordevel.choosecar.PricesSupport.row;
import static cn.com.dordevel.choosecar.PricesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.horizontallistview.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class PricesMyAskTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The list as NewMineFragment opens it, once loaded. */
	private static MyAskPriceActivity openList() {
		MyAskPriceActivity a = open(MyAskPriceActivity.class, new Intent());
		// The swipe layout spins during the first load, so waiting for it to stop means the first
		// page is in.
		StandInServerRule.await(() -> !((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
		return a;
	}

	/** Pulls the list down. */
	private static void refresh(MyAskPriceActivity a) {
		((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
		// Turning the spinner on and then calling onRefresh directly is the same pair of steps a
		// pull-down makes: the spinner state and the reload.
		a.onRefresh();
	}

	private static ListView openDetail(String id) {
		AskPriceDetailActivity a = open(AskPriceDetailActivity.class, new Intent().putExtra("ask_price_id", id));
		// time_tv turns visible once the inquiry has loaded. The list is returned, and callers
		// reach its activity through getContext.
		StandInServerRule.await(() -> a.findViewById(R.id.time_tv).getVisibility() == View.VISIBLE);
		return a.findViewById(R.id.ask_price_detail_list);
	}

	@Test
	public void seeMyInquiriesRefreshAndLoadMore() throws Exception {
		login(standIn.server, "10001");
		// Makes 21 copies of inquiry 9002 with ids 8000–8020, each one day older than the one
		// before: i = 0 is 86,400 s older and i = 20 is 21 days older. deepCopy keeps 9002 itself
		// unchanged.
		for (int i = 0; i < 21; i++) { // older inquiries, for a second page
			JsonObject old = standIn.server.find("price_asks", "id", "9002").deepCopy();
			old.addProperty("id", String.valueOf(8000 + i));
			old.addProperty("created_at", old.get("created_at").getAsLong() - 86400 * (i + 1));
			standIn.server.list("price_asks").add(old);
		}
		MyAskPriceActivity a = openList();
		ListView list = a.findViewById(android.R.id.list);
		// With 24 inquiries in all, the first page holds 20, and the footer adds one more entry.
		assertEquals(20 + 1, list.getAdapter().getCount()); // a page and the footer
		// Row 0 is a running round whose remaining time reads 21 or 22 hours, depending on when
		// the test runs.
		assertTrue(text(row(list, 0), R.id.tv_firstLine).matches("2[12]:.*")); // counting down
		assertEquals("1个新报价", text(row(list, 1), R.id.tv_notify));
		assertEquals("本轮比价已结束", text(row(list, 2), R.id.tv_firstLine));
		// A click on the footer row that misses its text starts no activity.
		list.performItemClick(row(list, 20), 20, -1); // the footer row outside its text does nothing
		assertNull(shadowOf(a).getNextStartedActivity());
		// the footer loads the older rows; a short page ends the paging
		a.findViewById(R.id.pull_to_refresh_text).performClick();
		StandInServerRule.await(() -> list.getAdapter().getCount() == 24 + 1);
		assertEquals(View.GONE, a.findViewById(R.id.footer_layout).getVisibility());
		// Removing inquiry 9003 leaves 23. Refresh starts over from one page of 20 plus the
		// footer, and row 0 is now a 迈腾 inquiry.
		standIn.server.list("price_asks").remove(standIn.server.find("price_asks", "id", "9003"));
		refresh(a);
		StandInServerRule.await(() -> list.getAdapter().getCount() == 20 + 1);
		assertEquals("迈腾", text(row(list, 0), R.id.tv_carSeries));
		// offline, the next visit still shows the saved rows; back online, an empty answer shows the empty text
		standIn.server.stop();
		MyAskPriceActivity again = open(MyAskPriceActivity.class, new Intent());
		ListView saved = again.findViewById(android.R.id.list);
		assertEquals("迈腾", text(row(saved, 0), R.id.tv_carSeries));
		standIn.server.start();
		// Giving every inquiry to user "10002" leaves "10001" with none. The refresh shows
		// tv_noData, and one adapter entry remains, the count that was taken as the footer above.
		standIn.server.list("price_asks").forEach(e -> e.getAsJsonObject().addProperty("user_id", "10002"));
		refresh(again);
		StandInServerRule.await(() -> again.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);
		assertEquals(1, saved.getAdapter().getCount());
	}

	@Test
	public void deleteInquiries() {
		login(standIn.server, "10001");
		MyAskPriceActivity a = openList();
		ListView list = a.findViewById(android.R.id.list);
		// The long press only starts the action mode: deleting right away asks for a selection
		// first.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		a.onActionItemClicked(a.getActionMode(), null);
		awaitToast("请选择需要删除的比价记录。");
		// Row 0, a running round, can't be chosen. Row 2, an ended round, can, and delete then
		// asks for confirmation.
		list.performItemClick(row(list, 0), 0, 0);
		awaitToast("车型正在比价中，还不能删除");
		list.performItemClick(row(list, 2), 2, 2);
		a.onActionItemClicked(a.getActionMode(), null);
		// Idling the main looper lets the confirm dialog show before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认删除所选比价记录？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the server delete the action mode closes, 2 rows plus the footer remain, and 9002
		// is gone from the server, so row 2 was 9002.
		StandInServerRule.await(() -> a.getActionMode() == null);
		assertEquals(2 + 1, list.getAdapter().getCount());
		assertNull(standIn.server.find("price_asks", "id", "9002"));
	}

	@Test
	public void openOneInquiry() {
		login(standIn.server, "10001");
		MyAskPriceActivity list = openList();
		ListView rows = list.findViewById(android.R.id.list);
		// Row 1 opens inquiry 9001 and hides its new-quote badge.
		rows.performItemClick(row(rows, 1), 1, 1);
		assertEquals("9001", shadowOf(list).getNextStartedActivity().getStringExtra("ask_price_id"));
		assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tv_notify).getVisibility());
		// seen, it shows the round's quotes
		assertEquals("收到北京的2个报价", text(row(rows, 1), R.id.tv_city));
		assertEquals("最高降2.31万", text(row(rows, 1), R.id.tv_secondLine));
		// an ended round: the lowest reply moves into the header, the other replies follow
		ListView detail = openDetail("9001");
		assertEquals("本轮比价已结束", text((AskPriceDetailActivity) detail.getContext(), R.id.time_tv));
		assertEquals(2, detail.getAdapter().getCount());
		assertEquals("王强", text(row(detail, 0), R.id.sale_name));
		assertEquals("18.68万", text(row(detail, 0), R.id.car_price));
		assertEquals("车身颜色：白色", text(row(detail, 0), R.id.car_demand2));
		assertEquals("节省 1.81万", text(row(detail, 1), R.id.description));
		assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.ask_price_unread).getVisibility());
		// a running round counts down and waits for replies
		detail = openDetail("9003");
		Chronometer clock = ((AskPriceDetailActivity) detail.getContext()).findViewById(R.id.time_tv);
		// The tick listener is called by hand to render the remaining time, 21 or 22 hours.
		clock.getOnChronometerTickListener().onChronometerTick(clock);
		assertTrue(clock.getText().toString().matches("本轮比价剩余 2[12]小时.*"));
		// While the round runs, the row says how many advisers of the brand the inquiry reached.
		assertEquals("比价已发出，1位华晨宝马销售顾问将为您报价", text(row(detail, 0), R.id.sales_brand_name));
	}

	@Test
	public void actOnAnInquiry() {
		login(standIn.server, "10001");
		ListView detail = openDetail("9001");
		AskPriceDetailActivity a = (AskPriceDetailActivity) detail.getContext();
		View header = row(detail, 0);
		// The lowest-price block opens QuoteDetailActivity for reply 7001 with model 1031; row 1
		// opens reply 7002.
		header.findViewById(R.id.min_price_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuoteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7001", next.getStringExtra("reply_price_id"));
		assertEquals("1031", next.getStringExtra("modelId"));
		row(detail, 1).performClick();
		assertEquals("7002", shadowOf(a).getNextStartedActivity().getStringExtra("reply_price_id"));
		header.findViewById(R.id.view_config_btn).performClick();
		assertEquals("116", shadowOf(a).getNextStartedActivity().getStringExtra("series_id"));
		// The maintenance button opens HomeWebView on a page keyed by the model id.
		header.findViewById(R.id.maintain_btn).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8090/maintain_manual_wap/1031", next.getStringExtra("url"));
		header.findViewById(R.id.call_phone_layout).performClick();
		assertEquals("tel:13911110001", shadowOf(a).getNextStartedActivity().getDataString());
		// the bottom button opens the dealers of the model
		((HorizontalListView) a.findViewById(R.id.horizontallistview)).performItemClick(null, 0, 0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(DealerListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1031", next.getStringExtra("model_id"));
		// a dealer's lowest reply offers the one-key bargain instead of a call
		standIn.server.find("price_asks", "id", "9001").getAsJsonArray("replies").remove(0);
		header = row(openDetail("9001"), 0);
		assertEquals(View.GONE, header.findViewById(R.id.call_phone_layout).getVisibility());
		header.findViewById(R.id.onekey_btn).performClick();
		next = shadowOf((AskPriceDetailActivity) header.getContext()).getNextStartedActivity();
		assertEquals(BargainLaunchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9001", next.getStringExtra("ask_price_id"));
	}
}
