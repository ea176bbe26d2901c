/*
 * Collects the buyer's choices for an order and submits them. The screen is filled once from a
 * BargainDemandDataBean, which is either passed in the "data" extra or fetched by order id in
 * getData. initView then builds the spinners, the fee list and the suggestion radios, hiding any
 * section the server left empty. submit reads the visible controls back and posts them with the
 * order id; on a response with data it opens BargainPayActivity with that data. All requests carry
 * TAG so that onDestroy can cancel them.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainDemandBean;
import cn.com.dordevel.beans.BargainDemandDataBean;
import cn.com.dordevel.beans.BargainGenerateDataBean;
import cn.com.dordevel.beans.CarAskBean;
import cn.com.dordevel.choosecar.AskPriceSpinnerAdapter;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善购车需求：车身颜色、内饰颜色、提车时间和成交建议，提交后去支付保证金。
 * 由发起砍价页带 data（BargainDemandDataBean）打开，或只带 order_id 打开（此时先向服务端取需求）。
 */
public class BargainDemandActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String TAG = BargainDemandActivity.class.getSimpleName();

	private RequestQueue requestQueue;
	private String orderId;
	/**
	 * Stays null until data arrives; submit does nothing while it is null.
	 */
	private BargainDemandDataBean mBean;

	private Spinner exteriorColorSpinner;
	private Spinner inColorSpinner;
	private Spinner deadlineSpinner;
	private RadioGroup suggestGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bargain_demand_layout);
		setTitle("完善购车需求");
		requestQueue = Volley.newRequestQueue(this);

		exteriorColorSpinner = (Spinner) findViewById(R.id.demand_exterior_color_spinner);
		inColorSpinner = (Spinner) findViewById(R.id.demand_in_color_spinner);
		deadlineSpinner = (Spinner) findViewById(R.id.demand_deadline_spinner);
		suggestGroup = (RadioGroup) findViewById(R.id.demand_suggest_group);
		findViewById(R.id.demand_submit).setOnClickListener(this);

		// A passed bean skips the network round trip. Otherwise only order_id is known, and the
		// form stays empty until getData returns.
		mBean = (BargainDemandDataBean) getIntent().getSerializableExtra("data");
		if (mBean != null) {
			orderId = mBean.getOrder_id();
			initView();
		} else {
			orderId = getIntent().getStringExtra("order_id");
			getData();
		}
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
		// Drops pending requests tagged TAG before the activity goes away.
		requestQueue.cancelAll(TAG);
		super.onDestroy();
	}

	/**
	 * 按订单号取购车需求
	 */
	private void getData() {
		// The loading view is dismissed by whichever listener answers.
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		// 1 = POST
		GsonRequest<BargainDemandBean> gsonRequest = new GsonRequest<BargainDemandBean>(this, 1,
				((GlobalVariable) getApplication()).getBargainDemandAPI(), BargainDemandBean.class,
				new Response.Listener<BargainDemandBean>() {
					@Override
					public void onResponse(BargainDemandBean bean) {
						dismissLoadingView();
						mBean = bean.getData();
						// A response without data leaves the page unfilled, and submit stays
						// inert.
						if (mBean != null) {
							initView();
						}
					}
				}, new ErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void initView() {
		TextView noticeText = (TextView) findViewById(R.id.demand_notice_text);
		if (!TextUtils.isEmpty(mBean.getNotice_text())) {
			noticeText.setText(mBean.getNotice_text());
		} else {
			noticeText.setVisibility(View.GONE);
		}

		BargainDemandDataBean.BargainDemand demand = mBean.getDemand();
		// Without a demand block, the three spinners are left untouched and nothing from them is
		// submitted.
		if (demand != null) {
			initSpinner(exteriorColorSpinner, R.id.demand_exterior_color_label, demand.getExterior_color());
			initSpinner(inColorSpinner, R.id.demand_in_color_label, demand.getIn_color());
			initSpinner(deadlineSpinner, R.id.demand_deadline_label, demand.getDeadline_data());
		}

		// 费用明细，每项自带名称和单位
		BargainDemandDataBean.PriceListBean prices = mBean.getPrice_lists();
		TextView priceListText = (TextView) findViewById(R.id.demand_price_list_text);
		if (prices != null) {
			StringBuilder sb = new StringBuilder();
			// The entries are already formatted text. Empty ones are skipped and the rest are
			// joined with newlines, so "A", "", "B" shows as "A" and "B" on two lines with no
			// blank line between them.
			String[] items = { prices.getPrice(), prices.getPurchase_tax(), prices.getTravel_tax(),
					prices.getTraffic_insurance(), prices.getExamination_fees(), prices.getLicense_fees(),
					prices.getGarage_fees(), prices.getAdditional_products_fees(), prices.getTotal_cost() };
			for (String item : items) {
				if (!TextUtils.isEmpty(item)) {
					sb.append(sb.length() > 0 ? "\n" : "").append(item);
				}
			}
			priceListText.setText(sb.toString());
		} else {
			priceListText.setVisibility(View.GONE);
		}

		// 成交建议：每项一个单选按钮，按钮 id 为建议项的 key
		BargainDemandDataBean.PriceSuggestBean suggest = mBean.getPrice_suggest();
		TextView suggestText = (TextView) findViewById(R.id.demand_suggest_text);
		if (suggest != null && suggest.getSelect_list() != null && !suggest.getSelect_list().isEmpty()) {
			suggestText.setText(suggest.getSuggest_price());
			for (BargainDemandDataBean.SuggestBean item : suggest.getSelect_list()) {
				RadioButton radio = new RadioButton(this);
				// Using the key as the view id makes getCheckedRadioButtonId() return the key
				// itself, which submit sends as price_suggest and getSuggest looks up. Keys must
				// therefore be distinct.
				radio.setId(item.getKey());
				radio.setTextSize(15);
				radio.setText(item.getValue() + "\n" + item.getDescription());
				// A disabled suggestion still shows its text but cannot be chosen.
				radio.setEnabled(!item.isDisabled());
				suggestGroup.addView(radio);
			}
			// Checked before the listener is attached, so the preselected item never opens its
			// popup.
			suggestGroup.check(suggest.getSelected());
			suggestGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					BargainDemandDataBean.SuggestBean item = getSuggest(checkedId);
					// 需要提示的建议项，选中时提示其说明
					if (item != null && item.isPopup()) {
						messageDialog.showDialogMessage(item.getDescription());
					}
				}
			});
		} else {
			suggestText.setVisibility(View.GONE);
			suggestGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * 没有选项时整行隐藏
	 */
	private void initSpinner(Spinner spinner, int labelId, CarAskBean.DemandByTypeSpinner data) {
		TextView label = (TextView) findViewById(labelId);
		if (data != null && data.getSelect_list() != null && !data.getSelect_list().isEmpty()) {
			// When label_name is empty, the layout's own label text stays.
			if (!TextUtils.isEmpty(data.getLabel_name())) {
				label.setText(data.getLabel_name());
			}
			spinner.setAdapter(new AskPriceSpinnerAdapter(this, data));
			// selected is used as a position in select_list, not as a key.
			spinner.setSelection(data.getSelected());
		} else {
			label.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search by key; returns null when no suggestion has that key. It is called only after
	 * the suggestions were built, so price_suggest is non-null here.
	 */
	private BargainDemandDataBean.SuggestBean getSuggest(int key) {
		List<BargainDemandDataBean.SuggestBean> list = mBean.getPrice_suggest().getSelect_list();
		for (BargainDemandDataBean.SuggestBean item : list) {
			if (item.getKey() == key) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 选中项的 key，行隐藏时不传
	 */
	private void putSpinnerKey(Map<String, String> params, String name, Spinner spinner,
			CarAskBean.DemandByTypeSpinner data) {
		// Maps the selected position back to the item's key: position 2 sends the key of the third
		// entry. Rows hidden for lack of options are left out.
		if (data != null && spinner.getVisibility() == View.VISIBLE) {
			params.put(name, "" + data.getSelect_list().get(spinner.getSelectedItemPosition()).getKey());
		}
	}

	private void submit() {
		// There is nothing to submit before the demand data has loaded.
		if (mBean == null) {
			return;
		}
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		BargainDemandDataBean.BargainDemand demand = mBean.getDemand();
		if (demand != null) {
			putSpinnerKey(params, "exterior_color", exteriorColorSpinner, demand.getExterior_color());
			putSpinnerKey(params, "in_color", inColorSpinner, demand.getIn_color());
			putSpinnerKey(params, "deadline_data", deadlineSpinner, demand.getDeadline_data());
		}
		// -1 means no suggestion is checked; in that case the field is omitted.
		if (suggestGroup.getVisibility() == View.VISIBLE && suggestGroup.getCheckedRadioButtonId() != -1) {
			params.put("price_suggest", "" + suggestGroup.getCheckedRadioButtonId());
		}
		// 1 = POST
		GsonRequest<BargainGenerateDataBean> gsonRequest = new GsonRequest<BargainGenerateDataBean>(this, 1,
				((GlobalVariable) getApplication()).getBargainDemandSubmitAPI(), BargainGenerateDataBean.class,
				new Response.Listener<BargainGenerateDataBean>() {
					@Override
					public void onResponse(BargainGenerateDataBean bean) {
						dismissLoadingView();
						// Only logged; the loading view is already gone and the user stays on the
						// form.
						if (bean.getData() == null) {
							FileUtil.saveLog(TAG + "|submit|no data");
							return;
						}
						// 订单生成后去支付保证金，返回时不再回到本页
						Intent intent = new Intent(BargainDemandActivity.this, BargainPayActivity.class);
						intent.putExtra("data", bean.getData());
						startActivity(intent);
						finish();
					}
				}, new ErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.demand_submit:
			submit();
			break;
		}
	}

	/**
	 * Shared by both requests. It logs and removes the loading view and leaves the form as it was,
	 * so submit can be pressed again.
	 */
	private class ErrorListener extends GsonErrorListener {
		public ErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			FileUtil.saveLog(TAG + "|onGsonErrorRespinse");
			dismissLoadingView();
		}
	}
}
