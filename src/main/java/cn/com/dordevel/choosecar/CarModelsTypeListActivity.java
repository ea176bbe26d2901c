/*
 * Loads the models of one series from the local database on a background task, groups them into
 * engine sections and shows them in a pinned-section list; tapping a model returns it to the
 * caller as the activity result. init reads the series id, name and current model id from the
 * intent, builds the handler and click listener, starts GetDataTask and shows a progress dialog.
 * The task fills carSeriesTypeBeans through getDataFromSQlite, builds the adapter rows with
 * getAdapterData and posts message 1000. The handler then dismisses the dialog and attaches the
 * adapter, so the list gets an adapter only once its data is in place.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.CarModelsTypeBean;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系下车辆类型列表
 *
 */
public class CarModelsTypeListActivity extends SubPageFragmentActivity {

	private PinnedSectionListView listView = null;
	private CarModelsTypeListAdapter adapter = null;
	private List<CarModelsBean> carSeriesTypeBeans = null;
	private CustomProgressDialog progressDialog;
	private Handler handler;
	private DBHelper db = null;
	private String series_id = null;
	private String series_name = null;
	private String models_id = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_models_list_view);
		init();
		
	}

	private void init() {
		series_id = getIntent().getStringExtra("series_id");
		series_name = getIntent().getStringExtra("series_name");
		models_id = getIntent().getStringExtra("models_id");

		getActionBar().setTitle(series_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		listView = (PinnedSectionListView) findViewById(R.id.carModelsList);
		db = DBHelper.getInstance(getApplicationContext());
		adapter = new CarModelsTypeListAdapter(this);

		progressDialog = new CustomProgressDialog(this);

		// Created on the main thread in init, so handleMessage runs on the UI thread even though
		// message 1000 is sent from the background task.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:// 获取数据成功
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					listView.setAdapter(adapter);
					break;

				default:
					break;
				}

			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// View type 0 is an engine header row; only model rows return a result. List
				// positions map one-to-one onto the adapter's data list, so the same position
				// indexes getData().
				if (adapter.getItemViewType(position) != 0) {// 不是车型分组
					
					Intent it = new Intent();
					it.putExtra("data", (CarModelsBean)adapter.getData().get(position));
					setResult(RESULT_OK, it);
					finish();
				}

			}
		});
		// The task and the dialog are started together; the dialog is closed only by the handler's
		// message 1000.
		new GetDataTask().execute("");
		progressDialog.setTouchAble(true);
		progressDialog.show();
	}

	/**
	 * Builds the flat row list the adapter renders: a header bean (view type 0) carrying the
	 * engine name, followed by that engine's models, each model row reusing the database bean
	 * itself.
	 */
	private List<CarModelsTypeBean> getAdapterData() {
		List<CarModelsTypeBean> adapterbeans = new ArrayList<CarModelsTypeBean>();
		String engine = "";
		for (CarModelsBean carModelsBean : carSeriesTypeBeans) {
			// A header is added whenever the engine differs from the previous row's engine, so
			// only consecutive runs are grouped. Engines A, A, B, A give header A, model, model,
			// header B, model, header A, model.
			if (!engine.equals(carModelsBean.getEngine())) {
				CarModelsTypeBean temp = new CarModelsTypeBean();
				temp.setView_type(0);
				temp.setEngine(carModelsBean.getEngine());
				adapterbeans.add(temp);
			}
			CarModelsTypeBean tempBean = (CarModelsTypeBean)carModelsBean;
			// The model whose id matches the caller's current models_id is marked checked, and the
			// adapter draws that row as selected.
			if(models_id.equals(tempBean.getId())){
				tempBean.setChecked(true);
			}
			adapterbeans.add((CarModelsTypeBean)carModelsBean);
			engine = carModelsBean.getEngine();
		}
		return adapterbeans;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs on the GetDataTask worker thread, and posts 1000 only after the adapter has been given
	 * its rows.
	 */
	private void getDataFromSQlite() {

		carSeriesTypeBeans = db.getModels(series_id);
		adapter.setData(getAdapterData());
		handler.sendEmptyMessage(1000);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null || progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * The returned string is not used and no onPostExecute is defined; completion is reported
	 * through the handler message instead.
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			
			getDataFromSQlite();
			
			return "";
		}

	}

	/**
	 * Forwards the pause to the application's hook before the superclass call; onResume mirrors
	 * this.
	 */
	@Override
	protected void onPause() {
		((GlobalVariable) this.getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) this.getApplication()).umengOnResume(this);
		super.onResume();
	}

}
