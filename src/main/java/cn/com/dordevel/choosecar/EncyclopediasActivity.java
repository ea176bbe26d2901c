/*
 * Shows the running-cost details of one car model in one city, fetched from the server, and lets
 * the user switch fuel type to fetch them again. onCreate takes model_id and city_id from the
 * Intent and calls getData. getData posts them, plus oil_type once it is known, through the
 * request queue. Each successful response goes to initView, which fills the text views and
 * rebuilds the fuel spinner. Picking a fuel with a different key stores that key and calls getData
 * again, so the load cycle repeats on each change.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.EncyclopediasBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EncyclopediasActivity extends BaseFragmentActivity implements View.OnClickListener {
	// true为正在链接网络
	private boolean isConnecting = false;
	private RequestQueue queue = null;

	// 车型id
	private String model_id = null;
	
	//城市id
	private String city_id = null;
	
	//油类型默认值
	private String oil_type = null;
	
	//燃油修改
	private Spinner oilSpinner = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encyclopedias_layout);
		setTitle("用车百科");
		queue = Volley.newRequestQueue(this);
		
		model_id = getIntent().getStringExtra("model_id");
		city_id = getIntent().getStringExtra("city_id");
		
		getData();
		
		((GlobalVariable) getApplication()).umengEvent(EncyclopediasActivity.this, "CARPEDIA_OPEN");
	}

	/**
	 * 初始化ui
	 */
	private void initView(EncyclopediasBean.EncyclopediasDataBean data) {
		//车型相关信息
		findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
		
		TextView carName = (TextView) findViewById(R.id.tv_model);
		carName.setText(data.getSeries().getName() + " " + data.getModel().getFull_name());

		TextView costView = (TextView) findViewById(R.id.tv_cost);
		costView.setText(data.getCost() + "元");

		TextView fuel = (TextView) findViewById(R.id.tv_fuel);
		fuel.setText(data.getFuel() + "L/100KM");

		TextView oil = (TextView) findViewById(R.id.tv_oil);
		oil.setText(data.getOil() + "元/L");
		
		//燃油类型修改
		oilSpinner = (Spinner) findViewById(R.id.spinner_oil);
		// oil_type is set before the spinner gets its listener, because onItemSelected compares
		// the picked key against it.
		this.oil_type = data.getOil_type_key();
		// When the response has no oil types, the spinner is left as it was.
		if(data.getOil_types() != null && !data.getOil_types().isEmpty()){
			//避免空指针
			oilSpinner.setAdapter(new OilSpinnerAdapter(EncyclopediasActivity.this, data.getOil_types()));
			oilSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A refetch starts only when the picked key differs from the stored one,
					// ignoring case.
					if(!EncyclopediasActivity.this.oil_type.equalsIgnoreCase(((EncyclopediasBean.OilSelectItemBean) parent.getItemAtPosition(position)).getKey())){
						// The item's key (the row's tag too); view may be null for a selection set before layout.
						EncyclopediasActivity.this.oil_type = ((EncyclopediasBean.OilSelectItemBean) parent.getItemAtPosition(position)).getKey();
						//重新读取数据
						getData();
						((GlobalVariable) getApplication()).umengEvent(EncyclopediasActivity.this, "CARPEDIA_CHANGE");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			// setSelection can trigger onItemSelected. If the item at getSelected() has the key
			// from getOil_type_key(), no new request is made.
			oilSpinner.setSelection(data.getSelected());
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showLoadingView(true);
		// isConnecting stays true from here until either listener runs.
		isConnecting = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("model_id", model_id);
		params.put("city_id", city_id);
		
		//可能是默认的值
		if(StringUtils.isNotBlank(oil_type)){
			// oil_type is empty before the first response, so that request carries only the model
			// and city. Later requests send the chosen key.
			params.put("oil_type", oil_type);
		}
		// 网络请求 (1 = POST)
		GsonRequest<EncyclopediasBean> gsonRequest = new GsonRequest<EncyclopediasBean>(
				this,
				1, ((GlobalVariable) getApplication()).getUserCarAPI(),
				EncyclopediasBean.class, new Response.Listener<EncyclopediasBean>() {

					@Override
					public void onResponse(EncyclopediasBean response) {
						isConnecting = false;
						dismissLoadingView();
						// Every success runs initView again, which builds a new spinner adapter
						// and listener over the returned oil types.
						initView(response.getData());
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// 取消加载动画
						isConnecting = false;
						dismissLoadingView();
					}
				}, params);
		// The class name is used as the request tag, so requests from this screen can be picked
		// out on the queue.
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}
	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(EncyclopediasActivity.this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(EncyclopediasActivity.this);
		super.onPause();
	}
	
	/**
	 * Shows each oil type's value as the row text and stores its key as the row's tag.
	 */
	public static class OilSpinnerAdapter extends BaseAdapter{
		private List<EncyclopediasBean.OilSelectItemBean> mSpinnerData = null;
		private Context mContext = null;
		public OilSpinnerAdapter(Context context,List<EncyclopediasBean.OilSelectItemBean> datas){
			mSpinnerData = datas;
			mContext = context;
		}
		@Override
		public int getCount() {
			// This expects a non-null list; initView only creates the adapter after checking that
			// the list is not empty.
			return mSpinnerData.size();
		}

		@Override
		public Object getItem(int position) {
			return mSpinnerData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a new TextView; convertView is not reused.
			TextView textView = new TextView(mContext);
			// The height is 35 times the screen density truncated to an int. Density 1.5 becomes
			// 1, giving 35 px, and density 3.0 gives 105 px.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 35*((int)mContext.getResources().getDisplayMetrics().density));
			textView.setLayoutParams(params);
			textView.setTextSize(16.0f);
			textView.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
			// The left padding uses the same truncated factor: 20 px at density 1.5 and 60 px at
			// density 3.0.
			textView.setPadding(((int)mContext.getResources().getDisplayMetrics().density)*20, 0, 0, 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(mSpinnerData.get(position).getValue());
			textView.setTag(mSpinnerData.get(position).getKey());
			return textView;
		}
		
	}
}
