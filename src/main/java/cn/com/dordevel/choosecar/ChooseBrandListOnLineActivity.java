/*
 * Shows the brands the server reports as open, fetched over HTTP with Volley, and opens the online
 * series list for the tapped brand. onCreate builds the list, adapter and side index, then calls
 * getDataFromServer, which shows the loading view and queues a POST request. The response listener
 * flattens the server's letter groups into one list and posts it as INITVIEW; the handler copies
 * it into dataList, refreshes the adapter and hides the loading view. A failed request posts
 * HTTP_ERROR, which only hides the loading view.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.beans.OpenedBrandsBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseBrandListOnLineActivity extends BaseFragmentActivity{
	private static final String LOGTAG = "ChooseBrandListActivity:";

	// 定义边索引字符数组
	private final char[] sBar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	private ListView      brandListView    = null;
	private List<CarBrandBean> dataList         = null;
	private ChooseBrandListAdapter adapter          = null;
	private SideBar       sideBar          = null;
	private TextView      mDialogText      = null;

	// 用管理对话框
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_brand_list);
		// 显示标题
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("选择品牌");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					// Refilled in place rather than replaced, so the click listener's
					// dataList.get(position) reads the same rows the adapter shows.
					dataList.clear();
					dataList.addAll((List<CarBrandBean>) msg.obj);
					adapter.setData(dataList);
					adapter.notifyDataSetChanged();
					// The side index is made visible only when the server returned at least one
					// brand.
					if (dataList != null && !dataList.isEmpty()) {
						sideBar.setVisibility(View.VISIBLE);
					}
					// The loading view is hidden on both outcomes: success here and failure below.
					dismissLoadingView();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				}
			}

		};
		// This one list object is given to the adapter and filled in place when the response is handled.
		dataList = new ArrayList<CarBrandBean>();
		brandListView = (ListView) findViewById(R.id.brandListView);
		adapter       = new ChooseBrandListAdapter(this,dataList);
		brandListView.setAdapter(adapter);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Unlike the database-backed list, this one starts the series screen without
				// expecting a result.
				CarBrandBean bean = dataList.get(position);
				// 选择品牌
				Intent intent = new Intent(ChooseBrandListOnLineActivity.this, ChooseCarSeriesListOnLineActivity.class);
				intent.putExtra("brand_id", bean.getId());
				intent.putExtra("brand_name", bean.getName());
				startActivity(intent);
			}
		});
		// 设置显示字母
		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		// 侧边索引栏
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(brandListView, adapter);
		// 启动异步加载任务
		getDataFromServer();
	}

	private void getDataFromServer(){
		showLoadingView(true);
		// The endpoint comes from the application object, so the activity's Application must be a
		// GlobalVariable.
		String url = ((GlobalVariable)getApplication()).getOpenedBrandsAPI();
		// A new request queue is created on each call.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1: POST
		GsonRequest<OpenedBrandsBaseBean> gosnRequest = new GsonRequest<OpenedBrandsBaseBean>(this ,
				1, url, OpenedBrandsBaseBean.class,new Response.Listener<OpenedBrandsBaseBean>() {
			@Override
			public void onResponse(OpenedBrandsBaseBean baseBean) {
				// Each group pairs a key with its list of brands.
				ArrayList<OpenedBrandsBaseBean.OpenedBrandBean> list = baseBean.getData();
				List<CarBrandBean> loaded = new ArrayList<CarBrandBean>();
				for (OpenedBrandsBaseBean.OpenedBrandBean bean : list) {
					for(CarBrandBean item : bean.getList()){
						// Every brand takes its group's key as its pinyin, which the adapter uses
						// for headers and for side index lookup; for example, all brands in a
						// group keyed "B" get pinyin "B".
						item.setPinyin(bean.getKey());
						loaded.add(item);
					}
				}
				// Sent only after every brand has been collected; the handler copies them into the list.
				handler.obtainMessage(INITVIEW, loaded).sendToTarget();
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// The failure is logged and reported to the handler, and the list is left as it
				// was.
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
				handler.sendEmptyMessage(HTTP_ERROR);
			}
		}, null);

		// Adding the request to the queue starts it; the listeners are called back later.
		mQueue.add(gosnRequest);
	}
}
