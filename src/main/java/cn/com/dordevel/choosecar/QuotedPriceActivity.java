/*
 * Shows quotes for one car model. On create it reads the model from the local database and posts
 * model_id to the quote API; each response list then replaces the adapter. Every tappable row view
 * reaches onClick, which reads that row's data from the view tag. Two actions start screens for
 * results: changing the city and comparing again. The one-click button posts to the ask-price API,
 * and the rest open other pages. Row 0 is the comparison header (city_code, demand, cities,
 * ask_des), which is read when sending and edited in place after a city change.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelQuotedPriceBean;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.InquiryCityBaseBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.HomeWebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车型报价页（extras seriesId, seriesName, modelId）。首次比价时是比价表单，之后是比价条件、
 * 各家报价、历史报价和“再次比价”，行由 CarModelQuotedPriceBean.getData() 给出，QuotedPriceAdapter 显示。
 */
public class QuotedPriceActivity extends SubPageFragmentActivity implements View.OnClickListener {

	/**
	 * These request codes tell the two result screens apart in onActivityResult.
	 */
	private static final int REQUEST_CITY = 1;
	private static final int REQUEST_AGAIN = 2;

	private RequestQueue queue = null;
	private CustomProgressDialog progressDialog = null;
	private ListView listView = null;
	private QuotedPriceAdapter adapter = null;
	/**
	 * The current row list. Row 0 is the comparison header that onClick and onActivityResult read
	 * and modify.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * Null when the model is not in the local database. The adapter then gets price 0, and the
	 * model extras are left off the history and compare-again intents.
	 */
	private CarModelsBean model = null;
	private String modelId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quoted_price_layout);
		setTitle(getIntent().getStringExtra("seriesName"));
		modelId = getIntent().getStringExtra("modelId");
		model = DBHelper.getInstance(this).getModel(modelId);
		listView = (ListView) findViewById(R.id.lv_quotedPrice);
		progressDialog = new CustomProgressDialog(this);
		queue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("model_id", modelId);
		send(((GlobalVariable) getApplication()).getCarModelQuotedPriceAPI(), params);
	}

	/**
	 * 读取或提交比价，返回的数据重新显示在列表中
	 */
	private void send(String url, Map<String, String> params) {
		progressDialog.setTouchAble(false);
		progressDialog.show();
		GsonRequest<CarModelQuotedPriceBean> request = new GsonRequest<CarModelQuotedPriceBean>(this, 1, url,
				CarModelQuotedPriceBean.class, new Response.Listener<CarModelQuotedPriceBean>() {
					@Override
					public void onResponse(CarModelQuotedPriceBean response) {
						progressDialog.dismiss();
						showData(response.getData());
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						progressDialog.dismiss();
					}
				}, params);
		// Tagged with the class name so onDestroy can cancel every outstanding request.
		request.setTag(getClass().getName());
		queue.add(request);
	}

	private void showData(List<Map<String, Object>> list) {
		// A null list keeps the previous rows and adapter on screen.
		if (list == null) {
			return;
		}
		data = list;
		// A new adapter is built for each list instead of updating the old one.
		adapter = new QuotedPriceAdapter(this, data, model != null ? model.getPrice() : 0);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_promotion: // 促销信息
			CarModelQuotedPriceBean.Promotion promotion = (CarModelQuotedPriceBean.Promotion) v.getTag();
			intent = new Intent(this, HomeWebView.class);
			intent.putExtra("url", promotion.getLink());
			intent.putExtra("title", promotion.getTitle());
			startActivity(intent);
			break;
		case R.id.ll_changeCity: // 更换比价城市
			intent = new Intent(this, InquiryCityActivity.class);
			intent.putExtra("models_id", modelId);
			intent.putStringArrayListExtra("inquiry_cities", (ArrayList<String>) v.getTag());
			startActivityForResult(intent, REQUEST_CITY);
			break;
		case R.id.tv_quoted_price: // 一键比价
			// The comparison is sent only when Util.checkAnony returns true.
			if (Util.checkAnony(this, getIntent())) {
				Map<String, Object> first = data.get(0);
				String ids = "";
				// City ids are joined with a trailing comma, e.g. ["110", "120"] gives "110,120,".
				for (String id : (List<String>) first.get("city_code")) {
					ids += id + ",";
				}
				List<CarModelQuotedPriceBean.Demand> demand = (List<CarModelQuotedPriceBean.Demand>) first.get("demand");
				Map<String, String> params = new HashMap<String, String>();
				params.put("model_id", modelId);
				params.put("city_ids", ids);
				// Exactly the first three demand entries are joined with commas, e.g. "a,b,c".
				params.put("buy_car_demand", demand.get(0).getSelected() + ","
						+ demand.get(1).getSelected() + "," + demand.get(2).getSelected());
				// The ask-price response goes through send, so its list replaces the rows just
				// like the first load.
				send(((GlobalVariable) getApplication()).getSendAskPriceAPI(), params);
			}
			break;
		case R.id.iv_salerAvatar: // 销售主页
			intent = new Intent(this, SalerHomeActivity.class);
			intent.putExtra("sales_id", (String) v.getTag());
			startActivity(intent);
			break;
		case R.id.ll_callPhoneLayout: { // 打电话
			Map<String, Object> reply = (Map<String, Object>) v.getTag();
			Map<String, String> params = new HashMap<String, String>();
			params.put("object_id", (String) reply.get("reply_user_id"));
			// A reply_type of 1 maps to "user"; any other value maps to "dealer".
			params.put("object_type", 1 == (Integer) reply.get("reply_type") ? "user" : "dealer");
			params.put("source", "quotations");
			params.put("term", "newcar");
			((GlobalVariable) getApplication()).callFun(this, (String) reply.get("phone"), params, getIntent());
			break;
		}
		case R.id.ask_price_detail: // 报价详情
			intent = new Intent(this, QuotedPriceDetailActivity.class);
			intent.putExtra("modelId", modelId);
			intent.putExtra("reply_price_id", (String) ((Map<String, Object>) v.getTag()).get("reply_id"));
			startActivity(intent);
			break;
		case R.id.ask_price_history: // 历史报价
			intent = new Intent(this, SeriesQuotedHistoryActivity.class);
			intent.putExtra("model_id", modelId);
			intent.putExtra("series_name", getIntent().getStringExtra("seriesName"));
			if (model != null) {
				intent.putExtra("model_type", model.getName());
				intent.putExtra("model_price", model.getPrice());
			}
			startActivity(intent);
			break;
		case R.id.ask_price_again: // 再次比价
			intent = new Intent(this, NewQuotedPriceActivity.class);
			intent.putExtra("data", (Serializable) data.get(0));
			intent.putExtra("modelId", modelId);
			if (model != null) {
				intent.putExtra("name", model.getName());
				intent.putExtra("speed", model.getSpeed());
				intent.putExtra("price", model.getPrice());
			}
			startActivityForResult(intent, REQUEST_AGAIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results with RESULT_OK and an intent are applied.
		if (resultCode == RESULT_OK && intent != null) {
			if (requestCode == REQUEST_AGAIN) {
				// The compare-again screen returns a whole new list; showData ignores null.
				showData((List<Map<String, Object>>) intent.getSerializableExtra("data"));
			} else if (requestCode == REQUEST_CITY && data != null) {
				List<InquiryCityBaseBean.CityBean> citys = (List<InquiryCityBaseBean.CityBean>) intent.getSerializableExtra("result");
				if (citys != null && !citys.isEmpty()) {
					List<String> cityCode = new ArrayList<String>();
					for (InquiryCityBaseBean.CityBean city : citys) {
						cityCode.add(city.getCity_id());
					}
					Map<String, Object> first = data.get(0);
					first.put("city_code", cityCode);
					// The first city name is used, plus "、" and the second name only when exactly
					// two cities are returned. For example, [北京, 上海] gives "北京、上海", while three
					// cities show only the first.
					first.put("cities", citys.get(0).getCity() + (citys.size() == 2 ? "、" + citys.get(1).getCity() : ""));
					// With more than one city the text repeats the chosen cities. With one city,
					// the same ask_des count is labelled as sales advisors online if the city has
					// sales, otherwise as dealers online.
					if (citys.size() > 1) {
						first.put("ask_des", "已选择" + first.get("cities") + "进行比价");
					} else if (citys.get(0).getSales() != null && !citys.get(0).getSales().isEmpty()) {
						first.put("ask_des", " " + citys.get(0).getAsk_des() + "位销售顾问在线");
					} else {
						first.put("ask_des", " " + citys.get(0).getAsk_des() + "家经销商在线");
					}
					// The header map was changed in place, so the adapter only needs a refresh.
					adapter.notifyDataSetChanged();
				}
			}
		}
		// The superclass sees every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		// Cancels the tagged requests and closes a visible progress dialog before the window goes
		// away.
		queue.cancelAll(getClass().getName());
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
