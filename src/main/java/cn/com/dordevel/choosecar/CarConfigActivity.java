/*
 * Shows a comparison table of car configurations for one series or one model. onCreate either
 * fetches a CarParametersBean over the network or restores it from saved state. The fields data,
 * hidenRowData, allIds and the screening arrays are all derived from that bean, and initView hands
 * one of them to a CarConfigTableAdapter. Two things change which array is shown: picking models
 * in EditCarModelsForParamsActivity (through onActivityResult) and tapping the table's corner cell
 * (onClick). The current choice survives recreation by being stored back into the bean in
 * onSaveInstanceState.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarParametersBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.tablefixheader.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarConfigActivity extends Activity implements View.OnClickListener {

	private static final int INITVIEW = 1000;
	private TableFixHeaders tableFixHeaders = null;
	private CarConfigTableAdapter mAdapter = null;
	/**
	 * Ids of the models chosen in the editor. They are passed back to it so it can preselect them,
	 * and they are saved across recreation. An empty list means no filter.
	 */
	private List<String> resultIds = new ArrayList<String>();
	/** 所有车型ID */
	private List<String> allIds = null;
	/**
	 * Keyed by column: the entry at key -1 holds the row labels, and each other entry holds one
	 * model's column of values.
	 */
	private SparseArray<Object> data = null;
	/** 筛选后的车型数据 */
	private SparseArray<Object> screeningData = null;

	/**
	 * Built from data by the bean's getHidenSameRowData. It is shown when isHiden is set and no
	 * model filter is active.
	 */
	private SparseArray<Object> hidenRowData = null;
	/** 筛选后的隐藏了相同行的数据 */
	private SparseArray<Object> screeningHidenData = null;
	/** 车型配置实体对象 */
	private CarParametersBean parametersBean = null;
	private Handler mHandler = null;
	/**
	 * Chooses which variant of the table is shown. onClick flips it, and any OK result from the
	 * editor resets it to false.
	 */
	private boolean isHiden = false;
	private CustomProgressDialog progressDialog = null;
	private RequestQueue queue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_config_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setTitle("配置");

		progressDialog = new CustomProgressDialog(this);
		// The network response posts INITVIEW here, so initView runs through this handler, which
		// was created on the main thread in onCreate.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case INITVIEW:
						initView();
						break;

					default:
						break;
				}
			}
		};
		tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
		// The table stays hidden until initView has attached an adapter, so an empty grid is never
		// shown while loading.
		tableFixHeaders.setVisibility(View.GONE);
		if (savedInstanceState == null) {
			getData();
		} else {
			// Only the bean is parceled. The derived arrays are rebuilt from it, and the screening
			// arrays come back because onSaveInstanceState stored them into the bean first.
			parametersBean = savedInstanceState.getParcelable("bean");
			if (parametersBean != null) {
				data = parametersBean.getParameterData(false);
				hidenRowData = parametersBean.getHidenSameRowData(data);
				allIds = parametersBean.getModelIds();
				screeningData = parametersBean.getScreeningData();
				screeningHidenData = parametersBean.getScreeningHidenData();
				isHiden = savedInstanceState.getBoolean("isHiden");
				resultIds = savedInstanceState.getStringArrayList("resultIds");
				initView();
			} else {
				getData();
			}
		}
	}

	private void initView() {
		// The adapter constructor already loads the full parameter data. So the no-filter,
		// not-hidden case needs no setData call; the branches below only cover the other three
		// combinations.
		mAdapter = new CarConfigTableAdapter(this, parametersBean);
		if (isHiden && screeningData != null) {
			mAdapter.setData(screeningHidenData);
		} else if (!isHiden && screeningData != null) {
			mAdapter.setData(screeningData);
		} else if (isHiden) {
			mAdapter.setData(hidenRowData);
		}
		tableFixHeaders.setAdapter(mAdapter);
		tableFixHeaders.setVisibility(View.VISIBLE);
	}

	private void getData() {
		queue = Volley.newRequestQueue(this);
		progressDialog.show();
		Map<String, String> map = new HashMap<>();
		// With a series id the whole series is requested, and model_id optionally narrows it.
		// Otherwise a single model is requested with type "model".
		if (this.getIntent().hasExtra("series_id")) {
			map.put("car_id", this.getIntent().getStringExtra("series_id"));
			map.put("type", "series");
			if (this.getIntent().hasExtra("model_id")) {
				map.put("model_id", this.getIntent().getStringExtra("model_id"));
			}
		} else {
			map.put("car_id", this.getIntent().getStringExtra("model_id"));
			map.put("type", "model");
		}
		GsonRequest<CarParametersBean> gsonRequest = new GsonRequest<CarParametersBean>(this, 1,
				((GlobalVariable) getApplication()).getPropertiesAPI(), CarParametersBean.class,
				new Response.Listener<CarParametersBean>() {

					@Override
					public void onResponse(CarParametersBean bean) {
						parametersBean = bean;
						// The same derivation as in the restore branch of onCreate, so both paths
						// leave the fields in the same state before initView.
						data = parametersBean.getParameterData(false);
						hidenRowData = parametersBean.getHidenSameRowData(data);
						allIds = parametersBean.getModelIds();
						mHandler.sendEmptyMessage(INITVIEW);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		// Tagging with the class name lets onStop cancel only this screen's pending requests.
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A request cancelled in onStop before it loaded is issued again.
		if (parametersBean == null) {
			getData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (queue != null) {
			queue.cancelAll(getClass().getName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is saved until the bean has loaded, so a recreated activity takes the getData
		// path in onCreate.
		if (parametersBean != null) {
			parametersBean.setScreeningData(screeningData);
			parametersBean.setScreeningHidenData(screeningHidenData);
			outState.putParcelable("bean", parametersBean);
			outState.putBoolean("isHiden", isHiden);
			outState.putStringArrayList("resultIds", (ArrayList<String>) resultIds);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Filtering by model only makes sense for a whole series, so the edit action exists only
		// when series_id was passed.
		if (this.getIntent().hasExtra("series_id")) {
			MenuItem item = menu.add(Menu.NONE, 0, 0, "编辑");
			item.setIcon(this.getResources().getDrawable(R.drawable.ic_menu_edit));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// The editor is opened only once data has loaded, because onActivityResult indexes
				// into data and allIds.
				if (parametersBean != null) {
					Intent intent = new Intent(this, EditCarModelsForParamsActivity.class);
					intent.putExtra("series_id", this.getIntent().getStringExtra("series_id"));
					intent.putStringArrayListExtra("models_list", (ArrayList<String>) resultIds);
					startActivityForResult(intent, 0);
				}
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// An OK result always shows the non-hidden variant, whether a filter was applied or
			// cleared.
			isHiden = false;
			if (intent != null) {
				resultIds = intent.getStringArrayListExtra("result");
				if (screeningData == null) {
					screeningData = new SparseArray<Object>();
				} else {
					screeningData.clear();
				}
				// The label column is copied first so the filtered table keeps its row labels.
				screeningData.put(-1, data.get(-1));
				for (String id : resultIds) {
					// The +1 skips data's first entry, the key -1 label column, which sorts ahead
					// of the model columns. For example, with allIds ["a","b","c"] and a result of
					// ["c"], index is 2 and data's entry at position 3 is copied.
					int index = allIds.indexOf(id);
					screeningData.put(data.keyAt(index + 1), data.valueAt(index + 1));
				}
				// The hidden variant is recomputed for the filtered columns, so a later onClick
				// can switch to it.
				screeningHidenData = parametersBean.getHidenSameRowData(screeningData);
				mAdapter.setData(screeningData);
			} else {
				// A result with no intent clears the filter, and the table returns to the full
				// data.
				resultIds.clear();
				if (screeningData != null) {
					screeningData.clear();
					screeningData = null;
				}
				if (screeningHidenData != null) {
					screeningHidenData.clear();
					screeningHidenData = null;
				}
				mAdapter.setData(data);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Called from the corner header cell. It toggles between the plain and hidden variants,
		// and uses the screened arrays whenever a filter is active.
		if (isHiden) {
			if (screeningData != null) {
				mAdapter.setData(screeningData);
			} else {
				mAdapter.setData(data);
			}
			isHiden = false;
		} else {
			if (screeningHidenData != null) {
				mAdapter.setData(screeningHidenData);
			} else {
				mAdapter.setData(hidenRowData);
			}
			isHiden = true;
		}
		mAdapter.notifyDataSetChanged();
	}

}
