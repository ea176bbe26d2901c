/*
 * Runs a form for adding one car maintenance record. On creation it posts a message to its
 * handler, which runs executeInit: that POSTs the garage id and, on success, fills itemTypes, sets
 * the default name, loads mandatory and then optional items into the grid, and reveals the hidden
 * form. The user picks a month, enters a distance, picks a name from the type dialog and toggles
 * optional items. The submit menu item validates the form, then posts a message that runs
 * executeSubmit. That POSTs the fields with comma-joined item ids; on success the screen returns
 * RESULT_OK and finishes.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.KeepCarAddBaseBean;
import cn.com.dordevel.beans.KeepCarItemBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.DatePicker;
import cn.com.dordevel.widget.KeepCarGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class KeepCarAddActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys, also reused as request parameter names in both POST requests.
	 */
	public static final String KEY_NEW_GARAGE_ID = "new_garage_id";
	public static final String KEY_FROM_UPDATE = "fromUpdate";

	private static final int MENU_ITEM_SUBMIT = 0;

	/**
	 * Message codes that HandlerExt routes to executeInit and executeSubmit.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	private static final int MESSAGE_EXECUTE_SUBMIT = 1001;

	public static final String TAG = KeepCarAddActivity.class.getSimpleName();
	/**
	 * Both are read from the launching intent in initData and are null when the extra is absent.
	 */
	private String newGarageId;
	private String fromUpdate;

	private View contentLayout;

	private View monthLayout;
	private TextView monthText;

	private View distanceLayout;
	private EditText distanceEdit;

	private View nameLayout;
	private TextView nameText;

	private KeepCarAddAdapter adapter;
	private KeepCarGridView gridView;

	/**
	 * Null until the init request succeeds; showTypeDialog and onDialogItemClick read it.
	 */
	private String[] itemTypes;
	/**
	 * Built lazily on first use and then reused, so its rows come from itemTypes as they were at
	 * that moment.
	 */
	private AlertDialog typeDialog;

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; a message arriving after the activity is collected is dropped.
	 */
	private static class HandlerExt extends Handler {

		private WeakReference<KeepCarAddActivity> activityWeakReference;

		public HandlerExt(KeepCarAddActivity activity) {
			activityWeakReference = new WeakReference<KeepCarAddActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			KeepCarAddActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				case MESSAGE_EXECUTE_SUBMIT:
					activity.executeSubmit();
					break;
				default:
					break;
				}
			}
		}

	}

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created before initView, which sends MESSAGE_EXECUTE_INIT through it.
		handler = new HandlerExt(this);
		setContentView(R.layout.keep_car_add);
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
		// A null token removes every pending init and submit message, so neither runs against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_SUBMIT, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_SUBMIT:
			onMenuItemClick();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initData() {
		Intent intent = getIntent();
		newGarageId = intent.getStringExtra(KEY_NEW_GARAGE_ID);
		fromUpdate = intent.getStringExtra(KEY_FROM_UPDATE);
	}

	private void assignData(KeepCarAddBaseBean baseBean) {
		KeepCarAddBaseBean.KeepCarAddDataBean dataBean = baseBean.getData();
		itemTypes = dataBean.getTypes();
	}

	private void initView() {
		setTitle("添加养车记录");
		contentLayout = findViewById(R.id.keepcar_content_layout);
		// Kept hidden until the init response arrives, so the form cannot be filled before types
		// and items exist.
		contentLayout.setVisibility(View.GONE);

		monthLayout = findViewById(R.id.keepcar_month_layout);
		monthText = (TextView) findViewById(R.id.keepcar_month_text);

		distanceLayout = findViewById(R.id.keepcar_distance_layout);
		distanceEdit = (EditText) findViewById(R.id.keepcar_distance_edit);

		nameLayout = findViewById(R.id.keepcar_name_layout);
		nameText = (TextView) findViewById(R.id.keepcar_name_text);

		// A null list adds nothing, so the grid starts empty until assignView supplies data.
		adapter = new KeepCarAddAdapter(this, null);

		gridView = (KeepCarGridView) findViewById(R.id.keepcar_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		monthLayout.setOnClickListener(this);
		distanceLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);

		// Defers the init request to a later pass of the message loop instead of calling
		// executeInit directly.
		handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
	}

	private void assignView(KeepCarAddBaseBean baseBean) {
		KeepCarAddBaseBean.KeepCarAddDataBean dataBean = baseBean.getData();
		// The first type becomes the default name; this relies on assignData having set itemTypes
		// first.
		nameText.setText(itemTypes[0]);

		// Mandatory items come first, then optional ones. The require flag set here controls the
		// adapter's icon, blocks toggling in onItemClick, and makes getSelectedItemIds always
		// include the item.
		List<KeepCarItemBean> data = new ArrayList<KeepCarItemBean>();
		List<KeepCarItemBean> requireItemList = dataBean.getMandatory();
		if (requireItemList != null) {
			for (KeepCarItemBean bean : requireItemList) {
				bean.setRequire(true);
			}
			data.addAll(requireItemList);
		}
		List<KeepCarItemBean> optionalItemList = dataBean.getParts();
		if (optionalItemList != null) {
			for (KeepCarItemBean itemBean : optionalItemList) {
				itemBean.setRequire(false);
			}
			data.addAll(optionalItemList);
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();

		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Each validator shows its own message dialog and returns false when its value is empty.
	 */
	private boolean validateMonthText() {
		String month = monthText.getText().toString();
		boolean valid = true;
		if (StringUtils.isEmpty(month)) {
			messageDialog.showDialogMessage("请填写保养日期");
			valid = false;
		}
		return valid;
	}

	private boolean validateDistanceEdit() {
		String distance = distanceEdit.getText().toString();
		boolean valid = true;
		if (StringUtils.isEmpty(distance)) {
			messageDialog.showDialogMessage("请填写保养公里数");
			valid = false;
		}
		return valid;
	}

	private boolean validateItem() {
		String partIds = getSelectedItemIds();
		boolean valid = true;
		if (StringUtils.isEmpty(partIds)) {
			messageDialog.showDialogMessage("请选择保养项目");
			valid = false;
		}
		return valid;
	}

	private boolean validate() {
		// Short-circuits, so only the first failing check (month, then distance, then items) shows
		// a message. validateItem passes whenever at least one mandatory item exists, because
		// those ids are always selected.
		return validateMonthText() && validateDistanceEdit() && validateItem();
	}

	private void executeInit() {
		showLoadingView(true);

		String url = ((GlobalVariable) getApplication()).getKeepCarRecordCreateAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KeepCarAddActivity.KEY_NEW_GARAGE_ID, newGarageId);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// method 1 is POST
		GsonRequest<KeepCarAddBaseBean> gsonRequest = new GsonRequest<KeepCarAddBaseBean>(this, 1, url,
				KeepCarAddBaseBean.class, new InitSuccessListener(), new InitErrorListener(this), params);
		requestQueue.add(gsonRequest);
	}

	/**
	 * assignData must run before assignView, because assignView reads itemTypes.
	 */
	private void initSuccess(KeepCarAddBaseBean baseBean) {
		dismissLoadingView();
		assignData(baseBean);
		assignView(baseBean);
	}

	/**
	 * Only hides the loading view, so the form stays hidden after a failed init.
	 */
	private void initError(VolleyError error) {
		dismissLoadingView();
	}

	private void executeSubmit() {
		showLoadingView(true);

		String month = monthText.getText().toString();
		String distance = distanceEdit.getText().toString();
		String name = nameText.getText().toString();
		String partIds = getSelectedItemIds();

		String url = ((GlobalVariable) getApplication()).getKeepCarRecordStoreAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KeepCarAddActivity.KEY_NEW_GARAGE_ID, newGarageId);
		params.put(KeepCarAddActivity.KEY_FROM_UPDATE, fromUpdate);
		// The maintenance flag is always sent as "0".
		params.put("maintenance", "0");
		params.put("month", month);
		params.put("distance", distance);
		params.put("name", name);
		// For example, mandatory id 3 plus checked optional ids 7 and 12 are sent as "3,7,12".
		params.put("part_ids", partIds);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// method 1 is POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url,
				BaseJsonBean.class, new SubmitSuccessListener(), new SubmitErrorListener(this), params);
		requestQueue.add(gsonRequest);
	}

	private void submitSuccess(BaseJsonBean baseBean) {
		dismissLoadingView();
		// RESULT_OK tells the caller that the record was stored.
		setResult(RESULT_OK);
		finish();
	}

	private void submitError(VolleyError error) {
		dismissLoadingView();
	}

	/**
	 * The isShowing check stops a second show call while the dialog is open. The touch and cancel
	 * flags are reapplied on every show.
	 */
	private void showTypeDialog(boolean touchable, boolean cancelable) {
		if (typeDialog == null) {
			SharedDialogAdapter adapter = new SharedDialogAdapter(this, itemTypes);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(adapter, new TypeDialogClickListener());
			typeDialog = builder.create();
		}
		if (!typeDialog.isShowing()) {
			typeDialog.setCanceledOnTouchOutside(touchable);
			typeDialog.setCancelable(cancelable);
			typeDialog.show();
		}
	}

	private void showMonthPicker() {
		DatePicker datePicker = new DatePicker(this, 1);
		Calendar nowCalendar = Calendar.getInstance();
		int year = nowCalendar.get(Calendar.YEAR);
		// Limits the choice to the current year Y and the 15 years before it, Y-15 through Y.
		datePicker.setRange(year - 15, year);
		datePicker.setTextColor(getResources().getColor(R.color.orange_color), getResources().getColor(R.color.gray_color1));
		datePicker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {

			@Override
			public void onDatePicked(String year, String month) {
				// The text holds "year-month". The integer tags let the picker reopen on the last
				// chosen value.
				monthText.setText(year + "-" + month);
				monthText.setTag(R.id.tag_year, Integer.valueOf(year));
				monthText.setTag(R.id.tag_month, Integer.valueOf(DatePicker.stringToYearMonthDay(month)));
			}

		});
		datePicker.setCancelTextColor(getResources().getColor(R.color.gray_color3));
		datePicker.setSubmitTextColor(getResources().getColor(R.color.orange_color));
		// Reopens on the stored selection if one exists, otherwise on the current month.
		if(monthText != null && monthText.getTag(R.id.tag_year) != null) {
			datePicker.setSelectedItem((Integer)monthText.getTag(R.id.tag_year), (Integer)monthText.getTag(R.id.tag_month));
		}else{
			// Calendar.MONTH is zero-based, so adding 1 gives a month in the range 1 to 12.
			datePicker.setSelectedItem(year, nowCalendar.get(Calendar.MONTH) + 1);
		}
		datePicker.show();
	}

	/**
	 * Collects ids of mandatory items and checked optional items in list order. It returns an
	 * empty string when none qualify, which validateItem rejects.
	 */
	private String getSelectedItemIds() {
		StringBuilder itemIdBuilder = new StringBuilder();
		List<KeepCarItemBean> data = adapter.getData();
		for (KeepCarItemBean itemBean : data) {
			if (itemBean.isRequire() || itemBean.isChecked()) {
				// Only the first id is appended bare, so the result has no leading comma.
				if (itemIdBuilder.length() == 0) {
					itemIdBuilder.append(itemBean.getId());
				} else {
					itemIdBuilder.append("," + itemBean.getId());
				}
			}
		}
		return itemIdBuilder.toString();
	}

	private void onMenuItemClick() {
		if (validate()) {
			// Sends the request through the handler only after every check passes.
			handler.sendEmptyMessage(MESSAGE_EXECUTE_SUBMIT);
		}
	}

	private void onMonthItemClick() {
		showMonthPicker();
	}

	private void onDistanceItemClick() {
	}

	private void onNameItemClick() {
		showTypeDialog(true, true);
	}

	private void onDialogItemClick(int which) {
		// Ignores any index outside itemTypes.
		if (which >= 0 && which < itemTypes.length) {
			nameText.setText(itemTypes[which]);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.keepcar_month_layout:
			onMonthItemClick();
			break;
		case R.id.keepcar_distance_layout:
			onDistanceItemClick();
			break;
		case R.id.keepcar_name_layout:
			onNameItemClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's getItemId returns the position, so id is used here as the list index.
		if (id >= 0) {
			// The holder is the tag set in the adapter's getView. The icon is swapped directly
			// instead of rebuilding the grid through notifyDataSetChanged.
			KeepCarAddAdapter.ViewHolder holder = (KeepCarAddAdapter.ViewHolder) view.getTag();
			KeepCarItemBean itemBean = (KeepCarItemBean) adapter.getItem((int) id);
			// Mandatory items cannot be toggled; their checked flag is never changed here.
			if (!itemBean.isRequire()) {
				if (itemBean.isChecked()) {
					itemBean.setChecked(false);
					holder.itemImage.setImageResource(R.drawable.cancel_order_n);
				} else {
					itemBean.setChecked(true);
					holder.itemImage.setImageResource(R.drawable.cancel_order_p);
				}
			}
		}
	}

	/**
	 * These inner listeners only forward Volley callbacks to the matching activity methods.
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

	private class InitSuccessListener implements Response.Listener<KeepCarAddBaseBean> {

		@Override
		public void onResponse(KeepCarAddBaseBean baseBean) {
			initSuccess(baseBean);
		}

	}

	private class SubmitErrorListener extends GsonErrorListener {

		public SubmitErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			submitError(error);
		}

	}

	private class SubmitSuccessListener implements Response.Listener<BaseJsonBean> {

		@Override
		public void onResponse(BaseJsonBean baseBean) {
			submitSuccess(baseBean);
		}

	}

	private class TypeDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDialogItemClick(which);
		}

	}

	/**
	 * Renders the type dialog's rows as centered 20sp text in a fixed gray.
	 */
	private class SharedDialogAdapter extends ArrayAdapter<String> {

		private Context context;
		private String[] stringArray;

		public SharedDialogAdapter(Context context, String[] stringArray) {
			super(context, android.R.layout.simple_spinner_item, stringArray);
			this.context = context;
			this.stringArray = stringArray;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and their text and style are set again on every call.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(stringArray[position]);
			textView.setTextSize(20);
			textView.setTextColor(context.getResources().getColor(R.color.gray_color1));
			textView.setGravity(Gravity.CENTER);
			return convertView;
		}

	}

}
