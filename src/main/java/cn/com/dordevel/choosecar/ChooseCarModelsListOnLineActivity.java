/*
 * Lists the models of one series fetched from the server, grouped under volume headers, and opens
 * AskPriceActivity for a tapped model. init sets up the list and a main-thread Handler and then
 * starts the request. The Volley response flattens the groups into the dataList that the adapter
 * shares, and the Handler then refreshes the list and hides the loading view. On error, the
 * loading view is hidden and the list stays empty.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.OpenedModelBean;
import cn.com.dordevel.beans.OpenedModelTypeBean;
import cn.com.dordevel.beans.OpenedModelsBaseBean;
import cn.com.dordevel.exception.FileUtil;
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

public class ChooseCarModelsListOnLineActivity extends BaseFragmentActivity {

	private ListView listView = null;
	private ChooseCarModelsListOnLineAdapter adapter = null;

	private String series_id = null;
	private String series_name = null;
	private String logo = null;

	private List<OpenedModelTypeBean> dataList = null;

	/**
	 * INITVIEW and HTTP_ERROR are the only message codes the handler below reacts to.
	 */
	private static final String LOGTAG = "ChooseCarModelsListActivity:";
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;

	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_car_models_list);
		init();
	}

	private void init() {
		series_id = getIntent().getStringExtra("series_id");
		series_name = getIntent().getStringExtra("series_name");
		logo = getIntent().getStringExtra("logo");
		getActionBar().setTitle(series_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		listView = (ListView) findViewById(R.id.carModelsListView);
		// The adapter receives this same list object, so the response listener fills it by adding
		// to dataList and never calls setData again.
		dataList = new ArrayList<OpenedModelTypeBean>();
		adapter = new ChooseCarModelsListOnLineAdapter(this);
		adapter.setData(dataList);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows have view type 0, so the type check lets only model rows open the
				// ask-price screen.
				OpenedModelTypeBean bean = dataList.get(position);
				if (bean.getView_type() == 1) {
					Intent it = new Intent(ChooseCarModelsListOnLineActivity.this, AskPriceActivity.class);
					it.putExtra("series_name", series_name);
					it.putExtra("car_pic", logo);
					it.putExtra("model_id", bean.getId());
					it.putExtra("model_name", bean.getName());
					it.putExtra("car_price", bean.getPrice());
					it.putExtra("onlyFinishSelf", false);
					startActivity(it);
				}
			}

		});

		// The Handler is created in onCreate on the main thread, so its messages run there and can
		// touch the views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A successful load refreshes the list and hides the loading view; an error only
				// hides the loading view.
				case INITVIEW:
					adapter.notifyDataSetChanged();
					dismissLoadingView();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				}
			}
		};

		getDataFromServer();
	}

	private void getDataFromServer() {
		// The loading view is shown before the request is queued, and each of the two listener
		// paths below hides it through the handler.
		showLoadingView(true);
		String url = ((GlobalVariable) getApplication()).getOpenedModelsAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("series_id", series_id);
		// A new RequestQueue is created on every call, and series_id is the only POST parameter.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<OpenedModelsBaseBean> gosnRequest = new GsonRequest<OpenedModelsBaseBean>(this, Request.Method.POST, url, OpenedModelsBaseBean.class,
				new Response.Listener<OpenedModelsBaseBean>() {
					@Override
					public void onResponse(OpenedModelsBaseBean baseBean) {
						// For each group, a header carrying the volume is appended, followed by
						// one entry per model with its id, name, price, transmission and drive
						// way. For example, two groups of 2 and 3 models add 7 rows.
						ArrayList<OpenedModelsBaseBean.OpenedCarModelsBean> list = baseBean.getData();
						for (OpenedModelsBaseBean.OpenedCarModelsBean bean : list) {
							OpenedModelTypeBean item = new OpenedModelTypeBean();
							item.setView_type(0);
							item.setVolume(bean.getVolume());
							dataList.add(item);
							for (OpenedModelBean subBean : bean.getList()) {
								OpenedModelTypeBean subItem = new OpenedModelTypeBean();
								subItem.setId(subBean.getId());
								subItem.setName(subBean.getName());
								subItem.setPrice(subBean.getPrice());
								subItem.setTransmission(subBean.getTransmission());
								subItem.setDrive_way(subBean.getDrive_way());
								dataList.add(subItem);
							}
						}
						// Told at once, because a layout pass may run before INITVIEW arrives.
						adapter.notifyDataSetChanged();
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {
					// Failures are written to the log file under LOGTAG and then reported to the
					// handler.
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
						handler.sendEmptyMessage(HTTP_ERROR);
					};
				}, params);

		mQueue.add(gosnRequest);
	}
}
