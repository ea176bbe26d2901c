/*
 * Shows the models of one series, fetched from the server by series id and grouped under year
 * headers, as the last step of the brand, series and model chain. init reads the series extras,
 * sets up the list and Handler, then sends the request. The response flattens each year group into
 * a header row followed by its model rows in dataList, then posts INITVIEW. Tapping a row of view
 * type 1 returns the series name, logo, model id and model name to the series screen as RESULT_OK,
 * and this screen finishes.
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
import cn.com.dordevel.beans.ChooseMyCarModelBean;
import cn.com.dordevel.beans.ChooseMyCarModelTypeBean;
import cn.com.dordevel.beans.ChooseMyCarModelsBaseBean;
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
 * 用户选择车型系列的车型列表
 */ 
public class ChooseMyCarModelsListActivity extends BaseFragmentActivity {

	private static final String LOGTAG = "ChooseMyCarModelsListActivity:";

	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	
	private ListView listView = null;
	
	private ChooseMyCarModelsListAdapter adapter = null;
	
	/**
	 * The series id, name and logo come from the series screen's intent extras. The id is sent as
	 * the request parameter, and the name and logo are passed back in the result.
	 */
	private String series_id = null;
	private String series_name = null;
	private String logo = null;
	
	/**
	 * Holds both the year header rows and the model rows; the adapter and the click handler share
	 * this reference.
	 */
	private List<ChooseMyCarModelTypeBean> dataList = null;
	
	private Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_mycar_models_list);
		
		init();
	}
	
	private void init() {
		series_id = this.getIntent().getStringExtra("series_id");
		series_name = this.getIntent().getStringExtra("series_name");
		logo = this.getIntent().getStringExtra("logo");
		getActionBar().setTitle(series_name);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		listView = (ListView) findViewById(R.id.carModelsListView);
		dataList = new ArrayList<>();
		adapter = new ChooseMyCarModelsListAdapter(this);

		// The adapter gets the still-empty list here. Later appends are shown by
		// notifyDataSetChanged alone, with no further setData call.
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				ChooseMyCarModelTypeBean bean = dataList.get(position);
				// Only rows of view type 1 return a choice. The year headers built in onResponse
				// are set to 0, so tapping one does nothing.
				if (bean.getView_type() == 1) {
					Intent it = new Intent();
					// These extras travel back unchanged through the series and brand screens'
					// onActivityResult to the first caller; car_pic carries the logo received from
					// the series screen.
					it.putExtra("series_name", series_name);
					it.putExtra("car_pic", logo);
					it.putExtra("model_id", bean.getId());
					it.putExtra("model_name",bean.getFull_name());
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}
		});
		
		// Built before getDataFromServer, so the request callbacks always have a handler to post
		// to; it runs on the UI thread that created it.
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
		
		String url = ((GlobalVariable) getApplication()).getChooseMyCarModelsAPI();

		// series_id is the only parameter; if the extra was absent, the map holds a null value.
		HashMap<String,String> params = new HashMap<>();
		params.put("series_id", series_id);

		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<ChooseMyCarModelsBaseBean> gosnRequest = new GsonRequest<ChooseMyCarModelsBaseBean>(
				this, 1, url, ChooseMyCarModelsBaseBean.class,
				new Response.Listener<ChooseMyCarModelsBaseBean>() {
					@Override
					public void onResponse(ChooseMyCarModelsBaseBean baseBean) {
						
						ArrayList<ChooseMyCarModelsBaseBean.ChooseMyCarModelsDataBean> list = baseBean.getData();
						for (ChooseMyCarModelsBaseBean.ChooseMyCarModelsDataBean bean : list) {

							// Year header row: view type 0 with only the year set. Example: a year
							// group with three models adds four rows, the header and then the
							// three models in server order.
							ChooseMyCarModelTypeBean item = new ChooseMyCarModelTypeBean();
							item.setView_type(0);
							item.setYear(bean.getYear());
							dataList.add(item);

							for (ChooseMyCarModelBean subBean : bean.getModels()) {

								// Model rows get only an id and a full name; their view type is
								// left as the bean provides it.
								ChooseMyCarModelTypeBean item1 = new ChooseMyCarModelTypeBean();
								item1.setId(subBean.getId());
								item1.setFull_name(subBean.getFull_name());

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
}
