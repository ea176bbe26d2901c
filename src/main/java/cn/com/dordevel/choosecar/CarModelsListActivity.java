/*
 * Lists the car series of one brand, grouped under pinned sub-brand headers. An AsyncTask reads
 * sub-brands and series from the local database, and getAdapterData interleaves a header entry
 * wherever the brand id changes. The list is then passed to the adapter, and handler message 1000
 * attaches the adapter and removes the loading view. Tapping a series opens SeriesActivity for it.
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

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.CarSeriesTypeBean;
import cn.com.dordevel.beans.CarSubBrandBean;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class CarModelsListActivity extends BaseFragmentActivity {
	private PinnedSectionListView listView = null;
	private Handler handler;
	private CarModelsListAdapter adapter = null;

	private List<CarSubBrandBean> carSubBrands = null;
	private List<CarSeriesBean> carSeriesBeans = null;
	private DBHelper db = null;

	private String brand_id = null;
	private String brand_name = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_models_list_view);
		init();
	}

	private void init() {
		// brand_id scopes both database queries, and brand_name becomes the action bar title.
		brand_id = this.getIntent().getStringExtra("brand_id");
		brand_name = this.getIntent().getStringExtra("brand_name");
		getActionBar().setTitle(brand_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		listView = (PinnedSectionListView) findViewById(R.id.carModelsList);
		db = DBHelper.getInstance(getApplicationContext());
		adapter = new CarModelsListAdapter(this);
		// Message 1000 is sent by getDataFromSQlite once the adapter has its data. Only then is
		// the adapter attached to the list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1000:
						dismissLoadingView();
						listView.setAdapter(adapter);
						break;

					default:
						break;
				}

			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 0 rows are sub-brand headers and do nothing when tapped. Any other row is a
				// series whose id and name go to SeriesActivity.
				if (adapter.getItemViewType(position) != 0) {
					Intent it = new Intent(CarModelsListActivity.this, SeriesActivity.class);
					it.putExtra("series_id", adapter.getData().get(position).getId());
					it.putExtra("series_name", adapter.getData().get(position).getName());
					startActivity(it);
					((GlobalVariable) getApplication()).umengEvent(CarModelsListActivity.this, "CAR_OPEN");
				}
			}
		});
		new GetDataTask().execute("");
		showLoadingView(true);
	}

	private List<CarSeriesTypeBean> getAdapterData() {
		List<CarSeriesTypeBean> adapterbeans = new ArrayList<CarSeriesTypeBean>();
		String subrandid = "";
		// A header is inserted before each series whose brand id differs from the previous series'
		// brand id. For example, brand ids A, A, B give [header A, s1, s2, header B, s3]. Matching
		// is only with the previous entry, so the order from the database decides the grouping.
		for (CarSeriesBean carSeriesBean : carSeriesBeans) {
			if (!subrandid.equals(carSeriesBean.getBrand_id())) {
				CarSeriesTypeBean tempBean = new CarSeriesTypeBean();
				tempBean.setView_type(0);
				for (CarSubBrandBean carSubBrandbean : carSubBrands) {
					// The header takes the name of the sub-brand whose id matches. If none
					// matches, the header's name is left unset.
					if (carSeriesBean.getBrand_id().equals(carSubBrandbean.getId())) {
						tempBean.setName(carSubBrandbean.getName());
						break;
					}
				}
				adapterbeans.add(tempBean);
			}
			// Each series object must actually be a CarSeriesTypeBean for this cast to succeed.
			// Its own view type is what the adapter uses to draw it as a row.
			adapterbeans.add((CarSeriesTypeBean) carSeriesBean);
			subrandid = carSeriesBean.getBrand_id();
		}
		return adapterbeans;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	private class GetDataTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			getDataFromSQlite();
			return "";
		}

	}

	private void getDataFromSQlite() {
		// This runs inside GetDataTask.doInBackground, off the main thread, which is why attaching
		// the adapter is left to the handler.
		carSubBrands = db.getSubBrands(brand_id);
		carSeriesBeans = db.getSeries(brand_id);
		adapter.setData(getAdapterData());
		handler.sendEmptyMessage(1000);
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
