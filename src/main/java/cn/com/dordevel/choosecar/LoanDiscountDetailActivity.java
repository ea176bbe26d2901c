/*
 * Shows one loan offer for a car and lets the user adjust it. The activity posts a request built
 * from the intent extras and the current choices, stores the returned data, and redraws every
 * section from it. The term spinner and the down-payment and final-payment dialogs each change one
 * choice and then request again. The fields term, downPayment and finalPayment hold these choices:
 * each response overwrites them, and each user edit overwrites them before the next getData call.
 * dataBean keeps the latest response, and every click handler reads from it.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.LoanDiscountDetailBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.FlowLayout;
import cn.com.dordevel.widget.HomeWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class LoanDiscountDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private String id = null;
	private String model_id = null;
	private String price = null;
	private String term = "";
	/**
	 * -1 means no value has been chosen yet, so getData leaves out "d" until a response or the
	 * dialog supplies one. finalPayment uses the same rule for "fv".
	 */
	private double downPayment = -1;
	private double finalPayment = -1;
	private String phone = null;

	private String userId = null;

	private RequestQueue mQueue = null;
	/**
	 * Stays null until the first response that carries data. Click listeners are attached only
	 * once such data exists, so onClick can read it.
	 */
	private LoanDiscountDetailBean.LoanDiscountDetailDataBean dataBean = null;

	// 弹出层相关全局变量
	private RelativeLayout percentLayout = null;
	/**
	 * The dialog views are kept in fields because the listeners in showLoanDialog read them. Each
	 * new dialog replaces them.
	 */
	private RelativeLayout rangeLayout = null;
	private RadioGroup radioGroup = null;
	private EditText editPayment = null;
	private SeekBar seekBar = null;
	private TextView content = null;
	private TextView seekContent = null;
	private TextView seekBarText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.loan_discount_detail_layout);
		setTitle("贷款优惠");

		// These extras are fixed for the life of the activity and are sent unchanged with every
		// request.
		id = getIntent().getStringExtra("id");
		model_id = getIntent().getStringExtra("model_id");
		price = getIntent().getStringExtra("price");
		phone = getIntent().getStringExtra("phone");
		userId = getIntent().getStringExtra("userId");

		// 显示loading和网络连接错误的页面
		showLoadingView(true);
		// 请求数据刷新UI
		getData();
		((GlobalVariable) getApplication())
				.umengEvent(this, "LOANDISCOUNT_OPEN");
	}

	/**
	 * 初始化视图
	 */
	private void initView(LoanDiscountDetailBean.LoanDiscountDetailDataBean data) {
		// A response without data leaves the screen untouched. Otherwise every section is redrawn,
		// and this runs again after each refetch.
		if (data != null) {
			findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
			// 查看详细评估报告
			View detailLayout = findViewById(R.id.detailReport);
			detailLayout.setOnClickListener(this);
			// 电话
			View call = findViewById(R.id.phone);
			call.setOnClickListener(this);
			// 金融机构帮助
			View instiution_help = findViewById(R.id.help);
			instiution_help.setOnClickListener(this);

			// 金融机构贷款优惠标题
			TextView title = (TextView) findViewById(R.id.loan_title);
			title.setText(data.getTitle());
			// 机构logo
			ImageView branklogo = (ImageView) findViewById(R.id.branklogo);
			loadImage(data.getInstitution().getLogo(), branklogo);
			// 机构名称
			TextView brankName = (TextView) findViewById(R.id.brankname);
			brankName.setText(data.getInstitution().getName());
			// 认证标志
			if (StringUtils.isNotBlank(data.getAcr())) {
				TextView acr = (TextView) findViewById(R.id.mark);
				if ("超值".equalsIgnoreCase(data.getAcr())) {
					acr.setBackgroundResource(R.drawable.supervalue);
					acr.setVisibility(View.VISIBLE);
				} else if ("低价".equalsIgnoreCase(data.getAcr())) {
					acr.setBackgroundResource(R.drawable.lowprice);
					acr.setVisibility(View.VISIBLE);
				}
			}
			// 车辆价格
			TextView carPrice = (TextView) findViewById(R.id.car_price);
			carPrice.setText(String.valueOf(data.getPrice()));
			// 总价
			TextView totalPrice = (TextView) findViewById(R.id.total_price);
			totalPrice.setText(data.getTotal());
			// 是否有尾款
			if (StringUtils.isNotBlank(data.getTm_n_text())) {
				TextView hasFinalPayment = (TextView) findViewById(R.id.hasFinalPayment);
				hasFinalPayment.setText(data.getTm_n_text());
			}
			// 还款额
			TextView repayment = (TextView) findViewById(R.id.repayment);
			repayment.setText(data.getTm_n());
			TextView repaymentUnit = (TextView) findViewById(R.id.repaymentUnit);
			repaymentUnit.setText(data.getPeriod_text());
			// 期限
			Spinner spinner = (Spinner) findViewById(R.id.spinner);
			SpinnerAdapter adapter = new SpinnerAdapter(this,
					data.getT_all());
			spinner.setAdapter(adapter);
			spinner.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// getT_text is used here as a row index into the t_all list.
			spinner.setSelection(data.getT_text(), true);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// onResponse sets term before initView runs, so selecting the row that is
					// already current does not refetch. A blank term also blocks a request. The
					// row's tag holds its t value, set by SpinnerAdapter.getView.
					if (StringUtils.isNotBlank(term)
							&& !term.equalsIgnoreCase((String) view.getTag())) {
						term = (String) view.getTag();
						showLoadingView(false);
						getData();
						((GlobalVariable) getApplication()).umengEvent(
								LoanDiscountDetailActivity.this,
								"LOANDISCOUNT_PERIODS_CLICK");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// With a single term there is nothing to pick, so the spinner is disabled and its
			// arrow hidden.
			if (data.getT_all().size() == 1) {
				spinner.setEnabled(false);
				findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			}
			// 首付
			TextView payment = (TextView) findViewById(R.id.payment);
			payment.setText(data.getFormat_d());
			// 首付可调节范围
			if (Double.compare(dataBean.getD_range_max(),
					dataBean.getD_range_min()) == 1) {
				findViewById(R.id.paymentLayout).setOnClickListener(this);
			} else {
				findViewById(R.id.d_arrow).setVisibility(View.INVISIBLE);
			}
			// 尾款
			if (data.getFv_status() == 1) {
				View fv_view = findViewById(R.id.fv_layout);
				fv_view.setVisibility(View.VISIBLE);
				TextView format_fv = (TextView) findViewById(R.id.format_fv);
				format_fv.setText(data.getFormat_fv());
				// 尾款可调范围
				if (Double.compare(dataBean.getFv_range_max(),
						dataBean.getFv_range_min()) == 1) {
					fv_view.setOnClickListener(this);
				} else {
					findViewById(R.id.fv_arrow).setVisibility(View.INVISIBLE);
				}
			} else {
				findViewById(R.id.fv_layout).setVisibility(View.GONE);
			}
			// 标签
			FlowLayout tagsLayout = (FlowLayout) findViewById(R.id.tags_layout);
			// Old tags are cleared first, because initView runs again on every refresh.
			tagsLayout.removeAllViews();
			for (LoanDiscountDetailBean.TagsBean tag : data.getTags()) {
				initTagView(tag, tagsLayout);
			}
			// 描述
			TextView description = (TextView) findViewById(R.id.description);
			description.setText(data.getDescription());
			// FM
			TextView fm = (TextView) findViewById(R.id.fm);
			fm.setText(data.getFm());
			// 各期费率
			LinearLayout children = (LinearLayout) findViewById(R.id.periodsLayout);
			// The code treats the first three children and the last child as fixed and puts period
			// rows between them. With 4 fixed children and 2 rows (6 in all), this removes 2 views
			// starting at index 3, which restores the 4 fixed ones before new rows are added.
			int tempCount = children.getChildCount();
			if (tempCount > 4) {
				children.removeViews(3, tempCount - 4);
			}
			// 动态添加各期费率
			for (LoanDiscountDetailBean.PeriodsBean periods : data.getPeriods()) {
				initPeriodView(periods, children);
			}
			// 信息提示
			TextView info = (TextView) findViewById(R.id.informations);
			info.setText(data.getInformations());
			// 申请条件
			TextView conditions = (TextView) findViewById(R.id.apply_conditions);
			conditions.setText(data.getApply_conditions());
		}
	}

	/**
	 * FM各期费率布局
	 * 
	 * @param data
	 * @param layout
	 */
	private void initPeriodView(LoanDiscountDetailBean.PeriodsBean data,
			LinearLayout layout) {
		// Inflating with a null parent means the row's root layout parameters are not applied
		// until addView.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.loan_period_item, null);
		TextView left = (TextView) view.findViewById(R.id.left);
		left.setText(data.getPeriod());
		TextView right = (TextView) view.findViewById(R.id.right);
		right.setText(data.getRate());
		// Inserting at count - 1 places each row just before the last fixed child, so rows appear
		// in list order above it.
		layout.addView(view, layout.getChildCount() - 1);
	}

	/**
	 * 添加标签view
	 * 
	 * @param data
	 * @param layout
	 */
	private void initTagView(LoanDiscountDetailBean.TagsBean data,
			FlowLayout layout) {
		// 标签
		TextView view = new TextView(this);
		// Sizes are given in dp and converted with the screen density: 6dp padding, 25dp height
		// and a 5dp right margin.
		int padding = Util.dipTopx(6, getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setText(data.getText());
		view.setTextColor(getResources().getColor(R.color.white));
		view.setGravity(Gravity.CENTER);
		// Type 1 gets a green background and type 2 a blue one. Any other type gets no background.
		switch (data.getType()) {
		case 1:
			view.setBackgroundResource(R.drawable.loanscheme_tag_green);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.loanscheme_tag_blue);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				Util.dipTopx(25, getResources().getDisplayMetrics().density));
		lp.setMargins(0, 0, Util.dipTopx(5, getResources().getDisplayMetrics().density), 0);
		layout.addView(view, lp);
	}

	/**
	 * 网络请求数据
	 */
	private void getData() {
		// The first request sends only id, model_id and price. Later requests also send t, d and
		// fv once the response or the user has set them.
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);
		param.put("model_id", model_id);
		param.put("price", price);
		if (StringUtils.isNotBlank(term)) {
			param.put("t", term);
		}
		if (downPayment != -1) {
			param.put("d", String.valueOf(downPayment));
		}
		if (finalPayment != -1) {
			param.put("fv", String.valueOf(finalPayment));
		}
		GsonRequest<LoanDiscountDetailBean> request = new GsonRequest<LoanDiscountDetailBean>(
				this, 1, // POST
				((GlobalVariable) getApplication()).getFinProjectsDetailAPI(),
				LoanDiscountDetailBean.class,
				new Response.Listener<LoanDiscountDetailBean>() {

					@Override
					public void onResponse(LoanDiscountDetailBean bean) {
						// The server's values are copied back into the choice fields, so the next
						// request repeats them unless the user changes one.
						LoanDiscountDetailBean.LoanDiscountDetailDataBean data = bean.getData();
						if (data != null) {
							dataBean = data;
							term = dataBean.getT();
							downPayment = dataBean.getD();
							finalPayment = dataBean.getFv();
						}
						// initView is called even when data is null, and it does nothing in that
						// case. The loading view is still dismissed either way.
						initView(data);
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, param);
		// The request is tagged with the class name, so it can be found by that tag in the queue.
		request.setTag(getClass().getName());
		mQueue.add(request);
	}

	/**
	 * 异步加载机构logo
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplicationContext())
				.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable) {
								// The image view is made visible only once a drawable has arrived.
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

	// 实现onClick方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:// 拨打电话
			callFun();
			((GlobalVariable) getApplication()).umengEvent(this,
					"LOANDISCOUNT_CALL");
			break;
		case R.id.detailReport:// 详细评估报告
			Intent intent = new Intent(this,
					LoanDetailReportActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("model_id", model_id);
			// The report screen gets the values from the latest response, not the values as first
			// passed into this activity.
			intent.putExtra("price", String.valueOf(dataBean.getPrice()));
			intent.putExtra("t", dataBean.getT());
			intent.putExtra("d", String.valueOf(dataBean.getD()));
			intent.putExtra("fv", String.valueOf(dataBean.getFv()));
			startActivity(intent);
			((GlobalVariable) getApplication()).umengEvent(this,
					"LOANDISCOUNT_REPORT");
			break;
		case R.id.help:// 金融机构帮助
			// 跳转到H5页面
			Intent webView = new Intent(this, HomeWebView.class);
			webView.putExtra("url", dataBean.getInstitution_url());
			webView.putExtra("title", "金融机构简介");
			startActivity(webView);
			((GlobalVariable) getApplication()).umengEvent(this,
					"LOANDISCOUNT_INTRODUCTION");
			break;
		case R.id.paymentLayout:
			// This range check repeats the one made in initView, because the listener may remain
			// from an earlier response whose range was wider.
			if (Double.compare(dataBean.getD_range_max(),
					dataBean.getD_range_min()) == 1) {
				// The price is multiplied by 10000 so it shares a unit with min, max and the typed
				// amount. All three are divided by it to get percentages. d_type decides whether
				// the percentage slider is offered.
				showLoanDialog(R.layout.loan_discount_payment_dialog_layout,
						dataBean.getD_type(), dataBean.getD_range_min(),
						dataBean.getD_range_max(), dataBean.getPrice() * 10000,
						dataBean.getD(),
						"首付范围" + dataBean.getD_range_format(),
						dataBean.getDp());
				((GlobalVariable) getApplication()).umengEvent(
						LoanDiscountDetailActivity.this,
						"LOANDISCOUNT_DOWNPAYMENT_CLICK");
			}
			break;
		case R.id.fv_layout:
			if (Double.compare(dataBean.getFv_range_max(),
					dataBean.getFv_range_min()) == 1) {
				showLoanDialog(R.layout.loan_discount_finalpayment_dialog_layout,
						dataBean.getFv_status(), dataBean.getFv_range_min(),
						dataBean.getFv_range_max(), dataBean.getPrice() * 10000,
						dataBean.getFv(), "尾款范围" + dataBean.getFv_range(),
						dataBean.getFvp());
				((GlobalVariable) getApplication()).umengEvent(
						LoanDiscountDetailActivity.this,
						"LOANDISCOUNT_FINAL_CLICK");
			}
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void callFun() {
		// Nothing happens when no phone number was passed in the intent.
		if (StringUtils.isNotBlank(phone)) {
			Map<String, String> callFlag = new HashMap<String, String>();
			callFlag.put("object_id", userId);
			callFlag.put("source", "fin-project");
			callFlag.put("term", "sales");
			((GlobalVariable) getApplication()).callFun(this, phone, callFlag,
					getIntent());
		}
	}

	// 显示弹出层
	private void showLoanDialog(final int layoutId, int status, final double min,
			final double max, final double price, double initValue,
			String rangeText, String p) {
		// 创建Dialog
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		// Each call builds a new dialog and inflates a new view. layoutId later decides whether
		// the result becomes the down payment or the final payment.
		View Dialogview = LayoutInflater.from(this)
				.inflate(layoutId, null);
		// 全局赋值
		radioGroup = (RadioGroup) Dialogview.findViewById(R.id.radioGroup);
		percentLayout = (RelativeLayout) Dialogview
				.findViewById(R.id.percentLayout);
		rangeLayout = (RelativeLayout) Dialogview
				.findViewById(R.id.rangeLayout);
		seekBar = (SeekBar) Dialogview.findViewById(R.id.seekbar);
		seekBarText = (TextView) Dialogview.findViewById(R.id.seekbarText);
		editPayment = (EditText) Dialogview.findViewById(R.id.edit);
		content = (TextView) Dialogview.findViewById(R.id.content);
		seekContent = (TextView) Dialogview.findViewById(R.id.seekcontent);
		// 初始化seekContent值
		seekContent.setText(Util.formatPriceNumber(initValue) + "元");
		seekBarText.setText(p + "%");

		// Status 1 offers both a percentage slider and an amount field, with the slider selected
		// first. Any other status hides the radio group and shows only the amount field.
		if (status == 1) {
			// 默认选中百分比按钮
			radioGroup.check(R.id.rb_percent);
			// 显示滑动条层，隐藏区间输入层
			percentLayout.setVisibility(View.VISIBLE);
			rangeLayout.setVisibility(View.GONE);
			// 滑动条监听
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onProgressChanged(SeekBar bar, int progress,
						boolean fromUser) {
					if (fromUser) {
						// The percentage is min/price plus the chosen fraction of the span.
						// Example: price 200000, min 40000, max 120000 gives a bar max of 40. At
						// progress 10 this is round((0.4 * 10 / 40 + 0.2) * 100) = 30, shown as
						// 30% and 60000元.
						int p = (int) Math
								.round(((max - min)
										/ price
										* (1.0 * progress / bar.getMax()) + min
										/ price) * 100);
						seekBarText.setText(p + "%");
						seekContent.setText(Util.formatPriceNumber(price * p
								/ 100.0) + "元");
					}
				}
			});
			// The bar spans the range as whole percentage points of the price, so each step is one
			// percent. The start position is the initial value's offset from min in the same
			// units.
			seekBar.setMax((int) Math.round((max - min) / price * 100));
			double init = (initValue - min) / price * 100;
			seekBar.setProgress((int) Math.round(init));
			// RadioGroup选中状态改变监听
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.rb_percent:// 百分比发生改变
								percentLayout.setVisibility(View.VISIBLE);
								rangeLayout.setVisibility(View.GONE);
								if (layoutId == R.layout.loan_discount_payment_dialog_layout) {
									((GlobalVariable) getApplication())
											.umengEvent(
													LoanDiscountDetailActivity.this,
													"DOWNPAYMENT_PERCENT_SWITCH");
								} else {
									((GlobalVariable) getApplication())
											.umengEvent(
													LoanDiscountDetailActivity.this,
													"FINAL_PERCENT_SWITCH");
								}
								break;
							case R.id.rb_range:// 区间范围发生改变
								percentLayout.setVisibility(View.GONE);
								rangeLayout.setVisibility(View.VISIBLE);
								if (layoutId == R.layout.loan_discount_payment_dialog_layout) {
									((GlobalVariable) getApplication())
											.umengEvent(
													LoanDiscountDetailActivity.this,
													"DOWNPAYMENT_SUM_SWITCH");
								} else {
									((GlobalVariable) getApplication())
											.umengEvent(
													LoanDiscountDetailActivity.this,
													"FINAL_SUM_SWITCH");
								}
								break;
							}
						}
					});
		} else {
			radioGroup.setVisibility(View.GONE);
			// 默认选中区间范围按钮
			radioGroup.check(R.id.rb_range);
			// 滑动条层设置为不可见
			percentLayout.setVisibility(View.GONE);
			rangeLayout.setVisibility(View.VISIBLE);
		}
		final TextView confirmView = (TextView) Dialogview
				.findViewById(R.id.confirmTV);
		editPayment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that is not a number leaves the last message and the button state as they
				// were. A number from min to max, both ends included, shows its share of the
				// price. For example, 50000 of 200000 shows 25%. Anything outside that range
				// disables the confirm button.
				if (NumberUtils.isNumber(s.toString())) {
					double temp = NumberUtils.createDouble(s.toString());
					if (NumberUtils.compare(temp, min) != -1
							&& NumberUtils.compare(temp, max) != 1) {
						content.setText(String.valueOf(Math.round(temp / price
								* 100))
								+ "%");
						confirmView.setEnabled(true);
					} else {
						content.setText("超出约定范围");
						confirmView.setEnabled(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The text is set after the watcher is attached, so the watcher runs once on the initial
		// value and fills the percentage and the confirm state.
		editPayment.setText(Util.formatNumber(initValue, 0, 0));
		TextView formatFv = (TextView) Dialogview
				.findViewById(R.id.range_format);
		formatFv.setText(rangeText);

		TextView cancelView = (TextView) Dialogview
				.findViewById(R.id.cancelTV);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁dialog
				dialog.dismiss();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double result = 0;
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.rb_percent:// 选中百分比按钮
					// Each progress step counts as one percent of the price, added to min.
					// Example: progress 10, min 40000, price 200000 gives round((0.1 + 0.2) *
					// 200000) = 60000.
					result = Math.round((seekBar.getProgress() / 100.0
							+ min / price)
							* price);
					break;
				case R.id.rb_range:// 选中区间范围按钮
					String value = editPayment.getText().toString();
					// Only a numeric string is taken. Any other text keeps the dialog open and
					// nothing is stored or requested.
					if (NumberUtils.isNumber(value)) {
						result = NumberUtils
								.createDouble(editPayment.getText().toString());
					} else {
						return;
					}
					break;
				}
				// 显示LoadingView
				showLoadingView(false);
				// Only the field that belongs to this dialog changes. getData then sends it
				// together with the other current choices.
				if (layoutId == R.layout.loan_discount_payment_dialog_layout) {
					downPayment = result;
				} else {
					finalPayment = result;
				}
				getData();
				// 销毁dialog
				dialog.dismiss();
			}
		});
		// 显示dialog
		dialog.setContentView(Dialogview);
		dialog.show();
	}

	/**
	 * Backs the term spinner. Each item shows its t_text as the label and stores its t value as
	 * the view tag, which the selection listener compares with term.
	 */
	private static class SpinnerAdapter extends BaseAdapter {

		private List<LoanDiscountDetailBean.TBean> dataList = null;
		private Context context = null;

		public SpinnerAdapter(Context context,
				List<LoanDiscountDetailBean.TBean> dataList) {
			this.dataList = dataList;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the spinner shows no rows.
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
			// A new view is created on every call and convertView is ignored. BaseAdapter also
			// uses this view for dropdown rows, so they share the 48dp height and right alignment.
			LoanDiscountDetailBean.TBean dto = dataList.get(position);
			TextView view = new TextView(context);
			view.setText(dto.getT_text());
			view.setTag(dto.getT());
			view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			view.setPadding(0, 0, Util.dipTopx(16, context.getResources().getDisplayMetrics().density), 0);
			view.setTextColor(context.getResources().getColor(R.color.gray_color1));
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Util.dipTopx(48, context.getResources().getDisplayMetrics().density));
			view.setLayoutParams(lp);
			return view;
		}

	}

	@Override
	protected void onPause() {
		// Each lifecycle callback also passes the activity to the application object's matching
		// pause and resume hooks.
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}
}
