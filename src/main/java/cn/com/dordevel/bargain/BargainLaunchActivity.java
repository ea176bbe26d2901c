/*
 * Runs the screen where a user starts a car bargain: choose a car, a purchase city and a licence
 * city, enter a price and purchase options, then submit. On creation it binds the views, reads the
 * launch data for an ask_price_id or model_id from the intent, and separately fetches recent-case
 * tips. Network callbacks store the bean and post handler messages; INITVIEW fills the form, and
 * SHOWTOPTIPS rotates a tip and reschedules itself. Submission checks the price against the
 * model's price bands, may ask for confirmation, passes a login check, posts the form, then opens
 * the demand screen. onDestroy clears queued messages and cancels requests tagged with the class
 * name.
 */
package cn.com.dordevel.bargain;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainDemandBean;
import cn.com.dordevel.beans.BargainLaunchDataBean;
import cn.com.dordevel.beans.BidOrderCountBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.choosecar.SelectInquiryCityActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.HomeWebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class BargainLaunchActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Delay in milliseconds between tip animations; SHOWTOPTIPS re-posts itself with this delay.
	 */
	private final int SHOWTOPTIPSINTERVALTIME = 20000;
	private final int SHOWTOPTIOSCONTINUEDTIME = 5000;
	/**
	 * Request codes for onActivityResult: 2 is the licence city picker, 1 the purchase city picker
	 * and 3 the car chooser.
	 */
	private static final int CITYREQUESTCODE = 2;
	private static final int BARGAINCITYQUESTCODE = 1;
	private static final int CHOOSECARMODEL = 3;
	private static final int SHOWTOPTIPS = 4;
	private static final int HIDDENTOPTIPS = 5;
	/**
	 * Handler message that fills the form from mBean once launch data has arrived.
	 */
	private static final int INITVIEW = 1000;

	private RequestQueue mQueue = null;
	/**
	 * Stays null until the first launch-data response, so car-dependent clicks check it and show a
	 * prompt instead of proceeding.
	 */
	private BargainLaunchDataBean.BargainLaunchBean mBean = null;
	private Handler mHandler = null;
	/**
	 * getData sends ask_price_id when both ids are set; choosing a new car clears ask_price_id so
	 * model_id is sent instead.
	 */
	private String model_id = null;
	private String ask_price_id = null;
	/**
	 * Looked up only in initView(bean), so it is null until launch data loads; every use sits
	 * behind an mBean check or a picker that needs one.
	 */
	private TextView bargainCityView = null;
	private EditText inputPrice = null;
	private TextView cityView = null;
	private ExposeDialog exposeDialog = null;
	private Dialog dialog = null;

	// 要购买的车的选项
	private CheckBox loanBox = null;
	private CheckBox replaceBox = null;
	private CheckBox insuranceBox = null;
	private CheckBox licenseBox = null;
	private CheckBox only4SBox = null;
	// 头部布局
	private RelativeLayout hasCarLayout = null;
	private FrameLayout noCarLayout = null;
	private ImageView carImgView = null;
	private TextView carPrice = null;
	private TextView latestPrice = null;
	private TextView modelName = null;
	private TextView seriesName = null;

	private LinearLayout ruleLayout = null;
	private LinearLayout rootLayout = null;
	private LinearLayout bottomBtnLayout = null;
	private LinearLayout cityLayout = null;
	private RelativeLayout parentLayout = null;
	private String[] tipsStr = null;
	/**
	 * Counts tips shown; taken modulo the array length, so with 3 tips the order is 0, 1, 2, 0,
	 * and so on.
	 */
	private int tipsIndex = 0;
	private boolean onekey_flg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("发起砍价");
		setContentView(R.layout.bargain_launch_layout);
		mQueue = Volley.newRequestQueue(this);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initView(mBean);
					break;
				case SHOWTOPTIPS:
					// Removing any pending SHOWTOPTIPS before posting the next keeps only one
					// rotation chain running.
					if (mHandler.hasMessages(SHOWTOPTIPS)) {
						mHandler.removeMessages(SHOWTOPTIPS);
					}
					if (tipsStr != null && tipsStr.length > 0) {
						moveTopTips(tipsStr[tipsIndex++ % tipsStr.length]);
					}
					mHandler.sendEmptyMessageDelayed(SHOWTOPTIPS,
							SHOWTOPTIPSINTERVALTIME);
					break;
				}

			}
		};
		// Views must be bound before either request can answer, because both response paths touch
		// them.
		initView();
		onekey_flg = getIntent().getBooleanExtra("onekey_flg", false);
		if (getIntent().hasExtra("ask_price_id")) {
			ask_price_id = getIntent().getStringExtra("ask_price_id");
			getData();
		} else if (getIntent().hasExtra("model_id")) {
			model_id = getIntent().getStringExtra("model_id");
			getData();
		}
		getOnlineCount();
		((GlobalVariable) getApplication()).umengEvent(BargainLaunchActivity.this,
				"BARGAIN_BEGIN_OPEN");
	}

	protected void onActivityResult(int requestCode, int responeCode,
			Intent intent) {
		// Licence city result: the city name is shown, and its id goes into the tag; a null tag
		// means nothing is chosen and blocks submit.
		if (requestCode == CITYREQUESTCODE && responeCode == RESULT_OK) {
			if (intent != null) {
				InquiryCityBean bean = (InquiryCityBean) intent
						.getSerializableExtra("result");
				cityView.setText(bean.getName());
				cityView.setTag(bean.getId());
				cityView.setTextColor(getResources().getColor(
						R.color.gray_color1));

			}
		} else if (requestCode == BARGAINCITYQUESTCODE && responeCode == RESULT_OK) {
			if (intent != null) {

				InquiryCityBean bean = (InquiryCityBean) intent
						.getSerializableExtra("result");
				bargainCityView.setText(bean.getName());
				bargainCityView.setTag(bean.getId());
				bargainCityView.setTextColor(getResources().getColor(
						R.color.gray_color1));
				// Purchase city result: if the licence city row is still hidden, it takes the same
				// city and becomes visible, so the user has a default to keep or change.
				if (cityLayout.getVisibility() != View.VISIBLE) {
					cityView.setText(bean.getName());
					cityView.setTag(bean.getId());
					cityView.setTextColor(getResources().getColor(
							R.color.gray_color1));
					cityLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == CHOOSECARMODEL && responeCode == RESULT_OK) {
			model_id = intent.getStringExtra("model_id");
			ask_price_id = null;
			getData();
		}

	}

	/**
	 * Fetches the recent-case lines for the moving banner. Success starts the rotation 8 seconds
	 * later; errors are ignored, so the banner simply never animates.
	 */
	private void getOnlineCount() {
		GsonRequest<BidOrderCountBean> gsonRequest = new GsonRequest<BidOrderCountBean>(
				this,
				Request.Method.POST,
				((GlobalVariable) getApplication()).getBargainLatestCasesAPI(),
				BidOrderCountBean.class, new Response.Listener<BidOrderCountBean>() {

					@Override
					public void onResponse(BidOrderCountBean bean) {
						tipsStr = bean.getData();
						mHandler.sendEmptyMessageDelayed(SHOWTOPTIPS, 8000L);
					}
				}, new GsonErrorListener() {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
					}
				}, null);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	private void getData() {
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		// ask_price_id takes precedence; if both ids are blank the request goes out with neither.
		if (StringUtils.isNotBlank(ask_price_id)) {
			parameter.put("ask_price_id", ask_price_id);
		} else if (StringUtils.isNotBlank(model_id)) {
			parameter.put("model_id", model_id);
		}
		// A one-key launch also sends quick_order=1 and the app's current city id.
		if (onekey_flg) {
			parameter.put("quick_order", "1");
			parameter.put("city_id", ((GlobalVariable) getApplication())
					.getCity_id());
		}
		if (getIntent().hasExtra("source")) {
			parameter.put("source", getIntent().getStringExtra("source"));
		}
		GsonRequest<BargainLaunchDataBean> gsonRequest = new GsonRequest<BargainLaunchDataBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication()).getBidLaunchAPI(),
				BargainLaunchDataBean.class,
				new Response.Listener<BargainLaunchDataBean>() {

					@Override
					public void onResponse(BargainLaunchDataBean bean) {
						mBean = bean.getData();
						// The launch data's latest cases replace any tips from getOnlineCount;
						// whichever response arrives last decides the rotation content.
						tipsStr = bean.getData().getLatest_cases();
						// The form fill goes through the handler instead of running inline here.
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
	 * Binds views and click listeners only. The car header, city rows and checkbox states stay
	 * empty until initView(bean) runs.
	 */
	private void initView() {
		// 选择砍价城市
		findViewById(R.id.rl_bargainCityLayout).setOnClickListener(this);
		// 初始化输入价格
		inputPrice = (EditText) findViewById(R.id.et_inputPrice);
		// 参考价格提示按钮
		findViewById(R.id.tipsIcon).setOnClickListener(this);
		// 上牌城市的选择
		cityLayout = (LinearLayout) findViewById(R.id.ll_cityLayout);
		cityLayout.setOnClickListener(this);
		findViewById(R.id.tv_bottomBtn).setOnClickListener(this);
		findViewById(R.id.tv_bargainNotice).setOnClickListener(this);
		loanBox = (CheckBox) findViewById(R.id.cb_loan);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(
				getApplicationContext(), loanBox);
		loanBox.setOnClickListener(this);
		replaceBox = (CheckBox) findViewById(R.id.cb_replace);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(
				getApplicationContext(), replaceBox);
		replaceBox.setOnClickListener(this);
		insuranceBox = (CheckBox) findViewById(R.id.cb_insurance);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(
				getApplicationContext(), insuranceBox);
		insuranceBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The mBean check keeps the warning away before car data exists, e.g. when
						// onClick unchecks a box because no car is chosen. Unchecking after data
						// loads warns about dropping insurance.
						if (mBean != null && !isChecked) {
							showTipsDialog(R.layout.bargain_launch_tips_dialog4_layout);
							((GlobalVariable) getApplication()).umengEvent(
									BargainLaunchActivity.this,
									"BARGAIN_ISINSURANCE");

						}

					}
				});
		insuranceBox.setOnClickListener(this);
		licenseBox = (CheckBox) findViewById(R.id.cb_license);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(
				getApplicationContext(), licenseBox);
		licenseBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mBean != null && !isChecked) {
							showTipsDialog(R.layout.bargain_launch_tips_dialog5_layout);
							((GlobalVariable) getApplication()).umengEvent(
									BargainLaunchActivity.this,
									"BARGAIN_ISLICENSE");
						}
					}
				});
		licenseBox.setOnClickListener(this);
		only4SBox = (CheckBox) findViewById(R.id.cb_only4s);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(
				getApplicationContext(), only4SBox);
		only4SBox.setOnClickListener(this);
		// 头部布局（有车/无车）
		hasCarLayout = (RelativeLayout) findViewById(R.id.rl_hasCarLayout);
		hasCarLayout.setOnClickListener(this);
		noCarLayout = (FrameLayout) findViewById(R.id.fl_noCarLayout);
		noCarLayout.setOnClickListener(this);
		cityView = (TextView) findViewById(R.id.tv_city);
		carImgView = (ImageView) findViewById(R.id.iv_carImg);
		carPrice = (TextView) findViewById(R.id.tv_carPrice);
		latestPrice = (TextView) findViewById(R.id.tv_latestPrice);
		modelName = (TextView) findViewById(R.id.tv_carModel);
		seriesName = (TextView) findViewById(R.id.tv_carSeries);
		ruleLayout = (LinearLayout) findViewById(R.id.ll_ruleLayout);
		rootLayout = (LinearLayout) findViewById(R.id.ll_rootLayout);
		bottomBtnLayout = (LinearLayout) findViewById(R.id.ll_bottomBtnLayout);
		parentLayout = (RelativeLayout) findViewById(R.id.rl_parentLayout);

	}

	/**
	 * Fills the form from launch data. A blank city name leaves "请选择" with a null tag, which
	 * submit rejects. A demand value of 1 checks a box and any other value unchecks it. The
	 * recommended price pre-fills the input field.
	 */
	private void initView(BargainLaunchDataBean.BargainLaunchBean bean) {
		if (bean != null) {
			initCarView(bean.getModel());
			bargainCityView = (TextView) findViewById(R.id.tv_bargainCity);
			if (StringUtils.isNotBlank(bean.getAsk_city().getName())) {
				bargainCityView.setText(bean.getAsk_city().getName());
				bargainCityView.setTag(bean.getAsk_city().getId());
			} else {
				bargainCityView.setText("请选择");
				bargainCityView.setTextColor(getResources().getColor(
						R.color.gray_color3));
				bargainCityView.setTag(null);

			}
			if (StringUtils.isNotBlank(bean.getCity().getName())) {
				cityView.setText(bean.getCity().getName());
				cityView.setTextColor(getResources().getColor(
						R.color.gray_color3));
				cityView.setTag(bean.getCity().getId());
				cityLayout.setVisibility(View.VISIBLE);
			} else {
				cityView.setText("请选择");
				cityView.setTextColor(getResources().getColor(
						R.color.gray_color3));
				cityView.setTag(null);
			}
			if (bean.getDemand().getReplace() == 1) {
				replaceBox.setChecked(true);
			} else {
				replaceBox.setChecked(false);
			}
			replaceBox.setEnabled(true);

			if (bean.getDemand().getLoan() == 1) {
				loanBox.setChecked(true);
			} else {
				loanBox.setChecked(false);
			}
			loanBox.setEnabled(true);
			if (bean.getDemand().getInsurance() == 1) {
				insuranceBox.setChecked(true);
			} else {
				insuranceBox.setChecked(false);
			}
			insuranceBox.setEnabled(true);
			if (bean.getDemand().getRegister() == 1) {
				licenseBox.setChecked(true);
			} else {
				licenseBox.setChecked(false);
			}
			licenseBox.setEnabled(true);
			if (StringUtils.isNotBlank(bean.getRecomand_price())) {
				inputPrice.setText(bean.getRecomand_price());
			} else {
				inputPrice.setText("");
			}
			ruleLayout.setVisibility(View.VISIBLE);
			initView(bean.getReverse_bid_order_cnt(),
					bean.getBargain_faq_url());
		} else {
			FileUtil.saveLog("====initView==== bean is null");
		}
	}

	private void initView(String count, String url) {

		// The "more" link is shown only when a FAQ url exists, and the url is kept in its tag for
		// onClick.
		TextView moreView = (TextView) findViewById(R.id.more_view);
		moreView.setVisibility(StringUtils.isBlank(url) ? View.GONE
				: View.VISIBLE);
		if (StringUtils.isNotBlank(url)) {
			moreView.setOnClickListener(this);
			moreView.setTag(url);
		}

		rootLayout.setVisibility(View.VISIBLE);
		bottomBtnLayout.setVisibility(View.VISIBLE);
		// Unless the AB setting makes the button float, the bottom bar moves from the outer layout
		// into the scrolling root. The parent check skips this on a reload, where adding a view
		// that already has a parent would throw.
		if (!ABUtil.isBarginButtonFlow(getApplication())
				&& bottomBtnLayout.getParent() != rootLayout) {
			parentLayout.removeView(bottomBtnLayout);
			rootLayout.addView(bottomBtnLayout);
		}

	}

	/**
	 * Shows the car header and hides the "choose a car" placeholder. The guide price is formatted
	 * and shown both as the main price and after "指导价：".
	 */
	private void initCarView(BargainLaunchDataBean.ModelBean modelBean) {
		loadImage(modelBean.getPic(), carImgView);
		seriesName.setText(modelBean.getSeries_name());
		modelName.setText(modelBean.getModel_name());
		carPrice.setText(Util.formatPriceNumber(modelBean.getPrice()) + "元");
		latestPrice.setText("指导价：" + Util.formatPriceNumber(modelBean.getPrice())
				+ "元");
		latestPrice.setVisibility(View.VISIBLE);
		hasCarLayout.setVisibility(View.VISIBLE);
		noCarLayout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_hasCarLayout:
		case R.id.fl_noCarLayout:
			((GlobalVariable) getApplication()).umengEvent(
					BargainLaunchActivity.this, "BARGAIN_CHOOSE_CAR");
			Intent intent = new Intent(this,
					BargainChooseBrandOnLineActivity.class);
			startActivityForResult(intent, CHOOSECARMODEL);
			break;
		case R.id.cb_loan:
		case R.id.cb_replace:
		case R.id.cb_license:
		case R.id.cb_insurance:
		case R.id.cb_only4s:
			// With no car loaded, the click's toggle is undone and the user is prompted; with a
			// car loaded the new state stands.
			if (mBean == null) {
				messageDialog.showDialogMessage("请先选择要砍价的车辆");
				if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(false);
				}
			}
			break;
		case R.id.ll_cityLayout:
			if (mBean == null) {
				messageDialog.showDialogMessage("请先选择要砍价的车辆");
				break;
			}
			Intent licenseIntent = new Intent(BargainLaunchActivity.this,
					SelectInquiryCityActivity.class);
			licenseIntent.putExtra("action", 0);
			// The current name is passed only when a city is actually chosen, not the "请选择"
			// placeholder.
			if (cityView.getTag() != null) {
				licenseIntent.putExtra("city", cityView.getText().toString()
						.trim());
			}
			startActivityForResult(licenseIntent, CITYREQUESTCODE);
			((GlobalVariable) getApplication()).umengEvent(
					BargainLaunchActivity.this, "BARGAIN_LICENSE_CITY_CHOOSE");
			break;
		case R.id.tv_bottomBtn: // 提交
			// This checks mBean as well as the ids, so validation continues only once car data
			// is loaded.
			if (mBean == null || (StringUtils.isBlank(model_id)
					&& StringUtils.isBlank(ask_price_id))) {
				messageDialog.showDialogMessage("请先选择要砍价的车辆");
				break;
			}
			String inputContent = inputPrice.getText().toString().trim();
			if (StringUtils.isBlank(inputContent)) {
				messageDialog.showDialogMessage("请您输入出价");
				break;
			}
			if (bargainCityView.getTag() == null) {
				messageDialog.showDialogMessage("请您选择购车城市");
				break;
			}
			if (cityView.getTag() == null) {
				messageDialog.showDialogMessage("请您选择上牌城市");
				break;
			}
			// Price bands, e.g. low 100000, middle 120000, guide 150000, high 180000. 90000 is too
			// low, 110000 asks to confirm (dialog2), and 130000 goes to the login check and
			// submit. 160000 asks to confirm with the other dialog, and 190000 is too high.
			if (NumberUtils.isDigits(inputContent)) {
				long inputPrice = NumberUtils.createLong(inputContent);
				if (inputPrice < mBean.getModel().getPrice_low()) { 
					messageDialog.showDialogMessage("您的出价过低，请重新输入");
					break;
				}
				if (inputPrice >= mBean.getModel().getPrice_low() && inputPrice < mBean.getModel().getPrice_middle()) {
					// No break here; control falls to the case's closing break, so submission
					// waits for the dialog's confirm.
					showPriceTipsDailog(R.layout.bargain_launch_tips_dialog2_layout);
				} else if (inputPrice > mBean.getModel().getPrice()
						&& inputPrice <= mBean.getModel().getPrice_high()) {
					showPriceTipsDailog(R.layout.bargain_launch_tips_dialog_layout);
					break;
				} else if (inputPrice > mBean.getModel().getPrice_high()) {
					messageDialog.showDialogMessage("您的出价过高，请重新输入");
					break;
				} else {
					if (Util.checkAnony(
							BargainLaunchActivity.this,
							getIntent(),
							"立即登录，乐享砍价购车新体验", false)) {
						submit();
					}
					break;
				}
			}
			break;
		case R.id.tipsIcon:
			showPriceTipsDialog();
			((GlobalVariable) getApplication()).umengEvent(
					BargainLaunchActivity.this, "BARE_PRICES_CLICK");
			break;
		case R.id.tv_bargainNotice:
			Intent noticeIntent = new Intent(BargainLaunchActivity.this,
					HomeWebView.class);
			noticeIntent.putExtra("url",
					((GlobalVariable) getApplication()).getBargainNoticeURL());
			noticeIntent.putExtra("title", "砍价协议");
			startActivity(noticeIntent);
			((GlobalVariable) getApplication()).umengEvent(
					BargainLaunchActivity.this, "BARGAIN_NOTICE_OPEN");
			break;
		case R.id.rl_bargainCityLayout:
			if (mBean == null) {
				messageDialog.showDialogMessage("请先选择要砍价的车辆");
				break;
			}

			Intent cityIntent = new Intent(BargainLaunchActivity.this,
					SelectInquiryCityActivity.class);
			// Action 2 with the model id asks the picker for purchase cities for this car.
			cityIntent.putExtra("action", 2);
			cityIntent.putExtra("models_id", mBean.getModel().getId());
			if (bargainCityView.getTag() != null) {
				cityIntent.putExtra("city", bargainCityView.getText()
						.toString().trim());
			}
			cityIntent.putExtra("title", "选择购车城市");
			startActivityForResult(cityIntent, BARGAINCITYQUESTCODE);
			((GlobalVariable) getApplication()).umengEvent(
					BargainLaunchActivity.this, "BARGAIN_CITY_CAR");
			break;
		case R.id.more_view:
			Intent intent2 = new Intent(this, HomeWebView.class);
			intent2.putExtra("url", (String) v.getTag());
			startActivity(intent2);
			break;
		}

	}

	/**
	 * Shows the reference-price rule text from the launch data. The dialog is kept in a field so
	 * the confirm button's listener can dismiss it, and the window is widened to full width after
	 * show().
	 */
	private void showPriceTipsDialog() {
		if (mBean == null) {
			messageDialog.showDialogMessage("请先选择要砍价的车辆");
			return;
		}
		dialog = new Dialog(this, R.style.cornersDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.bargain_launch_tips_dialog3_layout, null);
		TextView content = (TextView) view.findViewById(R.id.contentTV);
		content.setText(mBean.getRule());
		view.findViewById(R.id.confirmTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

	}

	private void showTipsDialog(int layoutId) {
		// Each tips dialog is held locally; the cancel button dismisses its own dialog.
		final Dialog tipsDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View view = LayoutInflater.from(this)
				.inflate(layoutId, null);
		view.findViewById(R.id.cancelTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tipsDialog.dismiss();
					}
				});
		tipsDialog.setContentView(view);
		tipsDialog.show();

	}

	/**
	 * Confirmation for prices in the warning bands; confirming runs the same login check and
	 * submit as a price that needs no confirmation.
	 */
	private void showPriceTipsDailog(int layoutID) {
		exposeDialog = null;
		exposeDialog = new ExposeDialog(this, layoutID,
				new ExposeDialog.OnConfirm2ClickListener() {

					@Override
					public void onConfirmClick(String exposeString) {
						if (Util.checkAnony(
								BargainLaunchActivity.this,
								getIntent(),
								"立即登录，乐享砍价购车新体验", false)) {
							submit();
						}
					}
				});
		exposeDialog.show();
	}

	/**
	 * Expects a loaded mBean and both city tags set, which the submit branch of onClick checks
	 * first. Checkboxes are sent as 1 or 2, except only-4S as 1 or 0. On success it opens the
	 * demand screen with the returned data and finishes; on error only the loading view closes, so
	 * the form stays for a retry.
	 */
	public void submit() {
		((GlobalVariable) getApplication()).umengEvent(
				BargainLaunchActivity.this, "BARGAIN_SUBMIT_CLICK");
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("model_id", mBean.getModel().getId());
		// The city tags are read back as String ids.
		parameter.put("city_id", (String) bargainCityView.getTag());
		parameter.put("license_city_id", (String) cityView.getTag());
		parameter.put("price", inputPrice.getText().toString().trim());
		parameter.put("loan", loanBox.isChecked() ? "1" : "2");
		parameter.put("replace", replaceBox.isChecked() ? "1" : "2");
		parameter.put("insurance", insuranceBox.isChecked() ? "1" : "2");
		parameter.put("register", licenseBox.isChecked() ? "1" : "2");
		parameter.put("is_only_send_ssss", only4SBox.isChecked() ? "1" : "0");
		if (StringUtils.isNotBlank(ask_price_id)) {
			parameter.put("ask_price_id", ask_price_id);
		}
		GsonRequest<BargainDemandBean> gsonRequest = new GsonRequest<BargainDemandBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication()).getBidLaunchSubmitAPI(),
				BargainDemandBean.class,
				new Response.Listener<BargainDemandBean>() {

					@Override
					public void onResponse(BargainDemandBean bean) {
						dismissLoadingView();
						Intent intent = new Intent(BargainLaunchActivity.this,
								BargainDemandActivity.class);
						intent.putExtra("data", bean.getData());
						startActivity(intent);
						finish();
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

	private void moveTopTips(String tipsStr) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.move_top_tips);
		View view = findViewById(R.id.ll_canMoveTips);
		// A blank tip keeps the previous text, but the animation still replays.
		if (StringUtils.isNotBlank(tipsStr)) {
			((TextView) view.findViewById(R.id.tv_tips)).setText(tipsStr);
		}
		view.startAnimation(animation);

	}

	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplicationContext()).getAsyncImageLoader()
				.loadDrawable(url, getClass().getName(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								// The image view becomes visible only once a drawable arrives.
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
		// Removing every queued message stops INITVIEW and the tip loop from touching views after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
		// Every request in this activity is tagged with the class name, so this cancels all of
		// them.
		mQueue.cancelAll(getClass().getName());
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		((GlobalVariable) getApplication()).umengEvent(this,
				"BARGAIN_BACK");
		super.onBackPressed();
	}

	/**
	 * The action bar's home button logs the same back event as the system back key before
	 * finishing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			((GlobalVariable) getApplication()).umengEvent(this,
					"BARGAIN_BACK");
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Logs the back event on this base-class finishing hook, then defers to the base behaviour.
	 */
	@Override
	protected void finishingToDo() {
		((GlobalVariable) getApplication()).umengEvent(this,
				"BARGAIN_BACK");
		super.finishingToDo();
	}

}
