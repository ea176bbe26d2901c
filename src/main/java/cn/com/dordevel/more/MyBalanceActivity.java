/*
 * Shows the account balance above a paged list of balance flow records, with pull-to-refresh,
 * load-more and a withdraw button. The first page comes from getDataFromServer, which is used for
 * the initial load (message 1500), for a pull, and after a RESULT_OK return from withdrawing. Its
 * success message 2000 replaces the list and the balance. Reaching the bottom or tapping the
 * footer posts 1000, and addMoreData then requests the next page, whose success message 3000
 * appends rows. Each network callback only updates fields and posts a code, and views change
 * solely in the handler. isLoadingFlag stops requests from overlapping, and isDataEnd, set when a
 * response returns fewer than limit rows, stops paging and hides the footer.
 */
package cn.com.dordevel.more;

import android.content.Intent;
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
import cn.com.dordevel.beans.FlowsDataBaseBean;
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

public class MyBalanceActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{
	private RequestQueue mQueue;	
	private MyBalanceAdapter adapter;
	private Handler handler; 
	/**
	 * True from the start of a request until the handler processes its success or failure message;
	 * the footer tap, the scroll listener and onRefresh all check it.
	 */
	private boolean isLoadingFlag = false;
	/**
	 * Set from each response: with limit 20, a page of 7 rows makes it true and a page of 20 makes
	 * it false.
	 */
	private boolean isDataEnd = false;
	
	private RelativeLayout mHeaderView;
	private TextView use_btn;
	private TextView balance_cnt;
	private TextView nodataview;
	
	private LinearLayout mFooterView;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	
	private SwipeRefreshLayout mPullToRefreshLayout;
	private ListView mListView;
	
	/**
	 * Set by the first-page response; it is shown in the header, it decides whether withdrawing is
	 * enabled, and it is passed to WithdrawActivity.
	 */
	private double balance;
	/**
	 * Holds only the rows of the most recent response, so getAdapterData yields the whole list
	 * after 2000 but only the new page after 3000.
	 */
	private List<FlowDataBean> flowList = new ArrayList<FlowDataBean>();
	/**
	 * The cumulative rows handed to the adapter by reference: replaced on 2000 and extended in
	 * place on 3000.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Page size sent with both requests; it is also the threshold for isDataEnd and the divisor in
	 * getPage.
	 */
	private int limit = 20; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance_view);
		init();
	}

	private void init() {
		setTitle("账户余额");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		mQueue = Volley.newRequestQueue(this);
		adapter = new MyBalanceAdapter(this);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Initial load: shows the refresh spinner and marks loading before requesting the
				// first page.
				case 1500:
					mPullToRefreshLayout.setRefreshing(true);
					isLoadingFlag = true;
					getDataFromServer();
					break;
				// Replaces the entire list and re-attaches the adapter. With no rows, the list is
				// disabled and the header text shows the empty-state message instead.
				case 2000:
					mPullToRefreshLayout.setRefreshing(false);
					adapterData = getAdapterData();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					if (adapterData.size() != 0) {
						mListView.setEnabled(true);
					} else {
						mListView.setEnabled(false);
						nodataview.setText("暂无明细");
					}
					balance_cnt.setText(Util.formatNumber(balance, 2, 2) + "元");
					// Withdrawing is enabled only for a strictly positive balance; 0.0 or anything
					// below it disables the button.
					if(Double.compare(balance, 0.00) > 0) { 
						use_btn.setEnabled(true);
					} else {
						use_btn.setEnabled(false);
					}
					isLoadingFlag = false;
					break;
				case 2001:
					mPullToRefreshLayout.setRefreshing(false);
					isLoadingFlag = false;
					break;
				case 1000:  //翻页时候方法的调用
					// While the next page loads, the footer shows progress and its text cannot be
					// tapped.
					isLoadingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				// Appends the new page to the existing rows and notifies the adapter instead of
				// re-attaching it, so the scroll position is kept.
				case 3000:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapterData.addAll(getAdapterData());
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
					break;
				// Nothing is appended, so the row count, and with it getPage, is unchanged and a
				// retry requests the same page again.
				case 3001:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					break;
				}
			}
		};
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.balancePullToRefreshLayout);
		mPullToRefreshLayout.setColorScheme(R.color.orange_color);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.balance_detail_list);
		
		// The header holds the withdraw button, the balance text and the detail text, which
		// doubles as the empty-list message.
		mHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_balance_header, null);
		use_btn = (TextView) mHeaderView.findViewById(R.id.use_btn);
		use_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyBalanceActivity.this, WithdrawActivity.class);
				it.putExtra("balance_cnt", balance);
				// The request code is 0, but onActivityResult ignores request codes and reloads on
				// any RESULT_OK.
				startActivityForResult(it, 0);
				((GlobalVariable) getApplication()).umengEvent(MyBalanceActivity.this,
						"BALANCE_WITHDRAW");
			}
		});
		balance_cnt = (TextView) mHeaderView.findViewById(R.id.balance_cnt);
		nodataview = (TextView)mHeaderView.findViewById(R.id.detail_text);
		
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
		// Hidden until the first onScroll callback, which shows it unless isDataEnd is set.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while any request is in flight is ignored.
				if(!isLoadingFlag){
					handler.sendEmptyMessage(1000);
				}
			}
		});
		
		// Header and footer are added here, before the adapter is first set in message 2000.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// One past the last visible position. With a header, 20 rows and the footer,
			// totalItemCount is 22; at firstVisibleItem 14 with 8 visible, this is 22, meaning the
			// bottom is showing.
			int lastItemCount = 0;
			int totalItemCount = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more starts only when scrolling has stopped at the bottom, more data may
				// exist and no request is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& !isDataEnd
						&& lastItemCount == totalItemCount 
						&& !isLoadingFlag) {
					handler.sendEmptyMessage(1000);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// The initial load goes through the handler, like every other state change.
		handler.sendEmptyMessage(1500);
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getMyBalanceIndexAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", ""+limit);
		Class<BalanceDataBaseBean> cls = BalanceDataBaseBean.class;
		// method 1 = POST
		GsonRequest<BalanceDataBaseBean> gsonRequest =
			new GsonRequest<BalanceDataBaseBean>(this, 1, url, 
					cls, new Response.Listener<BalanceDataBaseBean>() {
						
						@Override
						public void onResponse(BalanceDataBaseBean baseBean) {
							balance = baseBean.getData().getCashes();
							flowList = baseBean.getData().getFlows();
							// A short page marks the end, which hides the footer and stops
							// auto-paging.
							if(flowList.size() < limit) {
								isDataEnd= true;
							}else{
								isDataEnd= false;
							}
							handler.sendEmptyMessage(2000);
						}
					}, new GsonErrorListener(MyBalanceActivity.this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							handler.sendEmptyMessage(2001);
						}
					}, params);

		mQueue.add(gsonRequest);
	}
	private void addMoreData() {
		String url = ((GlobalVariable) getApplication()).getMyBalanceListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", ""+limit);
		// Requests the page after those already shown: 40 rows give getPage 2 and request page 3;
		// 45 rows give 3 and request page 4.
		params.put("page", String.valueOf(getPage() + 1));
		GsonRequest<FlowsDataBaseBean> gsonRequest = 
				new GsonRequest<FlowsDataBaseBean>(this, 1, url, 
						FlowsDataBaseBean.class, new Response.Listener<FlowsDataBaseBean>(){
							
							@Override
							public void onResponse(FlowsDataBaseBean baseBean) {
								// flowList is replaced by just this page; message 3000 then
								// appends it to adapterData.
								flowList = baseBean.getData();
								if(flowList.size() < limit) {
									isDataEnd= true;
								}else{
									isDataEnd= false;
								}
								handler.sendEmptyMessage(3000);
							}
				
				}, new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Converts flowList into the map rows the adapter reads by key; sign and change must be
	 * Integer and Double values, because the adapter casts them.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
		for(FlowDataBean bean: flowList){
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
	 * Ceiling of row count over limit: 0 rows give 0, 20 give 1 and 21 give 2. It reads the
	 * adapter's data list, which is first set by message 2000.
	 */
	private int getPage(){
		int count = adapter.getCount();
		return count%limit>0?(count/limit+1):(count/limit);
		
	}
	
	@Override
	public void onRefresh() {
		// If a request is already running, the pull only stops the spinner; otherwise the first
		// page is reloaded, replacing every row shown.
		if(isLoadingFlag){
			mPullToRefreshLayout.setRefreshing(false);
		}else{
			isLoadingFlag = true;
			getDataFromServer();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is RESULT_OK; the request code is not checked, so any child activity finishing with
		// RESULT_OK triggers a full reload.
		if(-1 == resultCode) {
			mPullToRefreshLayout.setRefreshing(true);
			isLoadingFlag = true;
			getDataFromServer();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

}
