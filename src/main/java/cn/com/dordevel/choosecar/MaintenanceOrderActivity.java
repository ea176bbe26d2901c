/*
 * Shows the details of one maintenance booking order whose id arrives in the launching intent.
 * getData posts that id to the order API. Its success callback stores the order in mBean, hides
 * the status-dependent sections with resetView, and posts INITVIEW so the handler runs initView.
 * initView fills the fixed fields, rebuilds the status timeline and chooses action buttons from
 * the status code. A status 0 order gets a countdown whose expiry calls getData again, and the
 * cancel or refund button calls submitCancelOrder, whose response re-renders the page through the
 * same reset-then-INITVIEW path.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.MaintenanceOrderDataBean;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 保养订单详情
 */
public class MaintenanceOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LocalBroadcastManager lbm;
	/** 数据请求队列 **/
	private RequestQueue mQueue = null;
	/**
	 * Order from the latest index or cancel response; it stays null until the first response
	 * arrives, and initView and initStatusView only write a log line while it is null.
	 */
	private MaintenanceOrderDataBean.MaintenanceOrderBean mBean = null;
	private String maintenance_order_id = null;
	/**
	 * Created without arguments in onCreate, so it is bound to the looper of the thread that ran
	 * onCreate, and initView runs there when INITVIEW is posted.
	 */
	private Handler mHandler = null;
	private ViewStub cancelStub = null;
	/**
	 * A ViewStub can be inflated only once, so the inflated layout is kept here and later renders
	 * only make it visible again.
	 */
	private View cancelView = null;
	private static final int INITVIEW = 1000;
	private Dialog dialog = null;
	/**
	 * Payment deadline in whole seconds on the SystemClock.elapsedRealtime clock; every countdown
	 * value is this minus the current elapsed seconds.
	 */
	private long time = 0;
	/**
	 * Shared by showTipsView, which writes the status title into it, and showCountdown, which
	 * overwrites that text with the ticking time; resetView stops it before each re-render.
	 */
	private Chronometer tipsSecondView = null;
	/**
	 * Cleared in initView once the reminder dialog is shown, so later refreshes of the same screen
	 * do not show it again.
	 */
	private boolean isFromJPush = false;//是否从极光推送进来

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_order_layout);
		setTitle("预约保养订单");

		// The same id is sent by both requests and forwarded to the edit, pay and car detail
		// screens.
		maintenance_order_id = getIntent().getStringExtra("maintenance_order_id");
		isFromJPush = getIntent().getBooleanExtra("isFromJPush", false);

		mQueue = Volley.newRequestQueue(this);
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


		// Nothing is filled in until the response arrives; the loading view covers the screen
		// meanwhile.
		getData();
		((GlobalVariable) getApplication()).umengEvent(this, "MAINTAIN_ORDER_OPEN");

	}

	/**
	 * On success the returned order replaces mBean and the page is rebuilt; on error only the
	 * loading view is dismissed, so any content already shown stays as it was.
	 */
	private void getData() {
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("maintenance_order_id", maintenance_order_id);

		GsonRequest<MaintenanceOrderDataBean> gsonRequest = new GsonRequest<MaintenanceOrderDataBean>(
				this, Method.POST, ((GlobalVariable) getApplication()).getMaintenanceOrderIndexAPI(),
				MaintenanceOrderDataBean.class, new Response.Listener<MaintenanceOrderDataBean>() {
					@Override
					public void onResponse(MaintenanceOrderDataBean bean) {
						mBean = bean.getData();
						// initView only turns status sections on, so without this reset a bottom
						// bar or countdown left over from an earlier status would stay visible
						// after the status changes.
						resetView();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();

					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {

						dismissLoadingView();
					}
				}, parameter);
		// Tagged with the class name so this screen's queued requests can be identified as a
		// group.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);

	}

	private void initView() {
		if (null != mBean) {
			// expired_at is taken as seconds remaining and turned into a fixed deadline: for
			// example, 900 at elapsed second 5000 gives 5900, and a tick at second 5100 then shows
			// 800 seconds left.
			time = mBean.getStatus_detail().getExpired_at()+(SystemClock.elapsedRealtime() / 1000);
			//====== 预约单详情 ======//
			findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);

			TextView tv_sn = (TextView) findViewById(R.id.tv_sn);
			tv_sn.setText("订单号：" + mBean.getSn());

			// The coupon number row stays hidden unless the value is non-blank.
			if (StringUtils.isNotBlank(mBean.getVolume_code())) {
				TextView tv_volume_code = (TextView) findViewById(R.id.tv_volume_code);
				tv_volume_code.setText("养车券号：" + mBean.getVolume_code());
				tv_volume_code.setVisibility(View.VISIBLE);
			}

			//====== 订单状态 ======//
			initStatusView();

			ImageView iv_carImg = (ImageView) findViewById(R.id.iv_carImg);
			loadImage(mBean.getSeries().getPic(), iv_carImg);

			TextView tv_carName = (TextView) findViewById(R.id.tv_carName);
			tv_carName.setText(mBean.getSeries().getName() + " "
					+ mBean.getModel().getFull_name());

			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(mBean.getTitle());

			TextView tv_price = (TextView) findViewById(R.id.tv_price);
			tv_price.setText("￥" + mBean.getMoney() + "(节省￥" + mBean.getSavings() + ")");

			TextView tv_date = (TextView) findViewById(R.id.tv_date);
			tv_date.setText(mBean.getReserved_at());

			TextView tv_address = (TextView) findViewById(R.id.tv_address);
			tv_address.setText(mBean.getDealer().getAddress());

			findViewById(R.id.rl_carModelLayout).setOnClickListener(this);

			cancelStub = (ViewStub) findViewById(R.id.vs_cancel);

			/** 操作按钮 **/
			initViewByStatus(mBean);

			findViewById(R.id.call_us_layout).setOnClickListener(this);
			// The reminder dialog appears only on the first render after a push-notification
			// launch; a refresh triggered by the countdown or a cancel does not repeat it.
			if (isFromJPush) {
				isFromJPush = false;
				showTipsDialog(mBean);// 展示订单提醒dialog
				((GlobalVariable) getApplication()).umengEvent(MaintenanceOrderActivity.this, "MAINTAINPUSH_OPEN");
			}
		} else {
			FileUtil.saveLog("initView mBean is null");
		}

	}

	/**
	 * 展示操作UI及功能<br/>
	 * 展示倒计时
	 * 
	 * @param maintenanceOrderBean
	 * 
	 */
	private void initViewByStatus(MaintenanceOrderDataBean.MaintenanceOrderBean maintenanceOrderBean) {
		// Status 0 gets the countdown, the change/cancel row and the pay bar; status 1 gets the
		// change/refund row; any other status shows only the tips header, because resetView has
		// already hidden the rest.
		int status = (maintenanceOrderBean.getStatus_detail().getStatus());

		// 初始状态设置
		showTipsView(maintenanceOrderBean.getStatus_detail());
		switch (status) {
		case 0:
			showCountdown(maintenanceOrderBean);
			showCancelView(status);
			showBottomBtnView(status);
			break;
		case 1:
			showCancelView(status);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示剩余多少支付时间
	 * 
	 * @param bean
	 */
	private void showCountdown(MaintenanceOrderDataBean.MaintenanceOrderBean bean) {
		if (null != bean) {
			tipsSecondView = (Chronometer) findViewById(R.id.tv_countdown);
			// The remaining time is written at once so the title text is not left showing until
			// the first tick.
			tipsSecondView.setText(Util.conversionSecondToTime(time - (SystemClock.elapsedRealtime() / 1000)) + " 后结束");
			//表盘监听器
			tipsSecondView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

				@Override
				public void onChronometerTick(Chronometer chronometer) {
					//秒
					long timeSec = time - (SystemClock.elapsedRealtime() / 1000);
					// When the deadline passes, the ticking stops and the order is reloaded, so
					// the server's new status replaces the payment controls.
					if (timeSec < 0) {
						tipsSecondView.stop();
						getData();
					}else {
						chronometer.setText(Util.conversionSecondToTime(timeSec) + " 后结束");
					}
				}
			});
			tipsSecondView.start();
		}else {
			FileUtil.saveLog("====showCountdown==== bean is null");
		}

	}

	/**
	 * 展示预约变更
	 * 
	 * @param status
	 */
	private void showCancelView(int status) {
		// Only the first call inflates the stub; later calls reuse the same view and just show it.
		if (null == cancelView) {
			cancelView = cancelStub.inflate();
		} else {
			cancelView.setVisibility(View.VISIBLE);
		}

		TextView cancelBtnView = (TextView) cancelView.findViewById(R.id.tv_cancel);
		cancelBtnView.setTag(status);
		cancelBtnView.setText("预约变更");
		cancelBtnView.setOnClickListener(this);
		cancelBtnView.setBackgroundResource(R.drawable.green_btn_stroke_selector);
		cancelBtnView.setTextColor(getResources().getColor(R.color.green_color));

		TextView btnView = (TextView) cancelView.findViewById(R.id.tv_btn);

		// Status 0 labels the second button as order cancellation and status 1 as refund request;
		// onClick sends both to submitCancelOrder. The default branch hides the whole row, though
		// initViewByStatus calls this only with 0 or 1.
		switch (status) {
		case 0:
			btnView.setVisibility(View.VISIBLE);
			btnView.setText("取消订单");
			btnView.setOnClickListener(this);
			btnView.setTag(status);
			break;
		case 1:
			btnView.setVisibility(View.VISIBLE);
			btnView.setText("申请退款");
			btnView.setOnClickListener(this);
			btnView.setTag(status);
			break;
		default:
			cancelView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Called only for status 0; the tag set here is read back in onClick to decide that the button
	 * opens the payment screen.
	 */
	private void showBottomBtnView(int status) {
		findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.VISIBLE);

		TextView bottomBtnView = (TextView) findViewById(R.id.tv_bottomBtn);
		bottomBtnView.setOnClickListener(this);
		switch (status) {
		case 0:
			bottomBtnView.setText("完成订单支付，预约保养");
			bottomBtnView.setTag(status);
			break;
		default:
			findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 显示 tips
	 * 
	 * @param bean
	 */
	private void showTipsView(MaintenanceOrderDataBean.StatusDetailBean bean) {
		if (null != bean) {
			findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.VISIBLE);
			TextView tipsFirstView = (TextView) findViewById(R.id.tv_tipsFirst);
			tipsFirstView.setText(bean.getName());
			tipsSecondView = (Chronometer) findViewById(R.id.tv_countdown);
			tipsSecondView.setText(bean.getTitle());
		}else {
			FileUtil.saveLog("====showTipsView==== bean is null");
		}

	}

	private void initStatusView() {
		if (null != mBean) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.ll_statusLayout);
			// Cleared first so that repeated renders after a refresh or cancel do not append
			// duplicate timeline rows.
			layout.removeAllViews();// 初始状态

			List<MaintenanceOrderDataBean.StatusFlowsBean> beanList = mBean.getStatus_flows();
			int size = beanList.size();

			for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each row gets 16dp left and right margins, converted to pixels with the screen
				// density.
				params.leftMargin = Util.dipTopx(16, getResources()
						.getDisplayMetrics().density);
				params.rightMargin = Util.dipTopx(16, getResources()
						.getDisplayMetrics().density);

				layout.addView(createStatusView(beanList.get(i), i, size), params);
			}
		} else {
			FileUtil.saveLog("initStatusView mBean is null");
		}

	}

    /**
     * Builds one timeline row in a RelativeLayout: a 20dp icon on the left, the step name to its
     * right, and its time below the name. Index 0 is the current step: a flow status of 2 gives
     * the cancel icon and red text, anything else the ok icon and green text. Earlier steps use
     * the _g icons and gray text. Every row except the last also gets a 0.5dp by 32dp connector
     * line under the icon and a 5dp spacer; with size 3, rows 0 and 1 get lines and row 2 does
     * not.
     */
    private View createStatusView(MaintenanceOrderDataBean.StatusFlowsBean bean, int index, int size) {
		RelativeLayout layout = new RelativeLayout(MaintenanceOrderActivity.this);

		TextView tv_statusIcon = new TextView(MaintenanceOrderActivity.this);
		// These fixed ids repeat in every row; RelativeLayout resolves its rules among its own
		// children, so the rows do not interfere with each other.
		tv_statusIcon.setId(R.id.tv_order_status_icon);

		if (index == 0) {// 当前状态
			if (bean.getStatus() == 2) {
				tv_statusIcon.setBackgroundResource(R.drawable.cancel_status_icon);

			} else {
				tv_statusIcon.setBackgroundResource(R.drawable.ok_status_icon);
			}
		} else {
			if (bean.getStatus() == 2) {
				tv_statusIcon.setBackgroundResource(R.drawable.cancel_status_icon_g);
			} else {
				tv_statusIcon.setBackgroundResource(R.drawable.ok_status_icon_g);
			}
		}

		int w = Util.dipTopx(20, getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(w, w);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.rightMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
		layout.addView(tv_statusIcon, iconParams);

		TextView tv_statusName = new TextView(MaintenanceOrderActivity.this);
		tv_statusName.setId(R.id.tv_order_status_text);
		tv_statusName.setText(bean.getName());
		tv_statusName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		if (index == 0) {// 当前状态
			if (bean.getStatus() == 2) {
				tv_statusName.setTextColor(this.getResources().getColor(R.color.red));

			} else {
				tv_statusName.setTextColor(this.getResources().getColor(R.color.green_color));
			}
		} else {
			tv_statusName.setTextColor(this.getResources().getColor(R.color.gray_color2));
		}

		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		statusParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
		layout.addView(tv_statusName, statusParams);

		TextView tv_statusTime = new TextView(MaintenanceOrderActivity.this);
		tv_statusTime.setId(R.id.tv_order_status_time);
		tv_statusTime.setText(bean.getCreated_at());
		tv_statusTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv_statusTime.setTextColor(getResources().getColor(R.color.gray_color3));

		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
		timeParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_text);
		timeParams.topMargin = Util.dipTopx(6, getResources().getDisplayMetrics().density);

		layout.addView(tv_statusTime, timeParams);

		if (index != size - 1) {
			TextView line = new TextView(MaintenanceOrderActivity.this);
			line.setId(R.id.tv_order_status_line);
			line.setBackgroundColor(this.getResources().getColor(R.color.gray_color5));

			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(Util.dipTopx(0.5f, getResources().getDisplayMetrics().density), Util
					.dipTopx(32, getResources().getDisplayMetrics().density));
			lineParams.topMargin = Util.dipTopx(5, getResources().getDisplayMetrics().density);
			// A 10dp left margin puts the half-dp line at the middle of the 20dp icon above it.
			lineParams.leftMargin = Util.dipTopx(10, getResources().getDisplayMetrics().density);
			lineParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_icon);
			layout.addView(line, lineParams);

			Space space = new Space(MaintenanceOrderActivity.this);

			RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(Util.dipTopx(5,
                    getResources().getDisplayMetrics().density), Util.dipTopx(5,
                    getResources().getDisplayMetrics().density));
			spaceParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_line);
			layout.addView(space, spaceParams);
		}

		return layout;
	}

	/**
	 * 重置View显示
	 */
	private void resetView() {
		// Hides each section that initView shows only for some statuses, so every render starts
		// from the same state; the timeline is cleared separately in initStatusView.
		if (null != cancelView) {
			cancelView.setVisibility(View.GONE);
		}
		// tipsSecondView is assigned through showTipsView only once initView has run.
		if (null != tipsSecondView) {
			tipsSecondView.stop();
		}
		findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.GONE);
		findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {

		/** 预约变更 **/
		case R.id.tv_cancel:
			intent = new Intent(MaintenanceOrderActivity.this,
					MaintenanceFillInEditActivity.class);
			intent.putExtra("maintenance_order_id", maintenance_order_id);
			startActivity(intent);
			break;

		case R.id.tv_bottomBtn:
			// The tag holds the status int set in showBottomBtnView; it is read back through
			// toString, and only 0 opens the payment screen.
			int status = Integer.valueOf(v.getTag().toString());

			switch (status) {
			case 0:// 去支付
				intent = new Intent(MaintenanceOrderActivity.this,
						MaintenancePayActivity.class);
				intent.putExtra("maintenance_order_id", maintenance_order_id);
				startActivity(intent);
				break;

			default:
				break;
			}
			break;
			/** 电话客服 **/
		case R.id.call_us_layout:
			((GlobalVariable) getApplication()).umengEvent(this, "MAINTAIN_SERVE_CLICK");
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// hyphens in the string resource are removed first.
			Intent planIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ getString(R.string.nordedor_tel_num).replace("-", "")));
			startActivity(planIntent);
			break;
			/** 取消订单 **/
		case R.id.tv_btn:
			// Cancel (0) and refund (1) send the same cancel request; the status shown afterwards
			// comes from the server's response.
			status = Integer.valueOf(v.getTag().toString());

			switch (status) {
			case 0:
				submitCancelOrder();

				break;
			case 1:
				submitCancelOrder();
				break;
			default:
				break;
			}
			break;
		case  R.id.rl_carModelLayout:
			 intent = new Intent(MaintenanceOrderActivity.this, AppointMaintainDetailActivity.class);
			// The detail screen receives the id under the key order_id, not maintenance_order_id.
			intent.putExtra("order_id", maintenance_order_id);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * dialog 提示页显示
	 */
	private void showTipsDialog(MaintenanceOrderDataBean.MaintenanceOrderBean maintenanceOrderBean) {
		// The dialog is built once per activity and then reused, so later calls show the text from
		// the order it was first built with.
		if (null == dialog) {
			dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			View v = LayoutInflater.from(this).inflate(R.layout.maintenance_order_notifycation_dialog_layout, null);
			TextView tv_carName = (TextView) v.findViewById(R.id.tv_carName);
			tv_carName.setText("您的"+ maintenanceOrderBean.getSeries().getName() + " "
					+ maintenanceOrderBean.getModel().getFull_name());
			TextView tv_dateTime = (TextView) v.findViewById(R.id.tv_dateTime);
			tv_dateTime.setText(maintenanceOrderBean.getReserved_at());
			TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
			tv_price.setText(maintenanceOrderBean.getMoney()+"元"+maintenanceOrderBean.getContent());
			TextView tv_volumeCode = (TextView) v.findViewById(R.id.tv_volumeCode);
			tv_volumeCode.setText("养车券号"+maintenanceOrderBean.getVolume_code());
			v.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

				}
			});
			dialog.setContentView(v);
		}
		dialog.show();
	}

	/**
	 * 提交取消订单请求
	 * 
	 */
	private void submitCancelOrder() {
		// Posts the same parameters as getData to the cancel endpoint; the response carries the
		// updated order, which replaces mBean and is rendered through the same reset-then-INITVIEW
		// path.
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("maintenance_order_id", maintenance_order_id);

		GsonRequest<MaintenanceOrderDataBean> gsonRequest = new GsonRequest<MaintenanceOrderDataBean>(
				this, Method.POST, ((GlobalVariable) getApplication()).getMaintenanceOrderCancelAPI(),
				MaintenanceOrderDataBean.class, new Response.Listener<MaintenanceOrderDataBean>() {
					@Override
					public void onResponse(MaintenanceOrderDataBean bean) {
						mBean = bean.getData();
						resetView();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {

						dismissLoadingView();
					}
				}, parameter);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * The load is tagged with the class name, and the view is made visible only when a drawable
	 * arrives, so it keeps its layout visibility until the image loads.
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

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
