/*
 * Shows price-comparison data for one car model, grouped by city in a list whose groups stay
 * expanded. City ids from the "inquiry_cities" extra are posted with the model id, and the
 * response replaces the list. A Handler sequences the work: GET_DATA shows a loading dialog and
 * sends the request; INITVIEW refreshes the list, hides the dialog and publishes the result once a
 * city has changed; HTTP_ERROR only hides the dialog. Adding or editing a city goes through
 * SelectInquiryCityActivity, and its returned city list triggers a new fetch. The add button shows
 * only while fewer than two cities are listed.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.InquiryCityBaseBean;
import cn.com.dordevel.beans.InquiryCityBaseBean.CityBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 比价城市Activity
 */

public class InquiryCityActivity extends SubPageFragmentActivity {
    
    /**
     * Prefix for the lines written with FileUtil.saveLog.
     */
    private static final String LOGTAG="InquiryCityActivity:";
	
	/**
	 * Handler message codes that sequence loading, refreshing and error handling.
	 */
	private static final int GET_DATA=1001; //获取网络数据
	private static final int INITVIEW=1002;//刷新布局
	private static final int HTTP_ERROR=1003;//网络连接错误
	
	/**
	 * The same request code is used for both add and edit, so onActivityResult handles both alike.
	 */
	private static final int SELECT_CITY_REQUESTCODE=21;
	
	private String models_id;
	private ExpandableListView expandableListView;
	private List<CityBean> dataList;
	private InquiryCityAdapter adapter;
	private Handler handler = null;
	/**
	 * The current city ids, sent to the server as city_id and passed to the city picker as
	 * "city_list".
	 */
	private ArrayList<String> inquiry_cities;
	
	private CustomProgressDialog customProgressDialog = null;// loadingdialog
	
	private LinearLayout addCityBtn;
	
	//标记此页面返回的是否有内容更新
	private boolean setResultFlg=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_city);
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_DATA:
				    showDialog();
					getCityDataFromServer();
					break;
				case INITVIEW:
					refreshListView();
					dismissDialog();
					//核心逻辑，设置返回的DATA
					setResultData(setResultFlg);
					break;
				case HTTP_ERROR:
				    //如果网络异常，解除加载框
				    dismissDialog();
					break;
				default:
					break;
				}
			}
			
		};
        // An empty list replaces a missing extra so later size checks and clear() calls have a
        // list to work on.
        inquiry_cities = getIntent().getStringArrayListExtra("inquiry_cities");
        if (null == inquiry_cities) {
            inquiry_cities = new ArrayList<String>();
        }
		models_id = getIntent().getStringExtra("models_id");
		//设置默认值防止出现跳转异常
		if(models_id==null)
			models_id="";
		
		// Views and the adapter must exist before GET_DATA, because the response path refreshes
		// them.
		initView();
		//获取网络数据
		handler.sendEmptyMessage(GET_DATA);
	}
	
	private void initView(){
		
		getActionBar().setTitle("比价城市");
		
		expandableListView = (ExpandableListView)findViewById(R.id.inquiry_expendlist);
		
		addCityBtn=(LinearLayout)findViewById(R.id.addCityLayoutButton);
		//网络请求完毕后不能立即刷新View,得到数据判断数量后，符合要求才能出现添加按钮
		addCityBtn.setVisibility(View.GONE);
		// Opens the picker in add mode with the first current city as "edit_city", or an empty
		// string when none is set.
		addCityBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    //友盟统计
			    ((GlobalVariable)getApplication()).umengEvent(InquiryCityActivity.this, "ENQUIRYCITY_ADDCITY");
				Intent it = new Intent(InquiryCityActivity.this, SelectInquiryCityActivity.class);
				//添加模式
				it.putExtra("action_type", "add");
	            if (null != inquiry_cities && !inquiry_cities.isEmpty()) {
	                it.putExtra("edit_city", inquiry_cities.get(0));
	            } else {
	                it.putExtra("edit_city", "");
	            }
				it.putExtra("models_id", models_id);
				it.putStringArrayListExtra("city_list", inquiry_cities);
				startActivityForResult(it, SELECT_CITY_REQUESTCODE);
			}
		});
		
		dataList = new ArrayList<CityBean>();
		adapter = new InquiryCityAdapter(InquiryCityActivity.this);
		
        // The group arrow is hidden because groups cannot be collapsed.
        expandableListView.setGroupIndicator(null);  
        
        // 分组不可折叠
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, which keeps every group expanded.
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is RESULT_OK; the returned list replaces the current cities and a
		// reload starts.
		if(SELECT_CITY_REQUESTCODE==requestCode&&-1==resultCode ){
			//添加城市时刷新
		    inquiry_cities=data.getStringArrayListExtra("result");
			setResultFlg=true;
			handler.sendEmptyMessage(GET_DATA);
		}
	}
	/**
	 * Publishes only cities that have a non-empty sales or dealers list; a city with empty sales
	 * and null dealers is dropped. When flg is false, the result is left untouched.
	 */
	public void setResultData(boolean flg){
		if(flg){
			Intent intent = new Intent();
			ArrayList<CityBean> resultList=new ArrayList<InquiryCityBaseBean.CityBean>();
			List<CityBean> dList=adapter.getData();
			for (CityBean bean : dList) {
			    //只有销售或经销商不为空的才添加至结果列表中
				if((bean.getSales()!=null&&!bean.getSales().isEmpty())||(bean.getDealers()!=null&&!bean.getDealers().isEmpty())){
					resultList.add(bean);
				}
			}
			intent.putExtra("result", resultList);
			setResult(RESULT_OK, intent);
		}
	}
	/**
	 * Applies the same fewer-than-two rule for the add button as refreshListView, then rebuilds
	 * inquiry_cities from the loaded data in order.
	 */
	public void showAddCityBtn(){
        if (dataList.size() < 2) {
            addCityBtn.setVisibility(View.VISIBLE);
        } else {
            addCityBtn.setVisibility(View.GONE);
        }
        inquiry_cities.clear();
        for (CityBean cityBean: dataList) {
            inquiry_cities.add(cityBean.getCity_id());
        }
	}
	
	/**
	 * Opens the picker in edit mode for the given city, along with the full current list and the
	 * model id.
	 */
	public void editCity(String cityId){
        ((GlobalVariable)getApplication()).umengEvent(this, "ENQUIRYCITY_EDITCITY");
		
		Intent it = new Intent(InquiryCityActivity.this, SelectInquiryCityActivity.class);
		//编辑模式
		it.putExtra("action_type", "edit");
		it.putExtra("edit_city", cityId);
		it.putStringArrayListExtra("city_list", inquiry_cities);
		it.putExtra("models_id", models_id);
		startActivityForResult(it, SELECT_CITY_REQUESTCODE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}
	
	/**
	 * Posts model_id and city_id, where city_id joins one or two ids: ["5"] gives "5", and
	 * ["5","8"] gives "5,8".
	 */
	private void getCityDataFromServer(){
		String url=((GlobalVariable) getApplication()).getAskPriceCitysAPI();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model_id", models_id);
		String cities = "";
		if (inquiry_cities != null && !inquiry_cities.isEmpty()) {
            if (inquiry_cities.size() == 1) {
                cities = inquiry_cities.get(0);
            } else if (inquiry_cities.size() == 2) {
                cities = inquiry_cities.get(0) + "," + inquiry_cities.get(1);
            }
		    params.put("city_id", cities);
		} else {
			params.put("city_id", "");
		}
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 = POST
		GsonRequest<InquiryCityBaseBean> gosnRequest=new GsonRequest<InquiryCityBaseBean>(InquiryCityActivity.this,
				1, url, InquiryCityBaseBean.class, new Response.Listener<InquiryCityBaseBean>() {

			@Override
			public void onResponse(InquiryCityBaseBean baseBean) {
				// Null data becomes an empty list, so refreshListView sees zero cities and shows
				// the add button.
				dataList=baseBean.getData();
				if (dataList == null) {
				    dataList = new ArrayList<InquiryCityBaseBean.CityBean>();
				}
				handler.sendEmptyMessage(INITVIEW);
				FileUtil.saveLog(LOGTAG+"getCityDataFromServer|onResponse");
			}
		}, new GsonErrorListener(this){

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				FileUtil.saveLog(LOGTAG+"getCityDataFromServer|onGsonErrorRespinse");
				handler.sendEmptyMessage(HTTP_ERROR);
			}
			
		},params);
		
		mQueue.add(gosnRequest);
	}
    /**
     * 刷新Listview
     */
    private void refreshListView() {
        // With zero or one city the add button appears; with two it is hidden.
        if (dataList.size() < 2) {
            addCityBtn.setVisibility(View.VISIBLE);
        } else {
            addCityBtn.setVisibility(View.GONE);
        }
        adapter.setData(dataList);
        // The adapter is set again on each refresh, which resets the list to its new groups.
        expandableListView.setAdapter(adapter);
        //请求成功后，就Notify
        adapter.notifyDataSetChanged();
        // The count is read before the loop, and each group is expanded because the user cannot
        // expand them.
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
    }
	
	//空方法，拦截点击
	public void blockClick(View view){}
	
	/**
	 * 显示加载对话框
	 */
	private void showDialog() {
		// The dialog is created lazily and can be dismissed by touch, unlike the one used for
		// submission.
		if (null == customProgressDialog) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	/**
	 * 解除加载框
	 */
	private void dismissDialog() {
		if (null != customProgressDialog) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// The reference is cleared so the next showDialog creates a new dialog.
			customProgressDialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the activity is destroyed.
		if (null != customProgressDialog) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}
}
