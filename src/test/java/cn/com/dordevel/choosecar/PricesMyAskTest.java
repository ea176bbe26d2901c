package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static cn.com.dordevel.choosecar.PricesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private MyAskPriceActivity openList() {
		MyAskPriceActivity a = Robolectric.buildActivity(MyAskPriceActivity.class).setup().get();
		StandInServerRule.await(() -> !((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
		return a;
	}

	private AskPriceDetailActivity openDetail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskPriceDetailActivity.class).putExtra("ask_price_id", id);
		AskPriceDetailActivity a = Robolectric.buildActivity(AskPriceDetailActivity.class, intent).setup().get();
		StandInServerRule.await(() -> a.findViewById(R.id.time_tv).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void seeMyInquiriesRefreshAndLoadMore() throws Exception {
		login(standIn.server, "10001");
		// 21 older inquiries, so that the list has a second page
		for (int i = 0; i < 21; i++) {
			JsonObject old = standIn.server.find("price_asks", "id", "9002").deepCopy();
			old.addProperty("id", String.valueOf(8000 + i));
			old.addProperty("created_at", old.get("created_at").getAsLong() - 86400 * (i + 1));
			standIn.server.list("price_asks").add(old);
		}
		MyAskPriceActivity a = openList();
		ListView list = a.findViewById(android.R.id.list);
		assertEquals(20 + 1, list.getAdapter().getCount()); // a page and the footer
		assertEquals("宝马3系", ((android.widget.TextView) row(list, 0).findViewById(R.id.tv_carSeries)).getText().toString());
		assertTrue(((android.widget.TextView) row(list, 0).findViewById(R.id.tv_firstLine)).getText().toString().matches("2[12]:.*"));
		assertEquals("1个新报价", ((android.widget.TextView) row(list, 1).findViewById(R.id.tv_notify)).getText().toString());
		assertEquals("本轮比价已结束", ((android.widget.TextView) row(list, 2).findViewById(R.id.tv_firstLine)).getText().toString());
		// the footer loads the older rows; a short page ends the paging
		a.findViewById(R.id.pull_to_refresh_text).performClick();
		StandInServerRule.await(() -> list.getAdapter().getCount() == 24 + 1);
		assertEquals(View.GONE, a.findViewById(R.id.footer_layout).getVisibility());
		// pulling down reloads the first page
		standIn.server.list("price_asks").remove(standIn.server.find("price_asks", "id", "9003"));
		((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
		a.onRefresh();
		StandInServerRule.await(() -> list.getAdapter().getCount() == 20 + 1);
		assertEquals("迈腾", ((android.widget.TextView) row(list, 0).findViewById(R.id.tv_carSeries)).getText().toString());

		// offline, the next visit still shows the saved rows; back online, an empty answer shows the empty text
		standIn.server.stop();
		MyAskPriceActivity again = Robolectric.buildActivity(MyAskPriceActivity.class).setup().get();
		ListView saved = again.findViewById(android.R.id.list);
		assertEquals(20 + 1, saved.getAdapter().getCount());
		assertEquals("迈腾", ((android.widget.TextView) row(saved, 0).findViewById(R.id.tv_carSeries)).getText().toString());
		standIn.server.start();
		standIn.server.list("price_asks").forEach(e -> e.getAsJsonObject().addProperty("user_id", "10002"));
		((android.support.v4.widget.SwipeRefreshLayout) again.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
		again.onRefresh();
		StandInServerRule.await(() -> again.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);
		assertEquals(1, saved.getAdapter().getCount());
	}

	@Test
	public void deleteInquiries() {
		login(standIn.server, "10001");
		MyAskPriceActivity a = openList();
		ListView list = a.findViewById(android.R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertTrue(a.getActionMode() != null);
		// nothing chosen yet
		a.onActionItemClicked(a.getActionMode(), null);
		awaitToast("请选择需要删除的比价记录。");
		// the running inquiry can't be chosen
		list.performItemClick(row(list, 0), 0, 0);
		awaitToast("车型正在比价中，还不能删除");
		list.performItemClick(row(list, 2), 2, 2);
		a.onActionItemClicked(a.getActionMode(), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认删除所选比价记录？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInServerRule.await(() -> a.getActionMode() == null);
		assertEquals(2 + 1, list.getAdapter().getCount());
		assertNull(standIn.server.find("price_asks", "id", "9002"));
	}

	@Test
	public void openOneInquiry() {
		login(standIn.server, "10001");
		MyAskPriceActivity list = openList();
		ListView rows = list.findViewById(android.R.id.list);
		rows.performItemClick(row(rows, 1), 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(AskPriceDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9001", next.getStringExtra("ask_price_id"));
		assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tv_notify).getVisibility());

		// an ended round: the lowest reply moves into the header, the other replies follow
		AskPriceDetailActivity a = openDetail("9001");
		assertEquals("本轮比价已结束", text(a, R.id.time_tv));
		ListView detail = a.findViewById(R.id.ask_price_detail_list);
		assertEquals(2, detail.getAdapter().getCount());
		View header = row(detail, 0);
		assertEquals("迈腾", ((android.widget.TextView) header.findViewById(R.id.series_name)).getText().toString());
		assertEquals("王强", ((android.widget.TextView) header.findViewById(R.id.sale_name)).getText().toString());
		assertEquals("18.68万", ((android.widget.TextView) header.findViewById(R.id.car_price)).getText().toString());
		assertEquals("车身颜色：白色", ((android.widget.TextView) header.findViewById(R.id.car_demand2)).getText().toString());
		View reply = row(detail, 1);
		assertEquals("北京亚运村汽车交易市场大众展厅", ((android.widget.TextView) reply.findViewById(R.id.sale_name)).getText().toString());
		assertEquals("节省 1.81万", ((android.widget.TextView) reply.findViewById(R.id.description)).getText().toString());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.ask_price_unread).getVisibility());

		// a running round counts down and waits for replies
		a = openDetail("9003");
		android.widget.Chronometer clock = a.findViewById(R.id.time_tv);
		clock.getOnChronometerTickListener().onChronometerTick(clock);
		assertTrue(text(a, R.id.time_tv), text(a, R.id.time_tv).matches("本轮比价剩余 2[12]小时.*"));
		detail = a.findViewById(R.id.ask_price_detail_list);
		assertEquals("比价已发出，1位华晨宝马销售顾问将为您报价",
				((android.widget.TextView) row(detail, 0).findViewById(R.id.sales_brand_name)).getText().toString());
	}

	@Test
	public void actOnAnInquiry() {
		login(standIn.server, "10001");
		AskPriceDetailActivity a = openDetail("9001");
		ListView detail = a.findViewById(R.id.ask_price_detail_list);
		View header = row(detail, 0);
		header.findViewById(R.id.min_price_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuoteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7001", next.getStringExtra("reply_price_id"));
		assertEquals("9001", next.getStringExtra("ask_price_id"));
		assertEquals("1031", next.getStringExtra("modelId"));
		row(detail, 1).performClick();
		assertEquals("7002", shadowOf(a).getNextStartedActivity().getStringExtra("reply_price_id"));
		header.findViewById(R.id.view_config_btn).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(CarConfigActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("116", next.getStringExtra("series_id"));
		header.findViewById(R.id.maintain_btn).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8090/maintain_manual_wap/1031", next.getStringExtra("url"));
		header.findViewById(R.id.call_phone_layout).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:13911110001", next.getDataString());
		// the bottom button opens the dealers of the model
		HorizontalListView buttons = a.findViewById(R.id.horizontallistview);
		buttons.performItemClick(null, 0, 0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(DealerListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1031", next.getStringExtra("model_id"));

		// a dealer's lowest reply offers the one-key bargain instead of a call
		standIn.server.find("price_asks", "id", "9001").getAsJsonArray("replies").remove(0);
		a = openDetail("9001");
		header = row((ListView) a.findViewById(R.id.ask_price_detail_list), 0);
		assertEquals(View.GONE, header.findViewById(R.id.call_phone_layout).getVisibility());
		header.findViewById(R.id.onekey_btn).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(BargainLaunchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("onekey_flg", false));
		assertEquals("9001", next.getStringExtra("ask_price_id"));
	}
}
