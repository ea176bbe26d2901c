/*
 * Shows the detail page of one special-offer car whose id arrives as the "special_models_id"
 * intent extra. onCreate binds views and posts GETDATA to a Handler, which shows a loading view
 * and sends a Volley POST. A successful response stores the data bean and posts INITVIEW, which
 * fills every view from it; a failure posts HTTP_ERROR, which only hides the loading view. The
 * bean and dataList are shared state read by the click listeners and the recommendation grid
 * adapter, and each bean-based listener does nothing while the bean is null. The button status
 * decides which bottom buttons show, and a RESULT_OK reply from PayActivity sets refresh so that
 * each later onResume reloads.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.SpecialCarDetailBaseBean;
import cn.com.dordevel.beans.SpecialCarDetailBaseBean.SpecialCarRecommendBean;
import cn.com.dordevel.choosecar.CarConfigActivity;
import cn.com.dordevel.choosecar.CarPicActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.SpecialCarTableGridView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialCarDetailActivity extends BaseFragmentActivity {
	private final static String LOGTAG = "SpecialCarDetailActivity:";
	/**
	 * Message codes for the handler: GETDATA starts a load, INITVIEW fills the views, HTTP_ERROR
	 * only hides the loading view.
	 */
	private final static int GETDATA = 1001;
	private final static int INITVIEW = 1002;
	private final static int HTTP_ERROR = 1003;
	/**
	 * Request code for PayActivity; onActivityResult matches it to decide whether the page must
	 * reload.
	 */
	private final static int PAYACTIONREQUESTCODE = 0;

	/**
	 * Created in onCreate on the calling thread; the server callbacks post messages to it rather
	 * than changing views themselves.
	 */
	private Handler handler = null;
	private String special_models_id; // 特惠车型ID
	/**
	 * Width in pixels read from the application object; it is the basis for the banner image
	 * height and the grid item height.
	 */
	private int screenWidth = 0;
	private LayoutInflater inflater = null;
	/**
	 * Set once PayActivity returns RESULT_OK and never cleared here, so from then on every
	 * onResume triggers a fresh load.
	 */
	private boolean refresh = false;

	private LinearLayout content_layout; // 内容布局
	private TextView model_name_tv; // 车系
	private TextView outer_color_tv; // 外观色
	private TextView inner_color_tv; // 内饰色
	private ImageView car_logo_iv; // 车图
	private View snapped_iv; // 已被抢购
	private TextView special_price_tv; // 特价
	private TextView special_price_unit_tv; // 特价单位
	private TextView guide_price_tv; // 指导价
	private TextView extent_price_tv; // 优惠幅度
	private TextView expired_at_tv; // 有效期
	private TextView region_tv; // 地区
	private TextView view_count_tv; // 关注
	private TextView ordering_count_tv; // 预约
	private LinearLayout additional_promotion_layout;
	private TextView additional_promotion_tv; // 附加优惠
	private TextView produced_at_tv; // 产出日期
	private TextView stock_time_tv; // 库存时间
	private TextView storage_method_tv; // 存储方式
	private TextView delivery_method_tv; // 交付方式
	private TextView vehicle_warranty_tv; // 车辆质保
	private TextView vin_tv; // 配车号
	private TextView dealer_name_tv; // 销售商
	private LinearLayout view_config_btn; // 查看配置
	private RelativeLayout view_pics_btn;// 实拍图
	private LinearLayout description_layout; // 看车须知布局
	private TextView description_tv; // 看车须知内容
	private LinearLayout recomment_car_layout; // 推荐特惠车型布局
	private SpecialCarTableGridView gridView;
	private LinearLayout bottom_btn_layout;
	private TextView call_btn; // 拨打电话
	private TextView appoint_btn; // 预定按钮
	private TextView snapped_btn; // 已被抢购按钮

	/**
	 * Null until a successful response; the click listeners that read it check it first, so taps
	 * before loading do nothing.
	 */
	private SpecialCarDetailBaseBean.SpecialCarDetailBean specialCarDetailBean;
	/**
	 * Recommendation list taken from the bean in setDataForView; both the grid adapter and the
	 * grid click listener index into it.
	 */
	private List<SpecialCarRecommendBean> dataList;
	private RecommendCarTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_car_detail);
		setTitle("特价车详情");
		screenWidth = ((GlobalVariable) getApplication()).getScreenWidth();
		inflater = LayoutInflater.from(this);
		// Sent unchanged as the request parameter and passed on to the picture and pay screens.
		special_models_id = getIntent().getStringExtra("special_models_id");
		// Views are bound before the first message is sent, so setDataForView never runs against
		// unbound fields.
		initViews();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case GETDATA:
					showLoadingView(true);
					loadDataFromServer();
					break;
				case INITVIEW:
					setDataForView();
					dismissLoadingView();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				default:
					break;
				}
			}
		};
		handler.sendEmptyMessage(GETDATA);
		((GlobalVariable) getApplication()).umengEvent(this,
				"SPECIALCAR_DETAIL_OPEN");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {

		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		model_name_tv = (TextView) findViewById(R.id.model_name_tv);
		outer_color_tv = (TextView) findViewById(R.id.outer_color_tv);
		inner_color_tv = (TextView) findViewById(R.id.inner_color_tv);
		car_logo_iv = (ImageView) findViewById(R.id.car_logo_iv);
		// Tapping the banner image opens the same picture screen as view_pics_btn, with the same
		// extras and event name.
		car_logo_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (specialCarDetailBean != null) {
					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarDetailActivity.this,
							"SPECIALCAR_DETAIL_PICS");
					Intent carImgsIntent = new Intent(
							SpecialCarDetailActivity.this, CarPicActivity.class);
					carImgsIntent.putExtra("car_series",
							specialCarDetailBean.getSeries_name());
					carImgsIntent.putExtra("series_id", special_models_id);
					carImgsIntent.putExtra("type", 1);
					startActivity(carImgsIntent);
				}
			}
		});
		snapped_iv = findViewById(R.id.snapped_iv);
		special_price_tv = (TextView) findViewById(R.id.special_price_tv);
		special_price_unit_tv = (TextView) findViewById(R.id.special_price_unit_tv);
		guide_price_tv = (TextView) findViewById(R.id.guide_price_tv);
		extent_price_tv = (TextView) findViewById(R.id.extent_price_tv);
		expired_at_tv = (TextView) findViewById(R.id.expired_at_tv);
		region_tv = (TextView) findViewById(R.id.region_tv);
		view_count_tv = (TextView) findViewById(R.id.view_count_tv);
		ordering_count_tv = (TextView) findViewById(R.id.ordering_count_tv);
		additional_promotion_layout = (LinearLayout) findViewById(R.id.additional_promotion_layout);
		additional_promotion_tv = (TextView) findViewById(R.id.additional_promotion_tv);
		produced_at_tv = (TextView) findViewById(R.id.produced_at_tv);
		stock_time_tv = (TextView) findViewById(R.id.stock_time_tv);
		storage_method_tv = (TextView) findViewById(R.id.storage_method_tv);
		delivery_method_tv = (TextView) findViewById(R.id.delivery_method_tv);
		vehicle_warranty_tv = (TextView) findViewById(R.id.vehicle_warranty_tv);
		vin_tv = (TextView) findViewById(R.id.vin_tv);
		dealer_name_tv = (TextView) findViewById(R.id.dealer_name_tv);
		view_config_btn = (LinearLayout) findViewById(R.id.view_config_btn);
		view_config_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (specialCarDetailBean != null) {
					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarDetailActivity.this,
							"SPECIALCAR_DETAIL_CONFIG");
					Intent configIntent = new Intent(
							SpecialCarDetailActivity.this,
							CarConfigActivity.class);
					configIntent.putExtra("model_id",
							specialCarDetailBean.getModel_id());
					startActivity(configIntent);
				}
			}
		});
		view_pics_btn = (RelativeLayout) findViewById(R.id.view_pics_btn);
		view_pics_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (specialCarDetailBean != null) {
					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarDetailActivity.this,
							"SPECIALCAR_DETAIL_PICS");
					Intent carImgsIntent = new Intent(
							SpecialCarDetailActivity.this, CarPicActivity.class);
					carImgsIntent.putExtra("car_series",
							specialCarDetailBean.getSeries_name());
					carImgsIntent.putExtra("series_id", special_models_id);
					carImgsIntent.putExtra("type", 1);
					startActivity(carImgsIntent);
				}
			}
		});
		description_layout = (LinearLayout) findViewById(R.id.description_layout);
		description_tv = (TextView) findViewById(R.id.description_tv);
		recomment_car_layout = (LinearLayout) findViewById(R.id.recomment_car_layout);
		gridView = (SpecialCarTableGridView) findViewById(R.id.specialCarGridView);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicks whose id is -1 are ignored; otherwise the id equals the position, because
				// getItemId returns position, so it indexes dataList directly.
				if (id != -1) { // 有效
					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarDetailActivity.this,
							"SPECIALCAR_DETAIL_RECOMMEND_SPECIALCAR");
					// Opens another instance of this screen for the tapped recommendation, keyed
					// by that item's special_models_id.
					Intent intent = new Intent(SpecialCarDetailActivity.this,
							SpecialCarDetailActivity.class);
					intent.putExtra("special_models_id", special_models_id);
					intent.putExtra("special_models_id",
							dataList.get((int) id).getSpecial_models_id());
					startActivity(intent);
				}
			}

		});
		bottom_btn_layout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
		call_btn = (TextView) findViewById(R.id.call_btn);
		call_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (specialCarDetailBean != null) {
					// ACTION_CALL with a tel: URI built from the sales phone asks the system to
					// place the call directly rather than open a dialler.
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:"
									+ specialCarDetailBean.getSales_phone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					((GlobalVariable) getApplicationContext()).umengEvent(
							SpecialCarDetailActivity.this,
							"SPECIALCAR_DETAIL_DIAL");
				}
			}
		});
		appoint_btn = (TextView) findViewById(R.id.appoint_btn);
		snapped_btn = (TextView) findViewById(R.id.snapped_btn);

	}

	private void setDataForView() {

		// With a null bean (a response without data) nothing is changed and content_layout stays
		// as it was, but the caller still dismisses the loading view.
		if (specialCarDetailBean != null) {
			// The banner height is fixed before the image arrives, at half the screen width.
			resetImageView(car_logo_iv);
			loadImage(specialCarDetailBean.getModels_image(), car_logo_iv);
			model_name_tv.setText(specialCarDetailBean.getSeries_name() + " "
					+ specialCarDetailBean.getModel_name());
			outer_color_tv.setText("外观：" + specialCarDetailBean.getOuter_color());
			inner_color_tv.setText("内饰：" + specialCarDetailBean.getInner_color());
			special_price_tv.setText(
					formatPrice(specialCarDetailBean.getSpecial_price()));
			guide_price_tv.setText("指导价："
					+ formatPrice(specialCarDetailBean.getGuide_price()) + "元");
			// Strikes through the guide price so it reads as the crossed-out original next to the
			// special price.
			guide_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// isPrice_plus true is shown as a drop (降) of extent yuan, false as a rise (涨); extent
			// is printed as is, without the grouping used for prices.
			if (specialCarDetailBean.isPrice_plus()) {
				extent_price_tv.setText(
						"降" + specialCarDetailBean.getExtent() + "元");
			} else {
				extent_price_tv.setText(
						"涨" + specialCarDetailBean.getExtent() + "元");
			}
			// Status 3 means sold out: the sold overlay shows and the price texts turn grey; any
			// other status, including a null button_status, gets red prices and a green extent.
			if (specialCarDetailBean.getButton_status() != null
					&& specialCarDetailBean.getButton_status().getStatus() == 3) {
				snapped_iv.setVisibility(View.VISIBLE);
				special_price_tv.setTextColor(
						getResources().getColor(R.color.gray_color3));
				special_price_unit_tv.setTextColor(
						getResources().getColor(R.color.gray_color3));
				extent_price_tv.setTextColor(
						getResources().getColor(R.color.gray_color3));
			} else {
				snapped_iv.setVisibility(View.GONE);
				special_price_tv.setTextColor(
						getResources().getColor(R.color.red));
				special_price_unit_tv.setTextColor(
						getResources().getColor(R.color.red));
				extent_price_tv.setTextColor(
						getResources().getColor(R.color.green_color));
			}
			expired_at_tv.setText(specialCarDetailBean.getExpired_at());
			region_tv.setText(specialCarDetailBean.getRegions());
			view_count_tv.setText(specialCarDetailBean.getViews() + "次");
			ordering_count_tv.setText(specialCarDetailBean.getOrders() + "人");
			// A value that is blank after trimming counts as absent, so a whitespace-only
			// promotion hides the whole row.
			if (specialCarDetailBean.getAdditional_promotion() == null
					|| "".equals(
							specialCarDetailBean.getAdditional_promotion().trim())) {
				additional_promotion_tv.setText("");
				additional_promotion_layout.setVisibility(View.GONE);
			} else {
				additional_promotion_tv.setText(
						specialCarDetailBean.getAdditional_promotion());
				additional_promotion_layout.setVisibility(View.VISIBLE);
			}
			produced_at_tv.setText(specialCarDetailBean.getProduced_at());
			stock_time_tv.setText(specialCarDetailBean.getStock_time() + "个月");
			storage_method_tv.setText(specialCarDetailBean.getStorage_method());
			delivery_method_tv.setText(specialCarDetailBean.getDelivery_method());
			vehicle_warranty_tv.setText(specialCarDetailBean.getVehicle_warranty());
			vin_tv.setText(specialCarDetailBean.getVin());
			dealer_name_tv.setText(specialCarDetailBean.getDealer_name());
			// Same blank rule as the promotion: an empty or whitespace-only notice hides its
			// section.
			if (specialCarDetailBean.getDescription() == null
					|| "".equals(specialCarDetailBean.getDescription().trim())) {
				description_tv.setText("");
				description_layout.setVisibility(View.GONE);
			} else {
				description_tv.setText(specialCarDetailBean.getDescription());
				description_layout.setVisibility(View.VISIBLE);
			}
			// A null or empty list hides the section; otherwise the item height is handed to the
			// grid before a new adapter is attached on each load.
			dataList = specialCarDetailBean.getSpecial_models_recommends();
			if (dataList == null || dataList.isEmpty()) { // 推荐列表为空
				recomment_car_layout.setVisibility(View.GONE);
			} else {
				gridView.setSpecial_car_table_item_height(calGridViewItemHeight());
				adapter = new RecommendCarTableAdapter();
				gridView.setAdapter(adapter);
				recomment_car_layout.setVisibility(View.VISIBLE);
			}
			// When button_status is null, the bottom bar keeps whatever visibility it already had,
			// from the layout or a previous load.
			if (specialCarDetailBean.getButton_status() != null) {
				// Booking opens PayActivity for a result, and only when Util.checkAnony returns
				// true; a RESULT_OK reply makes the page reload on resume.
				if (specialCarDetailBean.getButton_status().getStatus() == 1) { // 显示预约看车
					call_btn.setVisibility(View.VISIBLE);
					appoint_btn.setText("预约看车");
					appoint_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (Util.checkAnony(SpecialCarDetailActivity.this,
									getIntent(), "立即登录，海量特价车任你选",
									false)) {
								((GlobalVariable) getApplicationContext())
										.umengEvent(
												SpecialCarDetailActivity.this,
												"SPECIALCAR_DETAIL_APPOINTMENT");
								Intent intent = new Intent(
										SpecialCarDetailActivity.this,
										PayActivity.class);
								intent.putExtra("special_models_id",
										special_models_id);
								startActivityForResult(intent,
										PAYACTIONREQUESTCODE);

							}

						}
					});
					appoint_btn.setVisibility(View.VISIBLE);
					appoint_btn.setBackgroundResource(
							R.drawable.appointment_car_btn_selector);
					snapped_btn.setVisibility(View.GONE);
					bottom_btn_layout.setVisibility(View.VISIBLE);
				} else if (specialCarDetailBean.getButton_status().getStatus() == 2) { // 查看预约详情
					call_btn.setVisibility(View.VISIBLE);
					appoint_btn.setText("查看我的预约");
					appoint_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent it = new Intent(SpecialCarDetailActivity.this,
									OrderDetailActivity.class);
							it.putExtra("order_id",
									specialCarDetailBean.getButton_status().getOrder_id());
							startActivity(it);
						}
					});
					appoint_btn.setVisibility(View.VISIBLE);
					appoint_btn.setBackgroundResource(
							R.drawable.my_appointment_car_btn_selector);
					snapped_btn.setVisibility(View.GONE);
					bottom_btn_layout.setVisibility(View.VISIBLE);
				} else if (specialCarDetailBean.getButton_status().getStatus() == 3) { // 已被抢购，不可预约
					call_btn.setVisibility(View.GONE);
					appoint_btn.setVisibility(View.GONE);
					snapped_btn.setVisibility(View.VISIBLE);
					bottom_btn_layout.setVisibility(View.VISIBLE);
				} else { // 不显示
					bottom_btn_layout.setVisibility(View.GONE);
				}
			}

			// The content is revealed only here, after every field has been filled.
			content_layout.setVisibility(View.VISIBLE);

		}

	}

	private void loadDataFromServer() {

		String url = ((GlobalVariable) getApplication()).getSpecialCarDetailAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("special_models_id", special_models_id);
		// A new request queue is created on every load, including each reload after PayActivity.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<SpecialCarDetailBaseBean> gosnRequest = new GsonRequest<SpecialCarDetailBaseBean>(
				this, Method.POST, url, SpecialCarDetailBaseBean.class,
				new Response.Listener<SpecialCarDetailBaseBean>() {

					@Override
					public void onResponse(SpecialCarDetailBaseBean baseBean) {

						// getData may be null; INITVIEW is still sent, and setDataForView then
						// leaves the views untouched.
						specialCarDetailBean = baseBean.getData();
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {

						// On failure only the loading view is dismissed, so any data already shown
						// stays on screen; the failure is written to the log file.
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "loadDataFromServer|"
								+ "onGsonErrorRespinse");

					}
				}, params);

		mQueue.add(gosnRequest);

	}

	private String formatPrice(int price) {

		// The pattern ',###' inserts a grouping separator every three digits, following the
		// default locale; for example, 1234567 becomes 1,234,567.
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(price);
	}

	private void resetImageView(ImageView imageView) {

		/*
		 * 高度为屏幕宽度的一半
		 */

		int newWidth = screenWidth;
		// For a 1080 px wide screen this gives 540 px. The view's parent must be a LinearLayout,
		// because its layout params are cast to LinearLayout.LayoutParams.
		int newHeight = (int) Math.round(newWidth / 2.0);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		lp.height = Math.round(newHeight);
		imageView.setLayoutParams(lp);

	}

	/**
	 * Goes through the application's shared AsyncImageLoader with this class's name as the second
	 * argument; the view is made visible only when its drawable arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {

		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {

						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});

	}

	private void resetImageViewForGridViewDefault(ImageView imageView) {

		// Three quarters of a cell half as wide as the screen minus 24 dip; for example, with 1080
		// px and 24 dip as 72 px, (1080-72)/2 = 504 and 3*504/4 = 378 px.
		int newHeight = (int) (Math.round(3
				* (int) Math
						.round((screenWidth
								- Util.dipTopx(24,
										getResources().getDisplayMetrics().density))
								/ 2.0)
				/ 4.0));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		lp.height = Math.round(newHeight);
		imageView.setLayoutParams(lp);

	}

	/**
	 * 根据屏幕现有宽度计算特惠车型列表项的高度
	 */
	private int calGridViewItemHeight() {

		// Same image-height formula as resetImageViewForGridViewDefault plus a fixed 77 dip; with
		// the 378 px example and 77 dip as 231 px, the item is 609 px tall. Change both formulas
		// together.
		int newHeight = (int) (Math.round(3
				* (int) Math
						.round((screenWidth
								- Util.dipTopx(24,
										getResources().getDisplayMetrics().density))
								/ 2.0)
				/ 4.0));

		return newHeight
				+ Util.dipTopx(77, getResources().getDisplayMetrics().density);
	}

	/**
	 * Reads the activity's dataList directly, so it is attached only after dataList is set; item
	 * ids equal positions, which the grid click listener relies on.
	 */
	private class RecommendCarTableAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// A new cell is inflated on every call, ignoring convertView, and each cell's image is
			// resized before its load starts.
			view = inflater.inflate(R.layout.special_car_table_item, null);
			SpecialCarRecommendBean bean = dataList.get(position);
			ImageView car_logo_iv = (ImageView) view
					.findViewById(R.id.car_logo_iv);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
			resetImageViewForGridViewDefault(car_logo_iv);
			loadImage(bean.getModels_image(), car_logo_iv);
			name_tv.setText(bean.getSeries_name() + " " + bean.getModel_name());
			// Recommendation prices carry a 元 suffix in the text itself, while the main special
			// price has its unit in special_price_unit_tv.
			price_tv.setText(formatPrice(bean.getSpecial_price()) + "元");
			return view;
		}

	}

	@Override
	protected void onPause() {

		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {

		// onActivityResult runs before onResume, so a successful payment result is already
		// recorded when the screen comes back.
		if (refresh) {
			handler.sendEmptyMessage(GETDATA);
		}
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int responeCode,
			Intent data) {

		// Any other request or result code, including a cancelled payment, leaves refresh as it
		// was.
		if (requestCode == PAYACTIONREQUESTCODE) {
			if (responeCode == RESULT_OK) {
				refresh = true;
			}
		}
	}

}
