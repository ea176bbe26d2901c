/*
 * Shows the user's garage as a list: it fills the list first from a private cached file, then from
 * a POST to the garage index API, and writes each network result back to that cache. Tapping a row
 * either returns its id to the caller or, in long-press action mode, toggles it in selectedList.
 * The delete item asks for confirmation, posts the selected ids, and then removes those cars from
 * the adapter's own list. The add footer leads through a brand picker to an add-car screen, and a
 * successful add reloads the list. Every network request carries TAG, so onDestroy can cancel any
 * that are still pending.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.GarageBaseBean;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车库。
 */
public class GarageActivity extends BaseFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ActionMode.Callback {

	/**
	 * Set on every request this screen queues, so cancelAll in onDestroy can find them all.
	 */
	public static final String TAG = GarageActivity.class.getSimpleName();
	
	/** 车库添加最大数量. */
	private static final int MAX_COUNT = 5;

	/** 跳转界面start. */
	/** 选择车辆请求码. */
	private static final int REQUEST_SELECT_CAR = 0;
	/** 换车请求码. */
	private static final int REQUEST_CHANGE = 1;
	/** 跳转界面end. */

	/** 车库序列化文件tag . */
	private static final String FILE_TAG = "garage.ser";

	/** 车库请求类型. */
	private static final int REQUEST_TYPE_CACHE = 0;
	/**
	 * Only results of the network type are written to the cache file; the cache type marks data
	 * that was just read from that file.
	 */
	private static final int REQUEST_TYPE_NETWORK = 1;

	/** handler数据设置. */
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	/**
	 * HandlerExt maps each of these what codes to the execute method with the matching name.
	 */
	private static final int MESSAGE_EXECUTE_REFRESH = 1001;
	private static final int MESSAGE_EXECUTE_DELETE = 1002;

	/** 爱车适配器. */
	private GarageAdapter adapter;
	/** 选择的爱车数据. */
	private List<GarageBaseBean.GarageDataBean> selectedList = new ArrayList<GarageBaseBean.GarageDataBean>();
	/** 爱车的编辑状态. */
	private boolean isActionMode;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private View footerView;
	private View addLayout;
	private TextView nodataText;

	/**
	 * Assigned only when a long press starts the mode, and used again only while isActionMode is
	 * true.
	 */
	private ActionMode actionMode;

	/**
	 * Kept so the confirm click can dismiss it; it is set back to null afterwards.
	 */
	private AlertDialog deleteDialog;

	private RequestQueue requestQueue;
	/**
	 * Created in onCreate; onDestroy removes all of its pending messages.
	 */
	private Handler handler;
	
	/**
	 * Routes a successful first-load response to initSuccess. The Init, Refresh and Delete
	 * listener pairs differ only in which handler method they call.
	 */
	private class InitSuccessListener implements Response.Listener<GarageBaseBean> {
		@Override
		public void onResponse(GarageBaseBean response) {
			initSuccess(response);
		}
	}
	
	private class InitErrorListener extends GsonErrorListener {
		public InitErrorListener(Context context) {
			super(context);
		}
		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			initError(error);
		}
	}
	
	private class RefreshSuccessListener implements Response.Listener<GarageBaseBean> {
		@Override
		public void onResponse(GarageBaseBean response) {
			refreshSuccess(response);
		}
	}

	private class RefreshErrorListener extends GsonErrorListener {
		public RefreshErrorListener(Context context) {
			super(context);
		}
		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			refreshError(error);
		}
	}
	
	private class DeleteSuccessListener implements Response.Listener<BaseJsonBean> {
		@Override
		public void onResponse(BaseJsonBean response) {
			deleteSuccess(response);
		}
	}

	private class DeleteErrorListener extends GsonErrorListener {
		public DeleteErrorListener(Context context) {
			super(context);
		}
		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			deleteError(error);
		}
	}

	/** 持有界面弱引用的Handler，避免内存泄漏. */
	private static class HandlerExt extends Handler {
		private WeakReference<GarageActivity> weakReference;

		public HandlerExt(GarageActivity activity) {
			weakReference = new WeakReference<GarageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			GarageActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_EXECUTE_INIT:
				activity.executeInit();
				break;
			case MESSAGE_EXECUTE_REFRESH:
				activity.executeRefresh();
				break;
			case MESSAGE_EXECUTE_DELETE:
				activity.executeDelete();
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new HandlerExt(this);
		// The queue must exist before initView, because initView ends with executeInit, which adds
		// the first request.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.garage_layout);
		initData();
		// initView must run after setContentView, since it looks up views in that layout.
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
		// Clears pending HandlerExt messages, then cancels every request tagged with TAG.
		handler.removeCallbacksAndMessages(null);
		if (requestQueue != null) {
			requestQueue.cancelAll(TAG);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code maps to the screen that was started with it; any other code is
		// ignored.
		switch (requestCode) {
		case REQUEST_SELECT_CAR:
			backFromChooseMyCarBrandListActivity(resultCode, data);
			break;
		case REQUEST_CHANGE:
			backFromAddCarActivity(resultCode);
			break;
		}
	}

	private void initData() {

	}

	private void assignData(List<GarageBaseBean.GarageDataBean> data) {
	}

	/** 初始化View. */
	private void initView() {
		setTitle("车库");

		// The footer holds the add button. It sits after the last row and is not part of
		// GarageAdapter's data.
		footerView = LayoutInflater.from(this).inflate(R.layout.garage_footer_layout, null);
		addLayout = footerView.findViewById(R.id.garage_add_layout);

		nodataText = (TextView) findViewById(R.id.garage_nodata_text);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.garage_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.orange_color);
		refreshLayout.setOnRefreshListener(this);

		// Starting with null leaves the adapter with an empty list, so no rows appear until
		// executeInit supplies data.
		adapter = new GarageAdapter(this, null);
		listView = (ListView) findViewById(R.id.garage_listview);
		// The footer is added before setAdapter, so the ListView wraps the adapter and reports the
		// footer's id as -1, which both click handlers skip.
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);

		// Both the footer and its add layout get this listener, but onClick acts only on the add
		// layout's id.
		footerView.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		executeInit();
	}

	private void assignView(List<GarageBaseBean.GarageDataBean> data, int requestType) {
		// A null or empty list shows the no-data text; setData also accepts null and then clears
		// the rows.
		if (data == null || data.isEmpty()) {
			nodataText.setVisibility(View.VISIBLE);
		} else {
			nodataText.setVisibility(View.GONE);
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		// Cached data is not written back to the file it was just read from.
		if (REQUEST_TYPE_NETWORK == requestType) {
			serializable(data);
		}
	}

	/**
	 * 赋值View。
	 */
	private void assignView() {
		// getData returns the adapter's own list, so removeAll drops the deleted cars from the
		// rows in place, matching them by equals against selectedList.
		List<GarageBaseBean.GarageDataBean> data = adapter.getData();
		data.removeAll(selectedList);
		if (data.isEmpty()) {
			nodataText.setVisibility(View.VISIBLE);
		} else {
			nodataText.setVisibility(View.GONE);
		}
		// The shortened list replaces the cache, so a later cold start does not show deleted cars.
		serializable(data);
	}

	/**
	 * 初始界面数据。
	 */
	private void executeInit() {
		// This is null when no cache file exists or reading fails; the screen then waits for the
		// network result.
		List<GarageBaseBean.GarageDataBean> data = unserializable();
		if (data != null) {
			assignData(data);
			assignView(data, REQUEST_TYPE_CACHE);
		}
		// The loading view is shown even when cached rows are already visible; either init
		// listener dismisses it.
		showLoadingView(true);
		String url = ((GlobalVariable) getApplication()).getGarageIndexAPI();
		// 1: POST
		GsonRequest<GarageBaseBean> request = new GsonRequest<GarageBaseBean>(
				this, 1, url, GarageBaseBean.class, new InitSuccessListener(), new InitErrorListener(this), null);
		request.setTag(TAG);
		requestQueue.add(request);
	}

	private void initSuccess(GarageBaseBean response) {
		dismissLoadingView();
		List<GarageBaseBean.GarageDataBean> data = response.getData();
		assignData(data);
		// A network result replaces the rows and overwrites the cache; a null list shows the
		// no-data text.
		assignView(data, REQUEST_TYPE_NETWORK);
	}

	private void initError(VolleyError error) {
		dismissLoadingView();
	}

	/**
	 * 刷新车库数据。
	 */
	private void executeRefresh() {
		// The same spinner is set for both pull and programmatic refresh, and both refresh
		// listeners clear it.
		refreshLayout.setRefreshing(true);
		String url = ((GlobalVariable) getApplication()).getGarageIndexAPI();
		// This is the same request as executeInit, but without the cache read or the loading view.
		GsonRequest<GarageBaseBean > request = new GsonRequest<GarageBaseBean>(
				this, 1, url, GarageBaseBean.class, new RefreshSuccessListener(), new RefreshErrorListener(this), null);
		request.setTag(TAG);
		requestQueue.add(request);
	}

	private void refreshSuccess(GarageBaseBean response) {
		refreshLayout.setRefreshing(false);
		List<GarageBaseBean.GarageDataBean> data = response.getData();
		assignData(data);
		assignView(data, REQUEST_TYPE_NETWORK);
	}

	private void refreshError(VolleyError error) {
		refreshLayout.setRefreshing(false);
	}

	/**
	 * 删除车库中的车辆。
	 */
	private void executeDelete() {
		// With nothing selected, no request is sent.
		if (selectedList.size() == 0) {
			return;
		}
		showLoadingView(true);
		String url = ((GlobalVariable) getApplication()).getGarageDestroyAPI();
		Map<String, String> paramMap = new HashMap<String, String>();
		// All selected ids go in one comma-joined parameter built by getIdSet.
		paramMap.put("new_garage_id", getIdSet());
		
		GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(
				this, 1, url, BaseJsonBean.class, new DeleteSuccessListener(), new DeleteErrorListener(this), paramMap);
		request.setTag(TAG);
		requestQueue.add(request);
	}

	private void deleteSuccess(BaseJsonBean response) {
		dismissLoadingView();
		// RESULT_OK tells the caller the garage changed, even if the user later leaves with back.
		setResult(RESULT_OK);
		// This must run before actionMode.finish, because onDestroyActionMode clears selectedList
		// and assignView needs that list to know which rows to remove. Finishing the mode also
		// triggers the adapter redraw.
		assignView();
		if (isActionMode) {
			actionMode.finish();
		} else {
			// Outside action mode nothing else clears the selection, so it is cleared here.
			selectedList.clear();
		}

	}

	/**
	 * The selection and rows stay unchanged, so the delete can be confirmed again.
	 */
	private void deleteError(VolleyError error) {
		dismissLoadingView();
	}

	/**
	 * 数据序列化。
	 * 
	 * @param data
	 *            需要存储的数据.
	 */
	private void serializable(List<GarageBaseBean.GarageDataBean> data) {
		FileOutputStream fos = null;
		ObjectOutputStream oos;
		try {
			// MODE_PRIVATE replaces any existing file, so each call stores exactly this list.
			fos = openFileOutput(FILE_TAG, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// The list and its elements must be Serializable; if writing fails, the exception is
			// only printed.
			oos.writeObject(data);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream when an exception skipped the closes above.
			IOExtUtils.closeQuietly(fos);
		}
	}

	/**
	 * 反序列化数据。
	 */
	@SuppressWarnings("unchecked")
	private List<GarageBaseBean.GarageDataBean> unserializable() {
		List<GarageBaseBean.GarageDataBean> data = null;
		FileInputStream fis = null;
		try {
			fis = openFileInput(FILE_TAG);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The cast checks only that the object is a List; element types are not checked here.
			data = (List<GarageBaseBean.GarageDataBean>) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOExtUtils.closeQuietly(fis);
		}
		// This is null when the file is missing, unreadable or does not hold a List.
		return data;
	}

	/**
	 * 获取ID字符串。
	 * 
	 * @return 格式为“1,2,3,4”
	 */
	private String getIdSet() {
		// The first id is appended bare and each later one with a leading comma. For selected ids
		// 3 and 7 this gives "3,7"; an empty selection gives an empty string.
		StringBuilder builder = new StringBuilder();
		for (GarageBaseBean.GarageDataBean data : selectedList) {
			if (builder.length() == 0) {
				builder.append(data.getId());
			} else {
				builder.append("," + data.getId());
			}
		}
		return builder.toString();
	}

	/**
	 * GarageAdapter.getView reads this to pick the row layout.
	 */
	public boolean isActionMode() {
		return isActionMode;
	}

	/**
	 * 展示删除数据提示框。
	 */
	private void showDeleteDialog() {
		// OnDeleteClickListener runs the delete once the user confirms.
		deleteDialog = Util.getDelDialog(this, "确认删除所选车辆？", new OnDeleteClickListener());
		deleteDialog.show();
	}

	/**
	 * 启动选择车辆界面。
	 */
	private void startChooseMyCarBrandListActivity() {
		Intent intent = new Intent(this, ChooseMyCarBrandListActivity.class);
		// The picker's result comes back in onActivityResult under REQUEST_SELECT_CAR.
		startActivityForResult(intent, REQUEST_SELECT_CAR);
	}

	/**
	 * 处理选择车辆界面返回。
	 */
	private void backFromChooseMyCarBrandListActivity(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// The four extras are passed unchanged to the add-car screen; a missing one is
			// forwarded as null.
			if (data != null) {
				String seriesName = data.getStringExtra("series_name");
				String modelId = data.getStringExtra("model_id");
				String modelName = data.getStringExtra("model_name");
				String picUrl = data.getStringExtra("car_pic");
				startAddCarActivity(seriesName, modelId, modelName, picUrl);
			}
			break;
		}
	}

	/**
	 * 启动添加车辆界面。
	 */
	private void startAddCarActivity(String seriesName, String modelId, String modelName, String picUrl) {
		Intent intent = new Intent(this, AddCarActivity.class);
		intent.putExtra("series_name", seriesName);
		intent.putExtra("model_id", modelId);
		intent.putExtra("model_name", modelName);
		intent.putExtra("car_pic", picUrl);
		// This screen's result comes back under REQUEST_CHANGE.
		startActivityForResult(intent, REQUEST_CHANGE);
	}

	/**
	 * 处理添加车辆界面后的操作。
	 */
	private void backFromAddCarActivity(int resultCode) {
		switch (resultCode) {
		case RESULT_OK:
			// Reloads from cache and network so the new car appears, and marks the garage as
			// changed for the caller.
			executeInit();
			setResult(RESULT_OK);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取添加车辆操作。
	 */
	private void clickAddLayout() {
		// getCount counts only the cars, not the footer, so the limit is checked against the
		// stored list size.
		if (adapter.getCount() >= 5) {
			messageDialog.showDialogMessage("最多可添加5辆爱车，您已达到上限");
		} else {
			((GlobalVariable) getApplication()).umengEvent(GarageActivity.this, "GARAGE_ADDCAR");
			startChooseMyCarBrandListActivity();
		}
	}

	@Override
	public void onRefresh() {
		executeRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.garage_add_layout:
			clickAddLayout();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id is -1 for the footer. For any other row it equals the position, because
		// GarageAdapter.getItemId returns the position.
		if (id < 0) {
			return;
		}
		GarageBaseBean.GarageDataBean data = (GarageBaseBean.GarageDataBean) adapter.getItem((int) id);
		if (isActionMode) {
			// Membership uses equals. The bean's checked flag is flipped alongside, so the action
			// row draws the matching icon.
			if (selectedList.contains(data)) {
				selectedList.remove(data);
			} else {
				selectedList.add(data);
			}
			actionMode.setTitle(String.valueOf(selectedList.size()));
			data.setChecked(!data.isChecked());
			adapter.notifyDataSetChanged();
		} else {
			((GlobalVariable) getApplication()).umengEvent(this, "GARAGE_CHANGE");
			// Outside action mode, a tap picks that car: its id goes back to the caller and the
			// screen closes.
			Intent intent = new Intent();
			intent.putExtra("new_garage_id", data.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean consumed = false;
		// Long presses on the footer, or during a refresh, are not consumed. Otherwise returning
		// true stops the short click from also firing.
		if (id >= 0 && !refreshLayout.isRefreshing()) {
			if (!isActionMode) {
				// The pressed row is not selected by this; rows are selected by tapping them once
				// the mode is active.
				actionMode = startActionMode(this);
			}
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Set before the redraw below, because GarageAdapter.getView reads it to switch to the
		// check-icon layout.
		isActionMode = true;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.actionmodel_del_menu, menu);
		mode.setTitle(String.valueOf(selectedList.size()));
		// Pull-to-refresh and the add button are off during selection, so no reload or add
		// replaces the rows being selected.
		refreshLayout.setEnabled(false);
		addLayout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false means the menu is not changed after creation.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Any action item leads here and opens the delete confirmation only when something is
		// selected.
		if (selectedList.size() > 0) {
			showDeleteDialog();
		} else {
			messageDialog.showDialogMessage("请选择需要删除的车辆。");
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		isActionMode = false;
		// Clears the selection and every bean's checked flag so the next action mode starts empty;
		// the redraw switches rows back to the normal layout.
		selectedList.clear();
		refreshLayout.setEnabled(true);
		addLayout.setVisibility(View.VISIBLE);
		List<GarageBaseBean.GarageDataBean> dataList = adapter.getData();
		for (GarageBaseBean.GarageDataBean data : dataList) {
			data.setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}

	private class OnDeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The reference is dropped after dismissing, so the next showDeleteDialog builds a new
			// dialog.
			if (deleteDialog != null) {
				deleteDialog.dismiss();
				deleteDialog = null;
			}
			executeDelete();
		}
	}

}
