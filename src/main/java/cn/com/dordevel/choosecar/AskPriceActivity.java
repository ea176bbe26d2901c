/*
 * Builds and submits a price-comparison request for one car model. onCreate binds the form, then
 * either loads the model's request conditions (getData, whose response fills the form through
 * showAskPriceView) or, with no model, only loads the usage count (getOnlineCount). The city
 * pickers and the model picker return through onActivityResult, which stores the chosen ids as
 * tags on the city views. Tapping the submit button validates those tags, the model id and the
 * buyer name, then submitAskPrice posts the selections and, on success, shows an inflated success
 * view. The fields modelId, ask_price_id and askBean are shared state between the loading, picking
 * and submitting steps, and mHandler runs keyboard hiding and the slide ban on the UI thread.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainChooseBrandOnLineActivity;
import cn.com.dordevel.beans.AskPriceCountBean;
import cn.com.dordevel.beans.AskPriceSuccessBean;
import cn.com.dordevel.beans.CarAskBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONObject;

/**
 * 发起比价
 * 
 */
public class AskPriceActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Request codes let onActivityResult tell which picker answered, so the three values must stay
	 * distinct.
	 */
	private static final int CITYREQUESTCODE = 0; // 下牌城市回调
	private static final int ASKCITYQUESTCODE = 1; // 比价城市回调
	private static final int CHOOSECARMODEL = 3; //重新选车
	/**
	 * One queue per activity; every request added to it is tagged with the class name, so they
	 * form one group in the queue.
	 */
	private RequestQueue queue = null; // http请求队列
	/**
	 * Latest getData response. submitAskPrice indexes its select lists with the spinner positions,
	 * so it must be the same bean the spinners were built from.
	 */
	private CarAskBean askBean = null; // 车比价的数据
	private Spinner carColorSpinner = null; // 车身颜色
	private Spinner inColorSpinner = null; // 内饰颜色
	private Spinner buyTimeSpinner = null; // 购车时间
	private CheckBox dis_loan = null; // 是否有置换贷款
	private CheckBox loan = null; // 是否有新车贷款
	private CheckBox verify = null; // 是否认证的经销商
	/**
	 * The tag holds the plate city id. A null tag means no city has been chosen, and onClick
	 * refuses to submit in that case.
	 */
	private TextView cityView = null; // 上牌城市
	/**
	 * The tag holds the comparison city id. It is set by showAskPriceView, onActivityResult or
	 * cleared to null when the server gives no ask city.
	 */
	private TextView askCityView = null; // 比价城市
	private TextView onLineView = null;// 在线信息
	/**
	 * Its tag holds the type string returned by the comparison-city picker; "sales" picks the
	 * sales list, anything else the dealer list.
	 */
	private LinearLayout salesOnLineLayout = null; //经销商文字提示
	/**
	 * Sent with every load and submit request; it is replaced when the model picker returns a new
	 * model.
	 */
	private String modelId = null; // 型号id
	private String ask_price_id;//从询价列表点击条目取车型信息
	private boolean isOnlyFinishSelf = true ;
	private Handler mHandler = null ;
	/**
	 * Message id posted with a delay after the success view appears.
	 */
	private final static int BAN_SLIDE = 1003 ; // 禁止侧滑的消息标识
	private RelativeLayout  rootLayout = null ;
	private LinearLayout bottomBtnLayout = null ;  //底部比价按钮
	private RelativeLayout hasCarLayout = null ;
	private FrameLayout noCarLayout = null ;
	private TextView submitView = null ;
	/**
	 * Overlay over the form; clicking it only prompts to choose a car, and showAskPriceView hides
	 * it once data has loaded.
	 */
	private View layer = null ;
	private EditText et_buyerName =null;//购车人
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askprice_layout);
		setTitle("发起比价");
		queue = Volley.newRequestQueue(this);
		// Created in onCreate on the main thread, so messages run on the UI thread and may touch
		// views. Message 7001 is posted from the scroll view's touch listener and from
		// submitAskPrice.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BAN_SLIDE:
					setSlidingMenu(false);
					break;
				case 7001://关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses the buyer-name field's window token, so et_buyerName must already be
					// bound by initView.
					imm.hideSoftInputFromWindow(et_buyerName.getApplicationWindowToken(), 0);	
					break;
				default:
					break;
				}
			}
		} ;
		initView();
		modelId = getIntent().getStringExtra("model_id");
		isOnlyFinishSelf = getIntent().getBooleanExtra("onlyFinishSelf", true);
		initView();
		// An askprice_id extra takes priority over model_id. In that case getData sends whatever
		// model_id extra was read above, which may be null, plus the ask_price_id.
		if (getIntent().hasExtra("askprice_id")) {
			ask_price_id = getIntent().getStringExtra("askprice_id");
			getData();
		} else if (getIntent().hasExtra("model_id")) {
			modelId = getIntent().getStringExtra("model_id");
			getData();
		} else {
			// Without any model the form is not filled and the overlay is not hidden, so only the
			// usage count and root layout appear.
			getOnlineCount();
		}
		((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_OPEN");
	}
	/**
	 * 获取比价功能使用人数
	 */
	private void getOnlineCount(){
		showLoadingView(true);
		GsonRequest<AskPriceCountBean> gsonRequest = new GsonRequest<AskPriceCountBean>(this, Method.POST, ((GlobalVariable) getApplication()).getAskPriceCountAPI(),
				AskPriceCountBean.class, new Response.Listener<AskPriceCountBean>() {
					@Override
					public void onResponse(AskPriceCountBean bean) {
						// initView(String) writes the count and reveals the root layout and bottom
						// button bar.
						initView(bean.getData().getAsk_price_cnt());
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is dismissed; the root layout keeps the
						// visibility it had in the layout.
						dismissLoadingView();
					}
				}, null);
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}
	/**
	 * 初始化页面
	 */
	private void initView() {
		// Binds every form view and registers this activity as click listener. The rest of the
		// class reads these fields, so this must run before any data is shown.
		submitView = (TextView) findViewById(R.id.tv_askprice);
		submitView.setOnClickListener(this);
		carColorSpinner = (Spinner) findViewById(R.id.spinner_carColor);
		inColorSpinner = (Spinner) findViewById(R.id.spinner_inColor);
		buyTimeSpinner = (Spinner) findViewById(R.id.spinner_buyTime);
		dis_loan = (CheckBox) findViewById(R.id.cb_displacement); // 置换贷款
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), dis_loan);
		dis_loan.setOnClickListener(this);
		loan = (CheckBox) findViewById(R.id.cb_loan); // 新车贷款
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), loan);
		loan.setOnClickListener(this);
		cityView = (TextView) findViewById(R.id.tv_city);
		findViewById(R.id.ll_cityLayout).setOnClickListener(this);
		askCityView = (TextView) findViewById(R.id.tv_askCity);
		onLineView = (TextView) findViewById(R.id.tv_onLine);
		verify = (CheckBox) findViewById(R.id.cb_verify); // 仅认证经销商
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), verify);
		verify.setOnClickListener(this);
		salesOnLineLayout = (LinearLayout) findViewById(R.id.ll_salesOnLineLayout) ; 
		salesOnLineLayout.setOnClickListener(this);
		findViewById(R.id.ll_askCityLayout).setOnClickListener(this);
		findViewById(R.id.rl_contentLayout).setVisibility(View.VISIBLE);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_rootLayout); 
		bottomBtnLayout = (LinearLayout) findViewById( R.id.ll_AskPrice);
		hasCarLayout = (RelativeLayout) findViewById(R.id.rl_hasCarLayout);
		hasCarLayout.setOnClickListener(this);
		noCarLayout = (FrameLayout) findViewById(R.id.fl_noCarLayout);
		noCarLayout.setOnClickListener(this);
		layer = findViewById(R.id.layer);
		layer.setOnClickListener(this);
		et_buyerName = (EditText) findViewById(R.id.et_buyerName) ;
		// Filters run in array order. The first drops the whole inserted chunk if any character
		// fails Util.isChinese: returning "" replaces the range with nothing, and null keeps the
		// input unchanged. For example, pasting "张a" inserts nothing. The LengthFilter then caps
		// the total length at 5 characters.
		et_buyerName.setFilters(new InputFilter[] {
				new InputFilter(){//只能输入汉字
					@Override
					public CharSequence filter(CharSequence source,int start, int end, Spanned dest, int dstart, int dend) {
						for (int i = start; i < end; i++) {
							if (!Util.isChinese(source.charAt(i))) {
								return "";                   
							}
						}
						return null;
					}
				},
				new android.text.InputFilter.LengthFilter(5) });//设置文本输入框可输入文本最大长度
		// Tapping anywhere on the buyer-name row focuses the field and opens the keyboard.
		findViewById(R.id.ll_buyerNameLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_buyerName.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_buyerName, 0);	
			}
		});
	}
	/**
	 * 显示车型信息
	 * CarAskBean.CarAskData modelBean 车型信息
	 */
	private void initCarView(CarAskBean.CarAskData modelBean){
		//车辆信息
		final ImageView ivCarImg =  (ImageView) findViewById(R.id.iv_carImg) ;
		// The picture arrives asynchronously; the ImageView is made visible only when the drawable
		// loads.
		loadImage(modelBean.getSeries().getPic(), ivCarImg);
		
		TextView tempView =  (TextView) findViewById(R.id.tv_carSeries) ;
		tempView.setText(""+modelBean.getSeries().getName()+modelBean.getModel().getName()) ;
		
		TextView tempView1 =  (TextView) findViewById(R.id.tv_carPrice) ;
		// The guide price is formatted by Util.formatNumber and given the 万 unit suffix.
		tempView1.setText("指导价："+Util.formatNumber(modelBean.getModel().getPrice(), 2, 2)+"万") ;
		
		//参考降价
		TextView tempView2 =  (TextView) findViewById(R.id.tv_marketPrice) ;
		// NumberUtils.compare returns a positive value only when the market price is above 0.0.
		// Zero or a negative value hides the value view together with its title and label views.
		if (NumberUtils.compare(modelBean.getModel().getMarket_price(), 0.0) > 0 ) {
			tempView2.setText(""+Util.formatNumber(modelBean.getModel().getMarket_price(), 2, 2)+"万") ;
		} else {
			tempView2.setVisibility(View.GONE);
			findViewById(R.id.tv_marketTitle).setVisibility(View.GONE);
			findViewById(R.id.tv_market).setVisibility(View.GONE);
		}
		// Swaps the no-car placeholder for the filled car card.
		hasCarLayout.setVisibility(View.VISIBLE);
		noCarLayout.setVisibility(View.GONE);
	}
	/**
	 * 显示比价功能使用人数
	 * String count 使用人数
	 */
	private void initView(String count) {
		((TextView) findViewById(R.id.tv_count)).setText("已有" + count + "人使用比价功能");
		// Reveals the root layout and the bottom button bar that are shown once data arrives.
		rootLayout.setVisibility(View.VISIBLE);
		bottomBtnLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示主体内容
	 * CarAskBean.CarAskData bean 型号信息
	 */
	private void showAskPriceView(CarAskBean.CarAskData bean) {
		//车型信息
		layer.setVisibility(View.GONE) ;
		// The count comes from the same response, so the usage line and the form are shown
		// together.
		initView(bean.getAsk_price_cnt());
		initCarView(bean);
		// Status 0 shows the stopped-sale notice and returns early, so the button text, spinners,
		// cities, buyer name and touch listener are not set up. Status 1 enables the button,
		// status 2 greys it out, and any other value leaves its enabled state as it was.
		switch (bean.getStatus()) {
		case 0//停售
		:
			((TextView) findViewById(R.id.tv_noData)).setText("该车型已停售");
			((TextView) findViewById(R.id.tv_noData)).setVisibility(View.VISIBLE);
			return;
		case 1:
			submitView.setEnabled(true) ;
			break;
		case 2://按钮置灰
			submitView.setEnabled(false) ;
			break;
		}
		submitView.setOnClickListener(this);
		// The button label comes from the server.
		submitView.setText(bean.getButton_text());
		//条件
		CarAskBean.Demand demand = bean.getBuycar_demand();
		// A spinner is filled only when its select list exists and is non-empty; otherwise its
		// whole row is hidden. submitAskPrice tests the same condition, so it never reads a
		// position from an empty list.
		if (demand.getExterior_color() != null && demand.getExterior_color().getSelect_list() != null && !demand.getExterior_color().getSelect_list().isEmpty()) {
			carColorSpinner.setAdapter(new AskPriceSpinnerAdapter(this, demand.getExterior_color()));
			carColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					((GlobalVariable) getApplication()).umengEvent(AskPriceActivity.this,"LAUNCH_EXTERIOR");
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Preselects the index the server marks as selected. The same pattern applies to the
			// interior-colour and buy-time spinners below.
			carColorSpinner.setSelection(demand.getExterior_color().getSelected());
		} else {
			findViewById(R.id.ll_carColorLayout).setVisibility(View.GONE); // 车身颜色
		}
		if (demand.getIn_color() != null && demand.getIn_color().getSelect_list() != null && !demand.getIn_color().getSelect_list().isEmpty()) {
			inColorSpinner.setAdapter(new AskPriceSpinnerAdapter(this, demand.getIn_color()));
			inColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					((GlobalVariable) getApplication()).umengEvent(AskPriceActivity.this,"LAUNCH_INTERIOR");
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			inColorSpinner.setSelection(demand.getIn_color().getSelected());
		} else {
			findViewById(R.id.ll_inColorLayout).setVisibility(View.GONE); // 内饰颜色
		}
		if (demand.getPlan_buy_date() != null && demand.getPlan_buy_date().getSelect_list() != null && !demand.getPlan_buy_date().getSelect_list().isEmpty()) {
			buyTimeSpinner.setAdapter(new AskPriceSpinnerAdapter(this, demand.getPlan_buy_date()));
			buyTimeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					((GlobalVariable) getApplication()).umengEvent(AskPriceActivity.this,"LAUNCH_BUY_TIME");
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			buyTimeSpinner.setSelection(demand.getPlan_buy_date().getSelected());
		} else {
			findViewById(R.id.ll_buyTimeLayout).setVisibility(View.GONE); // 预计购车时间
		}
		// The checkboxes are set only when the server sends that item; otherwise they keep their
		// current state.
		if (demand.getDisplacement_loan() != null) {
			dis_loan.setChecked(demand.getDisplacement_loan().isChecked()); // 置换贷款
		}
		if (demand.getNew_car_loan() != null) {
			loan.setChecked(demand.getNew_car_loan().isChecked()); // 新车贷款
		}
		//城市
		if (bean.getCity() != null) {
			cityView.setText(bean.getCity().getName()); // 上牌城市
			// Storing the id as the tag is what later satisfies the plate-city check in onClick
			// and fills city_id in the demand JSON.
			cityView.setTag(bean.getCity().getId()); // 上牌城市id
		}
		if (bean.getAsk_city() != null) {
			askCityView.setText(bean.getAsk_city().getName()); // 比价城市
			askCityView.setTag(bean.getAsk_city().getId());
			// The online description row appears only when ask_des is not blank, and the verify
			// checkbox only when show_verify is true.
			if(StringUtils.isNotBlank(bean.getAsk_des())){
				onLineView.setText(bean.getAsk_des());
				salesOnLineLayout.setVisibility(View.VISIBLE) ;
			}else {
				salesOnLineLayout.setVisibility(View.GONE); 
			}
			if(bean.getShow_verify()){//显示仅认证经销商
				verify.setVisibility(View.VISIBLE);
			}else {
				verify.setVisibility(View.GONE);
			}
		} else {
			// A null tag makes onClick stop the submit with the "请选择比价城市" prompt until a city is
			// picked.
			askCityView.setText("请选择");
			askCityView.setTag(null);
			salesOnLineLayout.setVisibility(View.GONE);
			verify.setVisibility(View.GONE);
		}
		// 0 is the value of View.VISIBLE.
		findViewById(R.id.rl_contentLayout).setVisibility(0);
		findViewById(R.id.ll_AskPrice).setVisibility(0);
		//购车人
		if(StringUtils.isNotBlank(bean.getBuyer_name())){
			et_buyerName.setText(bean.getBuyer_name());
		}
		/** 手指按到输入框以外，软键盘消失 */
		findViewById(R.id.root_sv).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHandler.sendEmptyMessage(7001);
				return false;
			}
		});
	}

	/**
	 * 获取条件列表
	 */
	private void getData() {
		// Loads the request conditions for modelId and, when present, for an existing request.
		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		// model_id is always put into the map, even when null.
		params.put("model_id", modelId);
		// ask_price_id is sent only when not blank. After a new model is picked it is null, so the
		// server returns fresh conditions for that model.
		if (StringUtils.isNotBlank(ask_price_id))
			params.put("ask_price_id", ask_price_id);
		GsonRequest<CarAskBean> gsonRequest = new GsonRequest<CarAskBean>(this, Method.POST,
				((GlobalVariable) getApplication()).getCarAskAPI(), CarAskBean.class,
				new Response.Listener<CarAskBean>() {

					@Override
					public void onResponse(CarAskBean bean) {
						askBean = bean;
						// Dismisses only if the loading view is still showing.
						if (isShowingLoadingView()) {
							dismissLoadingView();
						}
						showAskPriceView(askBean.getData());
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						// In Volley a null networkResponse means no HTTP response came back, for
						// example a connection failure. Only then is the retry message shown.
						if (error.networkResponse == null) {
							((TextView) findViewById(R.id.tv_noData)).setText("加载失败，请重试");
							((TextView) findViewById(R.id.tv_noData)).setVisibility(View.VISIBLE);
						}
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order and the first failing one shows its message: model, plate city,
		// comparison city, buyer name, then Util.checkAnony. Only when Util.checkAnony returns
		// true is the request sent, with the comparison city id and a null send view, so the
		// success view is shown.
		case R.id.tv_askprice://发起比价
			if (StringUtils.isBlank(modelId)) {
				messageDialog.showDialogMessage("请先选择要比价的车辆");
			} else if (cityView.getTag() == null) {
				messageDialog.showDialogMessage("请选择上牌城市");
			} else if (askCityView.getTag() == null) {
				messageDialog.showDialogMessage("请选择比价城市");
			}else if(StringUtils.isBlank(et_buyerName.getText().toString())){
				messageDialog.showDialogMessage("请输入购车人姓名");
			}else if (Util.checkAnony(AskPriceActivity.this, getIntent(), "立即登录，全城销售为你报底价", false)) {
				submitAskPrice(askBean.getData().getBuycar_demand(), (String) askCityView.getTag(), null);
				((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_INQUIRY");
			}
			break;
		// Both the car card and the empty placeholder open the model picker; its result comes back
		// under CHOOSECARMODEL.
		case R.id.rl_hasCarLayout:
		case R.id.fl_noCarLayout:
			((GlobalVariable) getApplication()).umengEvent(AskPriceActivity.this,"LAUNCH_CHOOSE_CAR_CLICK");
			Intent intent = new Intent(AskPriceActivity.this,BargainChooseBrandOnLineActivity.class) ;//选择车型
			startActivityForResult(intent, CHOOSECARMODEL);
			break;
		// Checkbox clicks only log an event; their checked state is read when submitting.
		case R.id.cb_loan://新车贷款
			((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_LOAN");
			break;
		case R.id.cb_displacement://置换贷款
			((GlobalVariable) getApplication()).umengEvent(this,"LAUNCHL_DISPLACE");
			break;
		case R.id.ll_cityLayout://上牌城市
			Intent intent1 = new Intent(this, SelectInquiryCityActivity.class);
			// Action 0 asks the picker for a plate city. The current name is passed so the picker
			// can mark it.
			intent1.putExtra("action", 0);
			intent1.putExtra("city", cityView.getText().toString().trim());
			startActivityForResult(intent1, CITYREQUESTCODE);
			((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_LICENSE_CITY");
			break;
		case R.id.ll_askCityLayout://比价城市
			Intent intent2 = new Intent(this, SelectInquiryCityActivity.class);
			// Action 1 asks for a comparison city, and models_id is passed along as well.
			intent2.putExtra("action", 1);
			intent2.putExtra("models_id", modelId);
			intent2.putExtra("city", askCityView.getText().toString().trim());
			startActivityForResult(intent2, ASKCITYQUESTCODE);
			((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_INQUIRY_CITY");
			break;
		case R.id.ll_salesOnLineLayout://有销售在线，跳转列表
				// equalsIgnoreCase returns false for a null tag, so an unset type falls through to
				// NewDealerListActivity.
				if ("sales".equalsIgnoreCase((String) salesOnLineLayout.getTag())) {
					Intent intent3 = new Intent(this, DealerListActivity.class);
					intent3.putExtra("is_sales_flag", true);
					intent3.putExtra("is_hidden_city", true);
					// This row is shown with a comparison city only, so the tag holding its id is
					// present here.
					intent3.putExtra("city_id", askCityView.getTag().toString().trim());
					intent3.putExtra("city_name", askCityView.getText().toString().trim());
					intent3.putExtra("model_id", modelId);
					startActivity(intent3);
					((GlobalVariable) getApplication()).umengEvent(AskPriceActivity.this, "LAUNCH_SALES_ONLINE");
				} else {
					Intent intent4 = new Intent(this, NewDealerListActivity.class);
					intent4.putExtra("city_id", askCityView.getTag().toString().trim());
					intent4.putExtra("model_id", modelId);
					startActivity(intent4);
					((GlobalVariable) getApplication()).umengEvent(AskPriceActivity.this, "LAUNCH_DEALER_ONLINE");
				}
				break;
		case R.id.cb_verify://仅认证经销商
			((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_INQUIRY_SALES_AUTHENTICATION");
			break;
		// Clicks reach the overlay only while it is still visible, that is before any car data has
		// loaded.
		case R.id.layer:
			messageDialog.showDialogMessage("请先选择要比价的车辆");
			break;
		// On the success screen this opens the request list with FLAG_ACTIVITY_CLEAR_TOP and
		// finishes this screen.
		case R.id.tv_askpriceContinue://继续比价
			Intent forIntent = new Intent(this, MyAskPriceActivity.class) ;
			forIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
			startActivity(forIntent);
			finish() ;
			((GlobalVariable) getApplication()).umengEvent(this,"SUCCESS_CLOSED");
			break;
		case R.id.tv_send://去比价
			// The tag of a recommended city's send button holds that city's id. Passing the button
			// makes the response mark it as sent instead of showing the success view.
			submitAskPrice(askBean.getData().getBuycar_demand(), (String) v.getTag(), (TextView) v);
			((GlobalVariable) getApplication()).umengEvent(this,"SUCCESS_RECOMMEND_INQUIRY");
			break;
		}
	}

	/**
	 * Builds the demand JSON from the spinners and checkboxes and posts it with the model and
	 * comparison-city ids. Each spinner's selected position is used as an index into the
	 * select_list the adapter was built from. For example, with the loan box checked and the
	 * trade-in box not, the JSON gets new_car_loan "1" and displacement_loan "0".
	 */
	private void submitAskPrice(CarAskBean.Demand demand, String city_id, final TextView sendView) {
		// The keyboard is hidden before the loading view appears.
		mHandler.sendEmptyMessage(7001);
		showLoadingView(false);
		// 我要买
		Map<String, String> jsonMap = new HashMap<String, String>();
		if (demand.getPlan_buy_date() != null && demand.getPlan_buy_date().getSelect_list() != null && !demand.getPlan_buy_date().getSelect_list().isEmpty()) {
			jsonMap.put("plan_buy_date", "" + demand.getPlan_buy_date().getSelect_list().get(buyTimeSpinner.getSelectedItemPosition()).getKey());
		}
		if (demand.getExterior_color() != null && demand.getExterior_color().getSelect_list() != null && !demand.getExterior_color().getSelect_list().isEmpty()) {
			jsonMap.put("exterior_color", "" + demand.getExterior_color().getSelect_list().get(carColorSpinner.getSelectedItemPosition()).getKey());
		}
		if (demand.getIn_color() != null && demand.getIn_color().getSelect_list() != null && !demand.getIn_color().getSelect_list().isEmpty()) {
			jsonMap.put("in_color", "" + demand.getIn_color().getSelect_list().get(inColorSpinner.getSelectedItemPosition()).getKey());
		}
		jsonMap.put("new_car_loan", loan.isChecked() ? "1" : "0");
		jsonMap.put("displacement_loan", dis_loan.isChecked() ? "1" : "0");
		// Inside the demand JSON city_id is the plate city. The outer city_id parameter is the
		// comparison or recommended city.
		jsonMap.put("city_id", (String) cityView.getTag());

		// JSONObject(Map) serialises every value as a JSON string, so the flags go out as "1" and
		// "0", not numbers.
		JSONObject jsonObject = new JSONObject(jsonMap);
		Map<String, String> params = new HashMap<String, String>();
		params.put("model_id", modelId);
		params.put("city_id", city_id);
		params.put("verify", verify.isChecked() ? "1" : "0");
		params.put("buy_car_demand", jsonObject.toString());
		// The name is sent as typed; the input filters already limit it to at most 5 Chinese
		// characters.
		params.put("buyer_name", et_buyerName.getText().toString());

		GsonRequest<AskPriceSuccessBean> gsonRequest = new GsonRequest<AskPriceSuccessBean>(this, Method.POST,
				((GlobalVariable) getApplication()).getSendAskPriceAPI(), AskPriceSuccessBean.class,
				new Response.Listener<AskPriceSuccessBean>() {
					@Override
					public void onResponse(AskPriceSuccessBean bean) {
						if (isShowingLoadingView()) {
							dismissLoadingView();
						}

						// A null send view means the main submit, which shows the success screen.
						// Otherwise only the tapped recommend button is disabled and relabelled.
						if (sendView == null) { // 发起比价
							showSuccessView(bean.getData());
						} else { // 推荐城市已发送
							sendView.setEnabled(false);
							sendView.setText("已发送");
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is dismissed; the form stays as it was
						// for another attempt.
						dismissLoadingView();
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}

	/**
	 * 加载车辆图片
	 * 
	 * @param url
	 *            加载地址
	 * @param imageView
	 *            要显示的视图
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplicationContext()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The view is made visible before the drawable is set, so views hidden in the
				// layout appear once their image arrives.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int responesCode, Intent data) {
		// Picker results count only with RESULT_OK; a missing data intent is ignored for both city
		// pickers.
		if (requestCode == CITYREQUESTCODE && responesCode == RESULT_OK) {
			if (data != null) {
				InquiryCityBean bean = (InquiryCityBean) data.getSerializableExtra("result");
				cityView.setText(bean.getName());
				cityView.setTag(bean.getId());
			}

		} else if (requestCode == ASKCITYQUESTCODE && responesCode == RESULT_OK) {// 比价城市
			if (data != null) {
				InquiryCityBean bean = (InquiryCityBean) data.getSerializableExtra("result");
				askCityView.setText(bean.getName());
				askCityView.setTag(bean.getId());
				// Kept for the online-row click, which picks the sales list or the dealer list
				// from it.
				salesOnLineLayout.setTag(bean.getType()) ;
				if ("sales".equalsIgnoreCase(bean.getType())) {
					// The text depends on the type. For example, a city named X with 3 sales shows
					// "X3位销售顾问在线"; otherwise the dealer count with 家经销商在线 is used.
					onLineView.setText(bean.getName() + bean.getSales_cnt() + "位销售顾问在线");
				} else {
					onLineView.setText(bean.getName() + bean.getDealer_cnt() + "家经销商在线");
				}
				// The verify-only checkbox appears only when the city has at least one verified
				// sales person.
				if(bean.getVerify_sales_cnt() > 0){
					verify.setVisibility(View.VISIBLE);
				}else {
					verify.setVisibility(View.GONE);
				}
				salesOnLineLayout.setVisibility(View.VISIBLE);
			}
		}else if (requestCode ==  CHOOSECARMODEL && responesCode == RESULT_OK){
			// Clearing ask_price_id makes getData load default conditions for the newly chosen
			// model, not the old request.
			modelId = data.getStringExtra("model_id") ;
			ask_price_id = null ;
			getData();
		}
	}

	private void showSuccessView(AskPriceSuccessBean.AskPriceSuccessData bean) {
		// 隐藏ActionBar
		getActionBar().hide();
		// Hides the action bar and inflates the stub. A ViewStub can be inflated only once because
		// inflation replaces it in the hierarchy. The slide ban message is posted 200 ms later
		// through mHandler.
		ViewStub viewStub = (ViewStub) findViewById(R.id.vs_success);
		View successView = viewStub.inflate();
		successView.setOnClickListener(this);
		// 车辆品牌标致
		ImageView carImg = (ImageView) successView.findViewById(R.id.car_img);
		loadImage(bean.getSeries().getPic(), carImg);

		TextView contentView = (TextView) successView.findViewById(R.id.tv_content);
		// A red description of exactly "0家" or "0位" hides the content line. Otherwise both values
		// fill the string resource, with newlines in tip_desc turned into <br> so Html.fromHtml
		// keeps the line breaks.
		if (!(StringUtils.equals(bean.getTip_red_desc(), "0家") || StringUtils.equals(bean.getTip_red_desc(), "0位"))) { // 预计结果
			contentView.setText(Html.fromHtml(getString(R.string.askprice_success_content, bean.getTip_red_desc(), bean.getTip_desc().replace("\n", "<br>"))));
		} else {
			contentView.setVisibility(View.GONE);
		}
		View tv_third_party_tips = successView.findViewById(R.id.tv_third_party_tips);
		// The third-party tip line is shown only when the response flag is set.
		if (bean.is_push_xcar()) {
			tv_third_party_tips.setVisibility(View.VISIBLE);
		} else {
			tv_third_party_tips.setVisibility(View.GONE);
		}
		successView.findViewById(R.id.tv_askpriceContinue).setOnClickListener(this);

		// 延迟禁用侧滑菜单
		mHandler.sendEmptyMessageDelayed(BAN_SLIDE, 200);
	}

	/**
	 * 增加推荐城市布局
	 * 
	 * @param layout
	 * @param recommendCity
	 */
	private void addRecommendCity(LinearLayout layout, AskPriceSuccessBean.RecommendCity recommendCity) {
		// Inflated without a parent, so the layout params are given explicitly in addView. The
		// send button's tag carries the city id that the tv_send branch of onClick reads.
		View itemView = LayoutInflater.from(this).inflate(R.layout.askprice_success_recommend_item, null);
		TextView tempView = (TextView) itemView.findViewById(R.id.tv_city);
		tempView.setText(recommendCity.getCity_name());

		TextView tempView1 = (TextView) itemView.findViewById(R.id.tv_desc);
		tempView1.setText(recommendCity.getDesc());

		TextView tempView2 = (TextView) itemView.findViewById(R.id.tv_send);
		tempView2.setTag(recommendCity.getCity_id());
		tempView2.setOnClickListener(this);
		layout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 友盟SDK所需
	 */
	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		// The analytics resume hook runs before the superclass; the pause hook runs after it.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	public void onBackPressed() {
		((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_BACK");
		// Logs LAUNCH_BACK before the default back handling.
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button logs the same back event and finishes directly.
		case android.R.id.home:
			((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_BACK");
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/*
	 * 结束前记录返回事件
	 */
	@Override
	protected void finishingToDo() {
		((GlobalVariable) getApplication()).umengEvent(this,"LAUNCH_BACK");
		// Logs LAUNCH_BACK, then continues with the base class's own finishing steps.
		super.finishingToDo();
	}
	
}
