/*
 * Shows the detail page for one car model. On creation it posts the model id and the application's
 * city id to a detail endpoint, and the response listener stores the parsed data in a field. A
 * Handler message then hands control to initView, which fills the page's views from that data and
 * attaches their click listeners. After that, the stored bean is the state that click handlers
 * read to build intents and dialogs, and a follow toggle changes its follow flag in place and
 * reports the new state to the caller through setResult. The comparison list held by the
 * application object drives a two-number flipper, which is rebuilt on each resume once it exists.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.ModelInfoBean;
import cn.com.dordevel.data.ContrastModelData;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemHorizontalListView;
import cn.com.dordevel.widget.share.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CarModelInfoActivity extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * Created in onCreate. Every request added to it is tagged with this class's name.
	 */
	private RequestQueue mQueue = null;

	/**
	 * Read from the launching intent's "model_id" extra, and null if that extra is absent. It is
	 * sent to the detail and follow APIs and also passed to the maintenance-manual URL and the
	 * comparison screen.
	 */
	private String model_id = null;
	
	/**
	 * Null until initView assigns it, which is why onResume checks it before calling getPKNum.
	 */
	private ViewFlipper mFlipper;
	
	/**
	 * Message code that the detail response listener sends so that initView runs through mHandler.
	 */
	private static final int INITVIEW = 1000;
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and handleMessage runs
	 * there.
	 */
	private Handler mHandler = null;	
	
	/**
	 * Data from the last successful detail response, or null before one arrives. The click
	 * listeners that read it are attached only in initView, after it has been set.
	 */
	private ModelInfoBean.ModelInfoDataBean mDataBean = null;
	
	/**
	 * Size of the shared comparison list, recomputed on every getPKNum call.
	 */
	private int num = 0;
	
	/**
	 * Kept in a field so the confirm button's listener inside showPriceTipsDailog can dismiss the
	 * dialog it belongs to.
	 */
	private Dialog dialog = null;
	
	/**
	 * Its background is swapped between the followed and unfollowed drawables, both when the page
	 * is built and after each successful follow request.
	 */
	private TextView followView = null;
	
	private TextView onekey_btn = null;
	
	
	private TextView dealer_price_tv = null;
	
	private TextView dealer_cnt_tv = null;
	
	private TextView min_price_tv = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("车型信息");
		setContentView(R.layout.car_model_info_layout);
		mQueue = Volley.newRequestQueue(this);
		// getStringExtra returns null when the extra is missing, and that null is then sent as the
		// model_id parameter.
		model_id = getIntent().getStringExtra("model_id");
	
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case INITVIEW:
						initView(mDataBean);
						break;
				}
			}
		};
		
		// The request is sent only after mHandler exists, because the response listener posts
		// INITVIEW to it.
		getData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the whole page from one response. Config rows are appended rather than replaced, so
	 * it expects to run once per loaded bean. On a null bean it only writes a log line and the
	 * root layout keeps its default visibility.
	 */
	private void initView(ModelInfoBean.ModelInfoDataBean mBean)
	{
		if(mBean != null){
			
			TextView carModelName = (TextView)findViewById(R.id.tv_carModelName);
			// For example, year 2015, series "X" and model "Y" produce "2015款 X Y".
			carModelName.setText(mBean.getModel().getYear() + "款"+ " " +mBean.getSeries().getName() +" " + mBean.getModel().getName());
			
			dealer_price_tv = (TextView)findViewById(R.id.dealer_price_tv);
			// The average dealer price counts as missing when it is empty or equals the
			// placeholder 暂无. In that case the label ends with 暂无 instead of a price.
			if(!StringUtils.isEmpty(mBean.getModel().getDealer_avg_price()) && !"暂无".equals(mBean.getModel().getDealer_avg_price())){
				dealer_price_tv.setText("经销商均价：￥"+mBean.getModel().getDealer_avg_price());
			}else{
				dealer_price_tv.setText("经销商均价：暂无");
			}
			dealer_cnt_tv = (TextView)findViewById(R.id.dealer_cnt_tv);
			dealer_cnt_tv.setText("为您找到"+mBean.getModel().getDealer_cnt()+"家经销商");
			// The dealer count row is clickable and visible only when dealer_exist is true.
			// Otherwise it is removed from the layout.
			if(mBean.getModel().isDealer_exist()){
				dealer_cnt_tv.setOnClickListener(this);
				dealer_cnt_tv.setVisibility(View.VISIBLE);
			}else{
				dealer_cnt_tv.setVisibility(View.GONE);
			}
			onekey_btn = (TextView) findViewById(R.id.onekey_btn);
			onekey_btn.setOnClickListener(this);
			min_price_tv = (TextView) findViewById(R.id.min_price_tv);
			// The one-key button appears only when a minimum price is present. A present price is
			// also drawn larger and in the bargain color, while a missing price is grey at size
			// 14.
			if(!StringUtils.isEmpty(mBean.getModel().getFormat_min_price())&& !"暂无".equals(mBean.getModel().getFormat_min_price())){
				min_price_tv.setText("￥"+mBean.getModel().getFormat_min_price());
				min_price_tv.setTextColor(getResources().getColor(R.color.home_bargain_color_n));
				min_price_tv.setTextSize(20);
				onekey_btn.setVisibility(View.VISIBLE);
			}else{
				min_price_tv.setText("暂无");
				min_price_tv.setTextColor(getResources().getColor(R.color.gray_color1));
				min_price_tv.setTextSize(14);
				onekey_btn.setVisibility(View.GONE);
				
			}
			
			WebView webView = (WebView) findViewById(R.id.web_view);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setInitialScale(100);
			
			
			// JavaScript, file access, plugins, wide viewport and overview mode are enabled so the
			// price page fits the screen width. Zoom is supported, but the built-in zoom controls
			// are off.
			WebSettings ws = webView.getSettings();  
			ws.setAllowFileAccess(true); 
	        ws.setJavaScriptEnabled(true);  
	        ws.setBuiltInZoomControls(false);  

	        ws.setPluginState(WebSettings.PluginState.ON);
	        ws.setAllowFileAccess(true); 
	        ws.setSupportZoom(true);    
	        ws.setUseWideViewPort(true);    
	        ws.setLoadWithOverviewMode(true); 
			webView.loadUrl(mBean.getModel().getModel_prices_url());
			
			// Returning true after view.loadUrl keeps every link the page follows inside this same
			// WebView.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
			});
			
			
			findViewById(R.id.tv_icon).setOnClickListener(this);
			followView = (TextView) findViewById(R.id.follow_icon);
			followView.setOnClickListener(this);
			
			
			// The initial follow icon mirrors the is_follow flag from the response.
			if(mBean.getModel().isIs_follow()){
				followView.setBackgroundResource(R.drawable.carmodelinfo_followed);
				
			}else{
				followView.setBackgroundResource(R.drawable.carmodelinfo_follow);
			}
			
			
			TextView tv_carPrice = (TextView)findViewById(R.id.tv_carPrice);
			
			// Unlike the checks above, this uses isBlank, so a value made only of whitespace also
			// counts as missing. A mark of 1 shows the up icon, 2 the down icon and 3 the neutral
			// icon; any other value leaves the image unchanged.
			if(!StringUtils.isBlank(mBean.getModel().getMarket_price()) && !"暂无".equals(mBean.getModel().getMarket_price())){
				tv_carPrice.setText("用户成交均价："+ mBean.getModel().getMarket_price() + "万元");
				ImageView tv_PriceMark = (ImageView) findViewById(R.id.tv_PriceMark);
				if(mBean.getModel().getMark() == 1){
					tv_PriceMark.setBackgroundResource(R.drawable.market_price_up);
				}else if(mBean.getModel().getMark() == 2){
					tv_PriceMark.setBackgroundResource(R.drawable.market_price_down);
				}else if(mBean.getModel().getMark() == 3){
					tv_PriceMark.setBackgroundResource(R.drawable.market_price_n);
				}
			}else{
				tv_carPrice.setText("用户成交均价：暂无");
			}
			
			// The cost row is shown and made clickable only when cost text is present. Otherwise
			// it keeps its layout default.
			if(StringUtils.isNotBlank(mBean.getCost()))
			{
				LinearLayout costLayout = (LinearLayout)findViewById(R.id.costLayout);
				costLayout.setOnClickListener(this);
				costLayout.setVisibility(View.VISIBLE);
				TextView costView = (TextView)findViewById(R.id.tv_cost);
				costView.setText(mBean.getCost());
			}
			
			if(mBean.getSpecial_model() != null){

				ImageView carImageView = (ImageView)findViewById(R.id.iv_carImg);
				loadImage(mBean.getSpecial_model().getSrc(), carImageView);
				
				TextView specialName = (TextView)findViewById(R.id.tv_carName);
				
				// Three leading spaces are written so the span can take one of them for the icon,
				// leaving two spaces between the icon and the name.
				specialName.setText("   " + mBean.getSpecial_model().getSpecial_model_name());
				
				// Put the special-offer icon in place of the first leading space
				ImageSpan span=new ImageSpan(this, R.drawable.model_info_special_icon);
				Spannable spannable = (Spannable) specialName.getText();
				spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				TextView specialPrice = (TextView)findViewById(R.id.tv_specialPrice);
				// A present price gets the 万 suffix, for example "12.5" becomes "12.5万".
				if(!StringUtils.isBlank(mBean.getSpecial_model().getPrice()) && !"暂无".equals(mBean.getSpecial_model().getPrice())){
					specialPrice.setText(mBean.getSpecial_model().getPrice() + "万");
				}else{
					specialPrice.setText("暂无");
				}
				
				findViewById(R.id.rl_specialLayout).setOnClickListener(this);
				findViewById(R.id.ll_specialLayout).setVisibility(View.VISIBLE);
			}
			
			TextView cost_icon = (TextView)findViewById(R.id.cost_icon);
			cost_icon.setOnClickListener(this);
			
			TextView total_price_tv = (TextView)findViewById(R.id.total_price_tv);
			// The estimated-price strings are shown as given, with no placeholder check.
			total_price_tv.setText(mBean.getEstimated_price().getTotal());
			
			TextView naked_price_tv = (TextView)findViewById(R.id.naked_price_tv);
			naked_price_tv.setText(mBean.getEstimated_price().getNaked_price());
			
			TextView must_cost_tv = (TextView)findViewById(R.id.must_cost_tv);
			must_cost_tv.setText(mBean.getEstimated_price().getMust_cost());
			
			TextView insurance_tv = (TextView)findViewById(R.id.insurance_tv);
			insurance_tv.setText(mBean.getEstimated_price().getInsurance());


			TextView advertise_tv = (TextView)findViewById(R.id.advertise_tv);
			if(StringUtils.isEmpty(mBean.getAdvertise())){
				advertise_tv.setVisibility(View.GONE);
			}else{
				advertise_tv.setText(mBean.getAdvertise());
				advertise_tv.setVisibility(View.VISIBLE);
			}

			// One inflated row is added per config entry, in list order. A null or empty list adds
			// nothing.
			List<ModelInfoBean.BasicConfig> configs = mBean.getModel().getModel_basic_config();
			if(configs != null && !configs.isEmpty()){
				LinearLayout configLayout = (LinearLayout)findViewById(R.id.ll_configLayout);
				for(ModelInfoBean.BasicConfig basicConfig:configs){
					configLayout.addView(onCreateConfigItemView(basicConfig));
				}
			}

			// The flipper is only configured here. Its number views are created by getPKNum.
			mFlipper = (ViewFlipper)findViewById(R.id.vf_flipper);
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_up_in));
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_up_out));
			findViewById(R.id.ll_pk).setOnClickListener(this);
			findViewById(R.id.tv_detailConfig).setOnClickListener(this);
			findViewById(R.id.ll_pk).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottomLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
			
			
			horizontallistview = (AutoWeightItemHorizontalListView) findViewById(R.id.horizontallistview);
			// The bottom button bar is shown only for a non-empty btn_list. Each tapped item is
			// routed through SchemeCenterActivity with that item's link and login flag.
			if(mBean!= null && mBean.getBtn_list() != null && ! mBean.getBtn_list().isEmpty()){
				
				final BottomAutoWeightItemArrayAdapter adapter = new BottomAutoWeightItemArrayAdapter(this, mBean.getBtn_list(),horizontallistview);
				horizontallistview.setAdapter(adapter);
				horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						SchemeCenterActivity.startScheme(CarModelInfoActivity.this, adapter.getItem(position).getLinkUrl(),adapter.getItem(position).isLogin());
					}
				});
				horizontallistview.setVisibility(View.VISIBLE);
			}else{
				horizontallistview.setVisibility(View.GONE);
			}
			

			// getPKNum must run after mFlipper is assigned above. invalidateOptionsMenu asks the
			// framework to prepare the menu again now that share data exists.
			getPKNum();
			invalidateOptionsMenu();
		}else{
			FileUtil.saveLog("carmodelinfo activity initview mbean is null");
		}
	}
	private AutoWeightItemHorizontalListView horizontallistview;
	
	/**
	 * Inflated with a null parent, so the root layout parameters in the XML are ignored until the
	 * row is added to the config layout.
	 */
	private View onCreateConfigItemView(ModelInfoBean.BasicConfig mConfig)
	{
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.config_item, null);
		
		TextView configTitle = (TextView)view.findViewById(R.id.title);
		configTitle.setText(mConfig.getName());
		
		TextView configContent = (TextView)view.findViewById(R.id.content);
		configContent.setText(mConfig.getValue());
		
		return view;
	}

	private void getData()
	{
		// The loading view is dismissed in both the success and the error listener.
		showLoadingView(true);
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("model_id", model_id);
		params.put("city_id", ((GlobalVariable)getApplication()).getCity_id());
		
		GsonRequest<ModelInfoBean> gsonRequest = new GsonRequest<ModelInfoBean>(
				this,
				1,
				((GlobalVariable)getApplication()).getModelsDetailAPI(),
				ModelInfoBean.class,
				new Response.Listener<ModelInfoBean>()
				{
					@Override
					public void onResponse(ModelInfoBean bean)
					{
						// If getData() returns null, the posted message still runs initView, which
						// then only logs.
						mDataBean = bean.getData();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(this)
				{

					@Override
					public void onGsonErrorRespinse(VolleyError error)
					{
						dismissLoadingView();
					}
					
				}, params);
		// All requests from this screen share the class name as their tag.
		gsonRequest.setTag(this.getClass().getName());
		mQueue.add(gsonRequest);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Starts the bargain screen with the one-key flag set and the source "model", then
			// records a click event.
			case R.id.onekey_btn:
				
				Intent intent = new Intent(CarModelInfoActivity.this,
						BargainLaunchActivity.class);
				intent.putExtra("model_id", mDataBean.getModel().getId());
				intent.putExtra("onekey_flg", true);
				intent.putExtra("source", "model");

				startActivity(intent);

				((GlobalVariable) getApplication()).umengEvent(
						CarModelInfoActivity.this, "AUTO_TYPE_BARGAIN_CLICK");
				break;
			case R.id.follow_icon:
				// Util.checkAnony must allow the tap before the follow request is sent. The
				// current flag is passed so that the request toggles it.
				if(Util.checkAnony(CarModelInfoActivity.this, getIntent())){
					followTheCar(mDataBean.getModel().isIs_follow());
				}
				break;
			// Opens the dealer quote list for this series and model, always passing "2" as
			// verified and "1" as from_model.
			case R.id.dealer_cnt_tv:
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "AUTO_TYPE_STORES_CLICK");
				Intent intent_quote = new Intent(CarModelInfoActivity.this,NewQuoteDetailActivity.class);
				intent_quote.putExtra("series_id",mDataBean.getSeries().getId());
				intent_quote.putExtra("series_name",mDataBean.getSeries().getName());
				intent_quote.putExtra("model_id",mDataBean.getModel().getId());
				intent_quote.putExtra("year", mDataBean.getModel().getYear());
				intent_quote.putExtra("verified", "2");
				intent_quote.putExtra("from_model", "1");
				startActivity(intent_quote);
				break;
			case R.id.tv_icon:
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "TRANSACTION_CLICK");
				// Shows the explanation of the average deal price in the image-topped dialog, type
				// 1.
				if(mDataBean != null){
				showPriceTipsDailog("什么是成交均价", "成交均价是我们能获取到的用户真实成交价的平均值，可以在一定程度上真实反映了近期成交价格走势，供您参考购车。", 1);
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "QUATION_CLICK");
				
				}
				break;
			case R.id.rl_specialLayout:
				
				Intent intent2 = new Intent(CarModelInfoActivity.this,SpecialCarDetailActivity.class);
				intent2.putExtra("special_models_id",mDataBean.getSpecial_model().getId());
				startActivity(intent2);
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "SPECIALCAR_RECOMMEND");
				break;
			// The manual URL is the fixed base URL with the model id appended.
			case R.id.costLayout:
				Intent costIntent = new Intent(this, HomeWebView.class);
				costIntent.putExtra("title", "保养手册");
				costIntent.putExtra("url", GlobalVariable.MAINTAIN_MANUAL_WAP_URL + model_id);
				startActivity(costIntent);
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "KEEP_COST");
				break;
			case R.id.cost_icon:
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "COST_CLICK");
				// Type 2 selects the budget dialog layout, which shows the server's estimation
				// rule text.
				showPriceTipsDailog("费用试算", mDataBean.getEstimated_price().getEstimated_rule(), 2);
				break;
				
			case R.id.tv_detailConfig:
				
				Intent intent4 = new Intent(CarModelInfoActivity.this,CarConfigActivity.class);
				intent4.putExtra("model_id",mDataBean.getModel().getId());
				intent4.putExtra("series_id",mDataBean.getSeries().getId());
				startActivity(intent4);
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "MORE_CONFIG_CLECK");
				break;
			// Passes the field model_id rather than the bean's id. The flipper count is refreshed
			// by onResume when the user returns.
			case R.id.ll_pk:
				
				Intent intent3 = new Intent(CarModelInfoActivity.this,ContrastCarListActivity.class);
				intent3.putExtra("model_id", model_id);
				startActivity(intent3);
				((GlobalVariable)getApplication()).umengEvent(CarModelInfoActivity.this, "PK_ICON_CLICK");
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * isFollow is the current state. When it is true the request sends unfollow_ids; when it is
	 * false it sends follow_ids. Each branch records its own event.
	 */
	public void followTheCar(final boolean isFollow){
		
		showLoadingView(false);

		Map<String, String> params = new HashMap<String, String>();
		if (isFollow)
		{
			params.put("unfollow_ids", model_id);
			((GlobalVariable) getApplication()).umengEvent(CarModelInfoActivity.this, "AUTO_TYPE_FOLLOW_CANCEL");
		} else
		{
			params.put("follow_ids", model_id);
			((GlobalVariable) getApplication()).umengEvent(CarModelInfoActivity.this, "AUTO_TYPE_FOLLOW");

		}
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this,
				1,
				((GlobalVariable)getApplication()).getFollowModelsAPI(),
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>()
		{
			@Override
			public void onResponse(BaseJsonBean bean)
			{
				// The returned bean is not inspected: any successful response flips the stored
				// flag to the opposite of isFollow. The first time a model becomes followed, the
				// application object records that the tips dialog was shown, and the dialog is
				// opened. On error only the loading view is dismissed and the flag is unchanged.
				mDataBean.getModel().setIs_follow(!isFollow);
				
				if(mDataBean.getModel().isIs_follow()){
					followView.setBackgroundResource(R.drawable.carmodelinfo_followed);
					if(!((GlobalVariable)getApplication()).getCarModelInfoTipsShowed()){
						((GlobalVariable)getApplication()).setCarModelInfoTipsShowed(true);
						showDialog();
					}
				}else{
					followView.setBackgroundResource(R.drawable.carmodelinfo_follow);
				}
				
				// The caller receives the new follow state every time a toggle succeeds.
				setResultIntent(mDataBean.getModel().isIs_follow());
				
				dismissLoadingView();
			}
		}, new GsonErrorListener(this)
		{

			@Override
			public void onGsonErrorRespinse(VolleyError error)
			{
				dismissLoadingView();
			}
		}, params);
		gsonRequest.setTag(this.getClass().getName());
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Its confirm callback does nothing here. Back presses and outside touches cannot close it.
	 */
	private void showDialog(){

		final ExposeDialog exposeDialog = new ExposeDialog(this, R.layout.carmodelinfo_tips_layout,new ExposeDialog.OnConfirm2ClickListener()
		{
			
			@Override
			public void onConfirmClick(String exposeString)
			{
				
			}
		});
		exposeDialog.setCancelable(false);
		exposeDialog.setCanceledOnTouchOutside(false);
		exposeDialog.show();
	}

	/**
	 * The image view becomes visible only when the drawable arrives in the callback. Requests are
	 * tagged with this class's name.
	 */
	private void loadImage(String url,final ImageView imageView)
	{
		((GlobalVariable)getApplicationContext()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Drawable imageDrawable)
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	/**
	 * Reads the comparison list shared through the application object and puts two numbers into
	 * the flipper: the list size and one more. For example, 2 stored models give "2" and "3".
	 */
	private void getPKNum()
	{
		
		ContrastModelData contrastModelData = ((GlobalVariable) getApplication())
				.getContrastModelData();
		List<String> contrastModelIdList = contrastModelData
				.getContrastModelIdList();

		num = contrastModelIdList.size();
		
		TextView currentNum = new TextView(this);
		currentNum.setTextSize(21);
		currentNum.setTextColor(0xFFFFFFFF);
		currentNum.setGravity(Gravity.CENTER);
		currentNum.setText(""+num);
		
		TextView nextNum = new TextView(this);
		nextNum.setTextSize(21);
		nextNum.setTextColor(0xFFFFFFFF);
		nextNum.setGravity(Gravity.CENTER);
		nextNum.setText(""+(num+1));
		
		// Views are cleared first so repeated calls from onResume replace the pair instead of
		// stacking more views.
		mFlipper.removeAllViews();
		mFlipper.addView(currentNum,0);
		mFlipper.addView(nextNum,1);
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The home button records a back event and finishes. Every case still returns the
			// superclass result.
			case android.R.id.home:
				((GlobalVariable) getApplication()).umengEvent(this, "PAGE_BACK");
				finish();
				break;
	
			case R.id.menu_share:

				// Share runs only when both the data and its share block are present; otherwise
				// the tap is ignored.
				if (mDataBean!=null && null != mDataBean.getShare())
				{
					ShareDialog shareDialog = new ShareDialog(this,95);
					shareDialog.setShareContent(mDataBean.getShare().getUrl(), "", mDataBean.getShare().getDesc(), mDataBean.getShare().getTitle());
					shareDialog.show();
				}
				
				break;
			default:
				
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds an id to the shared comparison list, keeping it ordered from oldest to newest. A blank
	 * id changes nothing, and re-adding an existing id moves it to the end. The list is saved
	 * after every accepted id.
	 */
	private void addContrastModelId(String contrastModelId)
	{
		ContrastModelData contrastModelData = ((GlobalVariable) getApplication())
				.getContrastModelData();
		List<String> contrastModelIdList = contrastModelData
				.getContrastModelIdList();

		if (!StringUtils.isBlank(contrastModelId))
		{
			if (contrastModelIdList.contains(contrastModelId))
			{
				contrastModelIdList.remove(contrastModelId);
				contrastModelIdList.add(contrastModelId);
			} else
			{
				contrastModelIdList.add(contrastModelId);
			}
			// Keep at most 6 models, dropping the oldest ones
			if (contrastModelIdList.size() > 6)
			{
				// Indices are removed from high to low so earlier ones don't shift. For example,
				// with size 8 the loop starts at 8-1-6=1 and removes indices 1 and 0, leaving 6.
				for (int i = contrastModelIdList.size() - 1 - 6; i > -1; i--)
				{
					contrastModelIdList.remove(i);
				}
			}
			((GlobalVariable) getApplication()).saveContrastModelData();
		}
	}

	/**
	 * Type 1 inflates the quote tips layout and sets its title image. Any other type uses the
	 * budget tips layout. Both layouts need titleTV, contentTV and confirmTV.
	 */
	private void showPriceTipsDailog(String title,String content,int type)
	{
		
		dialog = new Dialog(this,R.style.cornersDialog);
		View view;
		if(1 == type){
		view = LayoutInflater.from(this).inflate(
				R.layout.quotedetail_tips_dialog_layout, null);
		((ImageView) view.findViewById(R.id.titleIV))
		.setImageResource(R.drawable.img_quotedetail_tips1);
		TextView titleTV = (TextView)view.findViewById(R.id.titleTV);
		titleTV.setText(title);
		TextView contentTV = (TextView)view.findViewById(R.id.contentTV);
		contentTV.setText(content);
		}else{
			view = LayoutInflater.from(this).inflate(R.layout.car_mode_info_budget_tips_dialog_layout, null);
			
			TextView titleTV = (TextView)view.findViewById(R.id.titleTV);
			titleTV.setText(title);

			TextView contentTV = (TextView)view.findViewById(R.id.contentTV);
			contentTV.setText(content);
		}
		view.findViewById(R.id.confirmTV).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

		dialog.setContentView(view);
		dialog.show();
		// Window attributes are adjusted after show(), widening the dialog to full width while its
		// height follows its content.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

	
	}

	private void startBargainLaunch(String model_id){
		// ABUtil.isBargainWay chooses between the chat-room bargain screen for a model without an
		// order and the one-key launch screen. Both receive the same model id.
		if (ABUtil.isBargainWay(this)) {
			Intent it = new Intent(this, BargainOrderChatRoomActivity.class);
			it.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_MODEL);
			it.putExtra("model_id", model_id);

			startActivity(it);
		} else {
			Intent it = new Intent(this, BargainLaunchActivity.class);
			it.putExtra("onekey_flg", true);
			it.putExtra("model_id", model_id);
			startActivity(it);
		}
	}
	
	@Override
	protected void onResume()
	{
		// The list may change on other screens while this one is paused, so the count is rebuilt
		// on every resume once initView has created the flipper.
		if (mFlipper != null)
		{
			getPKNum();
		}		
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}
	
	/**
	 * Records the back event before the base class's own finishing steps.
	 */
	@Override
	protected void finishingToDo()
	{
		((GlobalVariable) getApplication()).umengEvent(this, "PAGE_BACK");
		super.finishingToDo();
	}
	
	@Override
	public void onBackPressed()
	{
		((GlobalVariable) getApplication()).umengEvent(this, "PAGE_BACK");
		super.onBackPressed();
	}
	
	/**
	 * Returns RESULT_OK with the new follow state. The caller's own resultBundle extra is passed
	 * back as received, or as null if it had none.
	 */
	private void setResultIntent(boolean isFollow){
		Intent intent = new Intent();
		intent.putExtra("isFollow", isFollow);
		intent.putExtra("resultBundle", getIntent().getBundleExtra("resultBundle"));
		setResult(Activity.RESULT_OK, intent);
	}
}
