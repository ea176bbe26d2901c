/*
 * Shows a maintenance-booking screen for one car. It reads garage, city and dealer ids from the
 * launching intent, posts them to the appointment API, and fills a header and an expandable list
 * of recommended and optional parts from the reply. Checking a part recomputes the joined part ids
 * and the summed guide and promotion prices, which the bottom bar shows and the commit request
 * sends. If the dealer takes online bookings, the bottom button posts an order draft and opens the
 * fill-in screen with the returned id; if not, it shows and dials the dealer phone. Choosing
 * another dealer comes back here and reloads the screen.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AppointMaintainBaseBean;
import cn.com.dordevel.beans.AppointMaintainDealerBean;
import cn.com.dordevel.beans.AppointMaintainDraftBaseBean;
import cn.com.dordevel.beans.AppointMaintainItemBean;
import cn.com.dordevel.beans.AppointMaintainItemTypeBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.SpannableBuilder;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppointMaintainActivity extends BaseFragmentActivity implements View.OnClickListener,
	ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	public static final String TAG = AppointMaintainActivity.class.getSimpleName();
	
	/**
	 * These three keys are used both as intent extra names and as request parameter names, so
	 * changing one changes both the launch contract and the API fields.
	 */
	public static final String KEY_NEW_GARAGE_ID = "new_garage_id";
	public static final String KEY_CITY_ID = "city_id";
	public static final String KEY_DEALER_ID = "dealer_id";

	/**
	 * Request codes that onActivityResult uses to tell the dealer-list result from the fill-in
	 * result.
	 */
	private static final int REQUEST_NEW_MAINTAIN = 0;
	private static final int REQUEST_MAINTENANCE_FILLIN = 1;
	
	/**
	 * HandlerExt reruns executeInit when it receives a message with this what value.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	
	private String newGarageId;
	private String cityId;
	/**
	 * Set from the intent at first, then replaced by the id of the dealer picked in the dealer
	 * list before the data is reloaded.
	 */
	private String dealerId;
	
	/**
	 * Stays GONE until a load succeeds, so a failed first request leaves only the loading state
	 * and title visible.
	 */
	private View contentLayout;
	
		private LinearLayout headerView;
		
			private ImageView modelImage;
			private TextView modelText;
			private TextView timeText;
			private View dealerLayout;
			private TextView dealerText;
			private TextView nodataText;
		
		private ExpandableListView listview;
		private AppointMaintainAdapter adapter;
		
		private View bottomLayout;
		private TextView priceText;
		private TextView appointText;
		
	/**
	 * These three hold the current selection and are written only by changeRelatives;
	 * executeCommit and the dealer list launch read them.
	 */
	private String partIds;
	private int guidePrice;
	private int discountPrice;
	
	private Handler handler;
	
	/**
	 * Both stay null until the first successful load; dealerBean decides whether the appoint
	 * button books online or phones.
	 */
	private AppointMaintainBaseBean baseBean;
	private AppointMaintainBaseBean.DealerBean dealerBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new HandlerExt(this);
		
		setContentView(R.layout.appoint_maintain_layout);
		
		initData();
		initView();
	}
	
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Drops queued messages so HandlerExt never calls executeInit after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responesCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_NEW_MAINTAIN:
			backFromAppointMaintainDealerListActivity(responesCode, intent);
			break;
		case REQUEST_MAINTENANCE_FILLIN:
			backFromMaintenanceFillInActivity(responesCode);
			break;
		default:
			break;
		}
	}
	
	private void initData() {
		Intent intent = getIntent();
		
		newGarageId = intent.getStringExtra(KEY_NEW_GARAGE_ID);
		cityId = intent.getStringExtra(KEY_CITY_ID);
		dealerId = intent.getStringExtra(KEY_DEALER_ID);
	}
	
	/**
	 * Caches the reply and its dealer for the click handlers; assignView renders the same bean
	 * right after this.
	 */
	private void assignData(AppointMaintainBaseBean baseBean) {
		this.baseBean = baseBean;
		this.dealerBean = baseBean.getData().getDealer();
	}
	
	private void initView() {
		setTitle("预约保养");
		
		contentLayout = findViewById(R.id.maintain_content_layout);
		contentLayout.setVisibility(View.GONE);
		
			// The header is inflated with no parent and added to the list before setAdapter, the
			// order older ListView versions require for header views.
			headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.appoint_maintain_listview_header, null);
			
				modelImage = (ImageView) headerView.findViewById(R.id.maintain_model_image);
				modelText = (TextView) headerView.findViewById(R.id.maintain_model_text);
				timeText = (TextView) headerView.findViewById(R.id.maintain_time_text);
				dealerLayout = headerView.findViewById(R.id.maintain_dealer_layout);
				dealerText = (TextView) headerView.findViewById(R.id.maintain_dealer_text);
				nodataText = (TextView) headerView.findViewById(R.id.maintain_nodata_text);
					
			adapter = new AppointMaintainAdapter(this, null);
			listview = (ExpandableListView) findViewById(R.id.maintain_listview);
			listview.addHeaderView(headerView);
			// A null indicator hides the default expand arrows on groups.
			listview.setGroupIndicator(null);
			listview.setOnGroupClickListener(this);
			listview.setOnChildClickListener(this);
			listview.setAdapter(adapter);
			
			bottomLayout = findViewById(R.id.maintain_bottom_layout);
			priceText = (TextView) findViewById(R.id.maintain_price_text);
			appointText = (TextView) findViewById(R.id.maintain_appoint_text);
			
		dealerLayout.setOnClickListener(this);
		appointText.setOnClickListener(this);
		
		// Starts the first load; the rest of the screen is filled in by initSuccess when the reply
		// arrives.
		executeInit();
	}
	
	private void assignView(AppointMaintainBaseBean baseBean) {
		AppointMaintainBaseBean.AppointMaintainDataBean data = baseBean.getData();
		AppointMaintainBaseBean.DealerBean dealer = data.getDealer();
		AppointMaintainBaseBean.SeriesBean series = data.getSeries();
		AppointMaintainBaseBean.ModelBean model = data.getModel();
		
		// An empty picture URL falls back to the default car logo right away instead of starting
		// an image request.
		loadImage(modelImage, series.getPic(), R.drawable.default_car_logo_s);
		modelText.setText(series.getName() + " " +  model.getFull_name());
		timeText.setText("上牌日期：" + model.getLicense_date());
		dealerText.setText(dealer.getName());
		
		// The dealer's open flag chooses the layout: a part list with prices for online booking,
		// or an empty list with a phone number.
		if (dealer.isIs_open()) {
			assignViewWithCooperative(baseBean);
		} else {
			assignViewWithNonCooperative(baseBean);
		}
		
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Groups are added in a fixed order, recommended as type 1 then optional as type 2, so when
	 * recommended parts exist they are group 0. With both lists present the groups are [1, 2] and
	 * group 0 is expanded; with only optional parts the groups are [2] and nothing is expanded.
	 */
	private void assignViewWithCooperative(AppointMaintainBaseBean baseBean) {
		AppointMaintainBaseBean.AppointMaintainDataBean data = baseBean.getData();
		boolean hasRecommend = false;
		
		List<AppointMaintainItemTypeBean> appointMaintainItemTypeBeans = new ArrayList<AppointMaintainItemTypeBean>();
		
		if (data.getRecommend_parts() != null) {
			hasRecommend = true;
			AppointMaintainItemTypeBean appointMaintainItemTypeBean = new AppointMaintainItemTypeBean();
			
			appointMaintainItemTypeBean.setType(1);
			appointMaintainItemTypeBean.setItems(data.getRecommend_parts());
			
			appointMaintainItemTypeBeans.add(appointMaintainItemTypeBean);
		}
		
		if (data.getOptional_parts() != null) {
			AppointMaintainItemTypeBean appointMaintainItemTypeBean = new AppointMaintainItemTypeBean();
			
			appointMaintainItemTypeBean.setType(2);
			appointMaintainItemTypeBean.setItems(data.getOptional_parts());
			
			appointMaintainItemTypeBeans.add(appointMaintainItemTypeBean);
		}
		
		adapter.setData(appointMaintainItemTypeBeans);
		adapter.notifyDataSetChanged();
		
		if (hasRecommend) {
			listview.expandGroup(0);
		}
		
		// Runs after setData so the totals and ids include items that come back already checked in
		// the reply.
		changeRelatives();
		
		nodataText.setVisibility(View.GONE);
		configTextWithPrice(priceText, discountPrice, guidePrice);
		appointText.setText("在线预约");
	}
	
	private void assignViewWithNonCooperative(AppointMaintainBaseBean baseBean) {
		// With the list cleared, changeRelatives below resets the ids to an empty string and both
		// prices to zero.
		adapter.clearData();
		adapter.notifyDataSetChanged();
		
		changeRelatives();
		
		nodataText.setVisibility(View.VISIBLE);
		// The price line is reused to show the dealer phone in this mode.
		configTextWithPhone(priceText, dealerBean.getPhone());
		appointText.setText("电话预约");
	}
	
	// Collects the ids and summed prices of all checked items.
	private void changeRelatives() {
		// Ids are joined with ", " and no leading separator: checked items with ids 5 and 9 give
		// "5, 9". Prices add up per checked item, so items at 300/250 and 120/100
		// (guide/promotion) give a guide price of 420 and a discount price of 350.
		StringBuilder sbIds = new StringBuilder();
		int tempGuidePrice = 0;
		int tempDiscountPrice = 0;
		
		for (AppointMaintainItemTypeBean appointMaintainItemTypeBean : adapter.getData()) {
			List<AppointMaintainItemBean> items = appointMaintainItemTypeBean.getItems();
			
			for (AppointMaintainItemBean appointMaintainItemBean : items) {
				if (appointMaintainItemBean.isChecked()) {
					if (sbIds.length() == 0) {
						sbIds.append(appointMaintainItemBean.getId());
					} else {
						sbIds.append(", " + appointMaintainItemBean.getId());
					}
					
					tempGuidePrice += appointMaintainItemBean.getPrice();
					tempDiscountPrice += appointMaintainItemBean.getPromotion_price();
				}
			}
		}
		
		// The fields are assigned only after the loop, so they always describe one complete pass
		// over the adapter data.
		partIds = sbIds.toString();
		guidePrice = tempGuidePrice;
		discountPrice = tempDiscountPrice;
	}
	
	/**
	 * Builds one styled line with the discount price first, larger and orange, then the guide
	 * price smaller, gray and struck through; the true flag makes the sizes dp. With 350 and 420
	 * the text reads "￥350 ￥420".
	 */
	private void configTextWithPrice(TextView priceText, int discountPrice, int guidePrice) {
		List<Object> discountStyleList = new ArrayList<Object>();
		discountStyleList.add(new AbsoluteSizeSpan(20, true));
		discountStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)));
		
		List<Object> guideStyleList = new ArrayList<Object>();
		guideStyleList.add(new AbsoluteSizeSpan(14, true));
		guideStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color3)));
		guideStyleList.add(new StrikethroughSpan());
		
		SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle("￥" + discountPrice + " ", discountStyleList);
		spannableBuilder.addSpanStyle("￥" + guidePrice, guideStyleList);
		
		priceText.setText(spannableBuilder.build());
	}
	
	/**
	 * Formats the dealer phone as one orange 15dp span after a fixed label.
	 */
	private void configTextWithPhone(TextView phoneText, String phone) {
		List<Object> phoneStyleList = new ArrayList<Object>();
		phoneStyleList.add(new AbsoluteSizeSpan(15, true));
		phoneStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)));
		
		SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle("商家电话 " + phone, phoneStyleList);
		
		phoneText.setText(spannableBuilder.build());
	}
	
	/**
	 * Sends the three ids and shows a loading view that initSuccess or initError hides. Each call
	 * builds a new request queue, and the reply reaches initSuccess or initError through the
	 * listener classes below.
	 */
	private void executeInit() {
		showLoadingView(true);
		
		String url = ((GlobalVariable) getApplication()).getAppointMaintainAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_NEW_GARAGE_ID, newGarageId);
		params.put(KEY_CITY_ID, cityId);
		params.put(KEY_DEALER_ID, dealerId);
		
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		GsonRequest<AppointMaintainBaseBean> gsonRequest = new GsonRequest<AppointMaintainBaseBean>(this, 1, 
				url, AppointMaintainBaseBean.class, new InitSuccessListener(), new InitErrorListener(this), params);
		requestQueue.add(gsonRequest);
	}
	
	private void initSuccess(AppointMaintainBaseBean baseBean) {
		dismissLoadingView();
		assignData(baseBean);
		assignView(baseBean);
	}
	
	/**
	 * Only hides the loading view; earlier content and state stay as they were.
	 */
	private void initError(VolleyError error) {
		dismissLoadingView();
	}
	
	/**
	 * Sends the checked part ids with the chosen dealer. money is the discount total and savings
	 * is guide minus discount, so 420 and 350 send money 350 and savings 70.
	 */
	private void executeCommit() {
		showLoadingView(true);
		
		String url = ((GlobalVariable) getApplication()).getMaintenanceOrderDraftAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_NEW_GARAGE_ID, newGarageId);
		params.put("part_ids", partIds);
		params.put(KEY_DEALER_ID, dealerId);
		params.put("money", String.valueOf(discountPrice));
		params.put("savings", String.valueOf((guidePrice - discountPrice)));
		
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		GsonRequest<AppointMaintainDraftBaseBean> gsonRequest = new GsonRequest<AppointMaintainDraftBaseBean>(this, 1, 
				url, AppointMaintainDraftBaseBean.class, new CommitSuccessListener(), new CommitErrorListener(this), params);
		requestQueue.add(gsonRequest);
	}
	
	private void commitSuccess(AppointMaintainDraftBaseBean baseBean) {
		dismissLoadingView();
		
		// The reply's result flag, not the HTTP outcome, decides whether the order id is used or a
		// failure message is shown.
		if (baseBean.isResult()) {
			((GlobalVariable) getApplication()).umengEvent(this, "ORDER_INFO_OPEN");
			
			String orderId = baseBean.getData().getId();
			startMaintenanceFillInActivity(orderId);
		} else {
			messageDialog.showDialogMessage("在线预约失败");
		}
	}
	
	private void commitError(VolleyError error) {
		dismissLoadingView();
		messageDialog.showDialogMessage("在线预约失败");
	}
	
	/**
	 * For a non-empty URL the shared async loader fetches the image, tagged with this class name,
	 * and the callback puts in the default resource if the drawable comes back null.
	 */
	private void loadImage(ImageView imageView, String cover, int defaultResID) {
		if (StringUtils.isEmpty(cover)) {
			imageView.setImageResource(defaultResID);
		} else {
			AsyncImageLoader asyncImageLoader = ((GlobalVariable) getApplication()).getAsyncImageLoader();
			
			ImageCallbackImpl imageCallbackImpl = new ImageCallbackImpl(imageView, defaultResID);
			asyncImageLoader.loadDrawable(cover, getClass().getName(), imageCallbackImpl);
		}
	}
	
	private void startAppointMaintainDealerListActivity() {
		Intent intent = new Intent(this, AppointMaintainDealerListActivity.class);
		
		intent.putExtra(KEY_NEW_GARAGE_ID, newGarageId);
		intent.putExtra(KEY_CITY_ID, cityId);
		// Passes the ids of the parts checked now, as computed by changeRelatives.
		intent.putExtra("part_ids", partIds);
		
		startActivityForResult(intent, REQUEST_NEW_MAINTAIN);
	}
	
	/**
	 * On RESULT_OK the picked dealer's id replaces dealerId and the whole screen is reloaded from
	 * a fresh request, rebuilding the list and prices for that dealer. Any other result keeps the
	 * current screen.
	 */
	private void backFromAppointMaintainDealerListActivity(int responesCode, Intent intent) {
		switch (responesCode) {
		case RESULT_OK:
			AppointMaintainDealerBean appointMaintainDealerBean = (AppointMaintainDealerBean) intent.getParcelableExtra("dealer_bean");
			dealerId = appointMaintainDealerBean.getId();
			executeInit();
			break;

		default:
			break;
		}
	}
	
	private void startMaintenanceFillInActivity(String orderId) {
		Intent intent = new Intent(this, MaintenanceFillInActivity.class);
		
		intent.putExtra("maintenance_order_id", orderId);
		
		startActivityForResult(intent, REQUEST_MAINTENANCE_FILLIN);
	}
	
	/**
	 * Coming back with RESULT_OK keeps this screen open; RESULT_CANCELED closes it as well.
	 */
	private void backFromMaintenanceFillInActivity(int responesCode) {
		switch (responesCode) {
		case RESULT_OK:
			break;
		case RESULT_CANCELED:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens a dialog listing oils through OilAdapter; tapping any row only dismisses the dialog.
	 */
	private void showChangeOilDialog() {
		((GlobalVariable) getApplication()).umengEvent(this, "ORDER_OPTION_EXCHANGE");
		
		final Dialog changeOilDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
		View changeOilView = LayoutInflater.from(this).inflate(R.layout.change_oil_dialog, null);
		OilAdapter oilAdapter = new OilAdapter(this, null);
		
		ListView oilListView = (ListView) changeOilView.findViewById(R.id.oil_listView);
		oilListView.setAdapter(oilAdapter);
		oilListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeOilDialog.dismiss();
			}
			
		});
		
		changeOilDialog.setContentView(changeOilView);
		changeOilDialog.show();
	}
	
	private void onDealerClick() {
		startAppointMaintainDealerListActivity();
	}
	
	/**
	 * An open dealer gets an online order draft; any other dealer is phoned through the
	 * application helper with the number from the last reply.
	 */
	private void onAppointClick() {
		if (dealerBean.isIs_open()) {
			executeCommit();
		} else {
			((GlobalVariable) getApplication()).callFun(this, dealerBean.getPhone());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maintain_dealer_layout:
			onDealerClick();
			break;
		case R.id.maintain_appoint_text:
			onAppointClick();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the tap so the group neither expands nor collapses; the
		// recommended group, expanded by code after loading, therefore stays open.
		boolean retValue = true;
		AppointMaintainItemTypeBean appointMaintainItemTypeBean = (AppointMaintainItemTypeBean) adapter.getGroup(groupPosition);
		
		// Only the optional group can be expanded or collapsed.
		if (appointMaintainItemTypeBean != null) {
			// Returning false for type 2 lets ExpandableListView toggle the optional group as
			// usual.
			if (2 == appointMaintainItemTypeBean.getType()) {
				((GlobalVariable) getApplication()).umengEvent(this, "ORDER_OPTION_SHOW");
				retValue = false;
			}
		}
		
		return retValue;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		AppointMaintainItemBean appointMaintainItemBean = (AppointMaintainItemBean) adapter.getChild(groupPosition, childPosition);
		
		if (appointMaintainItemBean != null) {
			// Toggles the tapped part, then redraws the list, recomputes ids and totals, and
			// rewrites the price line so the bottom bar follows each tap.
			if (appointMaintainItemBean.isChecked()) {
				appointMaintainItemBean.setChecked(false);
			} else {
				appointMaintainItemBean.setChecked(true);
			}
		}
		
		adapter.notifyDataSetChanged();
		changeRelatives();
		configTextWithPrice(priceText, discountPrice, guidePrice);
		
		// Returning true marks the child click as handled.
		return true;
	}
	
	/**
	 * Static with only a weak reference, so queued messages do not keep the activity alive;
	 * messages that arrive after it is collected are ignored.
	 */
	private static class HandlerExt extends Handler {
		
		private WeakReference<AppointMaintainActivity> activityWeakReference;
		
		public HandlerExt(AppointMaintainActivity activity) {
			activityWeakReference = new WeakReference<AppointMaintainActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AppointMaintainActivity activity = activityWeakReference.get();
			
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * These listener classes forward Volley replies to the activity methods: the init pair to
	 * initSuccess and initError, and the commit pair to commitSuccess and commitError.
	 */
	private class InitSuccessListener implements Response.Listener<AppointMaintainBaseBean> {

		@Override
		public void onResponse(AppointMaintainBaseBean baseBean) {
			initSuccess(baseBean);
		}
		
	}
	
	/**
	 * GsonErrorListener takes a context, and this class routes its error callback to initError.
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
	
	private class CommitSuccessListener implements Response.Listener<AppointMaintainDraftBaseBean> {

		@Override
		public void onResponse(AppointMaintainDraftBaseBean baseBean) {
			commitSuccess(baseBean);
		}
		
	}
	
	private class CommitErrorListener extends GsonErrorListener {

		public CommitErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			commitError(error);
		}
		
	}
	
	/**
	 * Remembers the target view and fallback resource for one load, so each loadImage call gets
	 * its own callback.
	 */
	public class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {

		private ImageView imageView;
		private int defaultResId;
		
		public ImageCallbackImpl(ImageView imageView, int defaultResId) {
			this.imageView = imageView;
			this.defaultResId = defaultResId;
		}
		
		@Override
		public void imageLoaded(Drawable drawable) {
			if (drawable == null) {
				imageView.setImageResource(defaultResId);
			} else {
				imageView.setImageDrawable(drawable);
			}
		}
		
	}
	
	/**
	 * List adapter for the oil dialog; each row shows an item name and its guide price.
	 */
	public class OilAdapter extends BaseAdapter {
		
		private Context context;
		
		/**
		 * The empty list set here is replaced by whatever list the constructor receives.
		 */
		private List<AppointMaintainItemBean> data = new ArrayList<AppointMaintainItemBean>();
		
		public OilAdapter(Context context, List<AppointMaintainItemBean> data) {
			super();
			
			this.context = context;
			this.data = data;
		}
		
		/**
		 * Replaces the contents by clearing the held list and then appending, so the adapter keeps
		 * its own list object.
		 */
		public void setData(List<AppointMaintainItemBean> data) {
			clearData();
			addData(data);
		}
		
		public List<AppointMaintainItemBean> getData() {
			return data;
		}
		
		/**
		 * A null list is ignored, so the contents stay as they are.
		 */
		public void addData(List<AppointMaintainItemBean> data) {
			if (data != null) {
				this.data.addAll(data);
			}
		}
		
		public void clearData() {
			this.data.clear();
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.change_oil_list_item, null);

			TextView nameText = (TextView) convertView.findViewById(R.id.name);
			TextView moneyText = (TextView) convertView.findViewById(R.id.money);
			
			AppointMaintainItemBean appointMaintainItemBean = (AppointMaintainItemBean) getItem(position);
			if (appointMaintainItemBean != null) {
				nameText.setText(appointMaintainItemBean.getName());
				moneyText.setText("￥" + appointMaintainItemBean.getPrice());
			}
			
			return convertView;
		}
		
	}

}
