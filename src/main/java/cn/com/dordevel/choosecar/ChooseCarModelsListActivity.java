/*
 * Shows the models of one car series read from the local database, grouped under engine headers.
 * When the user taps a model that is not in the caller's defaultIds list, its details are packed
 * into a CarModelsIntentBean and returned with RESULT_OK. Intent extras supply the series id, name
 * and logo, and initAdapterData must run before the adapter gets dataList.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.CarModelsTypeBean;
import cn.com.dordevel.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarModelsListActivity extends SubPageFragmentActivity {

	private ListView listView = null;
	private ChooseCarModelsListAdapter adapter = null;

	private List<CarModelsBean> carSeriesTypeBeans = null;

	private DBHelper db = null;
	private String series_id = null;
	private String series_name = null;
	private String logo = null;

	private List<CarModelsTypeBean> dataList = null;

	private ArrayList<String> defaultIds = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_car_models_list);
		// defaultIds lists models that cannot be picked again. It may be null, in which case every
		// model can be picked.
		defaultIds = getIntent().getStringArrayListExtra("defaultIds");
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

		db = DBHelper.getInstance(getApplicationContext());
		// The models are loaded synchronously on the main thread, keyed by the series id taken
		// from the intent.
		carSeriesTypeBeans = db.getModels(series_id);

		initAdapterData();

		adapter = new ChooseCarModelsListAdapter(this, defaultIds);
		adapter.setData(dataList);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the flattened list, so header rows (type 0) fall through
				// and a tap on them does nothing.
				CarModelsTypeBean bean = dataList.get(position);
				if (bean.getView_type() == 1) {
					if (defaultIds == null || !defaultIds.contains(bean.getId())) {
						CarModelsIntentBean intentBean = new CarModelsIntentBean();
						intentBean.setLogo(logo);
						intentBean.setModelsId(bean.getId());
						intentBean.setModelsName(bean.getName());
						intentBean.setPrice(bean.getPrice());
						intentBean.setSeriesId(series_id);
						intentBean.setSeriesName(series_name);
						intentBean.setYear(bean.getYear());
						Intent intent = new Intent();
						intent.putExtra("result", intentBean);
						// The chosen model travels back to the caller as the "result" extra, and
						// this screen then closes.
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Builds the flat list by adding a header whenever a model's engine differs from the one
	 * before it. For example, engines A, A, B give header A, model, model, header B, model. This
	 * assumes the models come grouped by engine; the order A, B, A would produce three headers.
	 */
	private void initAdapterData() {
		dataList = new ArrayList<CarModelsTypeBean>();
		String engine = "";
		for (CarModelsBean carModelsBean : carSeriesTypeBeans) {
			if (!engine.equals(carModelsBean.getEngine())) {
				CarModelsTypeBean temp = new CarModelsTypeBean();
				temp.setView_type(0);
				temp.setEngine(carModelsBean.getEngine());
				dataList.add(temp);
			}
			// Each element returned by getModels must really be a CarModelsTypeBean, or this cast
			// throws ClassCastException.
			CarModelsTypeBean tempBean = (CarModelsTypeBean) carModelsBean;
			dataList.add(tempBean);
			engine = carModelsBean.getEngine();
		}
	}
}
