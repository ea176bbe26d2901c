/*
 * Shows the series of one brand, fetched from the server by brand id and grouped under brand name
 * headers, as the middle step of the brand, series and model chain. init reads the brand extras,
 * builds the list and Handler, and sends the request. The response turns each group into a header
 * row plus its series rows in dataList, then posts INITVIEW. Tapping a series row opens the models
 * screen for a result. A RESULT_OK from it is passed on to the brand screen, and then this screen
 * finishes.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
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
import cn.com.dordevel.beans.ChooseMyCarSeriesBaseBean;
import cn.com.dordevel.beans.ChooseMyCarSeriesBean;
import cn.com.dordevel.beans.ChooseMycarSeriesTypeBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户选择品牌的车系列表
 * 
 */
public class ChooseMyCarSeriesListActivity extends BaseFragmentActivity {

	private final static String LOGTAG = "ChooseMyCarSeriesListActivity:";

	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	
	/**
	 * Request code for the models screen, checked in onActivityResult; it only has to be unique
	 * among this activity's own requests.
	 */
	private static final int CHOOSECARMODEL = 1102;
	
	private ListView listView = null;
	
	private ChooseMyCarSeriesListAdapter adapter = null;
	
	/**
	 * Set from the brand screen's extras. brand_id goes out as the parent_brand_id parameter, and
	 * brand_name becomes the title.
	 */
	private String brand_id = null;
	private String brand_name = null;
	
	/**
	 * Mixed list of header rows and series rows, shared by the adapter, the click handler and the
	 * response callback.
	 */
	private List<ChooseMycarSeriesTypeBean> dataList = null;
	
	private Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_mycar_series_list);
		
		init();
	}
	
	private void init() {
		brand_id = this.getIntent().getStringExtra("brand_id");
		brand_name = this.getIntent().getStringExtra("brand_name");
		getActionBar().setTitle(brand_name);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		listView = (ListView) findViewById(R.id.carSeriesListView);
		dataList = new ArrayList<>();
		adapter = new ChooseMyCarSeriesListAdapter(this);
 
		// The adapter keeps this empty list. The response appends to it, so INITVIEW only needs
		// notifyDataSetChanged.
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				ChooseMycarSeriesTypeBean bean = dataList.get(position);
				// Header rows are given view type 0 and do nothing when tapped; only rows of view
				// type 1 open the models screen.
				if (bean.getView_type() == 1) {

					Intent intent = new Intent();
					intent.setClass(ChooseMyCarSeriesListActivity.this, ChooseMyCarModelsListActivity.class);
					// The keys match what ChooseMyCarModelsListActivity reads: series_id,
					// series_name and logo, with logo taken from the series picture.
					intent.putExtra("series_id", bean.getId());
					intent.putExtra("series_name", bean.getName());
					intent.putExtra("logo", bean.getPic());
					ChooseMyCarSeriesListActivity.this
							.startActivityForResult(intent, CHOOSECARMODEL);
				}
			}
		});
		
		// Created on the UI thread before the request is sent, so both callbacks post to a handler
		// that already exists.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW: {
					adapter.notifyDataSetChanged();
					dismissLoadingView();
					break;
				}	
				case HTTP_ERROR: {
					dismissLoadingView();
					break;
					}
		 		}
			}
		};
	
		getDataFromServer();
	}
	
	private void getDataFromServer() {
		showLoadingView(true);
		
		String url = ((GlobalVariable) getApplication()).getChooseMyCarSeriesAPI();

		HashMap<String,String> params = new HashMap<>();
		// The brand id is sent under the name parent_brand_id.
		params.put("parent_brand_id", brand_id);

		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<ChooseMyCarSeriesBaseBean> gosnRequest = new GsonRequest<ChooseMyCarSeriesBaseBean>(
				this, 1, url, ChooseMyCarSeriesBaseBean.class,
				new Response.Listener<ChooseMyCarSeriesBaseBean>() {
					@Override
					public void onResponse(ChooseMyCarSeriesBaseBean baseBean) {
						
						ArrayList<ChooseMyCarSeriesBaseBean.ChooseMyCarSeriesDataBean> list = baseBean.getData();
						for (ChooseMyCarSeriesBaseBean.ChooseMyCarSeriesDataBean bean : list) {

							// Header row: view type 0 holding only the group's brand name.
							// Example: a group with two series adds three rows, the header and
							// then both series.
							ChooseMycarSeriesTypeBean item = new ChooseMycarSeriesTypeBean();
							item.setView_type(0);
							item.setBrandName(bean.getBand_name());
							dataList.add(item);

							for (ChooseMyCarSeriesBean subBean : bean.getSeries()) {

								// Series rows carry an id, a name and a picture; their view type
								// is not set here.
								ChooseMycarSeriesTypeBean item1 = new ChooseMycarSeriesTypeBean();
								item1.setId(subBean.getId());
								item1.setName(subBean.getName());
								item1.setPic(subBean.getPic());

								dataList.add(item1);
							}

						}
						
						handler.sendEmptyMessage(INITVIEW);
					}
					
		}

		, new GsonErrorListener(this) {
			@Override
				public void onGsonErrorRespinse(VolleyError volleyError) {
					// On failure the list stays empty; only the loading view is closed.
					FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					handler.sendEmptyMessage(HTTP_ERROR);
				}
			}
			
		, params
		);
		
		mQueue.add(gosnRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int responesCode, Intent data) {
		// Forwards the models screen's result intent unchanged, so the brand screen gets the model
		// extras. A cancel leaves the user on this list instead.
		if (requestCode == CHOOSECARMODEL && responesCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
