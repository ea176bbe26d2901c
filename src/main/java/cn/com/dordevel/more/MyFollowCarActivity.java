/*
 * Shows the car models the user follows, loads them from the server when created, and lets the
 * user add or remove follows. The list lives in dataList, which the adapter also holds, so each
 * change is followed by notifyDataSetChanged and isShowNoDataView. The first fetch reports back
 * through handler messages (INITVIEW or HTTP_ERROR). Follow and unfollow requests change the list
 * directly in their callbacks and call setResult(RESULT_OK). The menu item opens a model picker, a
 * tap opens model details, and a long press opens a dialog whose delete action unfollows the row.
 */
package cn.com.dordevel.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainChooseBrandOnLineActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.MyFollowCarBean;
import cn.com.dordevel.beans.MyFollowCarItem;
import cn.com.dordevel.choosecar.CarModelInfoActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFollowCarActivity extends BaseFragmentActivity{
	
	private static final String LOGTAG = "MyFollowCarActivity:";
	/**
	 * Handler message codes: HTTP_ERROR ends the loading state after a failed fetch, and INITVIEW
	 * also refreshes the list.
	 */
	private static final int HTTP_ERROR = 1003;
	private static final int INITVIEW = 1002;
	//选择车型界面请求码
	private static final int CHOOSECARMODEL = 1;
	/**
	 * Request code for the model detail screen; its result can report that the model was
	 * unfollowed there.
	 */
	private static final int CARMODELINFO = 2;
	private RequestQueue mQueue = null;
	private ListView listView = null;
	private MyFollowCarAdapter adapter = null;
	private List<MyFollowCarItem> dataList = null;
	private TextView noDataView = null;
	/**
	 * Set when the list request starts and cleared by either handler message.
	 */
	private boolean isConnectingFlag = false;
	private Handler handler = null;
	/**
	 * The most recent delete dialog, kept in a field so that a successful unfollow in followTheCar
	 * can close it.
	 */
	private AlertDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfollowcar_list);
		setTitle("关注的车");
		mQueue = Volley.newRequestQueue(this);
		noDataView = (TextView) findViewById(R.id.noDataView);
		listView = (ListView) findViewById(R.id.listView);
		dataList = new ArrayList<MyFollowCarItem>();
		adapter = new MyFollowCarAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's getItemId returns the row position, so id can index dataList
				// directly; -1 is skipped.
				if(id != -1){
					Intent intent = new Intent(MyFollowCarActivity.this, CarModelInfoActivity.class);
					intent.putExtra("model_id", dataList.get((int)id).getModel_id());
					Bundle resultBundle = new Bundle();
					// The position is sent along and comes back in the result, so onActivityResult
					// can drop this row if it was unfollowed on the detail screen.
					resultBundle.putInt("position", (int)id);
					intent.putExtra("resultBundle", resultBundle);
					startActivityForResult(intent, CARMODELINFO);
					((GlobalVariable)(getApplication())).umengEvent(MyFollowCarActivity.this, "FOLLOW_CAR_CLICK");
				}
			}
			
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				showDelDialog((int)id);
				return true;
			}
			
		});
		
		// Created in onCreate, so its messages are handled on the main thread, where the list and
		// views can be touched.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					adapter.notifyDataSetChanged();
					isShowNoDataView();
					dismissLoadingView();
					isConnectingFlag = false;
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					isConnectingFlag = false;
					break;
				default:
					break;
				}
			}
			
		};
		// The loading view stays up until the handler receives INITVIEW or HTTP_ERROR.
		showLoadingView(true);
		getDataFromServer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(1, Menu.FIRST, 1, "添加车型");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(MyFollowCarActivity.this, BargainChooseBrandOnLineActivity.class);
				startActivityForResult(intent, CHOOSECARMODEL);
				((GlobalVariable)(getApplication())).umengEvent(MyFollowCarActivity.this, "ADD_CAR_CLICK");
				return false;
			}
			
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Fetches the whole followed list; its only caller is onCreate.
	 */
	private void getDataFromServer() {
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getMyFollowCarAPI();
		GsonRequest<MyFollowCarBean> gosnRequest = new GsonRequest<MyFollowCarBean>(
				this, Request.Method.POST, url,
				MyFollowCarBean.class,
				new Response.Listener<MyFollowCarBean>() {

					@Override
					public void onResponse(MyFollowCarBean baseBean) {
						// Clearing before addAll makes the response replace the list instead of
						// adding to it.
						dataList.clear();
						dataList.addAll(baseBean.getData());
						handler.sendEmptyMessage(INITVIEW);
					}

				},
				new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}

				}, null);

		mQueue.add(gosnRequest);
	}

	/**
	 * isFollow tells whether the model is followed now: true sends an unfollow request and false
	 * sends a follow request. On success the list, the empty view and the activity result are
	 * updated. On failure only the loading view is dismissed and the list stays as it was.
	 */
	public void followTheCar(final boolean isFollow, final MyFollowCarItem itemBean) {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		if(isFollow){
			params.put("unfollow_ids", itemBean.getModel_id());
		}else{
			params.put("follow_ids", itemBean.getModel_id());
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication()).getFollowModelsAPI(),
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean bean) {
						if(!isFollow){
							((GlobalVariable)(getApplication())).umengEvent(MyFollowCarActivity.this, "ADD_CAR_FINISH");
						}
						// A new follow goes to the top of the list; an unfollow removes the
						// matching item and closes the delete dialog.
						if(!isFollow && itemBean != null){
							dataList.add(0, itemBean);
						}else{
							if(dataList.contains(itemBean)){
								dataList.remove(itemBean);
							}
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						isShowNoDataView();
						dismissLoadingView();
						// Tells the caller that the followed set has changed.
						setResult(RESULT_OK);
					}
				},
				new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);

		// Tags the request with this class name, so requests from this screen can be picked out in
		// the queue.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int responesCode,
			Intent data) {
		if (requestCode == CHOOSECARMODEL && responesCode == RESULT_OK) {
			if(data != null){
				String model_id = data.getStringExtra("model_id");
				String logo = data.getStringExtra("logo");
				String series_name = data.getStringExtra("series_name");
				String model_name = data.getStringExtra("model_name");
				// The display name joins series and model with a space, for example "S" and "M"
				// give "S M".
				MyFollowCarItem bean = new MyFollowCarItem(model_id, logo, series_name + " " + model_name);
				followTheCar(false, bean);
			}
		}else if(requestCode == CARMODELINFO && responesCode == RESULT_OK){
			if(data != null){
				// The default of true means a result without the extra leaves the list as it is.
				boolean isFollow = data.getBooleanExtra("isFollow", true);
				if(!isFollow){
					Bundle bundle = data.getBundleExtra("resultBundle");
					if(bundle != null){
						int position = bundle.getInt("position");
						// The bounds check skips a stale position, for example when the list
						// changed while the detail screen was open.
						if(position >= 0 && position < dataList.size()){
							dataList.remove(position);
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							isShowNoDataView();
						}
					}
				}
			}
		}
		
	}

	/**
	 * position is the row's index at the moment of the long press; the delete click reads dataList
	 * at that index.
	 */
	private void showDelDialog(final int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.myfollowcar_del_dialog_layout, null);
		dialog = new AlertDialog.Builder(this).setView(view).create();
		TextView delView = (TextView) view.findViewById(R.id.tv_delFollow);
		delView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MyFollowCarItem itemBean = dataList.get(position);
				followTheCar(true, itemBean);
				((GlobalVariable)(getApplication())).umengEvent(MyFollowCarActivity.this, "FOLLOW_CAR_CANCLE");
			}
			
		});
		TextView cancelView = (TextView) view.findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
			
		});
		dialog.show();
	}

	/**
	 * Shows the empty-state text when the list is null or empty and hides it otherwise.
	 */
	private void isShowNoDataView(){
		if(dataList != null && dataList.size() > 0){
			noDataView.setVisibility(View.GONE);
		}else{
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		((GlobalVariable)(getApplication())).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		((GlobalVariable)(getApplication())).umengOnPause(this);
		super.onPause();
	}
	
	
}
