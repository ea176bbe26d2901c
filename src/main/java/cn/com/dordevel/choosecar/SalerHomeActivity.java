/*
 * Shows one salesperson's profile and lets the user book a model from that salesperson's
 * catalogue. onCreate reads sales_id from the Intent, shows the progress dialog and posts the
 * profile request. On success the response is stored in data and message 0 is sent to mHandler,
 * which runs initViews to fill and wire the views. The brand, series and model spinners cascade
 * over data: each backing list is rebuilt from the choice one level up, so spinner positions
 * double as indexes into getBrands(), getSeries() and getModels(). Submitting posts the chosen
 * model's id with sales_id.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.BrandsBean;
import cn.com.dordevel.beans.ModelsBean;
import cn.com.dordevel.beans.SalerHomeBean;
import cn.com.dordevel.beans.SeriesBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalerHomeActivity extends SubPageFragmentActivity {

	private ImageView avatarIV;
	private RatingBar ratingbar;
	private TextView rateView;
	private TextView companyView;
	private TextView infoView;
	private ImageView vip_view;
	private LinearLayout company_layout;
	private Spinner brandSpinner;
	private Spinner seriesSpinner;
	private Spinner modelSpinner;
	private TextView submit;
	private LinearLayout tel_btn_bg;
	private RelativeLayout main_rl;
	
	private ArrayAdapter<String> brands_adapter;
	private ArrayAdapter<String> series_adapter;
	private ArrayAdapter<String> model_adapter;

	/**
	 * Backing lists for the three spinner adapters. They are edited in place and the adapters are
	 * then notified, so each adapter and its list must stay the same object.
	 */
	private List<String> brand_list = new ArrayList<String>();
	private List<String> series_list = new ArrayList<String>();
	private List<String> model_list = new ArrayList<String>();

	/**
	 * Profile and catalogue from the last successful profile response. It is null until then, and
	 * initViews, the spinner listeners and submit all read it.
	 */
	private SalerHomeBean.SalerBean data;

	private Handler mHandler;

	private CustomProgressDialog progressDialog;

	/**
	 * Salesperson id from the launching Intent's "sales_id" extra. It is sent with the profile,
	 * booking and call requests.
	 */
	private String sales_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saler_info);
		setTitle(" ");
		sales_id = getIntent().getStringExtra("sales_id");

		progressDialog = new CustomProgressDialog(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		setTitle("");
		
		// Created on the main thread with no Looper argument, so it binds to that thread's Looper
		// and initViews runs there whatever thread posts message 0.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					initViews();
					break;

				default:
					break;
				}

			}
		};

		// The dialog stays up until one of getSalerInfo's callbacks dismisses it.
		progressDialog.show();
		getSalerInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getSalerInfo() {

		// The endpoint comes from the application object, and the request is a POST whose only
		// form field is sales_id.
		String url = ((GlobalVariable) getApplication()).getGetSalesHomeAPI();
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sales_id", sales_id);
		// A new request queue is created for each call rather than shared.
		RequestQueue mQueue = Volley.newRequestQueue(SalerHomeActivity.this);
		// method 1 = POST
		GsonRequest<SalerHomeBean> gsonRequest = new GsonRequest<SalerHomeBean>(
				this, 1, url, SalerHomeBean.class,
				new Response.Listener<SalerHomeBean>() {

					@Override
					public void onResponse(SalerHomeBean response) {
						
						// data must be assigned before the message is sent, because initViews
						// dereferences it at once.
						data = response.getData();
						mHandler.sendEmptyMessage(0);

						if (progressDialog != null) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
						}
						
						

					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {

						if (progressDialog != null) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
						}
					}
				}, map);

		mQueue.add(gsonRequest);

	}
	
	/**
	 * Runs from mHandler after the profile loads. It reveals main_rl, fills the header views from
	 * data.getUser(), builds the spinner cascade and wires the map, submit and call actions.
	 */
	private void initViews() {
		
		setTitle(data.getUser().getName());
		
		findViewById(R.id.main_rl).setVisibility(View.VISIBLE);

		avatarIV = (ImageView) findViewById(R.id.avatarIV);
		loadImage(data.getUser().getAvatar(), avatarIV);

		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		// Satisfaction arrives as a string and must parse as a float, or Float.parseFloat throws
		// NumberFormatException; for example, "4.5" gives four and a half stars.
		ratingbar.setRating(Float.parseFloat(data.getUser().getSatisfaction()));

		rateView = (TextView) findViewById(R.id.rate);
		rateView.setText(data.getUser().getRate());

		companyView = (TextView) findViewById(R.id.company);
		// Service status takes precedence over star status for the company icon, so a dealer that
		// is both gets the service icon. The leading space separates the 16dp icon drawn at the
		// start of the text.
		if(data.getUser().isIs_service()){
			companyView.setText(" "+data.getUser().getDealer_name());
			Util.addLeftImageBySpannable2(companyView,getResources().getDrawable(R.drawable.is_service_icon),Util.dipTopx(16, getResources().getDisplayMetrics().density),Util.dipTopx(16, getResources().getDisplayMetrics().density));
		}else if(data.getUser().isIs_star()){
			companyView.setText(" "+data.getUser().getDealer_name());
			Util.addLeftImageBySpannable2(companyView,getResources().getDrawable(R.drawable.vip_icon),Util.dipTopx(16, getResources().getDisplayMetrics().density),Util.dipTopx(16, getResources().getDisplayMetrics().density));
		}else{
			companyView.setText(data.getUser().getDealer_name());
		}

		infoView = (TextView) findViewById(R.id.info);
		
		vip_view = (ImageView) findViewById(R.id.vip_img);
		// The VIP badge follows only isIs_star, independently of the company icon chosen above.
		if(data.getUser().isIs_star()){
			vip_view.setVisibility(View.VISIBLE);
		}else{
			vip_view.setVisibility(View.GONE);
		}
		// Distance is compared as the exact string "0.0", which hides it. Any other value is
		// appended, so brand "A" with distance "3.2" shows "A 距离3.2km".
		if("0.0".equals(data.getUser().getDistance())){
			infoView.setText(data.getUser().getBrand_name());
		}else{
			infoView.setText(data.getUser().getBrand_name()+" "+"距离"+data.getUser().getDistance()+"km");
		}

		company_layout = (LinearLayout)findViewById(R.id.company_layout);
		// Opens the map for this dealer, passing its dealer_id.
		company_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GlobalVariable gr = (GlobalVariable)getApplication();
				gr.umengEvent(SalerHomeActivity.this, "SALER_MAP");
				Intent intent = new Intent(SalerHomeActivity.this, MapViewActivity.class);
				intent.putExtra("dealer_id", data.getUser().getDealer_id());
				startActivity(intent);
				
			}
		});
		 
		// 品牌
		for (int i = 0; i < data.getBrands().size(); i++) {
			// Copies brand names in order, so spinner position i matches data.getBrands().get(i).
			BrandsBean bean = data.getBrands().get(i);
			brand_list.add(i, bean.getName());
		}

		brandSpinner = (Spinner) findViewById(R.id.brand);
		brands_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, brand_list);
		brands_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brandSpinner.setAdapter(brands_adapter);
		// Selecting the brand at position p rebuilds series_list from brand p's series, resets the
		// series spinner to 0 and fills model_list from series 0. For example, choosing the third
		// brand lists its series and the models of its first series. A brand with no series leaves
		// both lists empty.
		brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// 车系
				series_list.clear();
				// series_adapter and model_adapter are assigned later in initViews. The spinner
				// delivers selection callbacks after layout, by which point both adapters exist.
				series_adapter.notifyDataSetChanged();
				for (int i = 0; i < data.getBrands().get(position).getSeries()
						.size(); i++) {
					series_list.add(
							i,
							data.getBrands().get(position).getSeries().get(i)
									.getName());
					series_adapter.notifyDataSetChanged();
				}

				// 车型
				model_list.clear();
				model_adapter.notifyDataSetChanged();
				// Models come from series 0 because the series spinner was just reset to its first
				// item.
				if (series_list.size() > 0) {
					seriesSpinner.setSelection(0);
					for (int i = 0; i < data.getBrands().get(position)
							.getSeries().get(0).getModels().size(); i++) {
						model_list.add(
								i,
								data.getBrands().get(position).getSeries()
										.get(0).getModels().get(i).getName());
						model_adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		seriesSpinner = (Spinner) findViewById(R.id.series);
		series_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, series_list);
		seriesSpinner.setAdapter(series_adapter);
		series_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Models are looked up through the brand spinner's current position, so position
				// here indexes that brand's series.
				model_list.clear();
				model_adapter.notifyDataSetChanged();
				for (int i = 0; i < data.getBrands()
						.get(brandSpinner.getSelectedItemPosition()).getSeries()
						.get(position).getModels().size(); i++) {
					model_list
							.add(i,
									data.getBrands()
											.get(brandSpinner
													.getSelectedItemPosition())
											.getSeries().get(position)
											.getModels().get(i).getName());
					model_adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		modelSpinner = (Spinner) findViewById(R.id.model);
		model_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, model_list);
		modelSpinner.setAdapter(model_adapter);
		model_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				GlobalVariable gr = (GlobalVariable)getApplication();
				gr.umengEvent(SalerHomeActivity.this, "SALER_CHOOSE_AUTO");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// getSelectedItemPosition returns -1 when a spinner has no items, for example a
				// brand without series. In that case the click does nothing, so submit never
				// indexes the catalogue with -1.
				if (brandSpinner.getSelectedItemPosition() < 0 || seriesSpinner.getSelectedItemPosition() < 0
						|| modelSpinner.getSelectedItemPosition() < 0) {
					return;
				}
				// The booking and its analytics event happen only when Util.checkAnony returns
				// true; otherwise the dialog is not shown.
				if(Util.checkAnony(SalerHomeActivity.this, getIntent())){
					progressDialog.show();
					submit();
					
					GlobalVariable gr = (GlobalVariable)getApplication();
					gr.umengEvent(SalerHomeActivity.this, "SALER_CHOOSE_AUTO_SUBMIT");
				}

			}
		});

		tel_btn_bg = (LinearLayout) findViewById(R.id.tel_btn_bg);
		tel_btn_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GlobalVariable gr = (GlobalVariable)getApplication();
				gr.umengEvent(SalerHomeActivity.this, "SALER_CALL");
				
				// These parameters identify this salesperson as the called object. callFun
				// receives them together with the phone number and this activity's Intent.
				Map<String, String> map = new HashMap<String, String>();
				map.put("object_type", "user");
				map.put("object_id", sales_id);
				map.put("device", "android");
				map.put("source","personal");
				map.put("term","sales");
				
				
				((GlobalVariable) getApplication()).callFun(
						SalerHomeActivity.this, data.getUser().getPhone(), map,getIntent());

			}
		});

	}

	/**
	 * Loads the avatar through the application's async loader, keyed by this class name, and sets
	 * it on the view when the drawable arrives.
	 */
	private void loadImage(String avatar, final ImageView imageView) {

		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				avatar, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {

						imageView.setImageDrawable(imageDrawable);

					}
				});

	}

	/**
	 * Books the currently selected model with this salesperson. The three spinner positions index
	 * the nested catalogue, so brand 1, series 0, model 2 sends
	 * data.getBrands().get(1).getSeries().get(0).getModels().get(2).getId() as model_id. The
	 * caller shows the dialog, and both callbacks dismiss it.
	 */
	private void submit() {

		String api = ((GlobalVariable) getApplication()).getSalesDrive();
		FileUtil.saveLog(api);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sales_id", sales_id);
		map.put("model_id", data.getBrands().get(brandSpinner.getSelectedItemPosition()).getSeries().get(seriesSpinner.getSelectedItemPosition()).getModels().get(modelSpinner.getSelectedItemPosition()).getId());
		map.put("device", "android");

		RequestQueue mQueue = Volley.newRequestQueue(SalerHomeActivity.this);
		// method 1 = POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, 1, api, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean response) {

						if (progressDialog != null) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
						}

						// isResult decides the toast text, which reads "booking succeeded" or
						// "booking failed". Request errors go to the error listener instead, which
						// only closes the dialog.
						if (response.isResult()) {
							Toast.makeText(SalerHomeActivity.this, "预约成功",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SalerHomeActivity.this, "预约失败",
									Toast.LENGTH_LONG).show();
						}

					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {

						if (progressDialog != null) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
						}
					}
				}, map);

		mQueue.add(gsonRequest);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and released only if it is still showing when the activity is
		// destroyed.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Forwards resume and pause to the application's analytics hooks.
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}

}
