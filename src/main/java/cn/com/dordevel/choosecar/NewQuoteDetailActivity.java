/*
 * Shows the car models of one series with the dealers quoting each, loaded from the server and
 * narrowed through a side-drawer filter. onCreate reads the intent extras, builds the list and
 * drawer, and calls getDataFromServer(0). A successful response is stored in bean and mDataList
 * and posts INITVIEW to the handler. The handler flattens the models into typed rows in dataList,
 * fills the drawer from bean, and refreshes the list. The drawer's confirm button calls
 * getDataFromServer(1) with the year, model and status picked there, so the drawer must be filled
 * from a response before it can be used.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.NewQuoteDetailDealerBean;
import cn.com.dordevel.beans.NewQuoteDetailListBaseBean;
import cn.com.dordevel.beans.NewQuoteDetailShowBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * List screen plus filter drawer. It also handles clicks from the bargain button and the two
 * price-tip icons in model rows through onClick.
 */
public class NewQuoteDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String LOGTAG = "NewQuoteDetailActivity:";
	private ListView listView = null;
	private MyListAdapter adapter = null;
	/**
	 * Rows the list actually shows, built from mDataList. Type 0 is a model with dealers, 1 a
	 * dealer, 2 the placeholder after a dealerless model, and 3 a model without dealers.
	 * initDataList replaces the whole list, and the adapter reads this field on every call.
	 */
	private ArrayList<NewQuoteDetailShowBean> dataList = null;
	/**
	 * Models from the last successful response, in server order.
	 */
	private ArrayList<NewQuoteDetailListBaseBean.ModelBean> mDataList = null;
	private RequestQueue mQueue = null;
	/**
	 * Message codes posted from the request callbacks to handler. INITVIEW rebuilds the screen;
	 * HTTP_ERROR only hides the loading view.
	 */
	private final static int INITVIEW = 1002;
	private final static int HTTP_ERROR = 1003;
	private Handler handler = null;
	private LayoutInflater inflater = null;
	/**
	 * Taken from the intent in onCreate and sent with every request. getStringExtra yields null
	 * when the extra is absent.
	 */
	private String series_id = "";
	/**
	 * Data part of the last successful response, or null before the first one. The drawer,
	 * resetModelSpinner and the price-tip dialogs all read from it.
	 */
	private NewQuoteDetailListBaseBean.NewQuoteDetailBean bean = null;
	// select menu begin ++
	private ArrayList<NewQuoteDetailListBaseBean.YearBean> year_list = null;
	private DrawerLayout drawer_layout = null;
	private ScrollView menu_layout = null;
	// 验车类型
	private RadioGroup type_rg = null;
	// 上市年份
	private RequirementTableGridView years_gv = null;
	private TableAdapter years_adapter = null;
	// 车款
	private Spinner spinner = null;
	private SpinnerAdapter spinnerAdapter = null;
	/**
	 * Models of the currently selected year. SpinnerAdapter reads it, and getDataFromServer(1)
	 * indexes it by the spinner position.
	 */
	private ArrayList<NewQuoteDetailListBaseBean.YearModelBean> spinner_list = null;
	// 确认按钮
	private TextView confirm_btn = null;
	// select menu end --
	private String year_selected = "";
	/**
	 * Inflated once in onCreate and kept inside menu_layout. initDrowerMenu looks up the filter
	 * widgets from it each time it runs.
	 */
	private RelativeLayout drawer_menu_layout = null;
	/**
	 * Kept in a field so the dialog's confirm listener can dismiss the dialog that
	 * showPriceTipsDailog created last.
	 */
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_reputation_list);
		this.getSlidingMenu().setSlidingEnabled(false);

		series_id = getIntent().getStringExtra("series_id");
		// An explicit series_name extra wins. Otherwise the title comes from the local database by
		// series_id, and that lookup is skipped when the id is blank.
		if (getIntent().hasExtra("series_name")) {
			setTitle(getIntent().getStringExtra("series_name"));
		} else {
			if (StringUtils.isNotBlank(series_id)) {
				setTitle(DBHelper.getInstance(this).getSeriesById(series_id)
						.getName());
			}
		}

		menu_layout = (ScrollView) this.findViewById(R.id.menu_layout);
		drawer_menu_layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.new_quote_detail_menu_layout, null);
		menu_layout.addView(drawer_menu_layout);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Rebuilding the filter whenever the drawer opens shows the state of the latest response.
		// Before any response, initDrowerMenu returns at once.
		drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				initDrowerMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

		inflater = LayoutInflater.from(this);
		mQueue = Volley.newRequestQueue(this);
		listView = (ListView) this.findViewById(R.id.listView);
		dataList = new ArrayList<NewQuoteDetailShowBean>();
		adapter = new MyListAdapter();
		listView.setAdapter(adapter);
		// Only dealer rows (type 1) react to taps, opening the map screen with that dealer's id.
		// Taps on model and placeholder rows do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (dataList.get(position).getType() == 1) {
					Intent it = new Intent(NewQuoteDetailActivity.this,
							MapViewActivity.class);
					it.putExtra("dealer_id", dataList.get(position)
							.getDealerBean().getId());
					startActivity(it);
				}
			}
		});
		// Created on the main thread, so work posted from the response callbacks touches views on
		// that thread.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The rows must be rebuilt before notifyDataSetChanged, because the adapter reads
				// dataList directly. The list then jumps back to the top, since the new rows may
				// come from a different filter.
				case INITVIEW:
					initDataList();
					initDrowerMenu();
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
					dismissLoadingView();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				}
			}
		};

		showLoadingView(true);
		// Type 0 is the first load. It may carry a model, status and year passed in by the caller.
		getDataFromServer(0);
	}

	/**
	 * Flattens each model into a header row followed by its dealer rows or a single placeholder.
	 * Example: model A with two dealers and model B with none gives five rows: A(type 0),
	 * dealer(1), dealer(1), B(3), placeholder(2).
	 */
	private void initDataList() {
		dataList = new ArrayList<NewQuoteDetailShowBean>();
		// A null or empty model list leaves dataList empty and swaps mDataList for an empty list,
		// so the screen shows nothing.
		if (mDataList == null || mDataList.isEmpty()) {
			mDataList = new ArrayList<NewQuoteDetailListBaseBean.ModelBean>();

		} else {
			NewQuoteDetailShowBean showBean = null;
			for (NewQuoteDetailListBaseBean.ModelBean modelBean : mDataList) {
				showBean = new NewQuoteDetailShowBean();
				showBean.setModel_id(modelBean.getId());
				showBean.setModel_name(modelBean.getName());
				showBean.setModel_price(modelBean.getPrice());
				showBean.setDealer_format_price(modelBean
						.getDealer_format_price());
				showBean.setDealer_price(modelBean.getDealer_price());
				showBean.setMarket_price(modelBean.getMarket_price());
				if (modelBean.getDealers() != null
						&& !modelBean.getDealers().isEmpty()) {
					showBean.setType(0);
				} else {
					showBean.setType(3);
				}
				dataList.add(showBean);
				if (modelBean.getDealers() != null
						&& !modelBean.getDealers().isEmpty()) {
					NewQuoteDetailShowBean dealer_bean = null;
					for (NewQuoteDetailDealerBean dealerBean : modelBean
							.getDealers()) {
						dealer_bean = new NewQuoteDetailShowBean();
						dealer_bean.setType(1);
						dealer_bean.setDealerBean(dealerBean);
						dataList.add(dealer_bean);
					}
				} else {
					showBean = new NewQuoteDetailShowBean();
					showBean.setType(2);
					dataList.add(showBean);
				}
			}
		}
	}

	/**
	 * Syncs the drawer widgets to the filter state the server marked as checked. It sets
	 * year_selected and spinner_list from the first checked year, the radio button from the first
	 * checked status, and the spinner from the first checked model. Without a response it does
	 * nothing.
	 */
	private void initDrowerMenu() {
		if (bean == null) {
			return;
		}
		// If no year is checked, year_selected and spinner_list keep their previous values.
		for (NewQuoteDetailListBaseBean.YearBean ybean : bean.getSearch()
				.getYears()) {
			if (ybean.isChecked()) {
				year_selected = ybean.getYear();
				spinner_list = ybean.getModels();
				break;
			}
		}

		year_list = bean.getSearch().getYears();
		type_rg = (RadioGroup) drawer_menu_layout.findViewById(R.id.type_rg);
		years_gv = (RequirementTableGridView) drawer_menu_layout
				.findViewById(R.id.years_gv);
		spinner = (Spinner) drawer_menu_layout.findViewById(R.id.models_spinner);
		confirm_btn = (TextView) drawer_menu_layout
				.findViewById(R.id.confirm_btn);

		// Status 2 maps to rb1, 1 to rb2 and anything else to rb3. getDataFromServer(1) maps them
		// back the same way.
		for (NewQuoteDetailListBaseBean.VerifiedBean vbean : bean.getSearch()
				.getVerified()) {
			if (vbean.isChecked()) {
				if (2 == vbean.getStatus()) {
					type_rg.check(R.id.rb1);
				} else if (1 == vbean.getStatus()) {
					type_rg.check(R.id.rb2);
				} else {
					type_rg.check(R.id.rb3);
				}
				break;
			}
		}

		// New adapters are created on every call, so the grid and spinner always read the current
		// year_list and spinner_list.
		years_adapter = new TableAdapter();
		years_gv.setAdapter(years_adapter);

		spinnerAdapter = new SpinnerAdapter();
		spinner.setAdapter(spinnerAdapter);
		// Selects the first model flagged checked. If none is flagged, the spinner keeps its
		// current selection.
		for (int position = 0; position < spinner_list.size(); position++) {
			if (spinner_list.get(position).isChecked()) {
				spinner.setSelection(position);
				break;
			}
		}

		// Confirming closes the drawer and reloads with the drawer's current choices. The listener
		// is reattached on each call, replacing the previous one.
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer_layout.closeDrawer(menu_layout);
				showLoadingView(false);
				getDataFromServer(1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.series_reputation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The filter item toggles the drawer. The item is handled here and returns true; all other
		// items go to the base class.
		switch (item.getItemId()) {
		case R.id.menu_filter:
			((GlobalVariable) getApplication())
					.umengEvent(this, "STORES_CAR_SCREEN_CLICK");
			if (drawer_layout.isDrawerOpen(menu_layout)) {
				drawer_layout.closeDrawer(menu_layout);
			} else {
				drawer_layout.openDrawer(menu_layout);
			}
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Builds a POST with series_id and city_id. Type 0 adds model_id, verified and year from the
	 * intent only when a "from_model" extra is present. Type 1 takes them from the drawer widgets.
	 * Any other type sends just series and city.
	 */
	private void getDataFromServer(int type) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ((GlobalVariable) (getApplication())).getDealersListAPI();
		params.put("series_id", series_id);
		params.put("city_id",
				((GlobalVariable) (getApplication())).getCity_id());
		if (type == 0) {
			if (getIntent().hasExtra("from_model")) {
				params.put("model_id", getIntent().getStringExtra("model_id"));
				params.put("verified", getIntent().getStringExtra("verified"));
				params.put("year", getIntent().getStringExtra("year"));
			}
		} else if (type == 1) {
			// The spinner position is used as an index into spinner_list, so the list and the
			// spinner adapter must still match.
			params.put("model_id",
					spinner_list.get(spinner.getSelectedItemPosition()).getId());
			// Reverses the status mapping from initDrowerMenu: rb1 sends "2", rb2 "1" and rb3 "0".
			// With no button checked, verified is left out.
			if (type_rg.getCheckedRadioButtonId() == R.id.rb1) {
				params.put("verified", "2");
			} else if (type_rg.getCheckedRadioButtonId() == R.id.rb2) {
				params.put("verified", "1");
			} else if (type_rg.getCheckedRadioButtonId() == R.id.rb3) {
				params.put("verified", "0");
			}
			params.put("year", year_selected);
		}

		// method 1: POST
		GsonRequest<NewQuoteDetailListBaseBean> gosnRequest = new GsonRequest<NewQuoteDetailListBaseBean>(
				this, 1, url, NewQuoteDetailListBaseBean.class,
				new Response.Listener<NewQuoteDetailListBaseBean>() {
					@Override
					public void onResponse(NewQuoteDetailListBaseBean bean) {
						// On success the data replaces bean and mDataList before INITVIEW is
						// posted. On a server-side failure the error message is shown and the
						// previous data stays on screen.
						if (bean.isResult()) {
							NewQuoteDetailActivity.this.bean = bean.getData();
							mDataList = bean.getData().getModels();
							handler.sendEmptyMessage(INITVIEW);
						} else {
							messageDialog.showDialogMessage(bean.getErrmsg());
							handler.sendEmptyMessage(HTTP_ERROR);
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Network or parse failure: the loading view is hidden and the event is
						// logged. The list is left as it was.
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|"
								+ "onGsonErrorRespinse");
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	/**
	 * Year grid in the drawer, one cell per entry of year_list. The cell whose year equals
	 * year_selected is drawn as checked.
	 */
	private class TableAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return year_list != null ? year_list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return year_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new view is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.series_reputation_table_item,
					null);

			TextView contentCV = (TextView) view
					.findViewById(R.id.contentCB);

			contentCV.setText(year_list.get(position).getYear() + "款");

			if (year_selected.equals(year_list.get(position).getYear())) {
				contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_checked);
				contentCV.setTextColor(getResources().getColor(R.color.white));
			} else {
				contentCV
						.setBackgroundResource(R.drawable.requirement_table_item_bg_default);
				contentCV.setTextColor(getResources().getColor(
						R.color.gray_color3));
			}

			// Tapping another year makes it the selection, redraws the grid and loads that year's
			// models into the spinner. It then moves the spinner to the first model. Tapping the
			// year already selected does nothing.
			contentCV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!year_selected.equals(year_list.get(position).getYear())) {
						year_selected = year_list.get(position).getYear();
						TableAdapter.this.notifyDataSetChanged();
						resetModelSpinner(year_selected);
						spinner.setSelection(0);
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Replaces spinner_list with the models of the year whose text matches year. If no year
	 * matches, the list stays as it was and only the spinner redraws.
	 */
	private void resetModelSpinner(String year) {
		for (NewQuoteDetailListBaseBean.YearBean yearBean :  bean.getSearch().getYears()) {
			if (year.equals(yearBean.getYear())) {
				spinner_list = yearBean.getModels();
				break;
			}
		}
		spinnerAdapter.notifyDataSetChanged();
	}

	/**
	 * Model spinner fed from spinner_list. Each row's tag holds the model id.
	 */
	class SpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return spinner_list != null ? spinner_list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return spinner_list != null ? spinner_list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			NewQuoteDetailListBaseBean.YearModelBean bean = spinner_list.get(position);

			TextView contentView = (TextView) inflater.inflate(
					R.layout.series_reputation_spinner_adapter, null);
			contentView.setText(bean.getName());
			contentView.setTag(bean.getId());
			// Each row is 40dp tall, converted to pixels with the screen density.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Util.dipTopx(40, getResources()
							.getDisplayMetrics().density));
			contentView.setLayoutParams(params);
			return contentView;
		}
	}

	/**
	 * Chooses a layout per row type from dataList. A fresh view is inflated every time, because
	 * one position can change type after a reload.
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A null row returns the convertView that was passed in.
			if (dataList != null && dataList.get(position) != null) {
				NewQuoteDetailShowBean list_bean = dataList.get(position);
				// Types 0 and 3 share the model layout. Each price field shows the placeholder
				// text when it is empty or already equal to "暂无".
				if (list_bean.getType() == 0 || list_bean.getType() == 3) {
					convertView = inflater.inflate(
							R.layout.new_quote_list_model_item, null);
					TextView car_name_tv = (TextView) convertView
							.findViewById(R.id.car_name_tv);
					car_name_tv.setText(list_bean.getModel_name());
					TextView price_tv = (TextView) convertView
							.findViewById(R.id.price_tv);
					if (StringUtils.isEmpty(list_bean.getModel_price())
							|| "暂无".equals(list_bean.getModel_price())) {
						price_tv.setText("官方报价：暂无");
					} else {
						price_tv.setText("官方报价：￥"
								+ list_bean.getModel_price());
					}

					TextView market_price_tv = (TextView) convertView
							.findViewById(R.id.market_price_tv);
					if (StringUtils.isEmpty(list_bean.getMarket_price())
							|| "暂无".equals(list_bean.getMarket_price())) {
						market_price_tv.setText("成交均价：暂无");
					} else {
						market_price_tv.setText("成交均价：￥"
								+ list_bean.getMarket_price());
					}

					TextView market_price_icon = (TextView) convertView
							.findViewById(R.id.market_price_icon);
					// The icons and the bargain button go to the activity's onClick. The bargain
					// button's tag holds the row position, which onClick uses to find the model
					// id.
					market_price_icon.setOnClickListener(NewQuoteDetailActivity.this);

					TextView dealer_price_tv = (TextView) convertView
							.findViewById(R.id.dealer_price_tv);
					if (StringUtils.isEmpty(list_bean.getDealer_price())
							|| "暂无".equals(list_bean.getDealer_price())) {
						dealer_price_tv.setText("暂无");
						dealer_price_tv.setTextColor(getResources().getColor(R.color.gray_color2));
						dealer_price_tv.setTextSize(14);
					} else {
						dealer_price_tv.setText("￥" + list_bean.getDealer_price());
						dealer_price_tv.setTextColor(getResources().getColor(R.color.orange_color));
						dealer_price_tv.setTextSize(24);
					}

					TextView dealer_price_icon = (TextView) convertView
							.findViewById(R.id.dealer_price_icon);
					dealer_price_icon.setOnClickListener(NewQuoteDetailActivity.this);

					TextView bargain_btn = (TextView) convertView
							.findViewById(R.id.bargain_btn);
					bargain_btn.setTag(position);
					bargain_btn.setOnClickListener(NewQuoteDetailActivity.this);

					RelativeLayout no_dealer_ll = (RelativeLayout) convertView
							.findViewById(R.id.no_dealer_ll);
					// The dealer header inside the model row shows only for type 0. A type 3 model
					// is followed by a separate placeholder row instead.
					if (list_bean.getType() == 3) {
						no_dealer_ll.setVisibility(View.GONE);
					} else {
						no_dealer_ll.setVisibility(View.VISIBLE);
					}
				} else if (list_bean.getType() == 1) {
					convertView = inflater.inflate(
							R.layout.new_quote_list_dealer_item, null);
					ImageView star_icon = (ImageView) convertView
							.findViewById(R.id.star_icon);
					if (list_bean.getDealerBean().isIs_star()) {
						star_icon.setVisibility(View.VISIBLE);
					} else {
						star_icon.setVisibility(View.GONE);
					}

					ImageView service_icon = (ImageView) convertView
							.findViewById(R.id.service_icon);
					if (list_bean.getDealerBean().isIs_service()) {
						service_icon.setVisibility(View.VISIBLE);
					} else {
						service_icon.setVisibility(View.GONE);
					}

					TextView name_tv = (TextView) convertView
							.findViewById(R.id.name_tv);
					name_tv.setText(list_bean.getDealerBean().getName());

					TextView address_tv = (TextView) convertView
							.findViewById(R.id.address_tv);
					address_tv.setText(list_bean.getDealerBean().getAddress());

					TextView quote_price_tv = (TextView) convertView
							.findViewById(R.id.quote_price_tv);

					// "0", empty and "暂无" quotes all show "暂无报价" in small gray text. Otherwise the
					// price is shown larger, in orange when the dealer is recommended.
					if ("0".equals(list_bean.getDealerBean().getQuote_price())
							|| StringUtils.isEmpty(list_bean.getDealerBean()
									.getQuote_price())
							|| "暂无".equals(list_bean.getDealerBean()
									.getQuote_price())) {
						quote_price_tv.setText("暂无报价");
						quote_price_tv.setTextColor(getResources().getColor(
								R.color.gray_color2));
						quote_price_tv.setTextSize(14);
					} else {
						quote_price_tv.setText("￥"
								+ list_bean.getDealerBean().getQuote_price());
						if (list_bean.getDealerBean().isRecommend()) {
							quote_price_tv.setTextColor(getResources()
									.getColor(R.color.orange_color));
						} else {
							quote_price_tv.setTextColor(getResources()
									.getColor(R.color.gray_color2));
						}
						quote_price_tv.setTextSize(18);
					}

					TextView recommend_icon = (TextView) convertView
							.findViewById(R.id.recommend_icon);
					if (list_bean.getDealerBean().isRecommend()) {
						recommend_icon.setVisibility(View.VISIBLE);
					} else {
						recommend_icon.setVisibility(View.GONE);
					}

					View bottom_line = convertView
							.findViewById(R.id.bottom_line_v);
					View last_line_v = convertView
							.findViewById(R.id.last_line_v);
					// The last row of the whole list gets last_line_v. A dealer row directly above
					// the next model header (type 0) hides its bottom line, because the header
					// starts a new group.
					if (position == (dataList.size() - 1)) {
						// 最后一条
						last_line_v.setVisibility(View.VISIBLE);
						bottom_line.setVisibility(View.GONE);
					} else {
						last_line_v.setVisibility(View.GONE);
						bottom_line.setVisibility(View.VISIBLE);

						if (position < (dataList.size() - 1)
								&& dataList.get(position + 1).getType() == 0) {
							bottom_line.setVisibility(View.GONE);
						}

					}
				} else {
					// Only type 2, the placeholder after a dealerless model, reaches this branch.
					convertView = inflater.inflate(
							R.layout.new_quote_list_no_dealer_item, null);
				}
			}
			return convertView;
		}
	}

	/**
	 * Opens a tip dialog with the given title and text. Type 1 uses the first header image; any
	 * other value uses the second.
	 */
	private void showPriceTipsDailog(String title, String content, int type) {
		this.dialog = new Dialog(this, R.style.cornersDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.quotedetail_tips_dialog_layout, null);

		ImageView titleIV = (ImageView) view.findViewById(R.id.titleIV);
		
		if (1 == type) {
			titleIV.setImageResource(R.drawable.img_quotedetail_tips1);
		} else {
			titleIV.setImageResource(R.drawable.img_quotedetail_tips2);
		}
		TextView titleView = (TextView) view.findViewById(R.id.titleTV);
		titleView.setText(title);

		TextView contentView = (TextView) view.findViewById(R.id.contentTV);
		contentView.setText(content);

		view.findViewById(R.id.confirmTV).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setContentView(view);
		dialog.show();
		// The window size is set after show(), stretching the dialog to full width with a height
		// that fits its content.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * Bargain opens the inquiry chat for the model at the row stored in the button's tag. The
	 * price icons show the matching explanation text from bean.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bargain_btn:
			((GlobalVariable) getApplication())
					.umengEvent(this, "STORES_CAR_BARGAIN_CLICK");
			
			Intent it = new Intent(this, BargainOrderChatRoomActivity.class);
			it.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_MODEL);// 直接询价
			it.putExtra("model_id",
					dataList.get(((Integer) view.getTag())).getModel_id());
			it.putExtra("source", "dealer"); // 经销商详情页
			startActivity(it);
			break;
		case R.id.market_price_icon:
			((GlobalVariable) getApplication())
			.umengEvent(this, "STORES_CAR_TRANSACTION_CLICK");
			showPriceTipsDailog("什么是成交均价", bean.getTransact_desc(), 1);
			break;
		case R.id.dealer_price_icon:
			((GlobalVariable) getApplication())
			.umengEvent(this, "STORES_CAR_MULTI_CLICK");
			showPriceTipsDailog("什么是多店均价", bean.getAverage_desc(), 2);
			break;
			default:
				break;
		}
	}
}
