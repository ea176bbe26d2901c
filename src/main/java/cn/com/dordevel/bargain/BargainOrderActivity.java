/*
 * Shows the detail screen for one bargain order and lets the user act on it according to its
 * current status. onCreate reads order_id, registers a local refresh receiver and calls getData,
 * whose response is stored in mBean and then drawn through the INITVIEW message: initView fills
 * the header and status timeline, then initViewByStatus picks which ViewStub sections, buttons and
 * countdown to show. All clicks go through the single onClick, which tells views apart by id and
 * reads the status or bean stored in each view's tag. Every refresh path (countdown expiry, the
 * refresh broadcast, a new intent, a state-change dialog) calls resetView before getData so the
 * next draw starts from hidden sections.
 */
package cn.com.dordevel.bargain;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Space;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainGenerateBean;
import cn.com.dordevel.beans.BargainGenerateModelBean;
import cn.com.dordevel.beans.BargainOrderDataBean;
import cn.com.dordevel.beans.BargainOrderDataBean.BargainOrderBean;
import cn.com.dordevel.beans.BargainOrderDataBean.DealerBean;
import cn.com.dordevel.beans.BargainOrderDataBean.RejectReasonsBean;
import cn.com.dordevel.beans.BargainOrderDataBean.SalesBean;
import cn.com.dordevel.beans.BargainOrderDataBean.SalesResponesBean;
import cn.com.dordevel.beans.BargainOrderDataBean.StatusBean;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.more.FeedbackDetilActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Implements OnClickListener so one onClick method serves every clickable view the screen wires
 * up; the view id picks the action and the view tag carries the order status or the bean that
 * action needs.
 */
public class BargainOrderActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Message code that the Handler built in onCreate maps to initView; network callbacks post it
	 * instead of drawing directly.
	 */
	private static final int INITVIEW = 1000;
	private RequestQueue mQueue = null;
	private String order_id;
	/**
	 * Latest order returned by the server, null until the first response arrives. It is replaced
	 * by each successful fetch, price change or cancel, and most click paths read it without a
	 * null check, so they rely on a response having been drawn first.
	 */
	private BargainOrderDataBean.BargainOrderBean mBean = null;

	private Handler mHandler = null;

	/**
	 * Each stub/view pair works the same way: the stub is inflated on first use and the view field
	 * keeps the result, because a ViewStub can be inflated only once; later draws only toggle the
	 * stored view's visibility.
	 */
	private ViewStub salesStub = null;
	private View salesView = null;

	private ViewStub processStub = null;
	private View processView = null;

	private ViewStub salesResultStub = null;
	private View salesResultView = null;

	private ViewStub cancelStub = null;
	private View cancelView = null;

	private ViewStub reportStub = null;
	private View reportView = null;

	/**
	 * Price-adjust dialog and its widgets, created once by showChangePriceDialog and reused on
	 * later opens.
	 */
	private Dialog dialog = null;
	private EditText editText = null;
	private TextView titleText = null;
	private TextView dialogTips = null;
	private LocalBroadcastManager lbm;
	/**
	 * End of the countdown in seconds on the SystemClock.elapsedRealtime clock, copied from the
	 * order's expired_seconds; the remaining time is this value minus elapsedRealtime in seconds.
	 */
	private long time = 0;
	/**
	 * Number of child views the reject-reason list added on its last draw, two per reason (a
	 * divider and a row), so the next draw can remove exactly those from index 0.
	 */
	private int rejectRowCount = 0;
	/**
	 * Label text that the address view has in the layout, captured once before a dealer address is
	 * appended, so redraws start from the label instead of stacking addresses.
	 */
	private String addressPrefix = null;
	/**
	 * Listens for the local "refresh_bargain_order" broadcast; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private RefreshBargainOrderReceiver receiver = new RefreshBargainOrderReceiver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bargain_order_detail_layout);
		setTitle("砍价订单");

		// Order id used by every request this screen sends; onNewIntent can replace it.
		order_id = getIntent().getStringExtra("order_id");
		mQueue = Volley.newRequestQueue(this);
		// Created on the UI thread, so INITVIEW messages run initView on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initView();
					break;
				}
			};

		};
		
		// Registration uses the app-wide LocalBroadcastManager from GlobalVariable; onDestroy
		// unregisters through the same instance.
		lbm = ((GlobalVariable)getApplication()).getLbm();
		IntentFilter ift1 = new IntentFilter("refresh_bargain_order");
		lbm.registerReceiver(receiver, ift1);
		
		// First fetch; the root layout is drawn visible only after the response, in initView.
		getData();

	}

	/**
	 * Requests the order detail for order_id and, on success, stores the data in mBean and posts
	 * INITVIEW; the loading view is dismissed on both success and error. The request is tagged
	 * with the class name so onDestroy can cancel it.
	 */
	private void getData() {
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);

		GsonRequest<BargainOrderDataBean> gsonRequest = new GsonRequest<BargainOrderDataBean>(this, 1, ((GlobalVariable)getApplication()).getBargainDetailAPI(), BargainOrderDataBean.class,
				new Response.Listener<BargainOrderDataBean>() {

					@Override
					public void onResponse(BargainOrderDataBean bean) {
						// mBean is replaced even when the response carries no data; initView then
						// only logs and leaves the previous screen contents as they were.
						mBean = bean.getData();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(BargainOrderActivity.this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, parameter);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * Draws the parts of the screen shared by every status (order number, timeline, car image,
	 * name and price) and then hands the status-specific parts to initViewByStatus. Does nothing
	 * but log when mBean is null.
	 */
	private void initView() {
		if (mBean != null) {
			findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);

			TextView snView = (TextView) findViewById(R.id.tv_sn);
			snView.setText("订单号：" + mBean.getSn());

			initStatusView();
			ImageView carImg = (ImageView) findViewById(R.id.iv_carImg);
			
			loadImage(mBean.getModel().getPic(), carImg);

			TextView carName = (TextView) findViewById(R.id.tv_carName);
			carName.setText(mBean.getModel().getModel_name());

			TextView priceView = (TextView) findViewById(R.id.tv_price);
			// Status 7 labels the price as the final transaction price, hides the arrow and leaves
			// the car row without a click listener; every other status shows it as the user's own
			// bid and makes the row open BuyCarIntentionActivity via onClick.
			if (mBean.getNow_status().getStatus() == 7) {
				priceView.setText("成交价：" + Util.formatPriceNumber(mBean.getModel().getTransacted_price())+"元");
				findViewById(R.id.tv_arrow).setVisibility(View.GONE);
			} else {
				priceView.setText("我的出价：" + Util.formatPriceNumber(mBean.getModel().getTransacted_price())+"元");
				findViewById(R.id.rl_carModelLayout).setOnClickListener(BargainOrderActivity.this);
			}

			// The stubs are looked up on every draw, but the show methods use a stub only while
			// the matching view field is still null, that is, before its first inflation.
			salesStub = (ViewStub) findViewById(R.id.vs_sales);
			processStub = (ViewStub) findViewById(R.id.vs_process);
			salesResultStub = (ViewStub) findViewById(R.id.vs_salesResult);
			cancelStub = (ViewStub) findViewById(R.id.vs_cancel);
			reportStub = (ViewStub) findViewById(R.id.vs_report);

			// Must be set before initViewByStatus, because showCountdown reads this field.
			time = mBean.getExpired_seconds();
			
			initViewByStatus(mBean);
		} else {
			FileUtil.saveLog("initView mBean is null");
		}
	}

	/**
	 * 根据订单状态初始化界面
	 * 
	 * @param bargainOrderBean
	 */
	private void initViewByStatus(BargainOrderBean bargainOrderBean) {
		// Chooses which sections appear for each server status code. Statuses not listed in the
		// switch get only the shared header drawn by initView.
		int status = bargainOrderBean.getNow_status().getStatus();
		// Icon for the tips panel; status 8 swaps it below, and the other tips statuses keep this
		// default.
		int tipsIconRes = R.drawable.bargain_order_cancel_icon2;

		switch (status) {
		// Countdown, a cancel bar without a second button, and the bottom pay button.
		case 1:
			showCountdown(bargainOrderBean);
			showCancelView(status);
			showBottomBtnView(status);
			break;
		// Countdown, the sales-response summary, and a cancel bar whose second button adjusts the
		// bid.
		case 2:
			showCountdown(bargainOrderBean);
			showSalesResultView(bargainOrderBean.getSales_response());
			showCancelView(status);
			break;
		// Assigned salesperson, process section, a cancel bar with a complaint button, and the
		// bottom confirm-purchase button.
		case 3:
			showSalesInfoView(bargainOrderBean.getSales());
			showProcessView();
			showCancelView(status);
			showBottomBtnView(status);
			break;
		// Assigned salesperson, process section, and the report entry.
		case 4:
			showSalesInfoView(bargainOrderBean.getSales());
			showProcessView();
			showReportView();
			break;
		// Static prompt in the countdown slot, a cancel bar, and the bottom button that opens the
		// demand form.
		case 15:
			showTip(bargainOrderBean);
			showCancelView(status);
			showBottomBtnView(status);
			break;
		case 5:
		case 6:
		case 10:
		case 11:
		case 12:
        case 13:
		case 14:
		case 8:
			if (status == 8) {
				tipsIconRes = R.drawable.bargain_order_cancel_icon1;
			}
			// Each of these statuses shows only the tips panel with the title and content sent for
			// the current status.
			showTipsView(bargainOrderBean.getNow_status(), tipsIconRes);
			break;
		// Completed order: salesperson and process only, with no action buttons.
		case 7:
			showSalesInfoView(bargainOrderBean.getSales());
			showProcessView();
			break;
		}

	}
	
	/**
	 * 提示完善购车需求
	 * @param bean
	 */
	private void showTip(BargainOrderBean bean) {
		// Reuses the countdown Chronometer as a plain label; it is not started here, so its text
		// stays as set.
		if(bean!=null){
			Chronometer countdownView = (Chronometer) findViewById(R.id.tv_countdown);
			countdownView.setText("您还没有填写购车需求，赶紧去完善吧");
			countdownView.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
		}else{
			FileUtil.saveLog("====showCountdown==== bean is null");
		}
	}

	/**
	 * Shows a live countdown to time and hides the tips panel. Example: time 5000 and
	 * elapsedRealtime 4,880,000 ms give 5000 - 4880 = 120 seconds remaining, formatted by
	 * Util.conversionSecondToTime.
	 */
	private void showCountdown(BargainOrderBean bean){
		if(bean!=null){
			final Chronometer countdownView = (Chronometer)findViewById(R.id.tv_countdown);
			// Sets the first text right away so the view is not blank until the first tick.
			countdownView.setText(Util.conversionSecondToTime(time-SystemClock.elapsedRealtime()/1000)+" 后结束");
			// Setting the listener replaces any earlier one, so repeated draws do not stack tick
			// handlers.
			countdownView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					long timeSec = time-SystemClock.elapsedRealtime()/1000;
					// Once the end has passed, the timer stops, the screen is cleared and the
					// order is fetched again so the status that follows expiry is drawn.
					if(timeSec<0){
						countdownView.stop();
						chronometer.setVisibility(View.GONE);
						resetView();
						getData();
					}else{
						chronometer.setText(Util.conversionSecondToTime(timeSec)+" 后结束");
					}
				}
			});
			countdownView.start();
			countdownView.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
		}else{
			FileUtil.saveLog("====showCountdown==== bean is null");
		}
	}
	
	/**
	 * 显示取消按钮和操作按钮
	 * @param status
	 */
	private void showCancelView(int status) {
		// Shows the cancel bar, inflating it on first use, and configures its optional second
		// button for the given status.
		if (cancelView == null) {
			cancelView = cancelStub.inflate();
		} else {
			cancelView.setVisibility(View.VISIBLE);
		}

		TextView cancelBtnView = (TextView) cancelView
				.findViewById(R.id.tv_cancel);
		// The status tag lets onClick choose which cancel-confirmation layout to show.
		cancelBtnView.setTag(status);
		cancelBtnView.setOnClickListener(BargainOrderActivity.this);
		TextView btnView = (TextView) cancelView.findViewById(R.id.tv_btn);
		// Only statuses 2 and 3 show the second button; its tag is the status, which onClick uses
		// to choose between adjusting the bid and filing a complaint.
		switch (status) {
		case 1:
			btnView.setVisibility(View.GONE);
			break;
		case 15:
			btnView.setVisibility(View.GONE);
			break;
		case 2:
			btnView.setVisibility(View.VISIBLE);
			btnView.setText("调整出价");
			btnView.setOnClickListener(BargainOrderActivity.this);
			btnView.setTag(status);
			btnView.setBackgroundResource(R.drawable.green_btn_stroke_selector);
			btnView.setTextColor(getResources().getColor(R.color.green_color));
			break;
		case 3:
			btnView.setVisibility(View.VISIBLE);
			btnView.setText("我要投诉");
			btnView.setOnClickListener(BargainOrderActivity.this);
			btnView.setTag(status);
			btnView.setBackgroundResource(R.drawable.gray_btn_stroke_selector);
			break;
		default:
			cancelView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 显示底部按钮和文字描述
	 * @param status
	 */
	private void showBottomBtnView(int status) {
		// Shows the bottom bar and sets its button text and status tag; onClick reads the tag to
		// decide where the button leads.
		findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.VISIBLE);
		TextView bottomBtnView = (TextView) findViewById(R.id.tv_bottomBtn);
		bottomBtnView.setOnClickListener(BargainOrderActivity.this);

		switch (status) {
		case 1:
			bottomBtnView.setText("支付保证金，发送砍价信息");
			bottomBtnView.setTag(status);
			break;
		case 15:
			bottomBtnView.setText("完善购车需求，发送砍价意向");
			bottomBtnView.setTag(status);
			break;
		case 3:
			// For status 3 a tip taken from the order's broken_text is shown above the button.
			TextView bottomTips = (TextView) findViewById(R.id.tv_bottomTips);
			bottomTips.setText(mBean.getBroken_text());
			bottomTips.setVisibility(View.VISIBLE);
			
			bottomBtnView.setText("确认购车，抵扣车款");
			bottomBtnView.setTag(status);
			break;
		default:
			findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Summarises how salespeople responded. With no rejections it shows the number of salespeople
	 * reached and the no-data panel; otherwise it shows both counts and rebuilds the list of
	 * reject reasons.
	 */
	private void showSalesResultView(SalesResponesBean bean){
		if(bean!=null){

			if(salesResultView == null){
				salesResultView = salesResultStub.inflate();
			}else{
				salesResultView.setVisibility(View.VISIBLE);
			}

			TextView resultView = (TextView) salesResultView.findViewById(R.id.tv_salesResult);
			if(bean.getReject_cnt()<=0){
				resultView.setText("您的砍价意向已经推送给"+bean.getAll_cnt()+"位销售顾问");
				salesResultView.findViewById(R.id.ll_salesResultNoData).setVisibility(View.VISIBLE);
			}else{
				resultView.setText("已有"+bean.getAll_cnt()+"位销售顾问收到您的砍价意向，"+bean.getReject_cnt()+"人已拒绝您的出价");
				if(bean.getReject_reasons()!=null&&!bean.getReject_reasons().isEmpty()){
					LinearLayout rootLayout = (LinearLayout) salesResultView.findViewById(R.id.ll_salesResultLayout);
					rootLayout.setVisibility(View.VISIBLE);
					// Removes the rows added by the previous draw before adding new ones. Example:
					// 3 reasons fill indexes 0–5 (divider, row, divider, row, divider, row) and
					// set rejectRowCount to 6, so the next draw removes those 6 views and leaves
					// any children from the layout after them in place.
					rootLayout.removeViews(0, rejectRowCount);
					rejectRowCount = bean.getReject_reasons().size() * 2;
					// j is the insert position and advances by two per reason, so the dynamic rows
					// sit at the front of the layout in the order the reasons were received.
					for (int i = 0,j=0; i < bean.getReject_reasons().size(); i++) {

						View line = new View(this);
						line.setBackgroundResource(R.color.gray_color5);
						// Divider 0.5dp high, inset 16dp on each side, the same inset as the 48dp
						// reason row that follows it.
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipTopx(0.5f,getResources().getDisplayMetrics().density));
						lineParams.leftMargin=Util.dipTopx(16, getResources().getDisplayMetrics().density);
						lineParams.rightMargin=Util.dipTopx(16, getResources().getDisplayMetrics().density);
						rootLayout.addView(line,j++,lineParams);

						View itemView = createSalesResultView(bean.getReject_reasons().get(i));
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipTopx(48,getResources().getDisplayMetrics().density));
						itemParams.leftMargin=Util.dipTopx(16, getResources().getDisplayMetrics().density);
						itemParams.rightMargin=Util.dipTopx(16, getResources().getDisplayMetrics().density);
						rootLayout.addView(itemView,j++,itemParams);
					}

					// The footer text from sales_response_text is set only when reasons are
					// present.
					TextView tipsView =(TextView) salesResultView.findViewById(R.id.tv_salesResultTips);
					tipsView.setText(mBean.getSales_response_text());
				}
			}

		}else{
			FileUtil.saveLog("====showSalesResultView==== bean is null");
		}
	}
	
	
	/**
	 * 显示销售信息
	 * @param bean
	 */
	private void showSalesInfoView(SalesBean bean) {
		// Fills the salesperson card from the sales bean, inflating it on first use, and tags the
		// call and location views with the beans that onClick needs.
		if (bean != null) {

			if (salesView == null) {
				salesView = salesStub.inflate();
			} else {
				salesView.setVisibility(View.VISIBLE);
			}

			TextView transactedAtView = (TextView) salesView.findViewById(R.id.tv_transactedAt);
			// The transaction time and the star flag come from mBean rather than from the bean
			// passed in.
			transactedAtView.setText(mBean.getTransacted_at());
			RoundImageView avatarView = (RoundImageView) salesView.findViewById(R.id.avatarIV);
			loadImage(bean.getAvatar(), avatarView);
			if(mBean.getSales().isIs_star()){
				salesView.findViewById(R.id.vipTV).setVisibility(View.VISIBLE);
			}
			TextView salesName = (TextView) salesView
					.findViewById(R.id.tv_userName);
			salesName.setText(bean.getName());

			RelativeLayout callLayout = (RelativeLayout) salesView
					.findViewById(R.id.call_phone_layout);
			// onClick reads this SalesBean to place the call.
			callLayout.setTag(bean);
			callLayout.setOnClickListener(BargainOrderActivity.this);

			TextView locationView = (TextView) salesView
					.findViewById(R.id.tv_location);
			// onClick reads this DealerBean to open the map.
			locationView.setTag(bean.getDealer());
			locationView.setOnClickListener(BargainOrderActivity.this);

			TextView dealerNameView = (TextView) salesView
					.findViewById(R.id.tv_dealerName);
			// Trusted dealers get a leading space and a 12dp trust icon put before the name by
			// Util.addLeftImageBySpannable2.
			if (bean.getDealer().isTrust()) {
				dealerNameView.setText(" " + bean.getDealer().getName());
				Util.addLeftImageBySpannable2(
						dealerNameView,
						getResources().getDrawable(R.drawable.trust_icon),
						Util.dipTopx(12, getResources().getDisplayMetrics().density), 
						Util.dipTopx(12, getResources().getDisplayMetrics().density));
			} else {
				dealerNameView.setText(bean.getDealer().getName());
			}

			TextView addressView = (TextView) salesView
					.findViewById(R.id.tv_address);
			// The original label is captured only on the first draw; later draws reset to it and
			// then append the current dealer address.
			if (addressPrefix == null) {
				addressPrefix = addressView.getText().toString();
			}
			addressView.setText(addressPrefix);
			addressView.append(bean.getDealer().getAddress());

		} else {
			FileUtil.saveLog("====showSalesInfoView==== mBean is null");
		}
	}

	/**
	 * 显示订单处理过程信息
	 */
	private void showProcessView() {
		// Shows the process section, inflating it on first use; it has no dynamic content.
		if (processView == null) {
			processView = processStub.inflate();
		} else {
			processView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the report entry, inflating it on first use, and makes its row open the feedback
	 * detail via onClick.
	 */
	private void showReportView() {
		if (reportView == null) {
			reportView = reportStub.inflate();
		} else {
			reportView.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.rl_reportLayout).setOnClickListener(BargainOrderActivity.this);
	}
	
	/**
	 * Replaces the countdown with the tips panel, which shows the status title and content with
	 * the icon chosen by the caller.
	 */
	private void showTipsView(final StatusBean bean,final int iconId){
		if(bean!=null){
			findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_countdown).setVisibility(View.GONE);
			TextView tipsIconView = (TextView)findViewById(R.id.tv_tipsIcon);
			tipsIconView.setBackgroundResource(iconId);
			TextView tipsFirstView = (TextView)findViewById(R.id.tv_tipsFirst);
			tipsFirstView.setText(bean.getTitle());
			TextView tipsSecondView = (TextView)findViewById(R.id.tv_tipsSecond);
			tipsSecondView.setText(bean.getContent());
		}else{
			FileUtil.saveLog("====showTipsView==== bean is null");
		}
	}
	
	/**
	 * 创建动态销售顾问拒绝原因view
	 * @param bean
	 * @return
	 */
	private View createSalesResultView(RejectReasonsBean bean) {

		// Builds one reject row: the reason on the left and an orange head count on the right. The
		// reason is laid out LEFT_OF the count so long text stops before the count instead of
		// overlapping it; the fixed ids only need to be unique inside this RelativeLayout, so
		// every row can reuse them.
		RelativeLayout resultLayout = new RelativeLayout(this);

		TextView cntView = new TextView(this);
		cntView.setId(R.id.tv_bargain_cnt);
		cntView.setText(bean.getCnt()+"人");
		cntView.setTextColor(getResources().getColor(R.color.orange_color));
		cntView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		LayoutParams cntLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cntLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cntLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		resultLayout.addView(cntView, cntLayoutParams);

		TextView reasonView = new TextView(this);
		reasonView.setId(R.id.tv_bargain_reason);
		reasonView.setText(bean.getReason());
		reasonView.setTextColor(getResources().getColor(R.color.gray_color1));
		reasonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LayoutParams reasonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reasonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		reasonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		reasonLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_bargain_cnt);

		resultLayout.addView(reasonView, reasonLayoutParams);

		return resultLayout;

	}

	/**
	 * Rebuilds the vertical status timeline from mBean's status list; removeAllViews first keeps
	 * repeated draws from duplicating entries.
	 */
	private void initStatusView() {

		if (mBean != null) {
			LinearLayout statusLayout = (LinearLayout) findViewById(R.id.ll_statusLayout);
			statusLayout.removeAllViews();

			List<StatusBean> statusList = mBean.getStatus();

			// The size is passed on so that the last entry can leave out its connector line.
			int size = statusList.size();
			for (int i = 0; i < size; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin=Util.dipTopx(16, getResources().getDisplayMetrics().density);
				params.rightMargin=Util.dipTopx(16, getResources().getDisplayMetrics().density);
				statusLayout.addView(
						createStatusView(
								statusList.get(i),
								i,
								size
								), 
						params);
			}
		} else {
			FileUtil.saveLog("initStatusView mBean is null");
		}
	}
	
	/**
	 * 创建状态View
	 * @param bean
	 * @param index
	 * @param size
	 * @return
	 */
	private View createStatusView(StatusBean bean,int index,int size){
		// Builds one timeline entry: a 20dp icon, the status name, and its date below the name.
		// The entry at index 0 uses coloured icons and text (green when sign is 1, red otherwise);
		// later entries use the grey versions.
		RelativeLayout statusLayout = new RelativeLayout(this);

		TextView iconView = new TextView(this);
		iconView.setId(R.id.tv_order_status_icon);
		if (index == 0) {
			if (bean.getSign() == 1) {
				iconView.setBackgroundResource(R.drawable.ok_status_icon);
			} else {
				iconView.setBackgroundResource(R.drawable.cancel_status_icon);
			}
		} else {
			if (bean.getSign() == 1) {
				iconView.setBackgroundResource(R.drawable.ok_status_icon_g);
			} else {
				iconView.setBackgroundResource(R.drawable.cancel_status_icon_g);
			}
		}

		int w = Util.dipTopx(20, getResources().getDisplayMetrics().density);
		LayoutParams iconLayoutParams = new LayoutParams(w, w);

		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.rightMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
		statusLayout.addView(iconView, iconLayoutParams);

		TextView textView = new TextView(this);
		textView.setId(R.id.tv_order_status_text);
		textView.setText(bean.getName());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (index == 0) {
			if (bean.getSign() == 1) {
				textView.setTextColor(getResources()
						.getColor(R.color.green_color));
			} else {
				textView.setTextColor(getResources().getColor(R.color.red));
			}
		} else {
			textView.setTextColor(getResources().getColor(R.color.gray_color2));
		}

		LayoutParams textLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
		statusLayout.addView(textView, textLayoutParams);

		TextView timeView = new TextView(this);
		timeView.setId(R.id.tv_order_status_time);
		timeView.setText(bean.getDate());
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeView.setTextColor(getResources().getColor(R.color.gray_color3));

		LayoutParams timeLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
		timeLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_text);
		timeLayoutParams.topMargin = Util.dipTopx(6,getResources().getDisplayMetrics().density);
		statusLayout.addView(timeView, timeLayoutParams);

		// Every entry except the last gets a connector. Example: with size 3, entries 0 and 1 get
		// a line and entry 2 does not. The 0.5dp by 32dp line sits below the icon with a 10dp left
		// margin, half of the 20dp icon width, so it runs roughly under the icon's centre; a 5dp
		// Space below it adds a gap.
		if (index != size - 1) {
			TextView lineView = new TextView(this);
			lineView.setId(R.id.tv_order_status_line);
			lineView.setBackgroundColor(getResources().getColor(R.color.gray_color5));

			LayoutParams lineLayoutParams = new LayoutParams(Util.dipTopx(0.5f,getResources().getDisplayMetrics().density),
					Util.dipTopx(32,getResources().getDisplayMetrics().density));
			lineLayoutParams.topMargin = Util.dipTopx(5,getResources().getDisplayMetrics().density);
			lineLayoutParams.leftMargin = Util.dipTopx(10,getResources().getDisplayMetrics().density);
			lineLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_icon);

			statusLayout.addView(lineView, lineLayoutParams);

			Space space = new Space(this);
			LayoutParams spaceLayoutParams = new LayoutParams(Util.dipTopx(5,getResources().getDisplayMetrics().density), 
					Util.dipTopx(5, getResources().getDisplayMetrics().density));
			spaceLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_line);
			statusLayout.addView(space, spaceLayoutParams);
		}

		return statusLayout;
	}
	
	/**
	 * Hides every status-specific section, the bottom bar, the countdown and the tips panel so the
	 * next initView shows only what the new status asks for. Inflated views are kept and shown
	 * again by the show methods.
	 */
	private void resetView(){
		if(salesView!=null){
			salesView.setVisibility(View.GONE);
		}
		
		if(processView!=null){
			processView.setVisibility(View.GONE);
		}
		
		if(salesResultView!=null){
			// The reject list is hidden separately because showSalesResultView shows it again only
			// when reasons exist.
			salesResultView.findViewById(R.id.ll_salesResultLayout).setVisibility(View.GONE);
			salesResultView.setVisibility(View.GONE);
		}
		
		if(cancelView!=null){
			cancelView.setVisibility(View.GONE);
		}
		
		if(reportView!=null){
			reportView.setVisibility(View.GONE);
		}
		
		findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.GONE);
		findViewById(R.id.tv_countdown).setVisibility(View.GONE);
		findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_phone_layout:
			// Besides the phone number, callFun receives parameters that identify the called
			// salesperson and this order screen as the source.
			SalesBean salesBean = (SalesBean) v.getTag();
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("object_type", "user");
			parameter.put("object_id", salesBean.getUser_id());
			parameter.put("device", "android");
			parameter.put("source", "reverse_bid_order");
			parameter.put("term", "sales");
			((GlobalVariable)getApplication()).callFun(
					BargainOrderActivity.this, salesBean.getPhone(), parameter,
					getIntent());
			((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"SALES_CALL");
			break;
		case R.id.tv_cancel:
			((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"BALANCE_CANCEL_CLIENT");
			// Each cancelable status has its own confirmation layout; confirming any of them runs
			// submitCancelOrder.
			switch ((Integer) v.getTag()) {
			case 2:
				showCancelDailog(R.layout.bargain_order_cancel_dialog3_layout);
				break;
			case 3:
				showCancelDailog(R.layout.bargain_order_cancel_dialog_layout);
				break;
			case 1:
				showCancelDailog(R.layout.bargain_order_cancel_dialog2_layout);
				break;
			case 15:
				showCancelDailog(R.layout.bargain_order_cancel_dialog1_layout);
				break;
			}

			break;

		case R.id.tv_bottomBtn:
			switch ((Integer) v.getTag()) {
			case 3:
				Intent intent = new Intent(BargainOrderActivity.this,ConfirmBuyCarActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				
				break;
			case 15:
				Intent intentionIntent = new Intent(BargainOrderActivity.this,BargainDemandActivity.class);
				intentionIntent.putExtra("order_id", order_id);
				startActivity(intentionIntent);
				((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"IMPROVE_DEMAND_FOR_CARS");
				break;
			case 1:
				// Status 1 copies the price, notice and cash fields from mBean into a
				// BargainGenerateBean with action 1 and passes it to BargainPayActivity as the
				// "data" extra.
				BargainGenerateModelBean modelBean = new BargainGenerateModelBean();
				modelBean.setGuide_price(mBean.getModel().getGuide_price());
				modelBean.setModel_name(mBean.getModel().getModel_name());
				modelBean.setTransacted_price(mBean.getModel().getTransacted_price());
				
				BargainGenerateBean bean = new BargainGenerateBean();
				bean.setBargain_money(mBean.getBargain_money());
				bean.setModel(modelBean);
				bean.setOrder_id(order_id);
				bean.setPay_notice(mBean.getPay_notice());
				bean.setNotice_text(mBean.getNotice_text());
				bean.setNotice_expired_seconds(mBean.getNotice_expired_seconds());
				bean.setUser_cashes(mBean.getUser_cashes());
				bean.setAction(1);
				
				Intent intent2 = new Intent(BargainOrderActivity.this,BargainPayActivity.class);
				intent2.putExtra("data", bean);
				startActivity(intent2);
				((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"PAY_AND_BALANCE");
				break;
			}
			break;
		case R.id.tv_btn:
			switch ((Integer) v.getTag()) {
			case 2:
				// When the used count equals the allowed total, only a message is shown and the
				// dialog does not open. Example: total 3 and used 3 give the message "adjusted 3
				// times".
				if(mBean.getPrice_total_times()==mBean.getPrice_times()){
					messageDialog.showDialogMessage("已调整"+mBean.getPrice_total_times()+"次出价，无法再次调整");
				}else{
					((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"BALANCE_MODIFY");
					showChangePriceDialog();
				}
				break;
			case 3:
				Intent reportIntent = new Intent(BargainOrderActivity.this, ReportActivity.class);
				reportIntent.putExtra("order_id", order_id);
				startActivity(reportIntent);
				
				((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"REPORT_CLICK");
				break;
			}
			break;
		// Reachable only for statuses other than 7, since initView attaches this listener only in
		// that case.
		case R.id.rl_carModelLayout:
			Intent intentionIntent = new Intent(BargainOrderActivity.this,BuyCarIntentionActivity.class);
			intentionIntent.putExtra("order_id", order_id);
			intentionIntent.putExtra("model_id", mBean.getModel().getId());
			startActivity(intentionIntent);
			((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"BALANCE_CAR_ENTER");
			break;
		
		case R.id.rl_reportLayout:
			Intent reportDetailIntent = new Intent(BargainOrderActivity.this, FeedbackDetilActivity.class);
			reportDetailIntent.putExtra("feedbacks_id", mBean.getFeed_back_id());
			startActivity(reportDetailIntent);
			break;
		case R.id.tv_location:
			DealerBean dealer = (DealerBean) v.getTag();
			Intent mapIntent = new Intent(BargainOrderActivity.this,
					MapViewActivity.class);
			mapIntent.putExtra("lon", dealer.getLon());
			mapIntent.putExtra("lat", dealer.getLat());
			mapIntent.putExtra("company", dealer.getName());
			mapIntent.putExtra("address", dealer.getAddress());
			mapIntent.putExtra("trust", dealer.isTrust());
			startActivity(mapIntent);
			((GlobalVariable)getApplication()).umengEvent(BargainOrderActivity.this,"SALES_MAP");
			break;
		}
	}

	/**
	 * 提交更改后价格
	 * @param price
	 */
	private void submitChangePrice(String price){
		// Sends the new bid for order_id. If the server reports that the order's state changed, a
		// dialog is shown and mBean is left as it was; otherwise the returned order replaces mBean
		// and the screen is redrawn from scratch.
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		parameter.put("price", price);

		GsonRequest<BargainOrderDataBean> gsonRequest = new GsonRequest<BargainOrderDataBean>(this, 1, ((GlobalVariable)getApplication()).getBargainChangePriceAPI(), BargainOrderDataBean.class,
				new Response.Listener<BargainOrderDataBean>() {

					@Override
					public void onResponse(BargainOrderDataBean bean) {
						
						if(bean.getData().isState_changed()){
							showStateChangeDailog(R.layout.bargain_order_change_price_dialog2_layout);
						}else{
							messageDialog.showDialogMessage("调整出价成功");
							mBean = bean.getData();
							resetView();
							mHandler.sendEmptyMessage(INITVIEW);
						}
						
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
	 * 提交取消砍价
	 */
	private void submitCancelOrder(){
		
		// Cancels the order, sending the current status with the order id. On success without a
		// state change the returned order is drawn and a "home_order_tip_broadcast" with
		// close_tip_flg set tells other listeners to close their tip for this order.
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		parameter.put("order_status", mBean.getNow_status().getStatus() + "");

		GsonRequest<BargainOrderDataBean> gsonRequest = new GsonRequest<BargainOrderDataBean>(this, 1, ((GlobalVariable)getApplication()).getBargainCancelAPI(), BargainOrderDataBean.class,
				new Response.Listener<BargainOrderDataBean>() {

					@Override
					public void onResponse(BargainOrderDataBean bean) {
						if(bean.getData().isState_changed()){
							showStateChangeDailog(R.layout.bargain_order_cancel_dialog4_layout);
						}else{
							mBean = bean.getData();
							resetView();
							mHandler.sendEmptyMessage(INITVIEW);

							Intent it = new Intent("home_order_tip_broadcast");
							it.putExtra("order_id", order_id);
							it.putExtra("close_tip_flg", true);
							lbm.sendBroadcast(it);
						}
						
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
	 * Loads through the app-wide AsyncImageLoader under this class's tag; the target view is made
	 * visible only once a drawable arrives.
	 */
	private void loadImage(String url,final ImageView imageView){
		AsyncImageLoader  loader = ((GlobalVariable)getApplication()).getAsyncImageLoader();
		loader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	/**
	 * A new dialog is built on each call; the text passed to the confirm callback is ignored and
	 * confirming submits the cancel.
	 */
	private void showCancelDailog(int layoutID){
		ExposeDialog exposeDialog = new ExposeDialog(BargainOrderActivity.this,layoutID,new ExposeDialog.OnConfirm2ClickListener() {
			@Override
			public void onConfirmClick(String exposeString) {
				submitCancelOrder();
			}
		});
		exposeDialog.show();
	}
	
	/**
	 * Confirming the dialog discards the current view and fetches the order again, so the screen
	 * reflects the state the server reported.
	 */
	private void showStateChangeDailog(int layoutID){
		ExposeDialog exposeDialog = new ExposeDialog(BargainOrderActivity.this,layoutID,new ExposeDialog.OnConfirm2ClickListener() {
			@Override
			public void onConfirmClick(String exposeString) {
				resetView();
				getData();
			}
		});
		exposeDialog.show();
	}
	
	/**
	 * Builds the price dialog on first use and on every open refreshes its title with the
	 * remaining adjustment count (total minus used) and fills the field with the current bid,
	 * cursor at the end.
	 */
	private void showChangePriceDialog(){
		if (dialog == null) {
			dialog = new Dialog(BargainOrderActivity.this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			View view = LayoutInflater.from(BargainOrderActivity.this).inflate(
					R.layout.bargain_order_change_price_dialog_layout, null);
			titleText = (TextView)view.findViewById(R.id.bargain_change_price_title);
			editText = (EditText) view.findViewById(R.id.et_inputPrice);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any edit clears the previous validation message.
					dialogTips.setText("");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			dialogTips = (TextView) view.findViewById(R.id.tv_tips);

			view.findViewById(R.id.cancelTV).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			view.findViewById(R.id.confirmTV).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Checks run in order: blank, digits only, then range. Example: low
							// 100000, current 120000, high 150000: 100000 is too low (equal to the
							// low bound counts), 120000 equals the current bid, 150001 is too
							// high, 150000 is submitted.
							String inputPrice = editText.getText().toString().trim();

							if (StringUtils.isBlank(inputPrice)) {

								dialogTips.setText("请输入您的出价");
							} else {
								// NumberUtils.isDigits accepts only plain digits, so inputs such
								// as "12.5" or "-3" reach the else branch, which only logs and
								// shows no message.
								if (NumberUtils.isDigits(inputPrice)) {
									long price = NumberUtils.createLong(inputPrice);
									long lowPrice = (long) mBean.getModel().getPrice_low();
									long transactedPrice = (long) mBean.getModel().getTransacted_price();
									long highPrice = (long) mBean.getModel().getPrice_high();
									if (lowPrice>=price) {
										dialogTips.setText("您的出价太低了");
									}else if(transactedPrice==price){
										dialogTips.setText("当前出价不能和原来出价相同");
									} else if(highPrice<price){
										dialogTips.setText("您的出价太高了");
									}else{
										dialog.dismiss();
										submitChangePrice(price+"");
									}
								}else{
									FileUtil.saveLog("输入的价格非正整数");
								}
							}
						}
					});
			dialog.setContentView(view);
		}
		// Set on every open because mBean changes after each successful adjustment.
		titleText.setText("您还可以调整"+(mBean.getPrice_total_times()-mBean.getPrice_times())+"次出价");
		editText.setText((int)mBean.getModel().getTransacted_price()+ "");

		editText.setSelection(editText.getText().toString().length());
		dialog.show();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance hides the old order's contents until the new order's data is drawn.
		findViewById(R.id.ll_rootLayout).setVisibility(View.INVISIBLE);
		order_id = intent.getStringExtra("order_id");
		resetView();
		getData();
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels all requests tagged with this class name so no response callback runs against
		// the destroyed screen.
		super.onDestroy();
		if(receiver!=null){
			lbm.unregisterReceiver(receiver);
		}
		mQueue.cancelAll(getClass().getName());
	}
	
	/**
	 * On "refresh_bargain_order" the screen is cleared and fetched again, and RESULT_OK is set so
	 * the activity that started this one gets an OK result when it finishes.
	 */
	class RefreshBargainOrderReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("refresh_bargain_order")){
				resetView();
				getData();
				
				BargainOrderActivity.this.setResult(RESULT_OK);
			}
		}
		
	}
}
