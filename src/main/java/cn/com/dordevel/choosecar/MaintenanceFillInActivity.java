/*
 * On create it POSTs the order id to load the appointment detail, and keeps the form hidden until
 * assignView has filled it. The submit menu item validates the form and POSTs it to getSubmitAPI,
 * then opens the order page and finishes. The dealer hours kept from the load are what the hour
 * dialog offers later. Both requests carry TAG and are cancelled in onDestroy.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AppointMaintainDetailBaseBean;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 填写预约信息：预约日期、时间、车牌、联系人、手机号，提交后打开保养订单页。
 * 返回键离开时为 RESULT_OK（预约保养页保留），提交成功后为 RESULT_CANCELED（预约保养页随之关闭）
 */
public class MaintenanceFillInActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Used three ways: as the intent extra the id is read from, as the POST parameter name in both
	 * requests, and as the extra handed to the order page.
	 */
	public static final String KEY_MAINTENANCE_ORDER_ID = "maintenance_order_id";
	/**
	 * Both requests are tagged with it, so one cancelAll in onDestroy reaches each of them.
	 */
	public static final String TAG = MaintenanceFillInActivity.class.getSimpleName();

	private static final int MENU_ITEM_SUBMIT = 0;

	private RequestQueue requestQueue;
	private String orderId;
	private View contentLayout;
	private TextView dealerText;
	private TextView carText;
	private TextView moneyText;
	private TextView dateText;
	private TextView hourText;
	private EditText licenseEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private String amHours;
	private String pmHours;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_fill_in_layout);
		setTitle("填写预约信息");
		requestQueue = Volley.newRequestQueue(this);
		orderId = getIntent().getStringExtra(KEY_MAINTENANCE_ORDER_ID);
		// Set before anything can fail, so every exit except a successful submit reports this
		// result.
		setResult(RESULT_OK);

		contentLayout = findViewById(R.id.fill_in_content_layout);
		// Stays hidden until assignView runs, and the submit handler reads this visibility as
		// proof that the detail has loaded.
		contentLayout.setVisibility(View.GONE);
		dealerText = (TextView) findViewById(R.id.fill_in_dealer_text);
		carText = (TextView) findViewById(R.id.fill_in_car_text);
		moneyText = (TextView) findViewById(R.id.fill_in_money_text);
		dateText = (TextView) findViewById(R.id.fill_in_date_text);
		hourText = (TextView) findViewById(R.id.fill_in_hour_text);
		licenseEdit = (EditText) findViewById(R.id.fill_in_license_edit);
		nameEdit = (EditText) findViewById(R.id.fill_in_name_edit);
		phoneEdit = (EditText) findViewById(R.id.fill_in_phone_edit);
		dateText.setOnClickListener(this);
		hourText.setOnClickListener(this);

		executeInit();
	}

	@Override
	protected void onDestroy() {
		// Cancels whichever of the init and submit requests is still queued.
		requestQueue.cancelAll(TAG);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_SUBMIT, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_SUBMIT) {
			// If loading failed, the layout stays GONE and submit does nothing. Returning true
			// still consumes the tap.
			if (contentLayout.getVisibility() == View.VISIBLE && validate()) {
				executeSubmit();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void executeInit() {
		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_MAINTENANCE_ORDER_ID, orderId);
		// method 1 is POST
		GsonRequest<AppointMaintainDetailBaseBean> gsonRequest = new GsonRequest<AppointMaintainDetailBaseBean>(this, 1,
				((GlobalVariable) getApplication()).getAppintMaintainDetailAPI(), AppointMaintainDetailBaseBean.class,
				new Response.Listener<AppointMaintainDetailBaseBean>() {
					@Override
					public void onResponse(AppointMaintainDetailBaseBean bean) {
						dismissLoadingView();
						assignView(bean.getData());
					}
				}, new LoadingErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void assignView(AppointMaintainDetailBaseBean.AppointMaintainDetailBean data) {
		// Kept as raw strings. They are parsed only when the hour dialog opens, where a bad value
		// falls back to a default.
		amHours = data.getDealer().getAm_hours();
		pmHours = data.getDealer().getPm_hours();
		dealerText.setText(data.getDealer().getName() + "\n" + data.getDealer().getAddress());
		carText.setText(data.getSeries().getName() + " " + data.getModel().getFull_name());
		moneyText.setText("￥" + AppointMaintainDetailActivity.formatPrice(data.getMoney()) + " （节省￥"
				+ AppointMaintainDetailActivity.formatPrice(data.getSavings()) + "）");
		dateText.setText(data.getDate());
		hourText.setText(data.getHour());
		licenseEdit.setText(data.getLicense());
		nameEdit.setText(data.getName());
		phoneEdit.setText(data.getPhone());
		// Shown only after every field is set, which is what enables submitting.
		contentLayout.setVisibility(View.VISIBLE);
	}

	private boolean validate() {
		// isBlank also treats text made only of whitespace as empty.
		if (StringUtils.isBlank(dateText.getText().toString()) || StringUtils.isBlank(hourText.getText().toString())
				|| StringUtils.isBlank(licenseEdit.getText().toString()) || StringUtils.isBlank(nameEdit.getText().toString())) {
			messageDialog.showDialogMessage("请填写完整后提交");
			return false;
		}
		// Requires exactly 11 digits starting with 1 after trimming. For example, "13800138000"
		// passes, while "+8613800138000" and "1380013800" fail.
		if (!phoneEdit.getText().toString().trim().matches("1\\d{10}")) {
			messageDialog.showDialogMessage("请填写正确的手机号");
			return false;
		}
		return true;
	}

	/** 提交预约信息的接口，预约变更时另有接口 */
	protected String getSubmitAPI() {
		return ((GlobalVariable) getApplication()).getMaintenanceOrderStoreAPI();
	}

	private void executeSubmit() {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_MAINTENANCE_ORDER_ID, orderId);
		params.put("date", dateText.getText().toString());
		params.put("hour", hourText.getText().toString());
		// Trimmed and upper-cased, so " 粤b12345 " is sent as "粤B12345".
		params.put("license", licenseEdit.getText().toString().trim().toUpperCase());
		params.put("name", nameEdit.getText().toString().trim());
		params.put("phone", phoneEdit.getText().toString().trim());
		// method 1 is POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, getSubmitAPI(),
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						dismissLoadingView();
						// The body of the BaseJsonBean is not inspected, so any parsed response
						// counts as success.
						submitSuccess();
					}
				}, new LoadingErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * 打开（或重新载入）保养订单页，本页及预约保养页关闭
	 */
	private void submitSuccess() {
		Intent intent = new Intent(this, MaintenanceOrderActivity.class);
		// With CLEAR_TOP, an order page already in the task is brought forward and the activities
		// above it are removed, instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(KEY_MAINTENANCE_ORDER_ID, orderId);
		startActivity(intent);
		// Set before finish so the calling page receives it.
		setResult(RESULT_CANCELED);
		finish();
	}

	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
				// DatePicker months count from 0, hence the +1: month 0 and day 5 are shown as
				// "-01-05".
				dateText.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// 只能预约今天以后的日期；取今天零点，日历视图的当前日期是零点，最早日期不能在它之后
		dialog.getDatePicker().setMinDate(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
		dialog.show();
	}

	/**
	 * 营业时间内的整点，如 08:30 - 17:30 为 09:00 至 17:00；营业时间缺失时按 08:00 - 18:00
	 */
	private void showHourDialog() {
		// toMinutes returns these defaults whenever the dealer's hours are missing or unparsable.
		int from = toMinutes(amHours, 8 * 60);
		int to = toMinutes(pmHours, 18 * 60);
		final List<String> hours = new ArrayList<String>();
		// (from + 59) / 60 * 60 rounds up to a whole hour, while an exact hour stays: 09:00 is
		// 540, 599 / 60 is 9, and 9 * 60 is 540 again. The bound is inclusive, so to = 1080 still
		// adds 18:00. If from is after to, the list is empty and the dialog shows no items.
		for (int m = (from + 59) / 60 * 60; m <= to; m += 60) {
			hours.add(String.format(Locale.CHINA, "%02d:00", m / 60));
		}
		new AlertDialog.Builder(this).setItems(hours.toArray(new String[hours.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list that built the items, so it maps straight to the
				// chosen hour.
				hourText.setText(hours.get(which));
			}
		}).show();
	}

	private int toMinutes(String time, int defaultValue) {
		try {
			// Any failure falls back to the default, whether the time is null, has no colon
			// (parts[1] out of range) or is non-numeric. Extra parts are ignored: "08:30:00" gives
			// 510, and "9:5" gives 545.
			String[] parts = time.trim().split(":");
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fill_in_date_text:
			showDatePicker();
			break;
		case R.id.fill_in_hour_text:
			showHourDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the init and submit requests, and it only hides the loading view. After a failed
	 * load the form therefore stays hidden.
	 */
	private class LoadingErrorListener extends GsonErrorListener {

		public LoadingErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			dismissLoadingView();
		}
	}
}
