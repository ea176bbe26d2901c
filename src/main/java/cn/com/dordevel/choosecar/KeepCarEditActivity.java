/*
 * Lets the user edit or delete one saved car-maintenance record, identified by the record id
 * passed in the launch intent. onCreate leads to MESSAGE_EXECUTE_INIT being posted to HandlerExt,
 * which runs executeInit on a later main-thread turn. Its response fills the fields, the type list
 * and the item grid, then reveals the content. The save menu item checks month and distance, then
 * posts MESSAGE_EXECUTE_SUBMIT, and executeSubmit sends the form plus the ids of required and
 * checked items. The delete text sends a destroy request; submit and delete both end with
 * RESULT_OK and finish on success, while any request error only hides the loading view.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.com.dordevel.beans.KeepCarEditBaseBean;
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

/**
 * Acts as its own click listener for the field rows and the delete text, and as the item-click
 * listener of the grid.
 */
public class KeepCarEditActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = KeepCarEditActivity.class.getSimpleName();
	/**
	 * Intent extra key for the record id; the same string is reused as the parameter name for the
	 * id in the load, submit and destroy requests.
	 */
	public static final String KEY_KEEP_CAR_RECORD_ID = "keep_car_record_id";
	public static final String KEY_FROM_UPDATE = "fromUpdate";

	/**
	 * These ids tell apart the save menu item and the two kinds of handler message.
	 */
	private static final int MENU_ITEM_SAVE = 0;
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	private static final int MESSAGE_EXECUTE_SUBMIT = 1001;

	private KeepCarEditAdapter adapter;
	private KeepCarGridView gridView;
	/**弹出列表**/
	private AlertDialog typeDialog;
	/**底保id**/
	private String keepCarRecordId;
	/**类型数组**/
	private String[] itemTypes;

	/**内容布局**/
	private View contentLayout;
	/**底保时间布局**/
	private View monthLayout;
	/**底保时间**/
	private TextView monthText;
	/**行驶里程布局**/
	private View distanceLayout;
	/**行驶里程编辑框**/
	private EditText distanceEdit;
	/**底保类型布局**/
	private View nameLayout;
	/**底保类型**/
	private TextView nameText;
	/**删除**/
	private TextView deleteText;

	/**
	 * Runs executeInit and executeSubmit on the main thread; it is created in onCreate before
	 * initView, since initView posts the first message to it.
	 */
	private Handler handler;
	private RequestQueue requestQueue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The queue and handler must exist before initView runs, because initView ends by posting
		// the load message that leads to requestQueue.add.
		requestQueue = Volley.newRequestQueue(this);
		handler = new HandlerExt(this);

		// The layout must be set before initView looks up its views by id.
		setContentView(R.layout.keep_car_edit);
		initData();
		initView();

		((GlobalVariable) getApplication()).umengEvent(KeepCarEditActivity.this, "EDIT_KEEP_OPEN");
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(KeepCarEditActivity.this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(KeepCarEditActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Drops any still-pending load or submit message so neither runs against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single save action that is always shown in the action bar; its id is MENU_ITEM_SAVE.
		menu.add(Menu.NONE, MENU_ITEM_SAVE, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_SAVE:
				// Only validation happens here; the request itself is sent later, when the posted
				// message is handled.
				onMenuItemClick();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Null if the extra is absent; it is sent unchanged as the record id parameter.
		keepCarRecordId = getIntent().getStringExtra(KEY_KEEP_CAR_RECORD_ID);
	}

	/**
	 * 数据赋值
	 */
	private void assignData(KeepCarEditBaseBean baseBean) {
		// Only the type names are kept from the data; they later feed the type dialog built in
		// showTypeDialog.
		KeepCarEditBaseBean.KeepCarEditDataBean dataBean = baseBean.getData();

		/* 类型 */
		itemTypes = dataBean.getTypes();
	}

	/**
	 * UI初始化
	 */
	private void initView() {
		// Looks up the views and wires listeners, and as its last step posts MESSAGE_EXECUTE_INIT
		// so loading starts after onCreate has returned.
		setTitle("编辑养车记录");

		contentLayout = findViewById(R.id.keepcar_content_layout);
		// Stays hidden until assignView has filled in the loaded record.
		contentLayout.setVisibility(View.GONE);

		monthLayout = findViewById(R.id.keepcar_month_layout);
		monthText = (TextView) findViewById(R.id.keepcar_month_text);

		distanceLayout = findViewById(R.id.keepcar_distance_layout);
		distanceEdit = (EditText) findViewById(R.id.keepcar_distance_edit);

		nameLayout = findViewById(R.id.keepcar_name_layout);
		nameText = (TextView) findViewById(R.id.keepcar_name_text);

		// Starts empty; assignView replaces its data once the record arrives.
		adapter = new KeepCarEditAdapter(KeepCarEditActivity.this, null);
		gridView = (KeepCarGridView) findViewById(R.id.keepcar_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		deleteText = (TextView) findViewById(R.id.keepcar_delete_text);

		monthLayout.setOnClickListener(this);
		distanceLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		deleteText.setOnClickListener(this);

		// 执行读取数据操作
		handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
	}

	/**
	 * 赋值
	 */
	private void assignView(KeepCarEditBaseBean baseBean) {
		KeepCarEditBaseBean.KeepCarEditDataBean dataBean = baseBean.getData();

		/* 底保时间 */
		monthText.setText(dataBean.getMonth());
		// Expects the month text as year, dash, rest: the digits before the first dash become the
		// year tag and the text after it is passed to DatePicker.stringToYearMonthDay for the
		// month tag. Integer.valueOf throws NumberFormatException if the part before the dash is
		// not a number. The two tags preselect the picker in showMonthPicker.
		monthText.setTag(R.id.tag_year, Integer.valueOf(StringUtils.substringBefore(dataBean.getMonth(), "-")));
		monthText.setTag(R.id.tag_month, Integer.valueOf(DatePicker.stringToYearMonthDay(StringUtils.substringAfter(dataBean.getMonth(), "-"))));
		/* 行驶里程 */
		distanceEdit.setText(dataBean.getDistance());
		/* 底保类型 */
		nameText.setText(dataBean.getName());

		// Builds one list, mandatory items first and optional parts after, each flagged so the
		// grid and getSelectedItemIds can tell them apart; either source list may be null and is
		// then skipped.
		List<KeepCarItemBean> data = new ArrayList<KeepCarItemBean>();
		List<KeepCarItemBean> requireItemList = dataBean.getMandatory();

		/* 必需项目 */
		if (requireItemList != null) {
			for (KeepCarItemBean bean : requireItemList)
				bean.setRequire(true);
			data.addAll(requireItemList);
		}
		/* 可选项目 */
		List<KeepCarItemBean> optionalItemList = dataBean.getParts();
		if (optionalItemList != null) {
			for (KeepCarItemBean itemBean : optionalItemList)
				itemBean.setRequire(false);
			data.addAll(optionalItemList);
		}

		// setData copies the beans into the adapter's own list, but the bean objects are shared,
		// so their checked state as toggled in onItemClick is what getSelectedItemIds reads.
		adapter.setData(data);
		adapter.notifyDataSetChanged();

		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 底保时间验证
	 */
	private boolean validateMonthText() {
		boolean valid;

		String month = monthText.getText().toString();
		// Only emptiness is checked; any non-empty text passes. When empty, it shows the prompt
		// and returns false.
		if (StringUtils.isEmpty(month)) {
			valid = false;
			messageDialog.showDialogMessage("请填写完整后提交");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 底保里程验证
	 */
	private boolean validateDistanceEdit() {
		boolean valid;

		String distance = distanceEdit.getText().toString();
		if (StringUtils.isEmpty(distance)) {
			valid = false;
			messageDialog.showDialogMessage("请填写完整后提交");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 提交前验证
	 */
	private boolean validate() {
		// The && short-circuits, so when the month is empty the distance check and its own prompt
		// are skipped.
		return validateMonthText() && validateDistanceEdit();
	}

	/**
	 * 初始化数据
	 */
	private void executeInit() {
		// 显示進度條
		showLoadingView(true);
		// Loads the record by id; the response is parsed into KeepCarEditBaseBean and handed to
		// InitSuccessListener.
		String url = ((GlobalVariable) this.getApplication()).getKeepCarRecordShowAPI();

		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_KEEP_CAR_RECORD_ID, keepCarRecordId);

		GsonRequest<KeepCarEditBaseBean> gsonRequest = new GsonRequest<KeepCarEditBaseBean>(
				this,
				1,
				url,
				KeepCarEditBaseBean.class,
				new InitSuccessListener(),
				new ErrorListener(this),
				params);

		requestQueue.add(gsonRequest);
	}

	private void initSuccess(KeepCarEditBaseBean baseBean) {
		dismissLoadingView();
		assignData(baseBean);
		assignView(baseBean);
	}

	/**
	 * Only hides the loading view, so contentLayout stays hidden if the first load fails. Submit
	 * and delete errors also end here, through ErrorListener.
	 */
	private void initError(VolleyError error) {
		dismissLoadingView();
	}

	/**
	 * 提交数据
	 */
	private void executeSubmit() {
		// 显示進度條
		showLoadingView(true);

		// Values are read straight from the views, so a month or type picked in the picker or
		// dialog is what gets sent.
		String month = monthText.getText().toString();
		String distance = distanceEdit.getText().toString();
		String name = nameText.getText().toString();
		// Comma-joined ids of required plus checked items, or the empty string if there are none.
		String partIds = getSelectedItemIds();

		String url = ((GlobalVariable) this.getApplication()).getKeepCarRecordUpdateAPI();

		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_KEEP_CAR_RECORD_ID, keepCarRecordId);
		params.put("month", month);
		params.put("name", name);
		params.put("distance", distance);
		params.put("part_ids", partIds);

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this,
				1,
				url,
				BaseJsonBean.class,
				new SubmitSuccessListener(),
				new ErrorListener(this),
				params);

		requestQueue.add(gsonRequest);
	}

	private void submitSuccess(BaseJsonBean baseBean) {
		dismissLoadingView();
		((GlobalVariable) getApplication()).umengEvent(KeepCarEditActivity.this, "EDIT_KEEP_SUBMIT");
		// RESULT_OK tells the starting activity that the record was changed.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 删除
	 */
	private void executeDestory() {
		// 显示進度條
		showLoadingView(true);

		// Only the record id is sent for deletion.
		String url = ((GlobalVariable) getApplication()).getKeepCarRecordDestroyAPI();

		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_KEEP_CAR_RECORD_ID, keepCarRecordId);

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this,
				1,
				url,
				BaseJsonBean.class,
				new DestorySuccessListener(),
				new ErrorListener(this),
				params);

		requestQueue.add(gsonRequest);
	}

	/**
	 * Same ending as submitSuccess: RESULT_OK, then finish.
	 */
	private void destroySuccess(BaseJsonBean baseBean) {
		dismissLoadingView();

		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 显示类型框
	 *
	 * @param touchable 点击外面是否消失
	 * @param cancelable 点击返回是否消失
	 */
	private void showTypeDialog(boolean touchable, boolean cancelable) {
		// The dialog is built once, from itemTypes as set by the load response, and reused
		// afterwards; later calls only re-apply the two flags and show it if it is not already
		// showing.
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

	/**
	 * 显示月选择器
	 */
	private void showMonthPicker() {
		// A new picker is created on each call.
		DatePicker datePicker = new DatePicker(this, 1);
		Calendar nowCalendar = Calendar.getInstance();
		int year = nowCalendar.get(Calendar.YEAR);
		// Year choices run from fifteen years before the current year up to the current year.
		datePicker.setRange(year - 15, year);//年份范围
		datePicker.setTextColor(getResources().getColor(R.color.orange_color), getResources().getColor(R.color.gray_color1));
		datePicker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String year, String month) {
				// The text keeps the year-dash-month form that assignView parses, and the tags are
				// updated so the next opening preselects this pick.
				monthText.setText(year + "-" + month);
				monthText.setTag(R.id.tag_year, Integer.valueOf(year));
				monthText.setTag(R.id.tag_month, Integer.valueOf(DatePicker.stringToYearMonthDay(month)));
			}
		});

		datePicker.setCancelTextColor(getResources().getColor(R.color.gray_color3));
		datePicker.setSubmitTextColor(getResources().getColor(R.color.orange_color));

		// Preselects the loaded or last picked year and month; without tags it falls back to now,
		// adding 1 because Calendar.MONTH counts January as 0.
		if (monthText != null && monthText.getTag(R.id.tag_year) != null) {
			datePicker.setSelectedItem((Integer) monthText.getTag(R.id.tag_year), (Integer) monthText.getTag(R.id.tag_month));
		} else {
			datePicker.setSelectedItem(year, nowCalendar.get(Calendar.MONTH) + 1);
		}
		datePicker.show();
	}

	/**
	 * 获取选中项目的id
	 */
	private String getSelectedItemIds() {
		// For items with ids 3 (required), 7 (checked) and 9 (not checked) the result is "3,7"; a
		// comma goes before every id except the first.
		StringBuilder itemIdBuilder = new StringBuilder();

		List<KeepCarItemBean> data = adapter.getData();
		for (KeepCarItemBean itemBean : data) {
			if (itemBean.isRequire() || itemBean.isChecked()) {
				if (itemIdBuilder.length() == 0) {
					itemIdBuilder.append(itemBean.getId());
				} else {
					itemIdBuilder.append(("," + itemBean.getId()));
				}
			}
		}
		return itemIdBuilder.toString();
	}

	/**
	 * 菜单按钮点击事件
	 */
	private void onMenuItemClick() {
		// When validation fails its prompt has already been shown inside validate, so nothing else
		// happens here.
		if (validate()) {
			handler.sendEmptyMessage(MESSAGE_EXECUTE_SUBMIT);
		}
	}

	/**
	 * 月点击事件
	 */
	private void onMonthItemClick() {
		showMonthPicker();
	}

	/**
	 * 里程点击事件
	 */
	private void onDistanceItemClick() {
	}

	/**
	 * 类型点击事件
	 */
	private void onNameItemClick() {
		showTypeDialog(true, true);
	}

	/**
	 * 弹出框点击事件
	 *
	 * @param which 类型下标
	 */
	private void onDialogItemClick(int which) {
		// Guards the index before reading from the type array.
		if (which >= 0 && which < itemTypes.length) {
			nameText.setText(itemTypes[which]);
		}
	}

	/**
	 * 删除按钮点击事件
	 */
	private void onDeleteItemClick() {
		((GlobalVariable)getApplication()).umengEvent(KeepCarEditActivity.this, "EDIT_KEEP_TAKE");
		// Reports an event through the application object, then sends the destroy request at once.
		executeDestory();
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
			case R.id.keepcar_delete_text:
				onDeleteItemClick();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns the position as the id, so the id indexes directly into its list.
		if (id >= 0) {
			// The tag is the ViewHolder that KeepCarEditAdapter.getView set on the row.
			KeepCarEditAdapter.ViewHolder holder = (KeepCarEditAdapter.ViewHolder) view.getTag();

			KeepCarItemBean itemBean = (KeepCarItemBean) adapter.getItem((int) id);
			// Required items ignore clicks; optional ones flip isChecked and the row icon is
			// changed in place, using the same drawables as getView, so a later redraw shows the
			// same state.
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
	 * 弹出列表适配器
	 */
	private static class SharedDialogAdapter extends ArrayAdapter<String> {
		private Context context;
		private String[] stringArray;

		/**
		 * Gives the array to ArrayAdapter for the count and keeps it to fill each row by position.
		 */
		public SharedDialogAdapter(Context context, String[] stringArray) {
			super(context, android.R.layout.simple_spinner_item, stringArray);
			this.context = context;
			this.stringArray = stringArray;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; text, size, color and centering are set
			// again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(stringArray[position]);
			textView.setTextSize(20);
			textView.setTextColor(context.getResources().getColor(R.color.gray_color1));
			textView.setGravity(Gravity.CENTER);
			return convertView;
		}
	}

	/**
	 * 弹出框监听器
	 */
	private class TypeDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDialogItemClick(which);
		}
	}

	private class InitSuccessListener implements Response.Listener<KeepCarEditBaseBean> {
		@Override
		public void onResponse(KeepCarEditBaseBean baseBean) {
			initSuccess(baseBean);
		}
	}

	/**
	 * One instance type serves the load, submit and delete requests; the override routes each
	 * error to initError.
	 */
	private class ErrorListener extends GsonErrorListener {
		public ErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError volleyError) {
			initError(volleyError);
		}
	}

	private class SubmitSuccessListener implements Response.Listener<BaseJsonBean> {
		@Override
		public void onResponse(BaseJsonBean baseBean) {
			submitSuccess(baseBean);
		}
	}

	private class DestorySuccessListener implements Response.Listener<BaseJsonBean> {
		@Override
		public void onResponse(BaseJsonBean baseBean) {
			destroySuccess(baseBean);
		}
	}

	/**
	 * Holds the activity weakly so a queued message does not keep it alive; once the activity is
	 * gone, messages are ignored.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<KeepCarEditActivity> activityWeakReference;

		public HandlerExt(KeepCarEditActivity activity) {
			activityWeakReference = new WeakReference<KeepCarEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			KeepCarEditActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
					case MESSAGE_EXECUTE_INIT:
						activity.executeInit();
						break;
					case MESSAGE_EXECUTE_SUBMIT:
						activity.executeSubmit();
						break;
				}
			}
		}
	}
}
