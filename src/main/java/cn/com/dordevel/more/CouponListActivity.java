/*
 * Lists the user's coupons under two tabs, usable and used or expired, from a single request made
 * in onCreate. The response callback stores both groups in available and unavailable and posts
 * message 0 to the handler. The handler hides the loading view, fills the list with the usable
 * group or shows the empty layout, and writes each group's count into its tab label. Switching
 * tabs calls refreshData, which reads the same stored groups without fetching again. Leaving
 * through the home button or the back key sets result code -1 (Activity.RESULT_OK).
 */
package cn.com.dordevel.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.GiftsListBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;

public class CouponListActivity extends BaseFragmentActivity {

	private RadioGroup rg;
	private RadioButton rb1;
	private RadioButton rb2;
	private View line1;
	private View line2;
	private ListView list;
	private CouponListAdapter adapter;
	private LinearLayout nodata_layout;
	
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there; only what == 0 is acted
	 * on.
	 */
	private Handler handler;
	/**
	 * Both groups stay null until the response arrives, and every reader checks for null, so
	 * switching tabs before then just shows the empty layout.
	 */
	private GiftsListBean.GiftDetailBean available;	// 可用优惠券
	private GiftsListBean.GiftDetailBean unavailable;	// 不可用优惠券
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		setTitle("我的礼券");
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:	// 获取数据
					// 关闭进度条样式
					dismissLoadingView();
					// Uses the same test as refreshData(0): a null group, a null coupon list or an
					// empty list shows nodata_layout instead of the list.
					if(available != null && available.getCoupons() != null && !available.getCoupons().isEmpty()){
						nodata_layout.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						adapter.setDataList(available.getCoupons(), 0);
						adapter.notifyDataSetChanged();
					}else{
						nodata_layout.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
					// Tab labels show the count the server reports for each group, which is read
					// separately from the coupon list size.
					if(available != null){
						rb1.setText("可使用（" + available.getCount() + "）");
					}
					if(unavailable != null){
						rb2.setText("已使用/已过期（" + unavailable.getCount() + "）");
					}
					break;
				}
			}
		};
		
		init();
		
		showLoadingView(true);
		getData();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			// Sets the result only for the home button; other menu items pass straight to the
			// default handling.
			setResult(-1);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init(){
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb1 is treated as the second tab.
				if(checkedId == R.id.rb1){
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.GONE);
					refreshData(0);
				}else{
					line1.setVisibility(View.GONE);
					line2.setVisibility(View.VISIBLE);
					refreshData(1);
				}
			}
		});
		
		list = (ListView) findViewById(R.id.list);
		adapter = new CouponListAdapter(this);
		list.setAdapter(adapter);
	}
	
	/**
	 * A type of 0 shows the usable coupons, and any other value shows the used or expired ones.
	 * The same type is passed to the adapter so it picks the matching colours. A missing or empty
	 * group hides the list and shows nodata_layout.
	 */
	private void refreshData(int type){
		// 可用的
		if(type == 0){
			if(available != null && available.getCoupons() != null && !available.getCoupons().isEmpty()){
				nodata_layout.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				adapter.setDataList(available.getCoupons(), 0);
				adapter.notifyDataSetChanged();
			}else{
				nodata_layout.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}else{	// 不可用的
			if(unavailable != null && unavailable.getCoupons() != null && !unavailable.getCoupons().isEmpty()){
				nodata_layout.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				adapter.setDataList(unavailable.getCoupons(), 1);
				adapter.notifyDataSetChanged();
			}else{
				nodata_layout.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		// The request sends no parameters. The success callback only stores the two groups and
		// posts to the handler, which does all the view work.
		String url = ((GlobalVariable)getApplication()).getCouponsListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<GiftsListBean> gsonRequest = new GsonRequest<GiftsListBean>(this,
                1, url,GiftsListBean.class,
				new Response.Listener<GiftsListBean>() {
					@Override
					public void onResponse(GiftsListBean giftsListBean) {
						available = giftsListBean.getData().getAvailable();
						unavailable = giftsListBean.getData().getUnavailable();
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is closed; the tabs keep their default
						// labels and the list is not filled.
						dismissLoadingView();
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back key press sets result -1 first, and then the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(-1);
		}
		return super.onKeyDown(keyCode, event);
	}
}
