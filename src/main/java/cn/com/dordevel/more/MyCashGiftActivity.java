/*
 * Shows the signed-in user's gift-cash balance and a paged list of balance changes, loaded by
 * POST-style requests to the application's gift-cash API. The activity and its Handler drive a
 * small state machine: message 1500 loads the first page, 2000 or 2001 finish it, 1000 requests
 * the next page, and 3000 or 3001 finish that. Network callbacks only set balance, flowList and
 * isDataEnd, then post a message, so every view update runs in handleMessage. isLoadingFlag is
 * shared by pull-to-refresh, the footer click and the scroll listener so that at most one of these
 * starts a request at a time. MyCashGiftAdapter renders the rows from maps built out of flowList.
 */
package cn.com.dordevel.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BalanceDataBaseBean;
import cn.com.dordevel.beans.FlowDataBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCashGiftActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

	private LinearLayout mHeaderView;

	private LinearLayout mFooterView;

	private RelativeLayout mFooterViewLayout;

	private ProgressBar mFooterViewProgress;

	private TextView mFooterViewText;

	private ListView mListView;

	private MyCashGiftAdapter adapter;

	/**
	 * Set when a request starts and cleared in 2000, 2001, 3000 and 3001; refresh, footer click
	 * and scroll all check it before starting another load.
	 */
	private boolean isLoadingFlag = false;

	/**
	 * True once a response returned fewer than limit flows; hides the footer and stops
	 * scroll-triggered paging.
	 */
	private boolean isDataEnd = false;

	/**
	 * Holds only the most recent response's flows; getAdapterData converts it, so it must be read
	 * before the next response replaces it.
	 */
	private List<FlowDataBean> flowList = new ArrayList<FlowDataBean>();

	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	private RequestQueue mQueue;

	private Handler handler;

	private SwipeRefreshLayout mPullToRefreshLayout;

	private double balance;

	private TextView cash_gifts_cnt;

	/**
	 * Page size sent to the server and also the threshold for isDataEnd and the divisor in
	 * getPage.
	 */
	private int limit = 20;

	private TextView nodataview;

	private CharSequence detailText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cash_gift_view);
		init();
	}

	private void init() {
		setTitle("礼金余额");

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		mQueue = Volley.newRequestQueue(this);
		adapter = new MyCashGiftAdapter(this);
		// Created during onCreate, so messages are handled on the main thread; this is why the
		// network listeners post codes here instead of touching views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 初始化数据
				case 1500:
					mPullToRefreshLayout.setRefreshing(true);
					isLoadingFlag = true;
					getDataFromServer();
					break;
				case 2000:
					mPullToRefreshLayout.setRefreshing(false);
					// A first-page load replaces the whole list, so a pull-to-refresh discards
					// rows appended by earlier pages.
					adapterData = getAdapterData();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					// With no rows the list is disabled and the header text switches from the
					// layout's original detail text to a no-details message.
					if (adapterData.size() != 0) {
						mListView.setEnabled(true);
						nodataview.setText(detailText);
					} else {
						mListView.setEnabled(false);
						nodataview.setText("暂无明细");
					}
					cash_gifts_cnt.setText(Util.formatNumber(balance, 2, 2) + "元");
					isLoadingFlag = false;
					break;
				case 2001:
					mPullToRefreshLayout.setRefreshing(false);
					isLoadingFlag = false;
					break;
				case 1000:
					isLoadingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				case 3000:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					// Later pages append to the existing rows rather than replacing them;
					// notifyDataSetChanged is enough because the adapter already holds this same
					// list.
					adapterData.addAll(getAdapterData());
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();// 更新数据
					break;
				case 3001:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					break;
				default:
					break;
				}
			}

		};

		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cashGiftPullToRefreshLayout);
		mPullToRefreshLayout.setColorSchemeResources(R.color.orange_color);
		mPullToRefreshLayout.setOnRefreshListener(this);

		mListView = (ListView) findViewById(R.id.gift_detail_list);
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.my_cash_gift_header, null);
		cash_gifts_cnt = (TextView) mHeaderView.findViewById(R.id.cash_gifts_cnt);
		nodataview = (TextView) mHeaderView.findViewById(R.id.detail_text);
		// Keeps the header's original text so message 2000 can restore it after an empty result.
		detailText = nodataview.getText();

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
		// Hidden until onScroll or message 3000 decides from isDataEnd whether more pages exist.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);// 显示的提示文本
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);// 旋转的进度条
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					// 加载更多数据
					handler.sendEmptyMessage(1000);
				}
			}
		});

		// Header and footer are attached here, before the first setAdapter call in message 2000.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 如果滚动到底,并且不是正在加载中，刷新界面向服务器请求数
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !isDataEnd
						&& (lastItemCount == totalItemCount) && !isLoadingFlag) {
					// 加载更多数据
					handler.sendEmptyMessage(1000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				// Index one past the last visible position; it equals totalItemCount only when the
				// footer row is on screen, e.g. first 15 plus 7 visible is 22, matching 20 rows
				// plus header and footer.
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// 初始化数据
		handler.sendEmptyMessage(1500);
	}

	// 从服务器获取对象
	private void getDataFromServer() {
		String url = ((GlobalVariable) this.getApplication()).getGiftCashAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", limit + "");
		GsonRequest<BalanceDataBaseBean> gsonRequest = new GsonRequest<BalanceDataBaseBean>(
				this, 1, url, BalanceDataBaseBean.class,
				new Response.Listener<BalanceDataBaseBean>() {
					public void onResponse(BalanceDataBaseBean baseBean) {
						balance = baseBean.getData().getCashes();
						flowList = baseBean.getData().getFlows();
						// Example with limit 20: 20 flows keep paging open, 7 flows mark the end.
						if (flowList.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						handler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	private void addMoreData() {
		// 从服务器获取数据
		String url = ((GlobalVariable) this.getApplication()).getGiftCashAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", limit + "");
		// Asks for the page after the ones already shown, e.g. 40 rows gives getPage 2 and
		// requests page 3.
		params.put("page", String.valueOf(getPage() + 1));
		GsonRequest<BalanceDataBaseBean> gsonRequest = new GsonRequest<BalanceDataBaseBean>(
				this, 1, url, BalanceDataBaseBean.class,
				new Response.Listener<BalanceDataBaseBean>() {
					public void onResponse(BalanceDataBaseBean baseBean) {
						balance = baseBean.getData().getCashes();
						flowList = baseBean.getData().getFlows();
						if (flowList.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						handler.sendEmptyMessage(3000);
					}
				}, new GsonErrorListener(this) {
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Maps each flow to the keys desc, date, before, after, change and sign that MyCashGiftAdapter
	 * reads.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
		for (FlowDataBean bean : flowList) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("desc", bean.getDesc());
			tempMap.put("date", bean.getDate());
			tempMap.put("before", bean.getBefore());
			tempMap.put("after", bean.getAfter());
			tempMap.put("change", bean.getChange());
			tempMap.put("sign", bean.getSign());
			tempMaps.add(tempMap);
		}
		return tempMaps;
	}

	/**
	 * Number of pages already held, rounded up: 45 rows with limit 20 gives 45 % 20 = 5, so 2 + 1
	 * = 3; 40 rows gives exactly 2. Relies on the adapter's data having been set.
	 */
	private int getPage() {
		int count = adapter.getCount();
		if (count % limit > 0) {
			return (count / limit + 1);
		} else {
			return (count / limit);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh during another load only stops the spinner; otherwise it reloads the first
		// page, ending in message 2000 or 2001.
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshing(false);
		} else {
			isLoadingFlag = true;
			getDataFromServer();
		}
	}

	/**
	 * Forwards the pause to the application's analytics hook before the framework call.
	 */
	protected void onPause() {
		((GlobalVariable) this.getApplication()).umengOnPause(this);
		super.onPause();
	}

	/**
	 * Forwards the resume to the application's analytics hook before the framework call.
	 */
	protected void onResume() {
		((GlobalVariable) this.getApplication()).umengOnResume(this);
		super.onResume();
	}
}
