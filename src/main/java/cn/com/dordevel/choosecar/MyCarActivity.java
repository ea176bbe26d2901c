/*
 * Shows the user's car screen. On creation it reads a garage id from the launching intent and a
 * city id from the app's saved car city, then posts both to the car-detail endpoint. A successful
 * parsed response is stored and switches the layout between a has-car view and a no-car view. Row
 * clicks and the garage menu item open other screens, and those started for a result come back
 * through onActivityResult, which updates the garage or city id where needed and repeats the same
 * request. The fields newGarageId, cityId and baseBean are shared by all these paths, and the
 * handlers that read baseBean need a response to have been stored first.
 */
package cn.com.dordevel.choosecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.MyCarBaseBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.HomeWebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyCarActivity extends BaseFragmentActivity implements View.OnClickListener{

	public final static String TAG = MyCarActivity.class.getSimpleName();
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to pick
	 * the matching back-from handler, so each value must stay distinct.
	 */
	private static final int REQUEST_GARAGE = 0;
	private static final int REQUEST_CHOOSE_BRAND = 1;
	private static final int REQUEST_ADD_CAR = 2;
	private static final int REQUEST_MODIFY_CAR = 3;
	private static final int REQUEST_SELECT_CITY = 4;
	private static final int REQUEST_KEEP_LIST = 5;
	
	private static final int MENU_ITEM_GARAGE = 0;
	
	/**
	 * The only message code HandlerExt acts on; it reruns executeInit.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	
	/**
	 * One key serves the incoming intent, the results returned by the garage and add-car screens,
	 * the extras sent to the modify and keep-list screens, and the request parameter name.
	 */
	public static final String KEY_NEW_GARAGE_ID = "new_garage_id";
	
	/**
	 * Garage being shown. It may start null, is replaced by the server's value on every successful
	 * response, and when empty it gates the manual, index and record features.
	 */
	private String newGarageId;
	/**
	 * Sent with every request and passed to the appointment and life-index screens; taken from the
	 * saved city name at start and replaced when a city is picked.
	 */
	private String cityId;
	private Handler handler;
	/**
	 * Last parsed response, null until the first success.
	 */
	private MyCarBaseBean baseBean;
	/**
	 * Created lazily on first use and reused afterwards.
	 */
	private Dialog tipsDialog;
	
	// view
	private View contentLayout;
	
	private View appointLayout;
	private TextView appointText;
	
	private View noncarLayout;
	private View selectedLayout;
	private TextView editText;
	private TextView modelText;
	private ImageView modelImage;
	private View cityLayout;
	private TextView cityText;
	private TextView hintText;
	
	private View maintainDetailLayout;
	private TextView distanceText;
	private TextView typeText;
	private TextView feeText;
	private TextView itemsText;
	
	private View manualLayout;
	private View indexLayout;
	private View recordLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// HandlerExt holds only a weak reference, so a queued message does not keep a finished
		// activity alive.
		handler = new HandlerExt(this);
		setContentView(R.layout.my_car_layout);
		// initData must run before initView, because initView ends in executeInit, which sends
		// newGarageId and cityId.
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		((GlobalVariable)getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		/* 防止内存泄漏 */
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id is what onOptionsItemSelected matches, and SHOW_AS_ACTION_ALWAYS keeps the
		// item in the action bar.
		menu.add(0, MENU_ITEM_GARAGE, 0, "车库").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENU_ITEM_GARAGE:
			onGarageItemClick();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each back-from handler acts only on RESULT_OK, so cancelling another screen leaves the
		// current data and view untouched.
		switch(requestCode){
		case REQUEST_GARAGE:
			backFromGarageActivity(resultCode, intent);
			break;
		case REQUEST_CHOOSE_BRAND:
			backFromChooseMyCarBrandListActivity(resultCode, intent);
			break;
		case REQUEST_ADD_CAR:
			backFromAddCarActivity(resultCode, intent);
			break;
		case REQUEST_MODIFY_CAR:
			backFromModifyCarActivity(resultCode);
			break;
		case REQUEST_SELECT_CITY:
			backFromSelectCityActivity(resultCode, intent);
			break;
		case REQUEST_KEEP_LIST:
			backFromKeepCarListActivity(resultCode);
			break;
		default:
			break;
		}
	}
	
	private void initData(){
		/*
		 * 车库ID可由intent传入；未传入时由服务器返回缺省车库ID
		 */
		newGarageId = getIntent().getStringExtra(KEY_NEW_GARAGE_ID);
		String cityName = ((GlobalVariable)getApplication()).getMyCarCity();
		cityId = ((GlobalVariable)getApplication()).getCity_id(cityName);
	}
	
	/**
	 * Overwrites newGarageId with the id from the response. A request sent without a garage id is
	 * therefore followed by the server's default garage in all later screens.
	 */
	private void assignData(MyCarBaseBean baseBean){
		this.baseBean = baseBean;
		newGarageId = baseBean.getData().getNew_garage_id();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initView(){
		setTitle("我的爱车");
		contentLayout = findViewById(R.id.mycar_content_layout);
		// Content stays hidden until a response fills it; the loading view shown by executeInit
		// covers the wait.
		contentLayout.setVisibility(View.GONE);
		
		appointLayout = findViewById(R.id.mycar_appoint_layout);
		appointText = (TextView)findViewById(R.id.mycar_appoint_text);
		
		noncarLayout = findViewById(R.id.mycar_noncar_layout);
		selectedLayout = findViewById(R.id.mycar_selected_layout);
		editText = (TextView)findViewById(R.id.mycar_edit_text);
		modelText = (TextView)findViewById(R.id.mycar_model_text);
		modelImage = (ImageView)findViewById(R.id.mycar_model_image);
		cityLayout = findViewById(R.id.mycar_city_layout);
		cityText = (TextView)findViewById(R.id.mycar_city_text);
		hintText = (TextView)findViewById(R.id.mycar_hint_text);
		
		maintainDetailLayout = findViewById(R.id.mycar_maintain_detail_layout);
		distanceText = (TextView)findViewById(R.id.mycar_distance_text);
		typeText = (TextView)findViewById(R.id.mycar_type_text);
		feeText = (TextView)findViewById(R.id.mycar_fee_text);
		itemsText = (TextView)findViewById(R.id.mycar_items_text);
		
		manualLayout = findViewById(R.id.mycar_manual_layout);
		indexLayout = findViewById(R.id.mycar_index_layout);
		recordLayout = findViewById(R.id.mycar_record_layout);
		
		// Every listener routes to onClick, which dispatches on view id.
		appointText.setOnClickListener(this);
		noncarLayout.setOnClickListener(this);
		editText.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		manualLayout.setOnClickListener(this);
		indexLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		
		// The first request starts only after every view reference is set, because its response
		// writes into those views.
		executeInit();
	}
	
	/**
	 * Called only from initSuccess, after assignData, to choose one of two variants of the same
	 * content area.
	 */
	private void assignView(MyCarBaseBean baseBean){
		MyCarBaseBean.MyCarDataBean dataBean = baseBean.getData();
		
		/*
		 * 有车无车 ：1有车，其余无车
		 */
		if(dataBean.getStatus() == 1){
			assignViewWithHasCar(baseBean);
		} else {
			assignViewWithNonCar(baseBean);
		}
	}
	
	/**
	 * Expects the city, series, model and maintain parts of the data to be present. Maintenance
	 * details and the appointment row follow isIs_maintain first; a garage_source of 1 is checked
	 * afterwards.
	 */
	private void assignViewWithHasCar(MyCarBaseBean baseBean){
		MyCarBaseBean.MyCarDataBean dataBean = baseBean.getData();
		MyCarBaseBean.CityBean cityBean = dataBean.getCity();
		MyCarBaseBean.SeriesBean seriesBean = dataBean.getSeries();
		MyCarBaseBean.ModelBean modelBean = dataBean.getModel();
		MyCarBaseBean.MaintainBean maintainBean = dataBean.getMaintain();
		// 未选车
		noncarLayout.setVisibility(View.GONE);
		selectedLayout.setVisibility(View.VISIBLE);
		
		// 爱车
		modelText.setText(seriesBean.getName() + " " + modelBean.getFull_name());
		// An empty picture url shows the default logo at once. Otherwise the image loads
		// asynchronously and falls back to the same default when no drawable comes back.
		loadImage(modelImage, seriesBean.getPic(), R.drawable.default_car_logo_l);
		
		// 城市
		cityText.setText(cityBean.getName());
		
		// 保养建议
		if(maintainBean.isIs_maintain()){
			MyCarBaseBean.NextMaintainBean nextMaintainBean = maintainBean.getNext_maintain();
			MyCarBaseBean.DealerBean dealBean = maintainBean.getDealer();
			
			hintText.setVisibility(View.GONE);
			maintainDetailLayout.setVisibility(View.VISIBLE);
			
			// A distance of 5000 shows as "5000公里(KM)", and a cost of 300 shows as "300元".
			distanceText.setText(nextMaintainBean.getDistance() + "公里(KM)");
			typeText.setText(nextMaintainBean.getType());
			feeText.setText(nextMaintainBean.getCost() + "元");
			
			configItemsText(nextMaintainBean.getRecommend());
			
			// The row shows whether or not a dealer exists. With no dealer the text is disabled,
			// so no appointment can be opened from it.
			appointLayout.setVisibility(View.VISIBLE);
			
			if(dealBean != null){
				// With 3 cooperating shops the text is "预约保养，3家店有优惠"; a count of 0 or less drops
				// the count.
				if(dealBean.getCooperation_cnt()>0){
					appointText.setText("预约保养，" + dealBean.getCooperation_cnt() + "家店有优惠");
				} else {
					appointText.setText("预约保养");
				}
				appointText.setEnabled(true);
			} else {
				appointText.setText("暂无可预约商家");
				appointText.setEnabled(false);
			}
		} else {
			hintText.setText("暂无该车型养车建议");
			hintText.setVisibility(View.VISIBLE);
			maintainDetailLayout.setVisibility(View.GONE);
			
			appointLayout.setVisibility(View.GONE);
		}
		
		// Checked last so it overrides either maintenance branch. The row is forced visible and
		// enabled with a prompt, and onAppointClick sends this same case to the edit screen
		// instead of booking.
		if(1 == dataBean.getGarage_source()){
			appointText.setText("完善爱车信息，开启养车生活");
			appointText.setEnabled(true);
			appointLayout.setVisibility(View.VISIBLE);
		}
		
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the selected-car section and the appointment row and shows a hint, so switching from
	 * the has-car state leaves no stale details on screen.
	 */
	private void assignViewWithNonCar(MyCarBaseBean baseBean){
		noncarLayout.setVisibility(View.VISIBLE);
		selectedLayout.setVisibility(View.GONE);
		
		hintText.setText("添加车型后查看");
		hintText.setVisibility(View.VISIBLE);
		maintainDetailLayout.setVisibility(View.GONE);
		
		appointLayout.setVisibility(View.GONE);
		
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Joins the items with HTML line breaks and renders them through Html.fromHtml. For example,
	 * [A, B, C] becomes "A<br/>B<br/>C" and shows on three lines, and an empty list gives empty
	 * text.
	 */
	private void configItemsText(List<String> itemList){
		StringBuilder itemsBuilder = new StringBuilder();
		for(int i=0; i<itemList.size(); i++){
			String item = itemList.get(i);
			if(i == 0){
				itemsBuilder.append(item);
			} else {
				itemsBuilder.append("<br/>" + item);
			}
		}
		itemsText.setText(Html.fromHtml(itemsBuilder.toString()));
	}
	
	/**
	 * Every refresh goes through here. The garage id is left out when null or empty so the server
	 * chooses the default, while city_id is always put.
	 */
	private void executeInit(){
		showLoadingView(true);
		String url = ((GlobalVariable)getApplication()).getMyCarDetailAPI();
		Map<String, String> params = new HashMap<String, String>();
		if(StringUtils.isNotEmpty(newGarageId)){
			params.put(KEY_NEW_GARAGE_ID, newGarageId);
		}
		params.put("city_id", cityId);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// 1: POST
		GsonRequest<MyCarBaseBean> gsonRequest = new GsonRequest<MyCarBaseBean>(this, 1, url, MyCarBaseBean.class, new InitSuccessListener(), new InitErrorListener(this), params);
		requestQueue.add(gsonRequest);
	}
	
	/**
	 * assignData runs before assignView so newGarageId is current by the time the views can be
	 * clicked.
	 */
	private void initSuccess(MyCarBaseBean baseBean){
		dismissLoadingView();
		assignData(baseBean);
		assignView(baseBean);
	}
	
	/**
	 * Only hides the loading view. The content area stays as it was, which means hidden if no
	 * response has succeeded yet.
	 */
	private void initError(VolleyError error){
		dismissLoadingView();
	}
	
	/**
	 * Static, with a weak reference, so queued messages do not hold the activity. A message that
	 * arrives after the activity is collected is dropped.
	 */
	private static class HandlerExt extends Handler {
		
		private WeakReference<MyCarActivity> activityWeakReference;
		
		public HandlerExt(MyCarActivity activity){
			activityWeakReference = new WeakReference<MyCarActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyCarActivity activity = activityWeakReference.get();
			if (activity == null) {
				return;
			}
			
			switch(msg.what){
			case MESSAGE_EXECUTE_INIT:
				activity.executeInit();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Inner class so the parsed response reaches initSuccess on the enclosing activity.
	 */
	private class InitSuccessListener implements Response.Listener<MyCarBaseBean> {

		@Override
		public void onResponse(MyCarBaseBean baseBean) {
			initSuccess(baseBean);
		}
	}
	
	/**
	 * Passes the context to GsonErrorListener, and its override forwards the error to initError.
	 */
	private class InitErrorListener extends GsonErrorListener {

		public InitErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			initError(error);
		}
	}
	
	/**
	 * Keeps one Dialog but inflates a fresh content view on each call, so the message is replaced
	 * and the cancel button dismisses the shared dialog.
	 */
	private void showTipsDialog(String message){
		if(tipsDialog == null){
			tipsDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.mycar_tips_dialog_layout, null);
		TextView contentText = (TextView) view.findViewById(R.id.tv_content);
		View cancelView = view.findViewById(R.id.cancelTV);
		contentText.setText(message);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.setContentView(view);
		tipsDialog.show();
	}
	
	/**
	 * Callback for the asynchronous loader; a null drawable falls back to the default resource.
	 */
	public class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
		
		private ImageView imageView;
		private int defaultResId;
		
		public ImageCallbackImpl(ImageView imageView, int defaultResId){
			this.imageView = imageView;
			this.defaultResId = defaultResId;
		}
		
		@Override
		public void imageLoaded(Drawable drawable) {
			if(drawable == null){
				imageView.setImageResource(defaultResId);
			} else {
				imageView.setImageDrawable(drawable);
			}
		}
	}
	
	private void loadImage(ImageView imageView, String url, int defaultResId){
		if(StringUtils.isEmpty(url)){
			imageView.setImageResource(defaultResId);
		} else {
			AsyncImageLoader imageLoader = ((GlobalVariable)getApplication()).getAsyncImageLoader();
			imageLoader.loadDrawable(url, this.getClass().getName(), new ImageCallbackImpl(imageView, defaultResId));
		}
	}
	
	private void startGarageActivity(){
		Intent intent = new Intent(this, GarageActivity.class);
		startActivityForResult(intent, REQUEST_GARAGE);
	}

	/**
	 * On OK, takes the garage id the garage screen returned, or clears it when none came back so
	 * the next request lets the server choose. It then refreshes.
	 */
	private void backFromGarageActivity(int resultCode, Intent intent){
		switch(resultCode){
		case Activity.RESULT_OK:
			if(intent != null && intent.hasExtra(KEY_NEW_GARAGE_ID)){
				newGarageId = intent.getStringExtra(KEY_NEW_GARAGE_ID);
			} else {
				newGarageId = null;
			}
			executeInit();
			break;
		default:
			break;
		}
	}
	
	private void startAppointMaintainActivity(String dealerId){
		Intent intent = new Intent(this, AppointMaintainActivity.class);
		// The literal keys have the same text as KEY_NEW_GARAGE_ID and as the request parameter
		// names.
		intent.putExtra("new_garage_id", newGarageId);
		intent.putExtra("city_id", cityId);
		intent.putExtra("dealer_id", dealerId);
		startActivity(intent);
	}
	
	private void startChooseMyCarBrandListActivity(){
		Intent intent = new Intent(this, ChooseMyCarBrandListActivity.class);
		startActivityForResult(intent, REQUEST_CHOOSE_BRAND);
	}
	
	/**
	 * On OK, the brand screen's result intent is reused as the add-car intent, so the chosen
	 * brand's extras flow on to AddCarActivity.
	 */
	private void backFromChooseMyCarBrandListActivity(int resultCode, Intent intent){
		switch(resultCode){
		case Activity.RESULT_OK:
			startAddCarActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * setClass retargets the received intent in place, so the intent must not be null here.
	 */
	private void startAddCarActivity(Intent intent){
		intent.setClass(this, AddCarActivity.class);
		startActivityForResult(intent, REQUEST_ADD_CAR);
	}
	
	/**
	 * Same rule as the garage return: keep the returned garage id or clear it, then refresh.
	 */
	private void backFromAddCarActivity(int resultCode, Intent intent){
		switch(resultCode){
		case Activity.RESULT_OK:
			if(intent != null && intent.hasExtra(KEY_NEW_GARAGE_ID)){
				newGarageId = intent.getStringExtra(KEY_NEW_GARAGE_ID);
			} else {
				newGarageId = null;
			}
			executeInit();
			break;
		default:
			break;
		}
	}
	
	private void startModifyCarActivity(){
		Intent intent = new Intent(this, ModifyCarActivity.class);
		intent.putExtra(KEY_NEW_GARAGE_ID, newGarageId);
		// Reads baseBean, so a response must have been stored; the garage_source int comes from
		// the last response.
		intent.putExtra("garage_source", baseBean.getData().getGarage_source());
		startActivityForResult(intent, REQUEST_MODIFY_CAR);
	}
	
	private void backFromModifyCarActivity(int resultCode){
		switch(resultCode){
		case Activity.RESULT_OK:
			executeInit();
			break;
		default:
			break;
		}
	}
	
	private void startSelectCityActivity(){
		Intent intent = new Intent(this, SelectCityActivity.class);
		intent.putExtra("title_key", "3");
		startActivityForResult(intent, REQUEST_SELECT_CITY);
	}
	
	private void backFromSelectCityActivity(int resultCode, Intent intent){
		switch(resultCode){
		case Activity.RESULT_OK : 
			// Expects a result intent carrying a serializable CityBean under "result". The name is
			// saved app-wide so a later initData picks the same city, and the numeric id becomes
			// the string sent as city_id.
			CityBean cityBean = (CityBean)intent.getExtras().getSerializable("result");
			((GlobalVariable)getApplication()).setMyCarCity(cityBean.getName());
			cityId = String.valueOf(cityBean.getId());
			executeInit();
			break;
		default:
			break;
		}
	}
	
	private void startHomeWebView(){
		MyCarBaseBean.MyCarDataBean dataBean = baseBean.getData();
		MyCarBaseBean.ModelBean modelBean = dataBean.getModel();
		String modelId = modelBean.getId();
		// The model id is appended directly to the base url with no separator; for example, model
		// "123" gives base + "123".
		String url = GlobalVariable.MAINTAIN_MANUAL_WAP_URL + modelId;
		Intent intent = new Intent(this, HomeWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "保养手册");
		this.startActivity(intent);
	}
	
	private void startLifeIndexActivity(){
		Intent intent = new Intent(this, LifeIndexActivity.class);
		intent.putExtra("city_id", cityId);
		startActivity(intent);
	}
	
	private void startKeepCarListActivity(){
		Intent intent = new Intent(this, KeepCarListActivity.class);
		intent.putExtra(KEY_NEW_GARAGE_ID, newGarageId);
		startActivityForResult(intent, REQUEST_KEEP_LIST);
	}
	
	/**
	 * Any OK return from the keep list refreshes the screen with the current garage and city.
	 */
	private void backFromKeepCarListActivity(int resultCode){
		switch(resultCode){
		case Activity.RESULT_OK:
			executeInit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Records an analytics event before opening the garage screen; this path needs no response
	 * data.
	 */
	private void onGarageItemClick(){
		((GlobalVariable)getApplication()).umengEvent(MyCarActivity.this, "OWNCAR_GARAGE");
		startGarageActivity();
	}
	
	/**
	 * A garage_source of 1 takes precedence and opens the edit flow. Otherwise a booking opens
	 * only when a dealer exists, using the dealer's recommended id.
	 */
	private void onAppointClick() {
		MyCarBaseBean.MyCarDataBean dataBean = baseBean.getData();
		MyCarBaseBean.MaintainBean maintainBean = dataBean.getMaintain();
		MyCarBaseBean.DealerBean dealBean = maintainBean.getDealer();
		
		if(1 == dataBean.getGarage_source()){
			onEditClick();
		} else if(dealBean != null){
			// 友盟事件
			((GlobalVariable)getApplication()).umengEvent(this, "ORDER_OPTION_OPEN");
			String dealerId = dealBean.getRecommend_dealer_id();
			startAppointMaintainActivity(dealerId);
		}
	}
	
	private void onNonCarClick() {
		// 友盟事件
		((GlobalVariable)getApplication()).umengEvent(this, "OWNCAR_BLANK_ADDCAR");
		startChooseMyCarBrandListActivity();
	}
	
	private void onEditClick() {
		// 友盟事件
		((GlobalVariable)getApplication()).umengEvent(this, "OWNCAR_EDIT");
		startModifyCarActivity();
	}
	
	private void onCityClick() {
		// 友盟事件
		((GlobalVariable)getApplication()).umengEvent(this, "OWNCAR_LOCATION");
		startSelectCityActivity();
	}
	
	/**
	 * An empty garage id means no car yet, so a tip is shown. Otherwise the response flag
	 * isIs_can_click decides between a not-ready message and opening the manual.
	 */
	private void onManualClick() {
		if(StringUtils.isEmpty(newGarageId)){
			showTipsDialog("使用此功能，需先添加爱车哦");
		} else {
			MyCarBaseBean.MyCarDataBean dataBean = baseBean.getData();
			MyCarBaseBean.MaintainBean maintainBean = dataBean.getMaintain();
			// 判断是否开启养车
			if(!maintainBean.isIs_can_click()){
				messageDialog.showDialogMessage("保养数据待完善，敬请期待");
			} else {
				// 友盟事件
				((GlobalVariable)getApplication()).umengEvent(this, "OWNCAR_MANUAL");
				startHomeWebView();
			}
		}
	}
	
	/**
	 * Needs only a garage id, not the maintenance flag, before opening the life index for the
	 * current city.
	 */
	private void onIndexClick() {
		if(StringUtils.isEmpty(newGarageId)){
			showTipsDialog("使用此功能，需先添加爱车哦");
		} else {
			// 友盟事件
			((GlobalVariable)getApplication()).umengEvent(this, "OWNCAR_CARLIFE");
			startLifeIndexActivity();
		}
	}
	
	/**
	 * Same gate as the manual: a garage id first, then the response's isIs_can_click flag, before
	 * the keep list opens.
	 */
	private void onRecordClick() {
		if(StringUtils.isEmpty(newGarageId)){
			showTipsDialog("使用此功能，需先添加爱车哦");
		} else {
			MyCarBaseBean.MyCarDataBean dataBean = baseBean.getData();
			MyCarBaseBean.MaintainBean maintainBean = dataBean.getMaintain();
			// 判断是否开启养车
			if(!maintainBean.isIs_can_click()){
				messageDialog.showDialogMessage("保养数据待完善，敬请期待");
			} else {
				startKeepCarListActivity();
			}
		}
	}
	
	/**
	 * Dispatches only the view ids registered in initView; any other id is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.mycar_noncar_layout:
			onNonCarClick();
			break;
		case R.id.mycar_edit_text:
			onEditClick();
			break;
		case R.id.mycar_city_layout:
			onCityClick();
			break;
		case R.id.mycar_manual_layout:
			onManualClick();
			break;
		case R.id.mycar_index_layout:
			onIndexClick();
			break;
		case R.id.mycar_record_layout:
			onRecordClick();
			break;
		case R.id.mycar_appoint_text:
			onAppointClick();
			break;
		default:
			break;
		}
	}
}
