/*
 * Shows a pull-to-refresh list of ad titles fetched from the server, where tapping an item opens a
 * web view with that item's url, image, title, content and share settings. Every UI change goes
 * through one main-thread Handler: GETDATA turns on the spinner and starts a request, a successful
 * response replaces dataList and posts INITVIEW to redraw and stop the spinner, and a failure
 * posts HTTP_ERROR to stop the spinner only. isConnectingFlag is set when a request starts and
 * cleared by either result, so pull-to-refresh cannot start a second request while one is running.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AdBeans;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.HomeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LatestAdActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "LatestAdActivity";
	/**
	 * Cleared only in the INITVIEW and HTTP_ERROR cases, so it stays true for the whole time a
	 * request is waiting for its result.
	 */
	private boolean isConnectingFlag = false;
	private ListView listView = null;
	private LatestAdAdapter adapter = null;
	/**
	 * The adapter reads this field directly, and each successful response replaces the whole list,
	 * so a refresh shows only the latest server list.
	 */
	private List<AdBeans.AdBean> dataList = null;
	private TextView noDataView = null;
	private final static int INITVIEW = 1002;
	private final static int GETDATA = 1001;
	private final static int HTTP_ERROR = 1003;
	private Handler handler = null;
	private SwipeRefreshLayout mRefreshLayout=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.latest_ad_list);
		setTitle("最新活动");
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.orange_color);
		mRefreshLayout.setOnRefreshListener(this);
		noDataView = (TextView) this.findViewById(R.id.noDataView);
		listView = (ListView) this.findViewById(R.id.orderListView);
		dataList = new ArrayList<AdBeans.AdBean>();
		adapter = new LatestAdAdapter();
		listView.setAdapter(adapter);
		// Built on the UI thread in onCreate, so the network callbacks can post codes here and
		// have the view updates run on the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETDATA:
					// The spinner is turned on by hand here because the first load is not started
					// by a swipe gesture.
					mRefreshLayout.setRefreshing(true);
					getDataFromServer();
					break;
				case INITVIEW:
					adapter.notifyDataSetChanged();
					isConnectingFlag = false;
					// A response with no data arrives here as an empty list, which shows
					// noDataView and hides nothing else.
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
					if(mRefreshLayout.isRefreshing()){
						mRefreshLayout.setRefreshing(false);
					}
					break;
				
				case HTTP_ERROR:
					if(mRefreshLayout.isRefreshing()){
						mRefreshLayout.setRefreshing(false);
					}
					isConnectingFlag = false;
					break;
					
				default:
					break;
				}
			}
		};
		// The first load is posted rather than called directly, so it goes through GETDATA and
		// shows the spinner like any other load.
		handler.sendEmptyMessage(GETDATA);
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
	@Override
	public void onRefresh() {
		// Ignore pull-to-refresh while a request is already running
		if(!isConnectingFlag){
			getDataFromServer();
		}else{
			// The swipe has already turned the spinner on, and no response will come from this
			// pull to turn it off, so it is cleared here.
			if(mRefreshLayout.isRefreshing()){
				mRefreshLayout.setRefreshing(false);
			}
		}
	}
	private void getDataFromServer() {

		// Set before the request is queued, so a swipe that arrives while waiting is dropped by
		// onRefresh.
		isConnectingFlag = true;

		String umengChannel = ((GlobalVariable) getApplication()).getUmengChannel();
		String url = ((GlobalVariable) getApplication()).getAdAPI();
		// Sent as "width,height" in pixels; for example, a screen 1080 wide with a banner height
		// of 300 px gives "1080,300".
		String size=((GlobalVariable) getApplication()).getScreenWidth()+","+getResources().getDimensionPixelSize(R.dimen.banner_height);

		Map<String, String> parameter = new HashMap<String, String>();
		// A null, empty or whitespace-only channel falls back to "android".
		if( StringUtils.isBlank(umengChannel)){
			umengChannel="android";
		}
		parameter.put("app_from", umengChannel);
		parameter.put("size", size);
		RequestQueue mQueue = Volley.newRequestQueue(this);

		GsonRequest<AdBeans> gosnRequest = new GsonRequest<AdBeans>(this, 1, url, AdBeans.class, new Response.Listener<AdBeans>() {

			@Override
			public void onResponse(AdBeans baseBean) {
				// Null data is turned into an empty list so the adapter and the empty-view check
				// both see a size of 0.
				dataList = baseBean.getData();
				if (dataList == null) {
					dataList = new ArrayList<AdBeans.AdBean>();
				}
				handler.sendEmptyMessage(INITVIEW);

			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// The list is left as it was, so a failed refresh keeps showing the items from the
				// last good load.
				handler.sendEmptyMessage(HTTP_ERROR);
				FileUtil.saveLog("LatestAdActivity" + "getDataFromServer|onGsonErrorRespinse");
			}
		}, parameter);
		mQueue.add(gosnRequest);
	}
	/**
	 * Reads the outer dataList each time it is called, so calling notifyDataSetChanged after the
	 * field is replaced is enough to show the new list.
	 */
	private class LatestAdAdapter extends BaseAdapter {

		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (dataList == null || dataList.get(position) == null) {
				return convertView;
			}
			final AdBeans.AdBean bean = dataList.get(position);
			// A new row is inflated on every call and convertView is not reused.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.latest_ad_list_item, null);
			TextView title = (TextView) convertView.findViewById(R.id.tv_title);
			title.setText(bean.getTitle());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For items that need a login, a false result from Util.checkAnony ends the
					// tap before anything is opened.
					if (bean.isNeed_login()) {
						if (!Util.checkAnony(LatestAdActivity.this, null)) {
							return;
						}
					}
					// An item with a blank url does nothing when tapped.
					if (StringUtils.isNotBlank(bean.getUrl())) {
						Intent it = new Intent(LatestAdActivity.this, HomeWebView.class);
						it.putExtra("url", bean.getUrl());
						it.putExtra("img_url", bean.getImg_url());
						it.putExtra("title", bean.getTitle());
						it.putExtra("content", bean.getContent());
						it.putExtra("share_flg", bean.isNeed_share());
						it.putExtra("share_type", 95);
						startActivity(it);
					}
				
				}
			});
			return convertView;
		}
	}
}
