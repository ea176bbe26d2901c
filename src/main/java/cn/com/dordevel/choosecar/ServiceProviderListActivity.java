/*
 * Shows a pull-to-refresh list of service providers for the garage and city ids passed in the
 * Intent, loaded through a Volley request queue. onCreate builds the views, then posts a GETDATA
 * message whose handler starts the first load; pull-to-refresh and the two sort menu items call
 * getData again. Rows built by ServiceProviderListAdapter send their button clicks back to
 * onClick, which dials the provider, toggles its favourite state on the server, or opens its map.
 * isConnecting is shared by the list load and the favourite request, and only pull-to-refresh
 * checks it.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.ServiceProviderBean;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 服务商列表
 */
public class ServiceProviderListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener
		, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message code the handler turns into a list load with the spinner shown.
	 */
	private static final int GETDATA = 1000;	// 获取服务商数据

	private RequestQueue queue = null;	// VOLLEY 队列
	/**
	 * Kept so the next getData can cancel this request, and a slower earlier response is not
	 * delivered over a newer one.
	 */
	private GsonRequest<ServiceProviderBean> mDataRequest = null;	// 当前数据请求
	private SwipeRefreshLayout mRefreshLayout = null;	// 刷新
	private ListView mListView = null;
	private ServiceProviderListAdapter mAdapter = null;	// 适配器
	/**
	 * The same list object is handed to the adapter in initView, so getData must refill it in
	 * place and call notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<ServiceProviderBean.ServiceProviderDataBean> mDatas = new ArrayList<ServiceProviderBean.ServiceProviderDataBean>();	// 数据源
	/**
	 * Set true when a request starts and false in its success or error callback; onRefresh starts
	 * no load while it is true.
	 */
	private boolean isConnecting = false;
	private String new_garage_id = null;	// 新车展示
	private String city_id = null;	// 城市ID
	/**
	 * Sent as the string "0" or "1" in the order parameter, so changing the sort means a new
	 * request rather than a local re-sort.
	 */
	private int order = 0;		// '0', 默认排序 '1'，根据距离排序
	private Handler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.service_provider_layout);
		
		setTitle("服务商列表");

		// 新车展示ID
		new_garage_id = getIntent().getStringExtra("new_garage_id");
		city_id = getIntent().getStringExtra("city_id");
		
		queue = Volley.newRequestQueue(this);
		
		// Must run before the handler is created, because handleMessage uses mRefreshLayout.
		initView();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case GETDATA:
					mRefreshLayout.setRefreshing(true);
					getData();
					break;
				default:
					break;
				}
			}
		};

		// The first load goes through the handler, so it runs on a later pass of the main loop
		// after onCreate returns, and the handler turns the spinner on because no swipe did.
		Message m = mHandler.obtainMessage(GETDATA);
		mHandler.sendMessage(m);
		
		((GlobalVariable) getApplication()).umengEvent
		(ServiceProviderListActivity.this, "SHOPLIST_OPEN");
	}
	
	/**
	 * 初始化界面
	 */
	private void initView()
	{
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.orange_color);
		mRefreshLayout.setOnRefreshListener(this);
		
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mAdapter = new ServiceProviderListAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.service_provider_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both sort items call getData without checking isConnecting; getData cancels any list
		// request still pending.
		case R.id.sort_default:	// 默认排序
			order = 0;
			getData();
			break;
		case R.id.sort_distance:	// 距离排序
			order = 1;
			getData();
			((GlobalVariable) getApplication()).umengEvent
			(ServiceProviderListActivity.this, "SHOPLIST_COMPARE_DISTANCE");
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause
		(ServiceProviderListActivity.this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume
		(ServiceProviderListActivity.this);
		super.onResume();
	}

	/**
	 * 获取服务商数据
	 */
	private void getData() {
		isConnecting = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("new_garage_id", new_garage_id);
		params.put("city_id", city_id);
		params.put("order", String.valueOf(order));
		
		GsonRequest<ServiceProviderBean> gsonRequest = new GsonRequest<ServiceProviderBean>(
				ServiceProviderListActivity.this,
				1,
				((GlobalVariable) getApplication()).getUserDealersAPI(),
				ServiceProviderBean.class,
				new Response.Listener<ServiceProviderBean>() {
					@Override
					public void onResponse(ServiceProviderBean bean) {
						isConnecting = false;
						// The response replaces the whole list rather than appending to it.
						mDatas.clear();
						mDatas.addAll(bean.getData().getList());
						mAdapter.notifyDataSetChanged();
						mRefreshLayout.setRefreshing(false);
					}
				}, new GsonErrorListener(ServiceProviderListActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						isConnecting = false;
						mRefreshLayout.setRefreshing(false);
					}
				}, params);
		// Cancels the earlier list request before queueing this one, so only the latest order or
		// refresh fills the list.
		if (mDataRequest != null) {
			mDataRequest.cancel();
		}
		mDataRequest = gsonRequest;
		// Tagged with the class name so every request from this screen can be matched in the queue
		// by one tag.
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}

	/**
	 * 收藏服务商
	 */
	private void onSubmitCollection(final ServiceProviderBean.ServiceProviderDataBean dataBean) {
		
		// The same request is sent whether the provider is being added or removed; only the local
		// collect flag, flipped on success, tracks the new state.
		isConnecting = true;
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("dealer_id", dataBean.getId());
		params.put("new_garage_id", new_garage_id);	
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				ServiceProviderListActivity.this, 1,
				((GlobalVariable) getApplication()).getUserServiceAPI(),
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						dismissLoadingView();
						// Flips the flag: 1 becomes 0, any other value becomes 1; e.g. a provider
						// at 0 becomes 1 and the SHOPLIST_COLLECT event is reported.
						dataBean.setCollect(dataBean.getCollect() == 1 ? 0 : 1);
						if (dataBean.getCollect() == 1)
						{
							((GlobalVariable) getApplication()).umengEvent
							(ServiceProviderListActivity.this, "SHOPLIST_COLLECT");
						}
						else
						{
							((GlobalVariable) getApplication()).umengEvent
							(ServiceProviderListActivity.this, "SHOPLIST_COLLECT_CANCEL");
						}
						mAdapter.notifyDataSetChanged();
						isConnecting = false;
						// Tells the activity that started this screen that a favourite changed.
						setResult(RESULT_OK);
					}
				}, new GsonErrorListener(ServiceProviderListActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						isConnecting = false;
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}

	@Override
	public void onRefresh() {
		// A swipe while a request is in flight starts nothing.
		if (!isConnecting) {
			getData();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.call_phone_layout:
			// The adapter puts the provider's phone number in this view's tag; a blank number does
			// nothing.
			String phoneNum = (String)v.getTag();
			if (StringUtils.isNotBlank(phoneNum))
			{
		        // When getSimState is false the number is shown in a dialog instead of being
		        // dialled.
		        if (((GlobalVariable) getApplication()).getSimState())
		        {
		        	// The call is only placed when Util.checkAnony returns true.
		        	if (Util.checkAnony(ServiceProviderListActivity.this, getIntent()))
					{
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel://" + phoneNum));
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		startActivity(intent);
		        		((GlobalVariable) getApplication()).umengEvent
						(ServiceProviderListActivity.this, "SHOPLIST_CALL");
					}
		        }
		        else
		        {
		            new AlertDialog.Builder(ServiceProviderListActivity.this).
		            setMessage("您使用的设备不能拨打电话，请用电话拨打" + phoneNum + ";").show();
		        }
			}
			break;
		case R.id.tv_star:
			// The adapter puts the whole provider bean in the star's tag.
			onSubmitCollection((ServiceProviderBean.ServiceProviderDataBean)v.getTag());
			break;
		case R.id.tv_map:
			Intent it = new Intent(this, MapViewActivity.class);
			// The map button's tag holds the provider id, passed on as dealer_id.
			it.putExtra("dealer_id", (String)v.getTag());
			startActivity(it);
			((GlobalVariable) getApplication()).umengEvent
					(ServiceProviderListActivity.this, "SHOPLIST_MAP");
			break;
		}
	}
}
