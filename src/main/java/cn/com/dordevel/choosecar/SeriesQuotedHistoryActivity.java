/*
 * Shows the quote-comparison history for one car model as swipeable tabs, one page per inquiry.
 * init reads the model id, series name, model type and reference price from the launching Intent,
 * shows a progress dialog and posts a request carrying model_id. The response callback stores the
 * detail list and sends message 1000 to the Handler. The Handler then either builds the pager and
 * tab indicator or shows the no-data view. Message 2001 only dismisses the dialog after an error.
 * The pager adapter reads the shared detailBeans list and model_price, and page fragments call
 * back into getModelId.
 */
package cn.com.dordevel.choosecar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.QuotedPriceHistoryBaseBean;
import cn.com.dordevel.beans.QuotedPriceHistoryDetailBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.viewpageindicator.IconPagerAdapter;
import cn.com.dordevel.widget.viewpageindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

public class SeriesQuotedHistoryActivity extends SubPageFragmentActivity {
	private FragmentPagerAdapter adapter;
	private ViewPager pager;
	/**
	 * Filled only by the response callback; the pager adapter and message 1000 both read it, so it
	 * must be set before either runs.
	 */
	private List<QuotedPriceHistoryDetailBean> detailBeans = null;
	private TextView seriesName = null;
	private TextView modelType = null;
	private TextView nodataview = null;
	private RequestQueue mQueue = null;
	private String model_id = "";
	private String model_type = "";
	private String series_name = "";
	/**
	 * Reference price passed to every page so each quote can be shown as a drop or rise against
	 * it; it defaults to 0 when the extra is absent.
	 */
	private double model_price = 0;
	private CustomProgressDialog progressDialog;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_quoted_history_layout);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void init() {
		setTitle("比价历史");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(
				true);
		getActionBar().setDisplayShowHomeEnabled(
				false);

		// Missing string extras come back as null and replace the "" defaults; model_id is sent as
		// the request parameter unchanged.
		model_id = getIntent().getStringExtra("model_id");
		series_name = getIntent().getStringExtra("series_name");
		model_type = getIntent().getStringExtra("model_type");
		model_price = getIntent().getDoubleExtra("model_price", 0);
		seriesName = (TextView) findViewById(R.id.seriesNameTV);
		seriesName.setText(series_name);
		modelType = (TextView) findViewById(R.id.modelTypeTV);
		modelType.setText(model_type);
		nodataview = (TextView) findViewById(R.id.quoted_nodata);
		nodataview.setVisibility(View.GONE);
		mQueue = Volley.newRequestQueue(this);
		progressDialog = new CustomProgressDialog(this);

		pager = (ViewPager) findViewById(R.id.viewpager);

		// The Handler is bound to the thread that runs init, so every dialog and view change below
		// happens there. It must exist before the first message and before the request, because
		// both callbacks call it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after a successful response. An empty list shows the no-data text instead
				// of tabs; the list itself must not be null.
				case 1000:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (detailBeans.size() != 0) {
						adapter = new QuotedHistoryAdapter(
								getSupportFragmentManager());
						pager.setAdapter(adapter);
						TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.quoted_indicator);
						indicator.setVisibility(View.VISIBLE);
						indicator.setViewPager(pager);
						// Indicator and pager are registered as ignored views of the sliding menu,
						// so horizontal swipes on them page the tabs instead of moving the menu.
						getSlidingMenu().addIgnoredView(indicator);
						getSlidingMenu().addIgnoredView(pager);
					} else {
						nodataview.setVisibility(View.VISIBLE);
					}
					break;
				// Sent from init before the request starts; setTouchAble(true) is called on the
				// dialog before it is shown.
				case 2000:
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.setTouchAble(true);
						progressDialog.show();
					}
					break;
				// Sent by the error listener, which only closes the dialog and leaves the pager
				// empty.
				case 2001:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};

		handler.sendEmptyMessage(2000);
		getDataFromServer();
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getQuotedHistoryAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model_id", model_id);
		GsonRequest<QuotedPriceHistoryBaseBean> gsonRequest = new GsonRequest<QuotedPriceHistoryBaseBean>(
				this, 1, url, QuotedPriceHistoryBaseBean.class,
				new Response.Listener<QuotedPriceHistoryBaseBean>() {
					@Override
					public void onResponse(QuotedPriceHistoryBaseBean baseBean) {
						detailBeans = baseBean.getData();
						handler.sendEmptyMessage(1000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null || progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds one page per detail bean, in server order, titled with the formatted ask time.
	 * getCount equals the list size, so position is always below the size and the modulo leaves it
	 * unchanged, e.g. size 3, position 2 gives index 2.
	 */
	class QuotedHistoryAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		public QuotedHistoryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SeriesQuotedHistoryFragment
					.newInstance(
							Util.getCreateTime(detailBeans.get(
									position % detailBeans.size())
									.getAsk_time()),
							detailBeans.get(position % detailBeans.size()),
							model_price);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Util.getCreateTime(detailBeans.get(
					position % detailBeans.size()).getAsk_time());
		}

		@Override
		public int getCount() {
			return detailBeans.size();
		}

		@Override
		public int getIconResId(int index) {
			// Returning 0 gives the tab no icon resource.
			return 0;
		}
	}

	/**
	 * Read by the page fragments through a cast of their host activity when opening a quote's
	 * detail screen.
	 */
	public String getModelId() {
		return model_id;
	}
	
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

}
