/*
 * Shows the user's bargain orders as a paged list, fetched by POST with a page size and page
 * number. It adds pull-to-refresh, a load-more footer and a button that opens the launch screen.
 * Refreshes, load-more requests and their results all pass through one main-thread Handler, keyed
 * by the message codes below. isConnectingFlag is set when a request starts and cleared by the
 * handler message its result posts, so only one request runs at a time, while currentPage and
 * isDataEnd carry paging state between requests. Registered broadcasts trigger a fresh first-page
 * load, and tapping an order opens its chat room and clears its unread badge locally.
 */
package cn.com.dordevel.bargain;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderListBaseBean;
import cn.com.dordevel.beans.BargainOrderListBaseBean.BargainOrderListBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BargainOrderListActivity extends BaseFragmentActivity implements OnRefreshListener {
	private static final String LOGTAG = "BargainOrderListActivity:";
	/**
	 * Handler message codes: GETDATA starts a first-page load and INITVIEW or HTTP_ERROR ends it;
	 * LOAD_MORE starts a next-page load and LOAD_MORE_SUCCESS or LOAD_MORE_ERROR ends it.
	 */
	private static final int GETDATA = 1001;
	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;
	private static final int LOAD_MORE = 1004;
	private static final int LOAD_MORE_SUCCESS = 1005;
	private static final int LOAD_MORE_ERROR = 1006;
	private ListView listView = null;
	private BargainOrderListAdapter adapter = null;
	private List<BargainOrderListBean> dataList = null;

	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;

	/**
	 * True from the start of a request until the handler processes its result message; every
	 * trigger checks it so requests do not overlap.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * Set when the last page returned fewer than limit rows. It hides the footer and stops
	 * scroll-triggered loading.
	 */
	private boolean isDataEnd = false;
	private Handler handler = null;

	private LayoutInflater inflater = null;

	/**
	 * Page size sent with every request; a page shorter than this marks the end of the data.
	 */
	private int limit = 20;
	/**
	 * Next page to request. A refresh resets it to 1, and it advances only after a full page
	 * arrives.
	 */
	private int currentPage = 1;
	private SwipeRefreshLayout mRefreshLayout = null;
    
	private JpushReceiver jpush_receiver = new JpushReceiver();
	private static final String JPUSH_MESSAGE_KEY = "jpush_message_broadcast";
	private static final String REFRESH_ORDER_LIST_KEY = "refresh_bargain_order_list";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bargain_order_list);
		setTitle("砍价订单");
		
		IntentFilter ift = new IntentFilter();
		ift.addAction(JPUSH_MESSAGE_KEY);
		ift.addAction(REFRESH_ORDER_LIST_KEY);
		// Registering before the handler exists works because broadcasts to a receiver registered
		// without a handler run on the main thread, so none is delivered before onCreate returns.
		registerReceiver(jpush_receiver, ift);
		
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.orange_color);
		mRefreshLayout.setOnRefreshListener(this);
		
		findViewById(R.id.bargain_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(BargainOrderListActivity.this,"BARGAIN_BEGAIN");
				Intent it = new Intent(BargainOrderListActivity.this,BargainLaunchActivity.class);
				startActivity(it);
			}
		});
		
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.list_view);
		dataList = new ArrayList<BargainOrderListBean>();
		adapter = new BargainOrderListAdapter(); // listview 每项Item
		// The footer row holds the progress bar and load-more text and stays hidden until a scroll
		// callback shows it.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer text loads the next page, unless a request is already
				// running.
				if (!isConnectingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});
		listView.addFooterView(mFooterView);
		listView.setOnScrollListener(new OnScrollListener() {

			// Scroll figures from the last onScroll call, kept so the idle callback can tell
			// whether the end of the list is on screen.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only when scrolling stops with the last row visible, more data
					// remains and no request is running.
					if (!isDataEnd && (lastItemCount == totalItemCount)) {
						if (!isConnectingFlag) {
							handler.sendEmptyMessage(LOAD_MORE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				// Index one past the last visible row; it equals totalItemCount when the list is
				// scrolled to its end.
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView's header/footer wrapper adapter reports id -1 for the footer row, so
				// taps on it are ignored. With no header view, position indexes dataList directly.
				if (id!=-1) {
					((GlobalVariable) getApplication()).umengEvent(BargainOrderListActivity.this,"PAGE_CLICK");
					
					BargainOrderListBean bean = dataList.get(position);
					Intent it = new Intent(BargainOrderListActivity.this,BargainOrderChatRoomActivity.class);
					it.putExtra("order_id", bean.getOrder_id());
					startActivity(it);
					
					// Clears the badge locally so it disappears without waiting for a reload.
					if (bean.getBuyer_unread_cnt()>0) {
						bean.setBuyer_unread_cnt(0);
						adapter.notifyDataSetChanged();
					}
					
				}
			}
		});
		
		// Created after the listeners that use it, which is fine because they fire only after
		// onCreate ends; the GETDATA message at the end starts the first load.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETDATA:
					if (!isConnectingFlag) {
						mRefreshLayout.setRefreshing(true);
						getDataFromServer(0);
					}
					break;
				case INITVIEW:
					// Setting the adapter again after each refresh shows the new rows; getCount
					// reads the dataList field, which a refresh replaces with a new list.
					listView.setAdapter(adapter);
					isConnectingFlag = false;
					
					// An empty result swaps the list area for the no-data view.
					if (dataList != null && dataList.size() > 0){
						findViewById(R.id.ll_noData).setVisibility(View.GONE);
						mRefreshLayout.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						mRefreshLayout.setVisibility(View.GONE);
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					
					break;
				case HTTP_ERROR:
					// A failed refresh keeps the old rows and only stops the spinner and frees the
					// flag.
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					isConnectingFlag = false;
					break;
				case LOAD_MORE:
					addMoreData();
					break;
				case LOAD_MORE_SUCCESS:
					adapter.notifyDataSetChanged();
					isConnectingFlag = false;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					break;
				case LOAD_MORE_ERROR:
					// A failed page leaves currentPage unchanged, so the next attempt asks for the
					// same page again.
					isConnectingFlag = false;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					break;
				}
			}
		};
		handler.sendEmptyMessage(GETDATA);
	}

	/**
	 * action_type 0 loads page 1 and replaces the list; any other value loads currentPage and
	 * appends to the list. The response callback updates the list and paging state, then posts the
	 * handler message that clears isConnectingFlag.
	 */
	private void getDataFromServer(final int action_type) {
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getBargainsOrderListsAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("limit", String.valueOf(limit));
		if (action_type == 0) {
			currentPage = 1;
		}
		params.put("page", String.valueOf(currentPage));

		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 = POST
		GsonRequest<BargainOrderListBaseBean> gosnRequest = new GsonRequest<BargainOrderListBaseBean>(this, 1, url, BargainOrderListBaseBean.class, new Response.Listener<BargainOrderListBaseBean>() {
			@Override
			public void onResponse(BargainOrderListBaseBean baseBean) {
				if (action_type == 0) {
					dataList = baseBean.getData().getLists();
					// Example: with limit 20, a first page of 20 rows moves currentPage to 2. A
					// later page of 7 rows is appended, isDataEnd turns true and currentPage stays
					// at 2.
					if (dataList.size() < limit) {
						isDataEnd = true;
					} else {
						isDataEnd = false;
						currentPage++;
					}
				} else {
					List<BargainOrderListBean> result = baseBean.getData().getLists();
					// An empty or missing page ends paging without changing the list.
					if (result == null || result.isEmpty()) {
						isDataEnd = true;
					} else {
						dataList.addAll(result);
						if (result.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
							currentPage++;
						}
					}
				}
				if (action_type == 0) {
					handler.sendEmptyMessage(INITVIEW);
				} else {
					handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
				}
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				if (action_type == 0) {
					// Errors post the same message pair as success does, so the flag is cleared
					// either way.
					handler.sendEmptyMessage(HTTP_ERROR);
				} else {
					handler.sendEmptyMessage(LOAD_MORE_ERROR);
				}
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
			}
		}, params);
		mQueue.add(gosnRequest);
	}

	@Override
	public void onRefresh() {
		// While a request runs no refresh starts, so the spinner the swipe gesture showed is
		// stopped at once.
		if (!isConnectingFlag) {
			getDataFromServer(0);
		} else {
			if (mRefreshLayout.isRefreshing()) {
				mRefreshLayout.setRefreshing(false);
			}
		}
	}

	private void addMoreData() {
		if (!isConnectingFlag) {// 如果连接服务器关闭
			// Shows progress and disables the footer text so a second tap cannot start another
			// load. LOAD_MORE_SUCCESS or LOAD_MORE_ERROR restores both.
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getDataFromServer(1);
		}
	}
	/**
	 * Loads the image through the app-wide loader; the view becomes visible only when the callback
	 * delivers a drawable.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jpush_receiver!=null) {
			// Pairs with the registration in onCreate so the receiver stops getting broadcasts
			// once the activity is destroyed.
			unregisterReceiver(jpush_receiver);
		}
	}
	
	class BargainOrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the dataList field on every call, so the adapter follows the list that a
			// refresh swaps in.
			return dataList != null ? dataList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return dataList!=null ? dataList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// Position serves as the id, so data rows never carry -1 and the item click check can
			// tell them apart from the footer.
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (dataList != null && dataList.get(position) != null) {
				BargainOrderListBean bean = dataList.get(position);
				// Each call inflates a fresh row and sets every field, so nothing from an earlier
				// row carries over.
				convertView = inflater.inflate(R.layout.bargain_order_list_item, null);
				
				TextView updated_time = (TextView)convertView.findViewById(R.id.updated_time);
				updated_time.setText(bean.getUpdated_time());
				
				TextView status_name = ((TextView)convertView.findViewById(R.id.status_name));
				status_name.setText(bean.getStatus_name());
				// These status codes are shown greyed, with a fixed cancelled label in place of
				// the server's status name. Any other status keeps the server's name in orange.
				if (bean.getOrder_status()== 16 || bean.getOrder_status()== 10 || bean.getOrder_status()== 11 ||
						bean.getOrder_status()== 12 || bean.getOrder_status()== 13 || bean.getOrder_status()== 5 || 
						bean.getOrder_status()== 6 || bean.getOrder_status()== 14) {
					status_name.setTextColor(getResources().getColor(R.color.gray_color3));
					status_name.setText("已取消");
				}else {
					status_name.setTextColor(getResources().getColor(R.color.orange_color));
				}
				
				ImageView car_logo_iv = (ImageView)convertView.findViewById(R.id.car_logo_iv);
				loadImage(bean.getPic(), car_logo_iv);
				
				TextView model_name_tv = (TextView)convertView.findViewById(R.id.model_name_tv);
				model_name_tv.setText(bean.getSeries_name()+" "+bean.getModel_name());
				
				TextView price_tv = (TextView)convertView.findViewById(R.id.price_tv);
				price_tv.setText("我当前的出价："+ bean.getPrice() +"元");
				
				TextView order_msg_count = (TextView)convertView.findViewById(R.id.order_msg_count);
				// The badge is hidden when there are no unread messages.
				if (bean.getBuyer_unread_cnt()==0) {
					order_msg_count.setVisibility(View.GONE);
				}else {
					order_msg_count.setText(String.valueOf(bean.getBuyer_unread_cnt()));
					order_msg_count.setVisibility(View.VISIBLE);
				}
				
			}
			return convertView;
		}
	}
	
	class JpushReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A push message reloads only when the app-wide bargain order count is above zero,
			// while the refresh action always reloads. In both cases GETDATA is ignored if a
			// request is already running.
			if (intent.getAction().equals(JPUSH_MESSAGE_KEY)) {
				int cnt = ((GlobalVariable)getApplication()).getBargain_order_cnt();
				if (cnt>0) {
					handler.sendEmptyMessage(GETDATA);
				}
			} else if (intent.getAction().equals(REFRESH_ORDER_LIST_KEY)) {
				handler.sendEmptyMessage(GETDATA);
			}
		}
	}

}
