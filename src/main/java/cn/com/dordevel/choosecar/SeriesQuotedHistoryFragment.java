/*
 * One tab page of the quote history: a header summarising a single inquiry and a list of the
 * replies it received. The activity's pager creates each page through newInstance, which stores
 * the tab title text, the inquiry bean and the reference price in fields rather than arguments.
 * onActivityCreated builds the header from the bean, then hands the reply list and price to
 * SeriesQuotedHistoryAdapter. Tapping a reply opens its detail screen using the model id read from
 * the hosting activity.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.QuotedPriceHistoryBean;
import cn.com.dordevel.beans.QuotedPriceHistoryDetailBean;
import cn.com.dordevel.util.Util;

public final class SeriesQuotedHistoryFragment extends Fragment {
	/**
	 * Only mContent survives recreation through this key; bean and model_price are not saved.
	 */
	private static final String KEY_CONTENT = "SeriesQuotedHistoryFragment:Content";
	private String mContent = "";
	private QuotedPriceHistoryDetailBean bean;
	private double model_price = 0;
	private ListView listview = null;
	private LinearLayout listview_header = null;
	private SeriesQuotedHistoryAdapter adapter = null;
	private TextView city = null;
	private LinearLayout buy_car_condition = null;
	private TextView model_color = null;
	private TextView model_buy_time = null;
	private TextView model_buy_type = null;
	private TextView model_quoted_count = null;
	private LinearLayout model_min_layout = null;
	private TextView model_min_price = null;
	private TextView tips = null;

	/**
	 * content is repeated 20 times, joined by single spaces, and the trailing space is removed.
	 * Example: "A" becomes "A A … A" with 20 copies and 39 characters.
	 */
	public static SeriesQuotedHistoryFragment newInstance(String content,
			QuotedPriceHistoryDetailBean bean, double price) {
		SeriesQuotedHistoryFragment fragment = new SeriesQuotedHistoryFragment();
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();
		fragment.bean = bean;
		fragment.model_price = price;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.series_quoted_history_page_view,
				container, false);
		// The list is captured here because onActivityCreated, which runs after this, adds the
		// header and adapter to it.
		listview = (ListView) view.findViewById(R.id.quoted_history_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bean is set only by newInstance, so a fragment built any other way, such as one the
		// system recreates, shows an empty list and returns here.
		if (bean == null) {
			return;
		}

		listview_header = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.series_quoted_history_page_header, null);
		// The empty listener makes the header consume its own taps, so the list's item-click
		// handler does not run for it.
		listview_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		city = (TextView) listview_header.findViewById(R.id.city);
		city.setText(bean.getCityName());

		buy_car_condition = (LinearLayout) listview_header
				.findViewById(R.id.buy_car_condition);

		// A non-empty demand list is read as three entries in order: color, purchase time and
		// purchase type. A list with one or two entries would make get(1) or get(2) throw.
		if (bean.getAsk_buycar_demand().size() != 0) {
			buy_car_condition.setVisibility(View.VISIBLE);
			model_color = (TextView) listview_header
					.findViewById(R.id.model_color);
			model_color.setText(bean.getAsk_buycar_demand().get(0));
			model_buy_time = (TextView) listview_header
					.findViewById(R.id.model_buy_time);
			model_buy_time.setText(bean.getAsk_buycar_demand().get(1));
			model_buy_type = (TextView) listview_header
					.findViewById(R.id.model_buy_type);
			model_buy_type.setText(bean.getAsk_buycar_demand().get(2));
		} else {
			buy_car_condition.setVisibility(View.GONE);
		}

		model_quoted_count = (TextView) listview_header
				.findViewById(R.id.model_quoted_count);
		model_quoted_count.setText(bean.getReply_cnt() + "个");
		model_min_layout = (LinearLayout) listview_header
				.findViewById(R.id.model_min_layout);
		model_min_price = (TextView) listview_header
				.findViewById(R.id.model_min_price);
		model_min_price.setText(Util.formatNumber(bean.getReply_min_price(), 2,
				2) + "万");
		tips = (TextView) listview_header.findViewById(R.id.tips);

		// A minimum price of exactly 0 hides the minimum-price row and leaves the tips text
		// visible. Any other value hides the tips and keeps the price shown.
		if (Double.compare(bean.getReply_min_price(), 0) == 0) {
			model_min_layout.setVisibility(View.GONE);
		} else {
			tips.setVisibility(View.GONE);
		}

		// The header is added before setAdapter. The row at list position 0 is then the header,
		// whose id is -1, while reply rows report their own index as the id.
		listview.addHeaderView(listview_header);
		adapter = new SeriesQuotedHistoryAdapter(getActivity());
		adapter.setData(bean.getReply_prices());
		adapter.setCar_old_price(model_price);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are filtered by id, not by list position. The header's -1 is rejected, and
				// list position 3 gives id 2, which is reply_prices index 2.
				int itemId = (int) id;
				if (itemId >= 0) {
					Intent it = new Intent(getActivity(),
							QuotedPriceDetailActivity.class);
					it.putExtra(
							"modelId",
							((SeriesQuotedHistoryActivity) getActivity())
									.getModelId());
					// The detail screen receives the model id from the host activity, so the
					// fragment must live inside SeriesQuotedHistoryActivity or the cast fails.
					it.putExtra("reply_price_id", bean.getReply_prices()
							.get(itemId).getReply_id());
					startActivity(it);
					// 日志收集
					((GlobalVariable) getActivity().getApplication())
							.umengEvent(getActivity(),
									"ENQUIRYHISTORY_ITEM");
					// Two analytics events are sent per tap: a generic item event, then one chosen
					// by reply type (1 for sales, anything else for store).
					if (1 == bean.getReply_prices().get(itemId).getReply_type()) {
						((GlobalVariable) getActivity().getApplication())
								.umengEvent(getActivity(),
										"OFFER_SALES_OPEN");
					} else {
						((GlobalVariable) getActivity().getApplication())
								.umengEvent(getActivity(),
										"OFFER_STORE_OPEN");
					}
					
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

}
