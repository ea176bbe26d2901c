/*
 * Shows one dealer's page, built from the DealerInfoBean passed in the "dealer" intent extra.
 * onCreate shows the dealer's name and starts a request for the dealer's sales list while a
 * progress dialog is up. The response callback stores listBean and salesList, then messages the
 * main-thread handler. The handler runs initData, which fills the description and trust icon and
 * builds two tabs: the sales list and DueMaintainFragment. On a request error the handler only
 * closes the dialog, so the tabs are built only after a successful response. A menu item opens the
 * dealer on a map.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.beans.DealerSalesBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.FragmentTabPager;
import cn.com.dordevel.widget.viewpageindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *经销商主页面
 *
 */
public class DealerMainActivity extends SubPageFragmentActivity {
	/**
	 * These are the message codes sent from the request callbacks to the handler.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	private static final String LOGTAG = "DealerMainActivity:";
	private FragmentTabPager mFragmentTabPager;
	private CustomProgressDialog customProgressDialog = null;
	private DealerInfoBean dealerInfoBean = null;
	private DealerSalesBaseBean.DealerSalesListBean listBean = null;
	/**
	 * The handler is created in onCreate on the main thread, so initData and the dialog calls run
	 * there, whichever thread the callbacks run on.
	 */
	private Handler handler;
	private RadioGroup tabsView;
	private ImageView trust_icon;
	private TextView dealerNameTv, desTv;
	private ArrayList<DealerSalesBaseBean.DealerSalesBean> salesList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_main);
		((GlobalVariable) getApplication()).umengEvent(this, "DEALER_OPEN");
		getActionBar().setTitle(" ");
		// 获取父activity传来的dealer对象
		dealerInfoBean = (DealerInfoBean) this.getIntent().getSerializableExtra(
				"dealer");

		trust_icon = (ImageView) findViewById(R.id.trust_icon);
		dealerNameTv = (TextView) findViewById(R.id.dealerNameTv);
		desTv = (TextView) findViewById(R.id.desTv);

		// The "dealer" extra must be present; its name and id are used here and again when the
		// request is built.
		dealerNameTv.setText(dealerInfoBean.getName());
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initData();
					dismissDialog();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				}
			}
		};

		// The request starts only after the handler exists, because its callbacks post to the
		// handler.
		getDataFromServer();

	}

	/*
	 * 加载菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the value onOptionsItemSelected matches to open the map.
		MenuItem addItem = menu.add(Menu.FIRST, 2, 0, "查看地图");
		addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * 页面菜单选择
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flg = true;
		switch (item.getItemId()) {
		case 2:
			// The event name depends on whether a sales list has already loaded.
			if (salesList != null) {
				((GlobalVariable) getApplication())
						.umengEvent(this, "STORE_SALER_MAP");
			} else {
				((GlobalVariable) getApplication()).umengEvent(this,
						"STORE_MAP");
			}
			// 跳转地图
			Intent it = new Intent(DealerMainActivity.this,
					MapViewActivity.class);
			// The map screen receives only the dealer id, as a string.
			it.putExtra("dealer_id", String.valueOf(dealerInfoBean.getId()));
			startActivity(it);
			break;
		default:
			flg = super.onOptionsItemSelected(item);
		}
		return flg;
	}

	/**
	 * 获取经销商信息数据
	 */
	private void getDataFromServer() {

		showDialog();

		// 获取服务器端API
		String url = ((GlobalVariable) getApplication()).getSalesListAPI();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dealer_id", dealerInfoBean.getId() + "");

		RequestQueue mQueue = Volley.newRequestQueue(DealerMainActivity.this);
		// The response body is parsed into DealerSalesBaseBean; its data part supplies the header
		// fields and the sales list.
		GsonRequest<DealerSalesBaseBean> gosnRequest = new GsonRequest<DealerSalesBaseBean>(
				DealerMainActivity.this, 1, url,
				DealerSalesBaseBean.class,
				new Response.Listener<DealerSalesBaseBean>() {
					@Override
					public void onResponse(DealerSalesBaseBean baseBean) {
						// The data part may be null, in which case salesList stays null and
						// initData skips every field that needs it.
						listBean = baseBean.getData();
						if (listBean != null)
							salesList = listBean.getSales();
						handler.sendEmptyMessage(INITVIEW);

					}
				}, new GsonErrorListener(DealerMainActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG
								+ "getDataFromServer|onGsonErrorRespinse");
						handler.sendEmptyMessage(HTTP_ERROR);
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	/**
	 * 初始化界面元素数据和事件
	 */
	private void initData() {
		String des = "";
		// The description is built from brand, category and distance. For example, brand "X",
		// category "4S" and distance "3.2" give "X 4S 距离3.2km"; a distance of "0.0" leaves it at
		// "X 4S".
		if (listBean != null) {
			des = listBean.getBrand_name() + " " + dealerInfoBean.getCategory();
			if (listBean.getDistance() != null
					&& !"".equals(listBean.getDistance())
					&& !"0.0".equals(listBean.getDistance()))
				des = des + " 距离" + listBean.getDistance() + "km";

			desTv.setText(des);

			if (listBean.isTrust()) {
				trust_icon.setVisibility(View.VISIBLE);
			} else {
				trust_icon.setVisibility(View.GONE);
			}

		}

		ViewPager vp = (ViewPager) findViewById(R.id.dealer_viewpager);
		tabsView = (RadioGroup) findViewById(R.id.tabsview);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.dealer_indicator);// 下划线
		indicator.setSelectedColor(this.getResources().getColor(
				R.color.orange_color));
		// FragmentTabPager links the pager, the radio-button tabs and the underline indicator;
		// tabs appear in the order they are added.
		mFragmentTabPager = new FragmentTabPager(this, vp, tabsView, indicator);

		Bundle b = new Bundle();
		b.putString("2", "Tab 1");
		b.putString("dealer_id", dealerInfoBean.getId() + "");
		// The application count and the can-apply flag reach the sales tab only when data arrived.
		if (listBean != null) {
			b.putInt("apply_cnt", listBean.getApply_cnt());
			b.putBoolean("can_apply",listBean.isCan_apply());
		}
		mFragmentTabPager.addTab(SalesListFragment.class, b);

		Bundle b1 = new Bundle();
		b1.putString("2", "Tab 2");
		if (listBean != null)
			b1.putString("tel_num", listBean.getPhone());
		b1.putString("dealer_id", dealerInfoBean.getId() + "");
		// The flag "1" tells DueMaintainFragment that salespeople exist, which changes the event
		// it reports on a call.
		if (salesList != null) {
			b1.putString("isHaveSalesFlg", "1");
		} else {
			b1.putString("isHaveSalesFlg", "0");
		}
		mFragmentTabPager.addTab(DueMaintainFragment.class, b1);

		// The pager and indicator are excluded from the sliding menu's touch handling, so swipes
		// there move between tabs.
		getSlidingMenu().addIgnoredView(indicator);
		getSlidingMenu().addIgnoredView(vp);
	}

	/**
	 * 显示进度条
	 */
	private void showDialog() {
		// The dialog is created lazily and reused until dismissDialog clears it.
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void dismissDialog() {
		if (customProgressDialog != null) {

			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// Clearing the reference makes the next showDialog create a new dialog.
			customProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This closes the dialog if the activity ends while the request is still pending.
		if (customProgressDialog != null) {

			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	/**
	 * This returns null until a response with a data part has arrived.
	 */
	public ArrayList<DealerSalesBaseBean.DealerSalesBean> getSalesList() {
		return salesList;
	}

	
}
