/*
 * Loads an existing bargain offer, lets the user adjust it, and posts the changes back. onCreate
 * sends the edit-data request. The response is stored in mBean, and assignData turns its key/value
 * option lists into matching id and label arrays plus preselected indices. A handler message then
 * runs initView, which fills the spinners, fee fields and product texts. The confirm button runs
 * doSubmitValidate, which checks the price against the model's price bands and may submit through
 * doSubmit. Additional and free products are edited in separate activities whose results arrive in
 * onActivityResult, and the text "无" in those views marks "nothing set" for both submitting and
 * relaunching.
 */
package cn.com.dordevel.bargain;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderNewDataBean;
import cn.com.dordevel.beans.SolutionDetailEditBaseBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.SharedSpinnerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Also handles clicks for the confirm button and the two product rows registered in onCreate.
 */
public class SolutionDetailEditActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * 增值产品/金融产品请求
	 */
	private static final int REQUEST_SOLUTION_ADDITIONAL = 0;
	/**
	 * 免费增送请求
	 */
	private static final int REQUEST_SOLUTION_FREE = 1;
	/**
	 * 初始化View
	 */
	private static final int INITVIEW = 1000;
	/**
	 * Position i in each of these four label arrays stands for server code i + 1, because
	 * assignData subtracts 1 and doSubmit adds 1, so reordering entries changes what gets sent.
	 */
	private static final String[] DEFAULT_ISLOAN_ARRAY = { "需要", "不需要" };
	private static final String[] DEFAULT_ISREPLACE_ARRAY = { "是", "否" };
	private static final String[] DEFAULT_ISINSURANCE_ARRAY = { "店内购买", "自行购买" };
	private static final String[] DEFAULT_ISLICENSE_ARRAY = { "店内上牌", "自行上牌" };
	private RequestQueue mQueue = null;
	/**
	 * Stays null until the edit-data response arrives; initView does nothing while it is null.
	 */
	private SolutionDetailEditBaseBean.SolutionDetailEditBean mBean = null;
	private Handler mHandler = null;
	/**
	 * deadlineDaysArray holds server keys and deadlineDaysStrArray the labels built from the same
	 * list, so a spinner position indexes both; the color id/name pairs below follow the same
	 * rule.
	 */
	private String[] deadlineDaysArray;
	private String[] deadlineDaysStrArray;
	private String[] outerColorIdArray;
	private String[] outerColorNameArray;
	private String[] innerColorIdArray;
	private String[] innerColorNameArray;
	/**
	 * A value of -1 means no preselection: initView skips setSelection for any negative index, and
	 * ArrayUtils.indexOf also returns -1 when the selected key is not in the list.
	 */
	private int outerColorIndex = -1;
	private int innerColorIndex = -1;
	private int isLoanIndex = -1;
	private int isReplaceIndex = -1;
	private int isInsuranceIndex = -1;
	private int isLicenseIndex = -1;
	private int deadlineDaysIndex = -1;

	private EditText remark_et;
	private TextView additional_products_fees;
	private TextView additional_products;
	private TextView free_products;
	private TextView city_name;
	private TextView license_city_name;

	private Spinner outercolor_spinner;
	private Spinner innercolor_spinner;
	private Spinner loan_spinner;
	private Spinner replace_spinner;
	private Spinner insurance_spinner;
	private Spinner reg_spinner;
	private Spinner deadline_days_spinner;
	/**
	 * Raw fee string for the additional products; it is taken from the bean or from
	 * SolutionAdditionalActivity and sent unformatted.
	 */
	private String additionalFees;
	private AlertDialog stateChangeDailog = null;
	// 输入提示
	private ExposeDialog exposeDialog = null;

	private EditText price_et;
	private EditText license_fees_et;
	private EditText examination_fees_et;
	private EditText garage_fees_et;
	private TextView car_price;
	private TextView model_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution_detail_edit);
		/** 设置Header **/
		setTitle("调整出价");

		mQueue = Volley.newRequestQueue(this);

		// The response listener posts INITVIEW instead of calling initView itself, so view setup
		// runs from this handler's queue after assignData has filled the arrays.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case INITVIEW:
					initView();
					break;
				}
			}
		};

		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.additional_products_ll).setOnClickListener(this);
		findViewById(R.id.free_products_ll).setOnClickListener(this);

		model_name = (TextView) findViewById(R.id.model_name);
		car_price = (TextView) findViewById(R.id.car_price);
		city_name = (TextView) findViewById(R.id.city_name);
		license_city_name = (TextView) findViewById(R.id.license_city_name);
		price_et = (EditText) findViewById(R.id.price_et);
		outercolor_spinner = (Spinner) findViewById(R.id.outercolor_spinner);
		innercolor_spinner = (Spinner) findViewById(R.id.innercolor_spinner);
		loan_spinner = (Spinner) findViewById(R.id.loan_spinner);
		replace_spinner = (Spinner) findViewById(R.id.replace_spinner);
		insurance_spinner = (Spinner) findViewById(R.id.insurance_spinner);
		reg_spinner = (Spinner) findViewById(R.id.reg_spinner);
		deadline_days_spinner = (Spinner) findViewById(R.id.deadline_days_spinner);
		license_fees_et = (EditText) findViewById(R.id.license_fees_et);
		examination_fees_et = (EditText) findViewById(R.id.examination_fees_et);
		garage_fees_et = (EditText) findViewById(R.id.garage_fees_et);
		additional_products_fees = (TextView) findViewById(R.id.additional_products_fees);
		additional_products = (TextView) findViewById(R.id.additional_products);
		free_products = (TextView) findViewById(R.id.free_products);
		remark_et = (EditText) findViewById(R.id.remark_et);
		remark_et.addTextChangedListener(new TextWatcher() {
			// Set by onTextChanged to start + count, the end of the latest edit; for example,
			// pasting 10 characters at position 90 gives 100.
			private int changeEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changeEnd = start + count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int selectionEnd = changeEnd;
				// Caps the remark at 140 characters by cutting the overflow just before the end
				// of the changed text, so text typed, pasted or set is what gets trimmed. For
				// example, length 145 with the change ending at 100 deletes characters 95 to 99.
				if (s.length() > 140) {
					int spare = s.length() - 140;
					s.delete(selectionEnd - spare, selectionEnd);
					messageDialog.showDialogMessage("报价说明最多140字");
				}
			}
		});

		// The loading view stays up until one of getData's callbacks dismisses it.
		showLoadingView(true);
		getData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		if (mBean != null) {
			model_name.setText(mBean.getModel().getSeries_name() + " "
					+ mBean.getModel().getModel_name());
			// formatPrice groups digits for display only; the raw values stay in mBean.
			car_price.setText("指导价：" + formatPrice(mBean.getModel().getPrice()) + "元");
			// 购车城市
			city_name.setText("购车城市：" + mBean.getDemand().getCity_name());
			// 上牌城市
			license_city_name.setText("上牌城市："
					+ mBean.getDemand().getLicense_city_name());
			// Appending "" turns the number into text, because TextView.setText(int) would treat
			// an int as a resource id.
			price_et.setText(mBean.getDemand().getPrice_lists().getPrice() + "");
			// 车外观颜色
			if (outerColorNameArray != null && outerColorNameArray.length > 0) {
				SharedSpinnerAdapter adapter = new SharedSpinnerAdapter(this,
						outerColorNameArray);
				outercolor_spinner.setAdapter(adapter);
				if (outerColorIndex >= 0)
					outercolor_spinner.setSelection(outerColorIndex, true);
			}
			// 车内饰颜色
			if (innerColorNameArray != null && innerColorNameArray.length > 0) {
				SharedSpinnerAdapter adapter = new SharedSpinnerAdapter(this,
						innerColorNameArray);
				innercolor_spinner.setAdapter(adapter);
				if (innerColorIndex >= 0)
					innercolor_spinner.setSelection(innerColorIndex, true);
			}
			// 是否需要贷款
			SharedSpinnerAdapter adapter = new SharedSpinnerAdapter(this,
					DEFAULT_ISLOAN_ARRAY);
			loan_spinner.setAdapter(adapter);
			if (isLoanIndex >= 0)
				loan_spinner.setSelection(isLoanIndex, true);
			// 是否需要置换
			adapter = new SharedSpinnerAdapter(this, DEFAULT_ISREPLACE_ARRAY);
			replace_spinner.setAdapter(adapter);
			if (isReplaceIndex >= 0)
				replace_spinner.setSelection(isReplaceIndex, true);
			// 车险购买方式
			adapter = new SharedSpinnerAdapter(this, DEFAULT_ISINSURANCE_ARRAY);
			insurance_spinner.setAdapter(adapter);
			if (isInsuranceIndex >= 0)
				insurance_spinner.setSelection(isInsuranceIndex, true);
			// 购车牌照
			adapter = new SharedSpinnerAdapter(this, DEFAULT_ISLICENSE_ARRAY);
			reg_spinner.setAdapter(adapter);
			if (isLicenseIndex >= 0)
				reg_spinner.setSelection(isLicenseIndex, true);
			// 最晚提车期限
			if (deadlineDaysStrArray != null && deadlineDaysStrArray.length > 0) {
				SharedSpinnerAdapter deadlineDaysAdapter = new SharedSpinnerAdapter(
						this, deadlineDaysStrArray);
				deadline_days_spinner.setAdapter(deadlineDaysAdapter);
				if (deadlineDaysIndex >= 0)
					deadline_days_spinner.setSelection(deadlineDaysIndex, true);
			}

			// A fee of 0 shows as an empty field, and doSubmit sends an empty field back as "0",
			// so a zero fee comes back unchanged.
			if (mBean.getDemand().getPrice_lists().getExamination_fees() == 0) {
				examination_fees_et.setText("");
			} else {
				examination_fees_et.setText(""
						+ mBean.getDemand().getPrice_lists()
								.getExamination_fees());
			}
			if (mBean.getDemand().getPrice_lists().getLicense_fees() == 0) {
				license_fees_et.setText("");
			} else {
				license_fees_et.setText(""
						+ mBean.getDemand().getPrice_lists().getLicense_fees());
			}
			if (mBean.getDemand().getPrice_lists().getGarage_fees() == 0) {
				garage_fees_et.setText("");
			} else {
				garage_fees_et.setText(""
						+ mBean.getDemand().getPrice_lists().getGarage_fees());
			}

			// 增值产品/金融服务
			if (StringUtils.isEmpty(mBean.getDemand().getPrice_lists()
					.getAdditional_products())) {
				additional_products_fees.setVisibility(View.GONE);
				additional_products.setText("无");
				additional_products.setTextColor(getResources().getColor(
						R.color.gray_color1));
			} else {
				// Keeps the unformatted number as a string so doSubmit and
				// SolutionAdditionalActivity get plain digits, while the view shows the grouped
				// form.
				additionalFees = String.valueOf(mBean.getDemand()
						.getPrice_lists().getAdditional_products_fees());
				additional_products_fees.setText("价格："
						+ formatPrice(mBean.getDemand()
								.getPrice_lists()
								.getAdditional_products_fees()) + "元");
				additional_products.setText(mBean.getDemand()
						.getPrice_lists()
						.getAdditional_products());
			}
			// 免费增送
			if (StringUtils.isEmpty(mBean.getDemand().getPrice_lists()
					.getFree_products())) {
				free_products.setText("无");
				free_products.setTextColor(getResources().getColor(
						R.color.gray_color1));
			} else {
				free_products.setText(mBean.getDemand().getPrice_lists()
						.getFree_products());
			}
			// 备注
			if (StringUtils.isEmpty(mBean.getDemand().getRemark())) {
				remark_et.setHint("无");
				remark_et.setText("");
				remark_et.setTextColor(getResources().getColor(
						R.color.gray_color1));
			} else {
				remark_et.setText(mBean.getDemand().getRemark());
			}

			// The main and bottom containers appear only once data has been applied.
			findViewById(R.id.bottom_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.main_ll).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取方案编辑数据
	 */
	private void getData() {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", getIntent().getStringExtra("order_id"));
		// A "type" of 1 (the default when the extra is absent) sends who_type buyer; any other
		// value sends sales.
		int type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			parameter.put("who_type", "buyer");
		} else {
			parameter.put("who_type", "sales");
		}
		// Buyers add demand_id only when that extra is present, while sales always add
		// solution_id.
		if (type == 1) {
			if (getIntent().hasExtra("demand_id"))
				parameter.put("demand_id", getIntent()
						.getStringExtra("demand_id"));
		} else {
			parameter.put("solution_id",
					getIntent().getStringExtra("solution_id"));
		}

		GsonRequest<SolutionDetailEditBaseBean> gsonRequest = new GsonRequest<SolutionDetailEditBaseBean>(
				this, 1,
				((GlobalVariable) getApplication())
						.getBargainsEditSolutionAPI(),
				SolutionDetailEditBaseBean.class,
				new Response.Listener<SolutionDetailEditBaseBean>() {

					@Override
					public void onResponse(SolutionDetailEditBaseBean bean) {
						// assignData must run before INITVIEW is sent, because initView reads the
						// arrays and indices it builds.
						mBean = bean.getData();
						assignData();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is dismissed, so the content stays
						// hidden.
						dismissLoadingView();
					}
				}, parameter);

		mQueue.add(gsonRequest);
	}

	/**
	 * 处理data赋值
	 */
	private void assignData() {

		// 车外/内饰颜色
		if (mBean.getDemand() != null
				&& mBean.getDemand().getExterior_color() != null
				&& mBean.getDemand().getExterior_color().getSelect_list() != null
				&& mBean.getDemand().getIn_color() != null
				&& mBean.getDemand().getIn_color().getSelect_list() != null) {
			ArrayList<SolutionDetailEditBaseBean.KeyValue> colorList = mBean.getDemand()
					.getExterior_color().getSelect_list();
			// Keys are stored as strings so indexOf can match String.valueOf(selected): for keys
			// 3, 5, 7 and selected 5, outerColorIndex becomes 1.
			outerColorIdArray = new String[colorList.size()];
			outerColorNameArray = new String[colorList.size()];
			for (int i = 0; i < colorList.size(); i++) {
				SolutionDetailEditBaseBean.KeyValue spinnerBean = colorList.get(i);
				outerColorIdArray[i] = String.valueOf(spinnerBean.getKey());
				outerColorNameArray[i] = spinnerBean.getValue();
			}

			if (outerColorIdArray != null && outerColorIdArray.length > 0) {
				outerColorIndex = ArrayUtils.indexOf(outerColorIdArray,
						String.valueOf(mBean.getDemand().getExterior_color()
								.getSelected()));
			}

			colorList = mBean.getDemand().getIn_color().getSelect_list();
			innerColorIdArray = new String[colorList.size()];
			innerColorNameArray = new String[colorList.size()];
			for (int i = 0; i < colorList.size(); i++) {
				SolutionDetailEditBaseBean.KeyValue spinnerBean = colorList.get(i);
				innerColorIdArray[i] = String.valueOf(spinnerBean.getKey());
				innerColorNameArray[i] = spinnerBean.getValue();
			}
			if (innerColorIdArray != null && innerColorIdArray.length > 0) {
				innerColorIndex = ArrayUtils.indexOf(innerColorIdArray,
						String.valueOf(mBean.getDemand().getIn_color()
								.getSelected()));
			}
		}
		// 最晚提车日期
		if (mBean.getDemand() != null
				&& mBean.getDemand().getDeadline_data() != null
				&& mBean.getDemand().getDeadline_data().getSelect_list() != null) {
			ArrayList<SolutionDetailEditBaseBean.KeyValue> deadlineList = mBean.getDemand()
					.getDeadline_data().getSelect_list();
			deadlineDaysArray = new String[deadlineList.size()];
			deadlineDaysStrArray = new String[deadlineList.size()];
			for (int i = 0; i < deadlineList.size(); i++) {
				SolutionDetailEditBaseBean.KeyValue spinnerBean = deadlineList.get(i);
				deadlineDaysArray[i] = String.valueOf(spinnerBean.getKey());
				// Each label wraps the server value in "成交后…内"; for a value of "7天" the spinner
				// shows "成交后7天内", while deadlineDaysArray keeps the key.
				deadlineDaysStrArray[i] = "成交后" + spinnerBean.getValue() + "内";
			}
			if (deadlineDaysArray != null && deadlineDaysArray.length > 0) {
				deadlineDaysIndex = ArrayUtils.indexOf(deadlineDaysArray,
						String.valueOf(mBean.getDemand().getDeadline_data()
								.getSelected()));
			}
		}
		// 是否需要贷款
		isLoanIndex = mBean.getDemand().getLoan() - 1;
		// 是否需要置换
		isReplaceIndex = mBean.getDemand().getReplace() - 1;
		// 车险购买方式
		isInsuranceIndex = mBean.getDemand().getInsurance() - 1;
		// 购车牌照
		isLicenseIndex = mBean.getDemand().getRegister() - 1;
	}

	/**
	 * 提交调整出价
	 */
	private void doSubmit() {
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", mBean.getOrder_id());
		parameter.put("price", price_et.getText().toString());
		// The spinner position indexes the id array that matches the labels shown, so the server
		// gets the color key, not the name.
		if (innerColorIdArray != null && innercolor_spinner.getSelectedItemPosition() >= 0)
			parameter.put("inner_color",
					innerColorIdArray[innercolor_spinner.getSelectedItemPosition()]);
		if (outerColorIdArray != null && outercolor_spinner.getSelectedItemPosition() >= 0)
			parameter.put("outer_color",
					outerColorIdArray[outercolor_spinner.getSelectedItemPosition()]);
		// Adding 1 turns spinner positions back into server codes, reversing the subtraction in
		// assignData.
		parameter.put("register", reg_spinner.getSelectedItemPosition() + 1
				+ "");
		parameter.put("loan", loan_spinner.getSelectedItemPosition() + 1 + "");
		parameter.put("replace",
				replace_spinner.getSelectedItemPosition() + 1 + "");
		parameter.put("insurance",
				insurance_spinner.getSelectedItemPosition() + 1 + "");
		if (deadlineDaysArray != null && deadline_days_spinner.getSelectedItemPosition() >= 0)
			parameter.put("deadline_days", deadlineDaysArray[deadline_days_spinner
					.getSelectedItemPosition()]);
		// Empty fee fields are sent as "0" rather than left out.
		if (StringUtils.isEmpty(examination_fees_et.getText().toString())) {
			parameter.put("examination_fees", "0");
		} else {
			parameter.put("examination_fees", examination_fees_et.getText()
					.toString());
		}
		if (StringUtils.isEmpty(garage_fees_et.getText().toString())) {
			parameter.put("garage_fees", "0");
		} else {
			parameter.put("garage_fees", garage_fees_et.getText().toString());
		}
		if (StringUtils.isEmpty(license_fees_et.getText().toString())) {
			parameter.put("license_fees", "0");
		} else {
			parameter.put("license_fees", license_fees_et.getText().toString());
		}
		// The "无" placeholder means none set, so products and their fee are sent only when real
		// text is shown.
		if (!"无".equals(additional_products.getText().toString())) {
			parameter.put("additional_products", additional_products.getText()
					.toString());
			parameter.put("additional_products_fees", additionalFees);
		}
		if (!"无".equals(free_products.getText().toString())) {
			parameter.put("free_products", free_products.getText().toString());
		}

		// The remark is always sent, possibly as an empty string.
		parameter.put("remark", remark_et.getText().toString());

		GsonRequest<BargainOrderNewDataBean> gsonRequest = new GsonRequest<BargainOrderNewDataBean>(
				this, 1,
				((GlobalVariable) getApplication())
						.getBargainChangePriceNewAPI(),
				BargainOrderNewDataBean.class,
				new Response.Listener<BargainOrderNewDataBean>() {

					@Override
					public void onResponse(BargainOrderNewDataBean bean) {
						dismissLoadingView();
						// When state_changed is reported, no success message or refresh follows; a
						// dialog offers to open the accepted solution instead.
						if (bean.getData().isState_changed()) {
							showStateChangeDailog(bean.getData()
									.getAccepted_solution().getSolution_id());
						} else {
							messageDialog.showDialogMessage("调整出价成功");
							// 刷新比价页面
							Intent intent = new Intent("refresh_bargain_order");
							((GlobalVariable) getApplication()).getLbm()
									.sendBroadcast(intent);
							setResult(RESULT_OK);
							finish();
						}

					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, parameter);
		// Tags the request with the class name so queued requests from this screen can be matched
		// by tag.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * 检验
	 */
	private void doSubmitValidate() {
		if (StringUtils.isEmpty(price_et.getText().toString())) {
			messageDialog.showDialogMessage("请输入出价");
		} else {
			// Checks run in order, and the first match wins. Example with guide 200000, low
			// 180000, middle 190000, high 220000: 230000 gets the "too high" notice; 210000 gets a
			// confirm prompt; 185000 gets the second confirm prompt; 170000 gets the "too low"
			// notice; 195000 or 200000 submits directly.
			int price_int = Integer.parseInt(price_et.getText().toString());
			int guide_price = mBean.getModel().getPrice();
			if (price_int > mBean.getModel().getPrice_high()) {
				showPriceTips2Dailog(R.layout.solution_price_dialog_tip_layout,
						"您的出价过高，请重新输入");
			} else if (price_int > guide_price
					&& price_int <= mBean.getModel().getPrice_high()) {
				showPriceTipsDailog(R.layout.bargain_launch_tips_dialog_layout);
			} else if (price_int >= mBean.getModel().getPrice_low()
					&& price_int < mBean.getModel().getPrice_middle()) {
				showPriceTipsDailog(R.layout.bargain_launch_tips_dialog2_layout);
			} else if (price_int < mBean.getModel().getPrice_low()) {
				showPriceTips2Dailog(R.layout.solution_price_dialog_tip_layout,
						"您的出价过低，请重新输入");
			} else {
				doSubmit();
			}
		}
	}

	/**
	 * A notice-only dialog: its confirm button dismisses it and returns focus to the price field
	 * without submitting.
	 */
	private void showPriceTips2Dailog(int layoutID, String content) {
		View view = LayoutInflater.from(this).inflate(layoutID, null);
		TextView content_tv = (TextView) view.findViewById(R.id.content);
		content_tv.setText(content);
		exposeDialog = null;
		exposeDialog = new ExposeDialog(this, null);
		view.findViewById(R.id.confirmTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						price_et.requestFocus();
						exposeDialog.dismiss();
					}
				});

		exposeDialog.setContentView(view);
		exposeDialog.show();
	}

	/**
	 * Confirming in this dialog continues to doSubmit, while cancelling returns focus to the price
	 * field.
	 */
	private void showPriceTipsDailog(int layoutID) {
		exposeDialog = null;
		exposeDialog = new ExposeDialog(this, layoutID, new ExposeDialog.OnConfirm2ClickListener() {

			@Override
			public void onConfirmClick(String exposeString) {
				doSubmit();
			}
		}, new ExposeDialog.OnCancel2ClickListener() {

			@Override
			public void onCancelClickListener() {
				price_et.requestFocus();
			}
		});
		exposeDialog.show();
	}

	/**
	 * 成交状态改变提示
	 */
	private void showStateChangeDailog(final String deal_solution_id) {
		// 创建对话框
		stateChangeDailog = null;
		// Cancel only closes the dialog. Confirm opens SolutionDetailActivity with the order id,
		// the same type extra and the accepted solution id, and this screen stays open.
		stateChangeDailog = new AlertDialog.Builder(this).create();
		View layout = LayoutInflater.from(this).inflate(
				R.layout.solution_state_change_dialog_layout, null);
		layout.findViewById(R.id.cancelTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stateChangeDailog.dismiss();
					}
				});

		layout.findViewById(R.id.confirmTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stateChangeDailog.dismiss();
						Intent intent = new Intent(SolutionDetailEditActivity.this, SolutionDetailActivity.class);
						intent.putExtra("order_id", mBean.getOrder_id());
						intent.putExtra("type", getIntent().getIntExtra("type", 1));
						intent.putExtra("solution_id", deal_solution_id);
						startActivity(intent);


					}
				});

		stateChangeDailog.setView(layout);
		stateChangeDailog.show();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.confirm_btn:
				doSubmitValidate();
				break;
			case R.id.additional_products_ll: // 增值产品/金融服务
				Intent additional_intent = new Intent(this, SolutionAdditionalActivity.class);
				// "无" is turned into empty extras so the editor opens blank instead of showing the
				// placeholder as a product.
				if ("无".equals(additional_products.getText().toString())) {
					additional_intent.putExtra("additional_fees", "");
					additional_intent.putExtra("additional_products", "");
				} else {
					additional_intent.putExtra("additional_fees", additionalFees);
					additional_intent.putExtra("additional_products", additional_products.getText().toString());
				}
				startActivityForResult(additional_intent, REQUEST_SOLUTION_ADDITIONAL);
				break;
			case R.id.free_products_ll: // 免费增送
				Intent free_intent = new Intent(this, SolutionFreeActivity.class);
				// Same placeholder rule as above for the free-products editor.
				if ("无".equals(free_products.getText().toString())) {
					free_intent.putExtra("free_products", "");
				} else {
					free_intent.putExtra("free_products", free_products.getText().toString());
				}
				startActivityForResult(free_intent, REQUEST_SOLUTION_FREE);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		// 增值产品/报价设置
		case REQUEST_SOLUTION_ADDITIONAL:
			if (resultCode == RESULT_OK) {
				// A result counts only when both fee and products are non-empty; otherwise the row
				// goes back to the "无" state and additionalFees becomes "", so doSubmit and the
				// next launch treat it as unset.
				additionalFees = intent.getStringExtra("additional_fees");
				String additionalProducts = intent.getStringExtra("additional_products");
				if (StringUtils.isNotEmpty(additionalFees) && StringUtils.isNotEmpty(additionalProducts)) {
					// The fee is parsed back to an int only to format it for display; the raw
					// string stays in additionalFees.
					additional_products_fees.setText("价格：" + formatPrice(Integer.parseInt(additionalFees)) + "元");
					additional_products_fees.setVisibility(View.VISIBLE);
					additional_products.setText(additionalProducts);
					additional_products.setTextColor(getResources().getColor(R.color.orange_color));
				} else {
					additionalFees = "";
					additional_products_fees.setText("");
					additional_products_fees.setVisibility(View.GONE);
					additional_products.setText("无");
					additional_products.setTextColor(getResources().getColor(R.color.gray_color1));
				}
			}
			break;
		// 免费增送
		case REQUEST_SOLUTION_FREE:
			if (resultCode == RESULT_OK) {
				String freeProducts = intent.getStringExtra("free_products");
				// An empty result resets the row to the gray "无" placeholder, and doSubmit then
				// leaves free_products out.
				if (StringUtils.isNotEmpty(freeProducts)) {
					free_products.setText(freeProducts);
					free_products.setTextColor(getResources().getColor(R.color.orange_color));
				} else {
					free_products.setText("无");
					free_products.setTextColor(getResources().getColor(R.color.gray_color1));
				}
			}
			break;
		default:
			break;
		}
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

	private String formatPrice(int price) {
		// The pattern groups digits in threes using the default locale's separator; for example,
		// 123456 gives "123,456".
		DecimalFormat df = new DecimalFormat(",###");
		return df.format(price);
	}

}
