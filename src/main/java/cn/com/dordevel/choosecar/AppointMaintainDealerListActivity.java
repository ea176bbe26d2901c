/*
 * Screen that fetches the dealers available for a maintenance appointment and lets the user pick
 * one. The garage, city and part ids come from the launching intent and are sent to an API URL
 * supplied by the application object. The parsed AppointMaintainDealerBaseBean then fills an
 * AppointMaintainDealerListAdapter. When a row's appoint text is tapped, the adapter calls
 * handlerAppointDealer, which returns the chosen dealer to the caller as the activity result and
 * closes the screen. A loading view stays up from the start of the request until either listener
 * fires.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AppointMaintainDealerBaseBean;
import cn.com.dordevel.beans.AppointMaintainDealerBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointMaintainDealerListActivity extends BaseFragmentActivity {
	public static final String TAG = AppointMaintainDealerListActivity.class.getSimpleName();

	/**
	 * Result-extra key under which the chosen dealer is sent back to the launching activity.
	 */
	public static final String KEY_DEALER_BEAN = "dealer_bean";

	/**
	 * These keys serve both as the intent extra names read in initData and as the request
	 * parameter names in executeInit.
	 */
	public static final String KEY_NEW_GARAGE_ID = "new_garage_id";
	public static final String KEY_CITY_ID = "city_id";
	public static final String KEY_PART_IDS = "part_ids";

	/**
	 * Message code that makes HandlerExt run executeInit again.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;

	private AppointMaintainDealerBaseBean baseBean;
	private AppointMaintainDealerListAdapter adapter;

	private ListView listView;
	private TextView nodataText;

	private String newGarageId;
	private String cityId;
	private String partIds;

	private Handler handler;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first so that onDestroy always has a handler to clear.
		this.handler = new HandlerExt(this);
		setContentView(R.layout.appoint_maintain_dealer_list);
		// initData must run before initView, because initView starts the request that sends the
		// three ids.
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so that a queued init cannot run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initData() {
		final Intent intent = getIntent();
		newGarageId = intent.getStringExtra(KEY_NEW_GARAGE_ID);
		cityId = intent.getStringExtra(KEY_CITY_ID);
		partIds = intent.getStringExtra(KEY_PART_IDS);
	}

	private void assignData(final AppointMaintainDealerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	private void initView() {
		setTitle("选择店铺");
		nodataText = (TextView) findViewById(R.id.dealer_nodata_text);
		// The adapter starts with null data, which it treats as empty, so the list shows nothing
		// until the response arrives.
		adapter = new AppointMaintainDealerListAdapter(this, null);
		listView = (ListView) findViewById(R.id.dealer_listview);
		listView.setAdapter(adapter);
		executeInit();
	}

	private void assignView(final AppointMaintainDealerBaseBean baseBean) {
		final List<AppointMaintainDealerBean> dealerBeans = baseBean.getData();
		// A null or empty result hides the list and shows the no-data text; setData still runs,
		// and a null list simply clears the adapter.
		if (dealerBeans == null || dealerBeans.isEmpty()) {
			listView.setVisibility(View.GONE);
			nodataText.setVisibility(View.VISIBLE);
		}
		adapter.setData(dealerBeans);
		adapter.notifyDataSetChanged();
	}

	private void executeInit() {
		showLoadingView(true);
		final String URL = ((GlobalVariable) this.getApplication()).getAppointMaintainDealerListAPI();
		final Map<String, String> params = new HashMap<String, String>();
		// Each id is sent under the same key it was read from, so an extra missing from the intent
		// is sent as a null value.
		params.put(KEY_NEW_GARAGE_ID, newGarageId);
		params.put(KEY_CITY_ID, cityId);
		params.put(KEY_PART_IDS, partIds);
		// A new request queue is built on each call.
		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		// request method 1 (POST)
		final GsonRequest<AppointMaintainDealerBaseBean> gsonRequest = new GsonRequest<AppointMaintainDealerBaseBean>(this, 1, URL,
				AppointMaintainDealerBaseBean.class, new InitSuccessListener(), new InitErrorListener(this), params);
		requestQueue.add(gsonRequest);
	}

	/**
	 * Response path: hide the loading view, keep the bean, then render it.
	 */
	private void initSuccess(final AppointMaintainDealerBaseBean baseBean) {
		dismissLoadingView();
		assignData(baseBean);
		assignView(baseBean);
	}

	/**
	 * On failure only the loading view is removed; the list keeps its current contents and nothing
	 * is retried here.
	 */
	private void initError(final VolleyError error) {
		dismissLoadingView();
	}

	public void handlerAppointDealer(final AppointMaintainDealerBean dealerBean) {
		final Intent intent = new Intent();
		// The dealer is packed under KEY_DEALER_BEAN and the activity finishes with RESULT_OK, so
		// the caller receives the dealer in its result callback.
		intent.putExtra(KEY_DEALER_BEAN, dealerBean);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class InitSuccessListener implements Response.Listener<AppointMaintainDealerBaseBean> {
		@Override
		public void onResponse(final AppointMaintainDealerBaseBean response) {
			initSuccess(response);
		}

	}

	/**
	 * Routes the GsonErrorListener error callback to initError; the base class receives this
	 * activity as its context.
	 */
	private class InitErrorListener extends GsonErrorListener {
		public InitErrorListener(final Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(final VolleyError error) {
			initError(error);
		}

	}

	/**
	 * A static handler that holds only a weak reference, so queued messages do not keep the
	 * activity alive; messages that arrive after the activity is collected are dropped.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<AppointMaintainDealerListActivity> activityWeakReference;

		public HandlerExt(final AppointMaintainDealerListActivity activity) {
			activityWeakReference = new WeakReference<AppointMaintainDealerListActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			AppointMaintainDealerListActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				default:
					break;

				}
			}

		}
	}

}
