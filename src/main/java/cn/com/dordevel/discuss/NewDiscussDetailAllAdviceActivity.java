/*
 * Lists the recommended cars of one discussion and lets the user vote for a car, or as host mark
 * one as chosen. The screen fetches its data with a POST carrying discussion_id and stores the
 * response in a field. Results, and the row actions run by the adapter, are all handled through
 * one Handler keyed by message codes. Code 1500 starts a fetch, 2000 builds map rows for the
 * adapter and 2001 stops the spinner. Codes 1000, 4000, 4001 and 4500 carry the loading view, the
 * outcome of an action and the thank-you dialog.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.NewDiscussDetailAllAdviseBaseBean;
import cn.com.dordevel.beans.NewDiscussDetailAllAdviseBean;
import cn.com.dordevel.beans.NewDiscussDetailBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDiscussDetailAllAdviceActivity extends BaseFragmentActivity
		implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Read from the launching Intent, sent with every fetch, and copied into the adapter on each
	 * successful refresh.
	 */
	private String discussion_id;

	private SwipeRefreshLayout mPullToRefreshLayout;
	private ListView mListView;
	private NewDiscussDetailAllAdviceAdapter adapter;
	private TextView noDataView;

	private RequestQueue mQueue;
	private Handler handler;
	private Dialog thankVoteDialog;

	/**
	 * Rebuilt on every 2000 message and handed to the adapter as the same list object. Because of
	 * this, rows the adapter removes also disappear from this list.
	 */
	private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	private boolean is_host = false;
	private boolean add_car_button = false;

	/**
	 * Last successful response payload. It is set before message 2000 is posted, and the 2000
	 * branch reads it.
	 */
	private NewDiscussDetailAllAdviseBean bean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_discuss_detail_all_advise_view);

		init();
	}

	private void init() {
		this.setTitle("全部推荐车型");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);

		discussion_id = this.getIntent().getStringExtra("discussion_id");
		is_host = this.getIntent().getBooleanExtra("is_host", false);
		add_car_button = this.getIntent().getBooleanExtra("add_car_button", false);

		mQueue = Volley.newRequestQueue(this);
		this.thankVoteDialog = Util.getCustomAlertDialog(this,
				R.layout.thank_vote_car, R.style.myAlertDialog);

		// The Handler is created in onCreate, so it is bound to the main thread's looper and every
		// branch can touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by the adapter just before it queues a row action request.
				case 1000:
					showLoadingView(false);
					break;
				case 1500: // 刷新
					// Turning the spinner on here makes it visible on the first automatic load
					// too, not only after a pull gesture.
					mPullToRefreshLayout.setRefreshing(true);
					getDataFromServer();
					break;
				case 2000: // 刷新完毕
					adapterData = getAdapterData();

					adapter.setIs_host(is_host);
					adapter.setAdd_car_button(add_car_button);
					// The adapter uses the total as its progress-bar maximum. A row with 5 votes
					// out of a total of 20 therefore fills a quarter of the bar.
					adapter.setTotal_vote_cnt(bean.getTotal_vote_cnt());
					adapter.setDiscussion_id(discussion_id);
					// On an empty result, the adapter is given the empty list, so no earlier rows
					// remain and only the empty-view text is shown.
					adapter.setData(adapterData);
					// The adapter is attached again on each refresh so the list redraws from the
					// new rows.
					mListView.setAdapter(adapter);
					if (adapterData.size() != 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}

					mPullToRefreshLayout.setRefreshing(false);
					break;
				case 2001: // 刷新失败
					mPullToRefreshLayout.setRefreshing(false);
					break;
				// Posted by the adapter after the server accepts a row action. By then the adapter
				// has already changed its rows, so only a redraw is needed here.
				case 4000:
					dismissLoadingView();
					adapter.notifyDataSetChanged();

					// Only for voters: the thank-you dialog opens and message 4500 closes it 1.5
					// seconds later. The isShowing check stops a second dialog from opening and a
					// second delayed close from being queued.
					if (!is_host) {
						if (thankVoteDialog != null
								&& !thankVoteDialog.isShowing()) {
							thankVoteDialog.show();
							handler.sendEmptyMessageDelayed(4500, 1500);
						}
					}

					// Marks the result as RESULT_OK for the launching activity after any
					// successful action.
					Intent it = new Intent();
					NewDiscussDetailAllAdviceActivity.this.setResult(
							Activity.RESULT_OK, it);

					// When the host removes the last row, the shared list is empty and the screen
					// closes itself.
					if (is_host && adapterData.size() == 0) {
						NewDiscussDetailAllAdviceActivity.this.finish();
					}
					break;
				case 4001:
					dismissLoadingView();
					break;
				// Closes the thank-you dialog if the user has not already dismissed it.
				case 4500:
					if (thankVoteDialog != null && thankVoteDialog.isShowing()) {
						thankVoteDialog.dismiss();
					}
					break;
				}
			}
		};
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.allAdvisePullToRefreshLayout);
		mPullToRefreshLayout.setColorScheme(R.color.orange_color);
		mPullToRefreshLayout.setOnRefreshListener(this);

		// The adapter shares this screen's handler and request queue, so its requests report back
		// through the message codes above. The Intent is passed on for its login check.
		adapter = new NewDiscussDetailAllAdviceAdapter(this, handler, mQueue,
				getIntent());
		mListView = (ListView) this.findViewById(R.id.all_advise_list);
		noDataView = (TextView) this.findViewById(R.id.all_advise_nodata);
		noDataView.setVisibility(View.GONE);

		// The first load is posted through the handler 50 ms after init instead of being called
		// directly.
		Message msg = new Message();
		msg.what = 1500;
		handler.sendMessageDelayed(msg, 50);
	}

	/**
	 * The URL comes from the application object. A success stores r.getData() and posts 2000, and
	 * an error posts 2001. This method is called from message 1500 and from onRefresh.
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) this.getApplication())
				.getDiscussDetailAllAdviseAPI();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("discussion_id", discussion_id);

		GsonRequest<NewDiscussDetailAllAdviseBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailAllAdviseBaseBean>(
				this, Request.Method.POST, url,
				NewDiscussDetailAllAdviseBaseBean.class,
				new Response.Listener<NewDiscussDetailAllAdviseBaseBean>() {
					// 传回结果是符合响应格式的处理
					@Override
					public void onResponse(NewDiscussDetailAllAdviseBaseBean r) {
						bean = r.getData();
						handler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Creates one map per other_car entry and flattens the nested user, model and series objects
	 * into the keys the adapter reads. The bean and its other_car list must be non-null when this
	 * runs.
	 */
	private List<HashMap<String, Object>> getAdapterData() {
		List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (NewDiscussDetailBean.DetailVoteCar voteCar : bean.getOther_car()) {
			HashMap<String, Object> tempCarMap = new HashMap<String, Object>();
			tempCarMap.put("discuss_car_id", voteCar.getId());
			tempCarMap.put("is_own", voteCar.isIs_own());
			tempCarMap.put("can_vote", voteCar.isCan_vote());
			tempCarMap.put("add_user_id", voteCar.getAdd_user().getId());
			tempCarMap.put("add_user_name", voteCar.getAdd_user().getName());
			tempCarMap.put("model_id", voteCar.getModel().getId());
			tempCarMap.put("model_name", voteCar.getModel().getName());
			tempCarMap.put("model_year", voteCar.getModel().getYear());
			tempCarMap.put("model_drive_desc", voteCar.getModel()
					.getDrive_desc());
			tempCarMap.put("model_on_sale", voteCar.getModel().isOn_sale());
			tempCarMap.put("series_id", voteCar.getSeries().getId());
			tempCarMap.put("series_name", voteCar.getSeries().getName());
			tempCarMap.put("vote_up_cnt", voteCar.getVote_up_cnt());
			tempList.add(tempCarMap);
		}
		return tempList;
	}

	@Override
	public void onRefresh() {
		getDataFromServer();
	}

	/** 友盟统计 */
	@Override
	protected void onPause() {
		// 统计友盟数据
		((GlobalVariable) getApplication()).umengOnPause(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// 统计友盟数据
		((GlobalVariable) getApplication()).umengOnResume(this);

		super.onResume();
	}

}
