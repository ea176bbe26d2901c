/*
 * Shows a side-by-side table of car model parameters, loaded by a POST request keyed on the
 * "models_id" intent extra. Each response or restored bundle yields two row sets: the full
 * parameters and a version with identical rows hidden. initView runs through the handler after a
 * response, or directly on restore, and hands the adapter one set depending on isHiden. onClick
 * swaps between the two sets. onStop cancels pending requests, and onRestart fetches again if no
 * result ever arrived.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 车型对比
 */
public class ContrastCarActivity extends Activity implements View.OnClickListener{

	private TableFixHeaders tableFixHeaders = null;
	private ContrastCarTableAdapter mAdapter = null;
	/**
	 * data comes from getParameterData(true), and hidenRowData is derived from it, so both must be
	 * rebuilt together whenever parametersBean changes.
	 */
	private SparseArray<Object> data = null;
	private SparseArray<Object> hidenRowData = null;
	private CarParametersBean parametersBean = null;
	private static final int INITVIEW = 0x3e8;
	private Handler mHandler = null;
	/**
	 * Chooses which row set the adapter shows, and it is saved in the bundle together with the
	 * bean.
	 */
	private boolean isHiden = false;
	private CustomProgressDialog progressDialog = null;
	private RequestQueue queue = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contrast_car_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		this.setTitle("车型对比");
		this.progressDialog = new CustomProgressDialog(this);
		this.mHandler = new Handler(){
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
		// The table stays hidden until initView attaches an adapter, so no empty table shows while
		// loading.
		tableFixHeaders.setVisibility(View.GONE);
		// Restoring from a bundle avoids the network, but a bundle saved before any response
		// arrived has no "bean" and falls back to fetching.
		if(savedInstanceState == null){
			getData();
		}else{
			this.parametersBean = savedInstanceState.getParcelable("bean");
			if(parametersBean == null){
				getData();
			}else{
				data = parametersBean.getParameterData(true);
				isHiden = savedInstanceState.getBoolean("isHiden");
				hidenRowData = parametersBean.getHidenSameRowData(data);
				initView();
			}
			
		}
		
	}
	
	private void initView() {
		mAdapter = new ContrastCarTableAdapter(this, parametersBean);
		if(isHiden){
			mAdapter.setData(hidenRowData);
		}else{
			mAdapter.setData(data);
		}
		tableFixHeaders.setAdapter(mAdapter);
		tableFixHeaders.setVisibility(View.VISIBLE);
	}

	private void getData() {
		// Each call makes a new queue, and a non-null queue then tells onRestart that a fetch was
		// already attempted.
		this.queue = Volley.newRequestQueue(this);
		progressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("car_id", getIntent().getStringExtra("models_id"));
		map.put("type", "model");
		// 1 = POST
		GsonRequest<CarParametersBean> request = new GsonRequest<CarParametersBean>(this, 1, 
				((GlobalVariable)getApplication()).getPropertiesAPI(), 
				CarParametersBean.class, 
				new Response.Listener<CarParametersBean>() {

					@Override
					public void onResponse(CarParametersBean bean) {
						parametersBean = bean;
						data = parametersBean.getParameterData(true);
						hidenRowData = parametersBean.getHidenSameRowData(data);
						mHandler.sendEmptyMessage(INITVIEW);
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure the table stays hidden and parametersBean stays null, so
						// onRestart will try again.
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}, map);
		// Tagging with the class name lets onStop cancel only this screen's requests; a cancelled
		// request never calls back, so onRestart fetches again.
		request.setTag(getClass().getName());
		queue.add(request);
 
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches only when a fetch was started but produced no bean, for example one cancelled
		// in onStop.
		if(parametersBean == null && queue != null){
			getData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(queue != null){
			queue.cancelAll(getClass().getName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// isHiden is stored only alongside the bean, so a restore without the bean refetches and
		// starts with isHiden false, showing full data.
		if(parametersBean != null){
			outState.putParcelable("bean", parametersBean);
			outState.putBoolean("isHiden", isHiden);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){  
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		//显示全部参数
		if(isHiden){
			mAdapter.setData(data);
			isHiden = false;
		}else{//隐藏相同参数
			mAdapter.setData(hidenRowData);
			isHiden = true;
		}
		mAdapter.notifyDataSetChanged();
	}

}
