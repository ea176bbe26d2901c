package cn.com.dordevel.choosecar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.DealerListBaseBean;
import cn.com.dordevel.beans.DealerListBean;
import cn.com.dordevel.beans.DealerListSalesBaseBean;
import cn.com.dordevel.beans.DealerSalerInfoBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 经销商及销售顾问列表。is_sales_flag 为 true 时列出比价城市的在线销售顾问，
 * 否则按经销商分组列出其销售顾问。没有 city_id 时用当前城市。
 */
public class DealerListActivity extends BaseFragmentActivity {

	private RequestQueue mQueue = null;
	private DealerListAdapter mAdapter = null;
	private Map<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_list_view);
		boolean is_sales_flag = getIntent().getBooleanExtra("is_sales_flag", false);
		boolean is_hidden_city = getIntent().getBooleanExtra("is_hidden_city", false);
		String city_id = getIntent().getStringExtra("city_id");
		String city_name = getIntent().getStringExtra("city_name");
		if (StringUtils.isBlank(city_id)) {
			city_id = ((GlobalVariable) getApplication()).getCity_id();
			city_name = ((GlobalVariable) getApplication()).getCity();
		}
		setTitle(is_sales_flag ? "在线销售顾问" : "经销商");
		if (!is_hidden_city) {
			TextView cityView = (TextView) findViewById(R.id.tv_city);
			cityView.setText("当前城市：" + city_name);
			cityView.setVisibility(View.VISIBLE);
		}

		mAdapter = new DealerListAdapter(this, is_hidden_city);
		((PinnedSectionListView) findViewById(R.id.dealer_list)).setAdapter(mAdapter);
		mQueue = Volley.newRequestQueue(this);
		params.put("model_id", getIntent().getStringExtra("model_id"));
		params.put("city_id", city_id);
		showLoadingView(true);
		if (is_sales_flag) {
			getSales();
		} else {
			getDealers();
		}
	}

	private void getSales() {
		GsonRequest<DealerListSalesBaseBean> request = new GsonRequest<DealerListSalesBaseBean>(this, 1,
				((GlobalVariable) getApplication()).getDealerListSalesAPI(), DealerListSalesBaseBean.class,
				new Response.Listener<DealerListSalesBaseBean>() {
					@Override
					public void onResponse(DealerListSalesBaseBean bean) {
						List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						if (bean.getData() != null) {
							for (DealerSalerInfoBean sales : bean.getData()) {
								HashMap<String, Object> row = new HashMap<String, Object>();
								row.put("view_type", 2);
								row.put("avatar", sales.getAvatar());
								row.put("is_service", sales.isIs_service());
								row.put("is_star", sales.isIs_star());
								row.put("name", sales.getName());
								row.put("distance", sales.getDistance());
								row.put("satisfaction", sales.getSatisfaction());
								row.put("dealer_category", sales.getDealer_category());
								row.put("dealer_name", sales.getDealer_name());
								rows.add(row);
							}
						}
						showRows(rows);
					}
				}, new ErrorListener(), params);
		request.setTag(getClass().getName());
		mQueue.add(request);
	}

	private void getDealers() {
		GsonRequest<DealerListBaseBean> request = new GsonRequest<DealerListBaseBean>(this, 1,
				((GlobalVariable) getApplication()).getDealerListAPI(), DealerListBaseBean.class,
				new Response.Listener<DealerListBaseBean>() {
					@Override
					public void onResponse(DealerListBaseBean bean) {
						List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						if (bean.getData() != null) {
							for (DealerListBean dealer : bean.getData()) {
								HashMap<String, Object> header = new HashMap<String, Object>();
								header.put("view_type", 0);
								header.put("id", dealer.getId());
								header.put("name", dealer.getName());
								header.put("address", dealer.getAddress());
								header.put("trust", dealer.isTrust());
								rows.add(header);
								if (dealer.getSales() == null) {
									continue;
								}
								// 销售行的 id 是所属经销商的 id，适配器据此画分隔线
								for (DealerListBean.SalesBean sales : dealer.getSales()) {
									HashMap<String, Object> row = new HashMap<String, Object>();
									row.put("view_type", 1);
									row.put("id", dealer.getId());
									row.put("user_id", sales.getUser_id());
									row.put("avatar", sales.getAvatar());
									row.put("is_star", sales.isIs_star());
									row.put("name", sales.getName());
									row.put("distance", sales.getDistance());
									row.put("satisfaction", sales.getSatisfaction());
									row.put("phone", sales.getPhone());
									rows.add(row);
								}
							}
						}
						showRows(rows);
					}
				}, new ErrorListener(), params);
		request.setTag(getClass().getName());
		mQueue.add(request);
	}

	private void showRows(List<HashMap<String, Object>> rows) {
		dismissLoadingView();
		if (rows.isEmpty()) {
			findViewById(R.id.dealers_nodata).setVisibility(View.VISIBLE);
		}
		mAdapter.setData(rows);
		mAdapter.notifyDataSetChanged();
	}

	private class ErrorListener extends GsonErrorListener {
		ErrorListener() {
			super(DealerListActivity.this);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			dismissLoadingView();
		}
	}

	@Override
	protected void onDestroy() {
		mQueue.cancelAll(getClass().getName());
		super.onDestroy();
	}
}
