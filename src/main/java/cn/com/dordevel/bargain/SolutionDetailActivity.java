/*
 * Shows one bargain solution for an order and lets the user act on it. onCreate reads the order,
 * the role and a demand or solution id from the Intent, then posts GET_DATA to a main-thread
 * Handler. getData POSTs those ids and, on success, stores the parsed bean in mBean and posts
 * INITVIEW. initView first calls resetViews to hide every status-dependent control, then fills the
 * car, sales, price and terms sections and picks the visible buttons from the bean's type and
 * numeric status. Button clicks open other screens or send cancel and accept requests; when those
 * succeed they call getData again and send a refresh broadcast through the LocalBroadcastManager.
 */
package cn.com.dordevel.bargain;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderNewDataBean;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.SolutionDataBaseBean;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.more.FeedbackDetilActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.FormatUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.ShareDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * 砍价-方案详情
 */
public class SolutionDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Request code for the edit screen; onActivityResult finishes this screen when that screen
	 * returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_EDIT = 1;

	/**
	 * Handler message codes. INITVIEW redraws the screen from mBean, and GET_DATA shows the
	 * loading view and fetches again.
	 */
	private static final int INITVIEW = 1000;
	private static final int GET_DATA = 1001;

	/**
	 * Request queue created in onCreate; getData, submitCancelOrder and submitAccept all add their
	 * requests to it.
	 */
	private RequestQueue mQueue = null;

	/**
	 * Body of the last successful response. It stays null until the first fetch succeeds, and
	 * initView and onCreateOptionsMenu skip their work while it is null.
	 */
	private SolutionDataBaseBean.SolutionDataBean mBean = null;
	private Handler mHandler = null;
	private String order_id;
	/**
	 * Countdown target in seconds, taken from the status. The tick listeners subtract
	 * SystemClock.elapsedRealtime() in whole seconds from it to get the time that remains.
	 */
	private long time = 0;
	private Chronometer tv_countdown;

	/**
	 * Role from the Intent extra, default 1. With 1, getData sends who_type buyer with demand_id;
	 * any other value sends sales with solution_id. It is separate from mBean.getType(), which
	 * decides whose values initView displays.
	 */
	private int type = 1;

	/**
	 * Each dialog is built on first use and reused by later calls, so its layout and text are
	 * fixed at the moment it is first shown.
	 */
	private AlertDialog cancelDialog = null;
	private AlertDialog cancelFailDialog = null;
	private AlertDialog acceptDialog = null;

	/**
	 * Ids that getData sends. They stay empty until read from the Intent, and the new-solution
	 * button replaces one of them with the id carried in the status before fetching again.
	 */
	private String demand_id = "";
	private String solution_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution_detail_layout);
		setTitle(" ");

        // lbm is declared at the bottom of the class; it has to be set here before
        // submitCancelOrder or refreshBargainOrder send broadcasts.
        lbm = ((GlobalVariable) this.getApplication()).getLbm();

		type = getIntent().getIntExtra("type", 1);

		order_id = getIntent().getStringExtra("order_id");
		// Only the id that matches the role is read; the other stays an empty string, and getData
		// never sends it.
		if (type == 1) {
			demand_id = getIntent().getStringExtra("demand_id");
		} else {
			solution_id = getIntent().getStringExtra("solution_id");
		}

        // The buyer role gets a fixed title at once. The sales title is set in initView because it
        // needs the sales fake name from the response.
        if (type == 1) {
            setTitle("我的方案");
        }

		mQueue = Volley.newRequestQueue(this);
		// Handler() without a Looper binds to the thread that runs onCreate, which is the main
		// thread. So initView and getData run there even when a response callback or a chronometer
		// tick posts them.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case INITVIEW:
						initView();
						break;
					case GET_DATA:
						showLoadingView(true);
						getData();
						break;
				}
			}
		};

		// These listeners are set once for the life of the screen. pay_agreement_tv is wired
		// later, inside initView's sales status 19 branch.
		tv_countdown = (Chronometer) getView(R.id.tv_countdown);
		getView(R.id.call_phone_layout).setOnClickListener(this);
		getView(R.id.map_guide_btn).setOnClickListener(this);
		getView(R.id.order_status_frozen).setOnClickListener(this);
		getView(R.id.pay_btn).setOnClickListener(this);
		getView(R.id.accept_btn).setOnClickListener(this);
		getView(R.id.modify_btn).setOnClickListener(this);
		getView(R.id.new_solution_btn).setOnClickListener(this);
		getView(R.id.report_btn).setOnClickListener(this);
		getView(R.id.cancel_btn).setOnClickListener(this);

		// The first load goes through the Handler like every later reload, so it shows the loading
		// view the same way.
		mHandler.sendEmptyMessage(GET_DATA);
	}

	/**
	 * Builds the POST body from order_id, who_type and the one id that type selects. For example,
	 * type 2 with solution id s sends order_id, who_type=sales and solution_id=s.
	 */
	private void getData() {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		if (type == 1) {
			parameter.put("who_type", "buyer");
		} else {
			parameter.put("who_type", "sales");
		}
		if (type == 1) {
			parameter.put("demand_id", demand_id);
		} else {
			parameter.put("solution_id", solution_id);
		}

		GsonRequest<SolutionDataBaseBean> gsonRequest = new GsonRequest<SolutionDataBaseBean>(SolutionDetailActivity.this, Method.POST, ((GlobalVariable) getApplication()).getSolutionDetailAPI(), SolutionDataBaseBean.class,
				new Response.Listener<SolutionDataBaseBean>() {
					@Override
					public void onResponse(SolutionDataBaseBean bean) {
						// Replaces mBean as a whole. The redraw is posted instead of run here, and
						// the loading view is dismissed right after the message is queued.
						mBean = bean.getData();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(SolutionDetailActivity.this) {
			// On failure this override only closes the loading view; mBean and the views keep what
			// they showed before.
			public void onGsonErrorRespinse(VolleyError error) {
				dismissLoadingView();
			}
		}, parameter);

		mQueue.add(gsonRequest);
	}

	/**
	 * Returns every status-dependent view to its default: hidden, accept button text reset and
	 * disabled, modify and pay buttons enabled, price colors orange. initView runs this before
	 * each redraw so that controls shown for an earlier status do not stay visible. Stopping the
	 * chronometer keeps an old tick listener from posting another GET_DATA.
	 */
	private void resetViews() {
		tv_countdown.stop();
		tv_countdown.setVisibility(View.GONE);
		hide(R.id.main_ll);
		hide(R.id.order_status_lock);
		hide(R.id.order_status_frozen);
		hide(R.id.payed_ll);

		// The price colors are set back to orange because buyer status 6 and sales status 14 turn
		// them gray.
		getTv(R.id.bid_price).setTextColor(getResources().getColor(R.color.orange_color));
		getTv(R.id.price_unit).setTextColor(getResources().getColor(R.color.orange_color));
		hide(R.id.deal_icon);

		hide(R.id.sales_info_ll);

		hide(R.id.bottom_ll);
		hide(R.id.time_tip_ll);
		hide(R.id.time_out_tip);
		hide(R.id.bottom_btn_ll);
		hide(R.id.accept_btn);
		// accept_btn starts disabled; only sales statuses 9 and 16 enable it again.
		setTv(R.id.accept_btn, "接受此方案");
		getTv(R.id.accept_btn).setEnabled(false);
		hide(R.id.modify_btn);
		getView(R.id.modify_btn).setEnabled(true);
		hide(R.id.pay_btn);
		getTv(R.id.pay_btn).setEnabled(true);
		hide(R.id.solution_invalid_ll);
		// Statuses 8 and 17 swap in a label ending in a comma when a follow-up id exists, so the
		// plain label is restored here.
		setTv(R.id.invalid_lable, "此方案已失效");
		hide(R.id.new_solution_btn);
		hide(R.id.new_solution_arrow);
		hide(R.id.cancel_btn_layout);
		hide(R.id.additional_products_fees);
		hide(R.id.additional_products_fees_buyer);
		hide(R.id.additional_products_buyer);
	}

	/**
	 * Does nothing while mBean is null. Otherwise it runs a series of independent sections, each
	 * choosing between the buyer demand (mBean.getType() == 1) and the sales solution. main_ll
	 * becomes visible only at the end, after every field is filled.
	 */
	private void initView() {
		if (mBean != null) {
			// Rebuilds the options menu so that the share item can appear now that mBean is set.
			invalidateOptionsMenu();

			if (type == 2) {
				setTitle(mBean.getSales_fake_name() + "的方案");
			}

			resetViews();

			setTv(R.id.model_name, mBean.getModel().getSeries_name() + " " + mBean.getModel().getModel_name());
			setTv(R.id.car_price, "指导价：" + mBean.getModel().getGuide_price() + "元");
			setTv(R.id.city_name, "购车城市：" + mBean.getBargain_demand().getCity_name());
			setTv(R.id.license_city_name, "上牌城市：" + mBean.getBargain_demand().getLicense_city_name());

			// The sales contact block is shown only for statuses 3, 4, 6, 10, 12, 14, 19 and 20.
			// Any other status leaves it hidden, as resetViews left it.
			switch (mBean.getStatus().getStatus()) {
				case 3:
				case 4:
				case 6:
				case 10:
				case 12:
				case 14:
				case 19:
				case 20:
					loadImage(mBean.getSales().getAvatar(), (ImageView) getView(R.id.sale_avatar));
					show(R.id.sale_vip);
					// Badge priority: the service icon wins over the star icon when both flags are
					// set. With neither flag the badge is hidden again right after being shown.
					ImageView sale_vip = (ImageView) getView(R.id.sale_vip);
					if (mBean.getSales().isIs_service()) {
						sale_vip.setBackgroundResource(R.drawable.is_service_icon);
					} else if (mBean.getSales().isIs_star()) {
						sale_vip.setBackgroundResource(R.drawable.vip_icon);
					} else {
						hide(R.id.sale_vip);
					}
					getTv(R.id.sale_name).setText(mBean.getSales().getName());

					TextView company_name_tv = getTv(R.id.company_name);
					// The leading space leaves room for the icon that the Util helpers place
					// before the text; the plain branch sets the text again without the space.
					// Both flags add two icons at 12 dp each, service alone adds one at 12 dp, and
					// star alone adds one at 13 dp, converted to pixels with the display density.
					company_name_tv.setText(" " + mBean.getSales().getDealer().getCategory() + " " + mBean.getSales().getDealer().getName());
					if (mBean.getSales().isIs_service() && mBean.getSales().isIs_star()) {
						Util.addLeftImageBySpannable3(company_name_tv, getResources().getDrawable(R.drawable.vip_icon), getResources().getDrawable(R.drawable.is_service_icon), Util.dipTopx(12, this.getResources().getDisplayMetrics().density), Util.dipTopx(12, this.getResources().getDisplayMetrics().density));
					} else if (mBean.getSales().isIs_service()) {
						Util.addLeftImageBySpannable2(company_name_tv, getResources().getDrawable(R.drawable.is_service_icon), Util.dipTopx(12, this.getResources().getDisplayMetrics().density), Util.dipTopx(12, this.getResources().getDisplayMetrics().density));
					} else if (mBean.getSales().isIs_star()){
						Util.addLeftImageBySpannable2(company_name_tv, getResources().getDrawable(R.drawable.vip_icon), Util.dipTopx(13, this.getResources().getDisplayMetrics().density), Util.dipTopx(13, this.getResources().getDisplayMetrics().density));
					} else {
						company_name_tv.setText(mBean.getSales().getDealer().getCategory() + " " + mBean.getSales().getDealer().getName());
					}
					show(R.id.sales_info_ll);

					break;
				default:
					break;
			}

			// In the buyer view the price always comes from the buyer demand. Status 6 grays it
			// and shows the pick-up icon, statuses 3, 19 and 20 show the deal icon, and every
			// other status labels it as the user's own bid.
			if (mBean.getType() == 1) {
				if (mBean.getStatus().getStatus() == 6) {
					setTv(R.id.from_who, "最终成交价：");
					setTv(R.id.bid_price, formatPrice(mBean.getBuyer_demand().getPrice()));
					getTv(R.id.bid_price).setTextColor(getResources().getColor(R.color.gray_color3));
					getTv(R.id.price_unit).setTextColor(getResources().getColor(R.color.gray_color3));
					getTv(R.id.deal_icon).setBackgroundResource(R.drawable.icon_getcar);
					show(R.id.deal_icon);
				} else if (mBean.getStatus().getStatus() == 3 || mBean.getStatus().getStatus() == 19 || mBean.getStatus().getStatus() == 20) {
					setTv(R.id.from_who, "最终成交价：");
					setTv(R.id.bid_price, formatPrice(mBean.getBuyer_demand().getPrice()));
					getTv(R.id.deal_icon).setBackgroundResource(R.drawable.icon_deal);
					show(R.id.deal_icon);
				} else {
					setTv(R.id.from_who, "我的出价：");
					setTv(R.id.bid_price, formatPrice(mBean.getBuyer_demand().getPrice()));
				}
			} else {
				// In the sales view, statuses 10, 19 and 20 use the deal icon, and 14 grays the
				// price and shows the pick-up icon. Any other status labels the price with the
				// sales fake name; in every case the amount comes from the sales solution.
				if (mBean.getStatus().getStatus() == 10 || mBean.getStatus().getStatus() == 19 || mBean.getStatus().getStatus() == 20) {
					setTv(R.id.from_who, "最终成交价：");
					getTv(R.id.deal_icon).setBackgroundResource(R.drawable.icon_deal);
					show(R.id.deal_icon);
				} else if (mBean.getStatus().getStatus() == 14) {
					setTv(R.id.from_who, "最终成交价：");
					getTv(R.id.bid_price).setTextColor(getResources().getColor(R.color.gray_color3));
					getTv(R.id.price_unit).setTextColor(getResources().getColor(R.color.gray_color3));
					getTv(R.id.deal_icon).setBackgroundResource(R.drawable.icon_getcar);
					show(R.id.deal_icon);
				} else {
					setTv(R.id.from_who, mBean.getSales_fake_name() + "的出价：");
				}
				setTv(R.id.bid_price, formatPrice(mBean.getSales_solution().getPrice()));
			}

			// Each status shows its own set of tip, countdown and buttons on top of the all-hidden
			// state from resetViews. A status without a case here shows none of them.
			if (mBean.getType() == 1) {
				// 我的方案
				switch (mBean.getStatus().getStatus()) {
					case 1:
						// Remaining seconds = time - elapsedRealtime/1000. With time 5000 and
						// elapsedRealtime 4,880,000 ms, the first text shows 120 seconds. Each
						// tick recomputes the value; once it drops below zero the chronometer
						// stops and hides, and a GET_DATA is posted so the new status gets drawn.
						time = mBean.getStatus().getSeconds();
						setTv(R.id.tv_countdown_tip, "内支付");
						setTv(R.id.pay_btn, "支付保证金，发送砍价方案");

						tv_countdown.setText(Util.conversionSecToTime(time - SystemClock.elapsedRealtime() / 1000));
						tv_countdown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

							@Override
							public void onChronometerTick(Chronometer chronometer) {
								long temp = time - SystemClock.elapsedRealtime() / 1000;
								if (temp < 0) {
									tv_countdown.stop();
									chronometer.setVisibility(View.GONE);
									mHandler.sendEmptyMessage(GET_DATA);
								} else {
									chronometer.setText(Util.conversionSecToTime(temp));
								}
							}
						});
						// If the deadline has already passed at draw time, the chronometer is
						// never started, so no tick fires and nothing here triggers a fetch.
						if ((time - SystemClock.elapsedRealtime() / 1000) > 0) {
							tv_countdown.start();
							tv_countdown.setVisibility(View.VISIBLE);
						} else {
							tv_countdown.setVisibility(View.GONE);
						}

						show(R.id.time_tip_ll);
						show(R.id.bottom_btn_ll);
						show(R.id.pay_btn);
						show(R.id.bottom_ll);
						break;
					// Waiting state: only a tip and the modify button, which opens the edit screen
					// to change the bid.
					case 2:
						setTv(R.id.time_out_tip, "如长时间无人响应，建议您调整出价");
						setTv(R.id.modify_btn, "调整出价");
						show(R.id.time_out_tip);
						show(R.id.modify_btn);
						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// The pay button is shared with statuses 1, 19 and 20, and onClick tells them
					// apart by status. For status 3 it opens ConfirmBuyCarNewActivity.
					case 3:
						show(R.id.cancel_btn_layout);
						setTv(R.id.time_out_tip, "请在" + mBean.getStatus().getTaken_surplus_time() + "前到店提车，过期将自动扣款");
						setTv(R.id.pay_btn, "使用保证金抵扣车款");
						show(R.id.time_out_tip);
						show(R.id.pay_btn);
						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// Only the frozen banner is shown; clicking it opens the feedback detail for
					// the Intent's feed_back_id extra.
					case 4:
						show(R.id.order_status_frozen);
						break;
					case 5:
						show(R.id.solution_invalid_ll);
						show(R.id.bottom_ll);
						break;
					// accept_btn is reused with a bid-adjust label but left disabled, so it acts
					// as a notice only.
					case 7:
						setTv(R.id.accept_btn, "调整出价");
						getView(R.id.accept_btn).setEnabled(false);
						show(R.id.accept_btn);
						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// The new-solution link appears only when the status carries a non-empty
					// demand_id. Clicking it sets demand_id to that value and fetches again.
					case 8:
						if (mBean.getStatus().getDemand_id() != null && StringUtils.isNotEmpty(mBean.getStatus().getDemand_id())) {
							setTv(R.id.invalid_lable, "此方案已失效，");
							show(R.id.new_solution_btn);
							show(R.id.new_solution_arrow);
						}
						show(R.id.solution_invalid_ll);
						show(R.id.bottom_ll);
						break;
					// Two-color text: the first part uses gray_color1 over [0, str1.length()), and
					// the amount uses orange over the next str2.length() characters. For a money
					// value of 500, str2 is 500元 (4 characters) and str1 is 6 characters, so
					// orange covers indices 6 to 10.
					case 19:
						TextView pay_money_tv = getTv(R.id.pay_money_tv);
						String str1 = "您还需要支付";
						String str2 = mBean.getStatus().getCustom_car_money() + "元";
						SpannableString ss = new SpannableString(str1 + str2);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_color1)), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						pay_money_tv.setText(ss);

						TextView total_money_tv = getTv(R.id.total_money_tv);
						// The same split is used for the total line: the sentence with total and
						// paid amounts is gray, and the closing bracketed note is orange.
						str1 = "总计" + mBean.getStatus().getTotal_money() + "元取车定金（已支付" + mBean.getStatus().getMoney() + "元），定金可抵扣车款，买车达人将为您保留此车，期待您到店提车！";
						str2 = "（如有违约不予退还）";
						ss = new SpannableString(str1 + str2);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_color1)), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						total_money_tv.setText(ss);

						show(R.id.payed_ll);
						setTv(R.id.pay_btn, "支付" + mBean.getStatus().getCustom_car_money() + "元取车定金");
						show(R.id.bottom_btn_ll);
						show(R.id.pay_btn);
						show(R.id.bottom_ll);
						show(R.id.cancel_btn_layout);
						break;
					// The pay button label carries the deductible amount; its click opens
					// ConfirmBuyCarNewActivity.
					case 20:
						setTv(R.id.pay_btn, "点击抵扣" + mBean.getStatus().getDeductible_car() + "元车款");
						show(R.id.bottom_btn_ll);
						show(R.id.pay_btn);
						show(R.id.bottom_ll);
						break;
				}
			} else {
				// 销售报价
				switch (mBean.getStatus().getStatus()) {
					// Same countdown as buyer status 1, timing the window for answering the sales
					// solution. Both accept and modify are active here.
					case 9:
						time = mBean.getStatus().getSeconds();
						tv_countdown.setText(Util.conversionSecToTime(time - SystemClock.elapsedRealtime() / 1000));
						tv_countdown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

							@Override
							public void onChronometerTick(Chronometer chronometer) {
								long temp = time - SystemClock.elapsedRealtime() / 1000;
								if (temp < 0) {
									tv_countdown.stop();
									chronometer.setVisibility(View.GONE);
									mHandler.sendEmptyMessage(GET_DATA);
								} else {
									chronometer.setText(Util.conversionSecToTime(temp));
								}
							}
						});
						if ((time - SystemClock.elapsedRealtime() / 1000) > 0) {
							tv_countdown.start();
							tv_countdown.setVisibility(View.VISIBLE);
						} else {
							tv_countdown.setVisibility(View.GONE);
						}

						setTv(R.id.tv_countdown_tip, "内对该方案作出回应");
						show(R.id.time_tip_ll);
						setTv(R.id.modify_btn, "我要还价");
						show(R.id.modify_btn);
						show(R.id.accept_btn);
						getView(R.id.accept_btn).setEnabled(true);

						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// Same layout as buyer status 3; the pay button opens ConfirmBuyCarNewActivity
					// for status 10 as well.
					case 10:
						show(R.id.cancel_btn_layout);
						setTv(R.id.time_out_tip, "请在" + mBean.getStatus().getTaken_surplus_time() + "前到店提车，过期将自动扣款");
						setTv(R.id.pay_btn, "使用保证金抵扣车款");
						show(R.id.time_out_tip);
						show(R.id.pay_btn);
						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// accept_btn shows a notice label and stays disabled, as resetViews left it.
					case 11:
						setTv(R.id.accept_btn, "我已接受其他销售的方案");
						show(R.id.accept_btn);
						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					case 12:
						show(R.id.order_status_frozen);
						break;
					case 13:
						show(R.id.solution_invalid_ll);
						show(R.id.bottom_ll);
						break;
					// Lock banner, tip and an accept button that shows the locked label while
					// disabled.
					case 15:
						show(R.id.order_status_lock);
						setTv(R.id.time_out_tip, "如果销售在24小时内未回应，则该方案将自动解锁");
						show(R.id.time_out_tip);
						setTv(R.id.accept_btn, "您已锁定该方案");
						getView(R.id.accept_btn).setEnabled(false);
						show(R.id.accept_btn);
						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// Same countdown as status 9, but modify is disabled, so accepting is the only
					// action left. onClick picks the second accept dialog layout for this status.
					case 16:
						time = mBean.getStatus().getSeconds();
						tv_countdown.setText(Util.conversionSecToTime(time - SystemClock.elapsedRealtime() / 1000));
						tv_countdown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

							@Override
							public void onChronometerTick(Chronometer chronometer) {
								long temp = time - SystemClock.elapsedRealtime() / 1000;
								if (temp < 0) {
									tv_countdown.stop();
									chronometer.setVisibility(View.GONE);
									mHandler.sendEmptyMessage(GET_DATA);
								} else {
									chronometer.setText(Util.conversionSecToTime(temp));
								}
							}
						});
						if ((time - SystemClock.elapsedRealtime() / 1000) > 0) {
							tv_countdown.start();
							tv_countdown.setVisibility(View.VISIBLE);
						} else {
							tv_countdown.setVisibility(View.GONE);
						}

						setTv(R.id.tv_countdown_tip, "内对该方案作出回应");
						show(R.id.time_tip_ll);
						setTv(R.id.modify_btn, "我要还价");
						getView(R.id.modify_btn).setEnabled(false);
						show(R.id.modify_btn);
						show(R.id.accept_btn);
						getView(R.id.accept_btn).setEnabled(true);

						show(R.id.bottom_btn_ll);
						show(R.id.bottom_ll);
						break;
					// Same as buyer status 8, except that the link depends on the status's
					// solution_id, which the click copies into solution_id.
					case 17:
						if (mBean.getStatus().getSolution_id() != null && StringUtils.isNotEmpty(mBean.getStatus().getSolution_id())) {
							setTv(R.id.invalid_lable, "此方案已失效，");
							show(R.id.new_solution_btn);
							show(R.id.new_solution_arrow);
						}
						show(R.id.solution_invalid_ll);
						show(R.id.bottom_ll);
						break;
					case 18:
						show(R.id.solution_invalid_ll);
						show(R.id.bottom_ll);
						break;
					// Same two-colored texts as buyer status 19. In addition, the agreement
					// checkbox drives pay_btn's enabled state, which stays as resetViews set it
					// (enabled) until the box is first toggled.
					case 19:
						TextView pay_money_tv = getTv(R.id.pay_money_tv);
						String str1 = "您还需要支付";
						String str2 = mBean.getStatus().getCustom_car_money() + "元";
						SpannableString ss = new SpannableString(str1 + str2);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_color1)), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						pay_money_tv.setText(ss);

						TextView total_money_tv = getTv(R.id.total_money_tv);
						str1 = "总计" + mBean.getStatus().getTotal_money() + "元取车定金（已支付" + mBean.getStatus().getMoney() + "元），定金可抵扣车款，买车达人将为您保留此车，期待您到店提车！";
						str2 = "（如有违约不予退还）";
						ss = new SpannableString(str1 + str2);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_color1)), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						total_money_tv.setText(ss);

						// The listener is set again on every redraw of this status and replaces
						// the previous one.
						CheckBox agree_cb = (CheckBox) findViewById(R.id.agree_cb);
						agree_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								getTv(R.id.pay_btn).setEnabled(isChecked);
							}
						});
						// Because it is registered here, the agreement link reacts only after a
						// sales status 19 has been drawn at least once.
						findViewById(R.id.pay_agreement_tv).setOnClickListener(this);

						show(R.id.payed_ll);
						setTv(R.id.pay_btn, "支付" + mBean.getStatus().getCustom_car_money() + "元取车定金");
						show(R.id.bottom_btn_ll);
						show(R.id.pay_btn);
						show(R.id.bottom_ll);
						show(R.id.cancel_btn_layout);
						break;
					case 20:
						setTv(R.id.pay_btn, "点击抵扣" + mBean.getStatus().getDeductible_car() + "元车款");
						show(R.id.bottom_btn_ll);
						show(R.id.pay_btn);
						show(R.id.bottom_ll);
						break;
				}
			}

			// In the sales view each term row follows one pattern. It shows the sales value; if
			// that differs from the buyer's, it paints the label and row pink and shows the
			// buyer's value struck through. Otherwise it resets the colors and hides the buyer
			// copy. For text fields a null sales value counts as no difference.
			if (mBean.getType() == 1) {
				setTv(R.id.outer_color, mBean.getBuyer_demand().getOuter_color_name());
			} else {
				setTv(R.id.outer_color, mBean.getSales_solution().getOuter_color_name());
				// Example: sales color white and buyer color black give a pink row with black
				// shown struck through beneath white.
				if (mBean.getSales_solution().getOuter_color_name() != null && !mBean.getSales_solution().getOuter_color_name().equals(mBean.getBuyer_demand().getOuter_color_name())) {
					getTv(R.id.outer_color_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.outer_color_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getTv(R.id.outer_color_buyer).setText(mBean.getBuyer_demand().getOuter_color_name());
					getTv(R.id.outer_color_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.outer_color_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.outer_color_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.outer_color_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.outer_color_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				setTv(R.id.inner_color, mBean.getBuyer_demand().getInner_color_name());
			} else {
				setTv(R.id.inner_color, mBean.getSales_solution().getInner_color_name());
				if (mBean.getSales_solution().getInner_color_name() != null && !mBean.getSales_solution().getInner_color_name().equals(mBean.getBuyer_demand().getInner_color_name())) {
					getTv(R.id.inner_color_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.inner_color_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getTv(R.id.inner_color_buyer).setText(mBean.getBuyer_demand().getInner_color_name());
					getTv(R.id.inner_color_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.inner_color_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.inner_color_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.inner_color_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.inner_color_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				if (mBean.getBuyer_demand().isIs_loan()) {
					setTv(R.id.loan, "需要");
				} else {
					setTv(R.id.loan, "不需要");
				}
			} else {
				if (mBean.getSales_solution().isIs_loan()) {
					setTv(R.id.loan, "需要");
				} else {
					setTv(R.id.loan, "不需要");
				}
				// The mismatch test is an exclusive or: the row is flagged only when exactly one
				// side has the flag set. Sales true with buyer false is flagged; true with true
				// and false with false are not.
				if (!(!mBean.getSales_solution().isIs_loan() && !mBean.getBuyer_demand().isIs_loan()) && !(mBean.getSales_solution().isIs_loan() && mBean.getBuyer_demand().isIs_loan())) {
					getTv(R.id.loan_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.loan_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					if (mBean.getBuyer_demand().isIs_loan()) {
						setTv(R.id.loan_buyer, "需要");
					} else {
						setTv(R.id.loan_buyer, "不需要");
					}
					getTv(R.id.loan_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.loan_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.loan_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.loan_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.loan_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				if (mBean.getBuyer_demand().isIs_replace()) {
					setTv(R.id.replace, "是");
				} else {
					setTv(R.id.replace, "否");
				}
			} else {
				if (mBean.getSales_solution().isIs_replace()) {
					setTv(R.id.replace, "是");
				} else {
					setTv(R.id.replace, "否");
				}
				// Same exclusive-or test and highlight as the loan row, here for the replace flag.
				if (!(!mBean.getSales_solution().isIs_replace() && !mBean.getBuyer_demand().isIs_replace()) && !(mBean.getSales_solution().isIs_replace() && mBean.getBuyer_demand().isIs_replace())) {
					getTv(R.id.replace_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.replace_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					if (mBean.getBuyer_demand().isIs_replace()) {
						setTv(R.id.replace_buyer, "是");
					} else {
						setTv(R.id.replace_buyer, "否");
					}
					getTv(R.id.replace_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.replace_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.replace_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.replace_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.replace_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				if (mBean.getBuyer_demand().isIs_insurance()) {
					setTv(R.id.insurance, "店内购买");
				} else {
					setTv(R.id.insurance, "自行购买");
				}
			} else {
				if (mBean.getSales_solution().isIs_insurance()) {
					setTv(R.id.insurance, "店内购买");
				} else {
					setTv(R.id.insurance, "自行购买");
				}
				// Same exclusive-or test and highlight, here for the insurance flag.
				if (!(!mBean.getSales_solution().isIs_insurance() && !mBean.getBuyer_demand().isIs_insurance()) && !(mBean.getSales_solution().isIs_insurance() && mBean.getBuyer_demand().isIs_insurance())) {
					getTv(R.id.insurance_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.insurance_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					if (mBean.getBuyer_demand().isIs_insurance()) {
						setTv(R.id.insurance_buyer, "店内购买");
					} else {
						setTv(R.id.insurance_buyer, "自行购买");
					}
					getTv(R.id.insurance_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.insurance_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.insurance_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.insurance_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.insurance_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				if (mBean.getBuyer_demand().isIs_register()) {
					setTv(R.id.reg, "店内上牌");
				} else {
					setTv(R.id.reg, "自行上牌");
				}
			} else {
				if (mBean.getSales_solution().isIs_register()) {
					setTv(R.id.reg, "店内上牌");
				} else {
					setTv(R.id.reg, "自行上牌");
				}
				// Same exclusive-or test and highlight, here for the registration flag.
				if (!(!mBean.getSales_solution().isIs_register() && !mBean.getBuyer_demand().isIs_register()) && !(mBean.getSales_solution().isIs_register() && mBean.getBuyer_demand().isIs_register())) {
					getTv(R.id.reg_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.reg_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					if (mBean.getBuyer_demand().isIs_register()) {
						setTv(R.id.reg_buyer, "店内上牌");
					} else {
						setTv(R.id.reg_buyer, "自行上牌");
					}
					getTv(R.id.reg_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.reg_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.reg_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.reg_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.reg_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				setTv(R.id.deadline_days, "成交后" + mBean.getBuyer_demand().getDeadline_days());
			} else {
				setTv(R.id.deadline_days, "成交后" + mBean.getSales_solution().getDeadline_days());
				// Deadline values are compared as text, and the buyer copy gets the same prefix as
				// the main value.
				if (mBean.getSales_solution().getDeadline_days() != null && !mBean.getSales_solution().getDeadline_days().equals(mBean.getBuyer_demand().getDeadline_days())) {
					getTv(R.id.deadline_days_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.deadline_days_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getTv(R.id.deadline_days_buyer).setText("成交后" + mBean.getBuyer_demand().getDeadline_days());
					getTv(R.id.deadline_days_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.deadline_days_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.deadline_days_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.deadline_days_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.deadline_days_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				// Fees go through formatPrice with the unit appended, so 1500 is shown as 1,500元.
				setTv(R.id.examination_fees, formatPrice(mBean.getBuyer_demand().getExamination_fees()) + "元");
			} else {
				setTv(R.id.examination_fees, formatPrice(mBean.getSales_solution().getExamination_fees()) + "元");
				// Fee rows compare the two values with != and use the same highlight pattern as
				// the text rows.
				if (mBean.getSales_solution().getExamination_fees() != mBean.getBuyer_demand().getExamination_fees()) {
					getTv(R.id.examination_fees_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.examination_fees_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					setTv(R.id.examination_fees_buyer, formatPrice(mBean.getBuyer_demand().getExamination_fees()) + "元");
					getTv(R.id.examination_fees_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.examination_fees_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.examination_fees_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.examination_fees_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.examination_fees_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				setTv(R.id.license_fees, formatPrice(mBean.getBuyer_demand().getLicense_fees()) + "元");
			} else {
				setTv(R.id.license_fees, formatPrice(mBean.getSales_solution().getLicense_fees()) + "元");
				if (mBean.getSales_solution().getLicense_fees() != mBean.getBuyer_demand().getLicense_fees()) {
					getTv(R.id.license_fees_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.license_fees_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					setTv(R.id.license_fees_buyer, formatPrice(mBean.getBuyer_demand().getLicense_fees()) + "元");
					getTv(R.id.license_fees_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.license_fees_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.license_fees_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.license_fees_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.license_fees_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				setTv(R.id.garage_fees, formatPrice(mBean.getBuyer_demand().getGarage_fees()) + "元");
			} else {
				setTv(R.id.garage_fees, formatPrice(mBean.getSales_solution().getGarage_fees()) + "元");
				if (mBean.getSales_solution().getGarage_fees() != mBean.getBuyer_demand().getGarage_fees()) {
					getTv(R.id.garage_fees_lable).setBackgroundColor(getResources().getColor(R.color.pink_color));
					getView(R.id.garage_fees_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					setTv(R.id.garage_fees_buyer, formatPrice(mBean.getBuyer_demand().getGarage_fees()) + "元");
					getTv(R.id.garage_fees_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.garage_fees_buyer).setVisibility(View.VISIBLE);
				} else {
					getTv(R.id.garage_fees_lable).setBackgroundColor(getResources().getColor(R.color.gray_color9));
					getView(R.id.garage_fees_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.garage_fees_buyer).setVisibility(View.GONE);
				}
			}

			// Taxes are shown only for the chosen side, with no comparison row.
			if (mBean.getType() == 1) {
				setTv(R.id.purchase_tax, formatPrice(mBean.getBuyer_demand().getPurchase_tax()) + "元");
				setTv(R.id.travel_tax, formatPrice(mBean.getBuyer_demand().getTravel_tax()) + "元");
			} else {
				setTv(R.id.purchase_tax, formatPrice(mBean.getSales_solution().getPurchase_tax()) + "元");
				setTv(R.id.travel_tax, formatPrice(mBean.getSales_solution().getTravel_tax()) + "元");
			}

			if (mBean.getType() == 1) {
				// A fee line appears only when the fee is nonzero and the product text is not the
				// literal 无. The product text itself is set in both branches.
				if (mBean.getBuyer_demand().getAdditional_products_fees() != 0 && !"无".equals(mBean.getBuyer_demand().getAdditional_products())) {
					setTv(R.id.additional_products_fees, "价格：" + formatPrice(mBean.getBuyer_demand().getAdditional_products_fees()) + "元");
					getTv(R.id.additional_products_fees).setVisibility(View.VISIBLE);

					setTv(R.id.additional_products, mBean.getBuyer_demand().getAdditional_products());
				} else {
					setTv(R.id.additional_products, mBean.getBuyer_demand().getAdditional_products());
				}
			} else {
				if (mBean.getSales_solution().getAdditional_products_fees() != 0 && !"无".equals(mBean.getSales_solution().getAdditional_products())) {
					setTv(R.id.additional_products_fees, "价格：" + formatPrice(mBean.getSales_solution().getAdditional_products_fees()) + "元");
					getTv(R.id.additional_products_fees).setVisibility(View.VISIBLE);

					setTv(R.id.additional_products, mBean.getSales_solution().getAdditional_products());

					// Only the fees are compared, not the product text. When they differ the row
					// turns pink. The buyer's products are struck through only when the buyer had
					// no priced products; otherwise they are shown with their price and without
					// strike-through.
					if (mBean.getSales_solution().getAdditional_products_fees() != mBean.getBuyer_demand().getAdditional_products_fees()) {
						getView(R.id.additional_products_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
						if (mBean.getBuyer_demand().getAdditional_products_fees() != 0 && !"无".equals(mBean.getBuyer_demand().getAdditional_products())) {
							setTv(R.id.additional_products_fees_buyer, "价格" + formatPrice(mBean.getBuyer_demand().getAdditional_products_fees()) + "元");
							getTv(R.id.additional_products_fees_buyer).setVisibility(View.VISIBLE);
							setTv(R.id.additional_products_buyer, mBean.getBuyer_demand().getAdditional_products());
							getTv(R.id.additional_products_buyer).setVisibility(View.VISIBLE);
						} else {
							setTv(R.id.additional_products_buyer, mBean.getBuyer_demand().getAdditional_products());
							getTv(R.id.additional_products_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							getTv(R.id.additional_products_buyer).setVisibility(View.VISIBLE);
						}
					} else {
						getTv(R.id.additional_products_fees_buyer).setVisibility(View.GONE);
						getTv(R.id.additional_products_buyer).setVisibility(View.GONE);
					}
				} else {
					setTv(R.id.additional_products, mBean.getSales_solution().getAdditional_products());
				}
			}

			if (mBean.getType() == 1) {
				setTv(R.id.free_products, mBean.getBuyer_demand().getFree_products());
			} else {
				setTv(R.id.free_products, mBean.getSales_solution().getFree_products());
				// Free products highlight only the row, not a separate label, and compare the text
				// the same way as the colors.
				if (mBean.getSales_solution().getFree_products() != null && !mBean.getSales_solution().getFree_products().equals(mBean.getBuyer_demand().getFree_products())) {
					getView(R.id.free_products_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					setTv(R.id.free_products_buyer, mBean.getBuyer_demand().getFree_products());
					getTv(R.id.free_products_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.free_products_buyer).setVisibility(View.VISIBLE);
				} else {
					getView(R.id.free_products_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.free_products_buyer).setVisibility(View.GONE);
				}
			}

			if (mBean.getType() == 1) {
				setTv(R.id.remark, mBean.getBuyer_demand().getRemark());
			} else {
				setTv(R.id.remark, mBean.getSales_solution().getRemark());
				// Remarks use the same text comparison; a null sales remark is treated as
				// matching.
				if (mBean.getSales_solution().getRemark() != null && !mBean.getSales_solution().getRemark().equals(mBean.getBuyer_demand().getRemark())) {
					getView(R.id.remark_ll).setBackgroundColor(getResources().getColor(R.color.pink_color));
					setTv(R.id.remark_buyer, mBean.getBuyer_demand().getRemark());
					getTv(R.id.remark_buyer).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					getTv(R.id.remark_buyer).setVisibility(View.VISIBLE);
				} else {
					getView(R.id.remark_ll).setBackgroundColor(getResources().getColor(R.color.white));
					getTv(R.id.remark_buyer).setVisibility(View.GONE);
				}
			}

			// The estimate is shown for the chosen side only, with no comparison.
			if (mBean.getType() == 1) {
				setTv(R.id.estimated_price, "费用预估：" + formatPrice(mBean.getBuyer_demand().getEstimated_price()) + "元");
			} else {
				setTv(R.id.estimated_price, "费用预估：" + formatPrice(mBean.getSales_solution().getEstimated_price()) + "元");
			}

			// Made visible last, so the user never sees a half-filled screen.
			getView(R.id.main_ll).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds menu item id 1 only when a response allows sharing. Before the first response mBean is
	 * null and no item is added; initView's invalidateOptionsMenu call rebuilds the menu
	 * afterwards.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mBean != null && mBean.isIs_share()) {
			MenuItem item = menu.add(0, 1, Menu.NONE, "分享");
			item.setIcon(R.drawable.ic_action_share);//图标
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);//显示类型
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				// Checks the share flag again. URL, description and title come from the bean's
				// wechat_params, and the third content argument is null.
				if (mBean.isIs_share()) {
					ShareDialog shareDialog = new ShareDialog(SolutionDetailActivity.this, 5);
					shareDialog.setShareContent(mBean.getWechat_params().getUrl(), null, mBean.getWechat_params().getDescription(), mBean.getWechat_params().getTitle());
					shareDialog.show();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every case except report, cancel and the frozen banner reads mBean. Several buttons serve
	 * more than one status and branch on the current status value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.call_phone_layout:
				((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "PLAN_DETAIL_SALES_CALL");
				// The call parameters name the sales user as the called object; callFun receives
				// them along with the phone number and this screen's Intent.
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("object_type", "user");
				parameter.put("object_id", mBean.getSales().getUser_id());
				parameter.put("device", "android");
				parameter.put("source", "bargain");
				parameter.put("term", "sales");
				((GlobalVariable) this.getApplication()).callFun(SolutionDetailActivity.this, mBean.getSales().getPhone(), parameter, getIntent());
				((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "SALES_CALL");
				break;
			case R.id.map_guide_btn:
				((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "PLAN_DETAIL_SALES_LOCATION");
				Intent mapIntent = new Intent(SolutionDetailActivity.this, MapViewActivity.class);
				mapIntent.putExtra("dealer_id", mBean.getSales().getDealer().getId());
				startActivity(mapIntent);
				((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "SALES_MAP");
				break;
			case R.id.accept_btn:
				((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "PLAN_DETAIL_ACCEPT_PLAN");
				// The dialog layout depends on status: 9 uses the first layout and 16 the second,
				// and any other status does nothing. Because acceptDialog is cached, the layout
				// picked on the first click is kept for later clicks.
				if (mBean.getStatus().getStatus() == 9) {
					showAcceptDailog(R.layout.solution_accept_dialog_layout);
				} else if (mBean.getStatus().getStatus() == 16) {
					showAcceptDailog(R.layout.solution_accept_dialog_layout2);
				}
				break;
			case R.id.modify_btn:
				((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "PLAN_CHANGE");
				// The edit screen gets the same role and id pair. For the sales role the id comes
				// from mBean's solution id instead of the field set from the Intent.
				Intent editIntent = new Intent(SolutionDetailActivity.this, SolutionDetailEditActivity.class);
				editIntent.putExtra("order_id", order_id);
				editIntent.putExtra("type", type);
				if (type == 2) {
					editIntent.putExtra("solution_id", mBean.getSolution_id());
				} else {
					editIntent.putExtra("demand_id", demand_id);
				}
				startActivityForResult(editIntent, REQUEST_CODE_EDIT);
				break;
			case R.id.pay_btn:
				// Status 1 passes the launching Intent's serialized pay extra to
				// BargainPayActivity. Statuses 3 and 10 open the purchase confirmation, 19 opens
				// the deposit payment with the formatted amount, and 20 also opens the purchase
				// confirmation.
				if (mBean.getStatus().getStatus() == 1) {
					((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "PAY_AND_BALANCE_CLICK");
					Intent payIntent = new Intent(SolutionDetailActivity.this, BargainPayActivity.class);
					payIntent.putExtra("data", getIntent().getSerializableExtra("pay"));
					startActivity(payIntent);
				} else if (mBean.getStatus().getStatus() == 3 || mBean.getStatus().getStatus() == 10) {
					Intent confirmIntent = new Intent(SolutionDetailActivity.this, ConfirmBuyCarNewActivity.class);
					confirmIntent.putExtra("order_id", order_id);
					startActivity(confirmIntent);
				} else if (mBean.getStatus().getStatus() == 19) {
					((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "DETAILS_PAY_CLICK");
					Intent payIntent = new Intent(SolutionDetailActivity.this, BargainDepositPayActivity.class);
					payIntent.putExtra("order_id", order_id);
					payIntent.putExtra("price", FormatUtils.formatPrice(Integer.valueOf(mBean.getStatus().getCustom_car_money())));
					startActivity(payIntent);
				} else if (mBean.getStatus().getStatus() == 20) {
					((GlobalVariable) this.getApplication()).umengEvent(SolutionDetailActivity.this, "DETAILS_COMPLAIN_CLICK");
					Intent confirmIntent = new Intent(SolutionDetailActivity.this, ConfirmBuyCarNewActivity.class);
					confirmIntent.putExtra("order_id", order_id);
					startActivity(confirmIntent);
				}
				break;
			case R.id.new_solution_btn:
				// The screen is cleared first so the old solution is not shown while the new one
				// loads. The id swap has to happen before GET_DATA because getData reads the
				// field.
				resetViews();
				if (mBean.getStatus().getStatus() == 8) {
					demand_id = mBean.getStatus().getDemand_id();
				} else if (mBean.getStatus().getStatus() == 17) {
					solution_id = mBean.getStatus().getSolution_id();
				}
				mHandler.sendEmptyMessage(GET_DATA);
				break;
			// Opens the feedback detail using an extra from the launching Intent, not from mBean.
			case R.id.order_status_frozen:
				Intent intent = new Intent(SolutionDetailActivity.this, FeedbackDetilActivity.class);
				intent.putExtra("feedbacks_id", getIntent().getStringExtra("feed_back_id"));
				startActivity(intent);
				break;
			// This view only gets this listener in sales status 19.
			case R.id.pay_agreement_tv:
				Intent wvIntent = new Intent(SolutionDetailActivity.this, HomeWebView.class);
				wvIntent.putExtra("url", mBean.getStatus().getDeposit_agreement_url());
				startActivity(wvIntent);
				break;
			case R.id.report_btn:
				Intent reportIntent = new Intent(this, ReportNewActivity.class);
				reportIntent.putExtra("order_id", order_id);
				startActivity(reportIntent);
				break;
			case R.id.cancel_btn:
				// Cancelling always asks first; the request is sent only from the dialog's confirm
				// button.
				showCancelOrderDailog();
				break;
		}
	}

	/**
	 * Sends order_id and the order_status taken from the launching Intent, not the status held in
	 * mBean.
	 */
	private void submitCancelOrder() {
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		parameter.put("order_status", getIntent().getStringExtra("order_status"));

		GsonRequest<BargainOrderNewDataBean> gsonRequest = new GsonRequest<BargainOrderNewDataBean>(SolutionDetailActivity.this, Method.POST, ((GlobalVariable) getApplication()).getBargainCancelNewAPI(), BargainOrderNewDataBean.class,
				new Response.Listener<BargainOrderNewDataBean>() {
					@Override
					public void onResponse(BargainOrderNewDataBean bean) {
						// If the server reports that the state changed, only the info dialog is
						// shown. Otherwise the details are fetched again and a
						// home_order_tip_broadcast tells listeners to close the tip for this
						// order. Both paths then send refresh_bargain_order.
						if (bean.getData().isState_changed()) {
							showStateChangeDailog();
						} else {
							getData();
							Intent it = new Intent("home_order_tip_broadcast");
							it.putExtra("order_id", order_id);
							it.putExtra("close_tip_flg", true);
							lbm.sendBroadcast(it);
						}

						refreshBargainOrder();

						dismissLoadingView();
					}
				}, new GsonErrorListener(SolutionDetailActivity.this) {
			public void onGsonErrorRespinse(VolleyError error) {
				dismissLoadingView();
			}
		}, parameter);

		// The request is tagged with this class name.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * Built once; its single confirm button only dismisses it.
	 */
	private void showStateChangeDailog() {
		if (cancelFailDialog == null) {
			cancelFailDialog = new AlertDialog.Builder(this).create();
			View layout = LayoutInflater.from(this).inflate(R.layout.bargain_order_cancel_dialog4_layout, null);
			layout.findViewById(R.id.confirmTV).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelFailDialog.dismiss();
						}
					});
			cancelFailDialog.setView(layout);
		}
		cancelFailDialog.show();
	}

	/**
	 * The status 19 message is set only when the dialog is first built, so a later status change
	 * does not update the text. Confirm dismisses the dialog before sending the cancel request.
	 */
	private void showCancelOrderDailog() {
		if (cancelDialog == null) {
			cancelDialog = new AlertDialog.Builder(this).create();
			View layout = LayoutInflater.from(this).inflate(R.layout.solution_bargain_order_cancel_dialog_layout, null);
			if (19 == mBean.getStatus().getStatus()) {
				((TextView) layout.findViewById(R.id.content)).setText("您已砍价成功，只需支付取车定金就能到店提车了，如取消需要赔付保证金，您确定这样做吗？");
			}
			layout.findViewById(R.id.cancelTV).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelDialog.dismiss();
						}
					});
			layout.findViewById(R.id.confirmTV).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelDialog.dismiss();
							submitCancelOrder();
						}
					});
			cancelDialog.setView(layout);
		}
		cancelDialog.show();
	}

	/**
	 * layout_id is used only on the first call; later calls show the dialog already built,
	 * whatever id they pass.
	 */
	private void showAcceptDailog(int layout_id) {
		if (acceptDialog == null) {
			acceptDialog = new AlertDialog.Builder(this).create();
			View layout = LayoutInflater.from(this).inflate(layout_id, null);
			layout.findViewById(R.id.cancelTV).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							acceptDialog.dismiss();
						}
					});
			layout.findViewById(R.id.confirmTV).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							acceptDialog.dismiss();
							submitAccept();
						}
					});
			acceptDialog.setView(layout);
		}
		acceptDialog.show();
	}

	/**
	 * Accepts the solution by the id in mBean. A true result triggers getData, whose own response
	 * closes the loading view, and also sends the list refresh broadcast.
	 */
	private void submitAccept() {
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("solution_id", mBean.getSolution_id());

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(SolutionDetailActivity.this, Method.POST, ((GlobalVariable) getApplication()).getAcceptSolutionAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						if (bean.isResult()) {
							getData();
							refreshBargainOrder();
						}
					}
				}, new GsonErrorListener(SolutionDetailActivity.this) {
			public void onGsonErrorRespinse(VolleyError error) {
				dismissLoadingView();
			}
		}, parameter);

		mQueue.add(gsonRequest);
	}

	/**
	 * Loads through the application's shared loader, keyed with this class name. The view becomes
	 * visible only when a drawable arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) this.getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other request code, or a result other than RESULT_OK, leaves this screen as it was,
		// without fetching again.
		switch (requestCode) {
			case REQUEST_CODE_EDIT:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
		}
	}

	/**
	 * Sends a local broadcast with only an action and no extras.
	 */
	private void refreshBargainOrder() {
		Intent broadcastIntent = new Intent("refresh_bargain_order");
		lbm.sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onResume() {
		((GlobalVariable) this.getApplication()).umengOnResume(SolutionDetailActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) this.getApplication()).umengOnPause(SolutionDetailActivity.this);
	}

	/**
	 * 设置指定TextView的文字
	 */
	private void setTv(int vid, String content) {
		// The id has to belong to a TextView in this layout, because the found view is cast before
		// setText.
		TextView tv = (TextView) findViewById(vid);
		tv.setText(content);
	}
	private TextView getTv(int vid) {
		return (TextView)findViewById(vid);
	}
	private View getView(int vid) {
		return findViewById(vid);
	}
	/**
	 * GONE also removes the view from the layout, which is why hidden rows take no space.
	 */
	private void show(int vid) {
		getView(vid).setVisibility(View.VISIBLE);
	}
	private void hide(int vid) {
		getView(vid).setVisibility(View.GONE);
	}

	/**
	 * The pattern ,### groups digits by three with no decimals, using the default locale's
	 * separator. For example, 1234567 gives 1,234,567 and -1500 gives -1,500.
	 */
	private String formatPrice(int price) {
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(price);
	}
	/**
	 * Fetched from the application in onCreate; it carries the home tip broadcast and the order
	 * refresh broadcast.
	 */
	private LocalBroadcastManager lbm;
}
