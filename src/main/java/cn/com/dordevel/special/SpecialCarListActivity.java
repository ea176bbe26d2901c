/*
 * Shows a paged list of discounted car offers that can be filtered by region and brand, and opens
 * a detail screen when a row is tapped. onCreate wires the views and listeners and then posts
 * GETDATA to a Handler created on the main thread; each request is started and finished through
 * that Handler's message codes. The first response fills both the list and the two filter
 * spinners. Changing a spinner or pulling to refresh sends a filtered request that replaces the
 * list, while reaching the footer appends the next page, keyed by the last row's create_time.
 * isConnectingFlag, isDataEnd and requestSeq are shared by these paths: they block overlapping
 * loads, hide the footer after the last page, and drop responses made stale by a newer filtered
 * load.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.SpecialCarListBaseBean;
import cn.com.dordevel.beans.SpecialModelBean;
import cn.com.dordevel.beans.SpecialModelListBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 特价车列表页
 */
public class SpecialCarListActivity extends BaseFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Prefix placed before the method tag in every error line saved through FileUtil.saveLog.
	 */
	private static final String LOGTAG = "SpecialCarListActivity:";
	/**
	 * Message codes handled by the handler built in onCreate. The request callbacks and listeners
	 * post these codes, and handleMessage does the view updates.
	 */
	private static final int GETDATA = 1001;
	private final static int INITVIEW = 1002;
	private final static int HTTP_ERROR = 1003;
	private final static int LOAD_MORE = 1004;
	private final static int LOAD_MORE_SUCCESS = 1005;
	private final static int LOAD_MORE_ERROR = 1006;
	private final static int LOAD_BY_CONDITION = 1007;
	private final static int LOAD_BY_CONDITION_SUCCESS = 1008;
	private final static int LOAD_BY_CONDITION_ERROR = 1009;

	/**
	 * Rows currently shown. The initial and filtered loads replace this list, load-more appends to
	 * it, and each success message hands it to the adapter by reference.
	 */
	private ArrayList<SpecialModelBean> dataList = null;
	private SpecialCarListAdapter adapter;
	private TextView noDataView = null;
	private ListView listView;
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress = null;
	private TextView mFooterViewText = null;
	/**
	 * Set true when any of the three request methods starts, and cleared by every success and
	 * error message. It gates load-more, the footer click and pull-to-refresh.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * Incremented by each filtered load; responses of older requests are dropped.
	 */
	private int requestSeq = 0;
	/**
	 * Recomputed from each response. It becomes true once a page returns fewer than limit rows, or
	 * none on load-more. initSpinner also forces it true when either filter list is empty. While
	 * it is true the footer stays hidden.
	 */
	private boolean isDataEnd = true; // 是否已经是最后一页数据
	private Handler handler = null;
	private LayoutInflater inflater = null;

	/**
	 * Page size used only to judge whether more pages exist; no request sends it. Example: a page
	 * of 20 rows leaves isDataEnd false, while a page of 19 sets it true.
	 */
	private int limit = 20;

	// 加入下拉刷新
	private SwipeRefreshLayout mRefreshLayout = null;

	/**
	 * Screen width taken from the application object; resetImageView sizes each row image from it.
	 */
	private int screenWidth = 0;

	// for add headlayout
	private Spinner spinner_erea;
	private Spinner spinner_brand;
	private LinearLayout header_layout;

	/**
	 * Region passed in by the launching Intent. Only the initial request uses it; later loads take
	 * the region from the spinner selection.
	 */
	private String region_id;

	// erea
	private SpinnerAdapter ereaAdapter;
	/**
	 * Filled from the initial response by initSpinner. The selected index of spinner_erea picks
	 * the region_id sent by filtered and paged loads.
	 */
	private ArrayList<SpecialCarListBaseBean.RegionOrBrandBean> ereaDataList;

	// brand
	private SpinnerAdapter brandAdapter;
	private ArrayList<SpecialCarListBaseBean.RegionOrBrandBean> brandDataList;
	// 请求当前页面下的特价车信息 所用到的请求bean
	private SpecialCarListBaseBean.SpecialCarListBean specialCarListBean;
	// 两个spinner各自的容器
	private RelativeLayout erea_ll, brand_ll;
	// 初始化的时候用到的变量 ,避免初始化加载adapter的时候调用onItemSelect方法里面的请求数据
	private boolean init_ereaSpinner = true;
	private boolean init_brandSpinner = true;
	// 这是展示当前spinner选定的元素的text (加载完网络之后再比对网络数据中实际的默认)
	private TextView spinner_erea_show, spinner_brand_show;

	/**
	 * Builds the screen in this order: views and footer, list listeners, the message handler,
	 * spinner listeners and empty spinner adapters. It posts GETDATA last, so the first load runs
	 * after onCreate returns and every view, adapter and listener already exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_car_list);
		setTitle("特价车");

		// May be null. In that case initDataFromServer sends the request with no params.
		region_id = getIntent().getStringExtra("region_id");

		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.orange_color);
		mRefreshLayout.setOnRefreshListener(this);

		// 获取屏幕宽度
		screenWidth = ((GlobalVariable) getApplication()).getScreenWidth();

		inflater = LayoutInflater.from(this);

		noDataView = (TextView) findViewById(R.id.noDataView);
		listView = (ListView) findViewById(R.id.specialCarListView);
		dataList = new ArrayList<SpecialModelBean>();
		adapter = new SpecialCarListAdapter();

		header_layout = (LinearLayout) findViewById(R.id.header_layout);
		header_layout.setVisibility(View.GONE);

		spinner_erea_show = (TextView) findViewById(R.id.spinner_erea_show);
		spinner_brand_show = (TextView) findViewById(R.id.spinner_brand_show);

		// 增加分页
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		// The footer row is appended to the list. Its inner layout starts hidden, and onScroll and
		// LOAD_MORE_SUCCESS show it only while isDataEnd is false.
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		mFooterViewLayout
				.setBackgroundColor(getResources().getColor(
						R.color.layout_default_color));
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		// Tapping the footer text asks for the next page unless a request is running. addMoreData
		// disables the text while that page loads.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});

		// The footer counts as one extra row in the list's item total; the scroll check below
		// depends on that.
		listView.addFooterView(mFooterView);
		listView.setAdapter(adapter);

		// 滑动状态监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Last visible position plus one, and the total row count including the footer, both
			// recorded by the latest onScroll and compared when scrolling stops.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Equal counts mean the last row, the footer, is on screen. Example: 20 cars
					// plus the footer give 21 rows; with first visible 15 and 6 rows visible, 15 +
					// 6 = 21 triggers a load-more.
					if (!isDataEnd && lastItemCount == totalItemCount
							&& !isConnectingFlag) {
						// 加载更多数据
						handler.sendEmptyMessage(LOAD_MORE);
					}
					if (lastItemCount == totalItemCount && (!isDataEnd)
							&& (!isConnectingFlag)) {
						// 加载更多数据
						handler.sendEmptyMessage(LOAD_MORE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int total) {
				// Keeps the footer's visibility in step with isDataEnd on every scroll callback.
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				totalItemCount = total;
			}

		});

		// add item click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row reports id -1, so tapping it opens nothing. Other positions index
				// dataList directly because the list has no header rows.
				if (id != -1) {
					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarListActivity.this, "SPECIALCAR_ITEM");

					SpecialModelBean bean = dataList.get(position);
					Intent it = new Intent(SpecialCarListActivity.this,
							SpecialCarDetailActivity.class);
					// The detail screen receives only the offer's id, under the key
					// special_models_id.
					it.putExtra("special_models_id", bean.getId());
					startActivity(it);
				}
			}
		});

		// Messages are handled one at a time on the thread that created this Handler. This is the
		// one place that refreshes the adapter, the footer and the refresh indicator.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETDATA:
					mRefreshLayout.setRefreshing(true);
					initDataFromServer();
					break;
				// Posted after the initial response even when that response carried no data;
				// dataList then keeps its previous contents. initSpinner runs last so the filter
				// header reflects the same response.
				case INITVIEW:
					isConnectingFlag = false;
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setText("目前暂无特价车，最新特价车信息请您持续关注");
						noDataView.setVisibility(View.VISIBLE);
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					initSpinner();
					break;
				case HTTP_ERROR:
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					isConnectingFlag = false;
					break;
				case LOAD_MORE:
					addMoreData();
					break;
				// dataList was already appended to in the response callback, so passing the same
				// list again only redraws the rows.
				case LOAD_MORE_SUCCESS:
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
					isConnectingFlag = false;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					if (isDataEnd) {
						// 全部加载完成，隐藏footer
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					break;
				// Only the footer is reset. Rows already shown stay, and the footer text becomes
				// clickable again so the user can retry.
				case LOAD_MORE_ERROR:
					isConnectingFlag = false;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					break;
				// Starts a filtered reload without checking isConnectingFlag. The footer is reset
				// in case a load-more was showing progress. That load-more's late response is
				// dropped, because the new request increments requestSeq.
				case LOAD_BY_CONDITION:
					mRefreshLayout.setRefreshing(true);
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					loadDataByConditionFromServer();

					break;
				// Unlike INITVIEW, the empty-list message here refers to the chosen region and
				// brand, and the spinners are left unchanged.
				case LOAD_BY_CONDITION_SUCCESS:
					isConnectingFlag = false;
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setText("对不起，您选择的地区没有该品牌特价车");
						noDataView.setVisibility(View.VISIBLE);
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					break;
				case LOAD_BY_CONDITION_ERROR:
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					isConnectingFlag = false;
				}
			}
		};

		// Tapping anywhere in a spinner's container opens that spinner's dropdown.
		spinner_erea = (Spinner) findViewById(R.id.spinner_erea);
		erea_ll = (RelativeLayout) findViewById(R.id.erea_ll);
		erea_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinner_erea.performClick();
			}
		});

		spinner_brand = (Spinner) findViewById(R.id.spinner_brand);
		brand_ll = (RelativeLayout) findViewById(R.id.brand_ll);
		brand_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinner_brand.performClick();
			}
		});

		spinner_erea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Each init flag is cleared by the first selection callback and never set back, so
				// only that first callback is skipped. Every later pick updates the label and
				// posts a filtered load.
				if (!init_ereaSpinner) {
					spinner_erea_show.setText(ereaDataList.get(position)
							.getName());
					// 发送请求
					handler.sendEmptyMessage(LOAD_BY_CONDITION);

					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarListActivity.this,
							"SPECIALCAR_FILTER_AREA");
				} else {
					init_ereaSpinner = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (!init_brandSpinner) {

					// The label text comes from the same list that later supplies brand_id for
					// this position.
					spinner_brand_show.setText(brandDataList.get(position)
							.getName());
					handler.sendEmptyMessage(LOAD_BY_CONDITION);

					((GlobalVariable) getApplication()).umengEvent(
							SpecialCarListActivity.this,
							"SPECIALCAR_FILTER_BRAND");
				} else {
					init_brandSpinner = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Both spinners start with empty lists; initSpinner swaps in the lists from the first
		// response.
		ereaDataList = new ArrayList<SpecialCarListBaseBean.RegionOrBrandBean>();
		ereaAdapter = new SpinnerAdapter();
		ereaAdapter.setDataList(ereaDataList);
		spinner_erea.setAdapter(ereaAdapter);

		brandDataList = new ArrayList<SpecialCarListBaseBean.RegionOrBrandBean>();
		brandAdapter = new SpinnerAdapter();
		brandAdapter.setDataList(brandDataList);
		spinner_brand.setAdapter(brandAdapter);

		handler.sendEmptyMessage(GETDATA);

	}

	// 初始化两个spinner ,包括地区 spinner和 brand spinner
	private void initSpinner() {
		// 根据解析过的bean获取两spinner的item
		if (specialCarListBean != null) {
			// The header is shown only when both the region and brand lists are non-empty.
			// Otherwise it is hidden and isDataEnd is forced true, which keeps the scroll path
			// from requesting pages that need a selected region and brand.
			ereaDataList = specialCarListBean.getRegions();
			brandDataList = specialCarListBean.getBrands();
			if (ereaDataList != null && !ereaDataList.isEmpty()
					&& brandDataList != null && !brandDataList.isEmpty()) {
				header_layout.setVisibility(View.VISIBLE);
				spinner_erea_show.setText(ereaDataList.get(0).getName());
				spinner_brand_show.setText(brandDataList.get(0).getName());
			} else {

				header_layout.setVisibility(View.GONE);
				isDataEnd = true;
				return;
			}
		} else {
			return;
		}

		// The adapters are pointed at the new lists and refreshed only when both lists are
		// non-empty.
		ereaAdapter.setDataList(ereaDataList);
		ereaAdapter.notifyDataSetChanged();
		brandAdapter.setDataList(brandDataList);
		brandAdapter.notifyDataSetChanged();

		// 看有没有默认选 ,如果有 ,默认选
		for (int i = 0; i < ereaDataList.size(); i++) {
			if (ereaDataList.get(i).isDefault_show()) {
				spinner_erea.setSelection(i);
				spinner_erea_show.setText(ereaDataList.get(i).getName());
				break;
			}
		}
	}

	/**
	 * Calls the application object's analytics pause hook before the framework's own onPause;
	 * onResume below does the same for resume.
	 */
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

	/**
	 * While either filter list is empty or missing, pull-to-refresh falls back to the full initial
	 * load, since a filtered load needs a selected region and brand. Otherwise it reloads with the
	 * current filters. While a request is running, the gesture only stops the indicator.
	 */
	public void onRefresh() {
		if (!isConnectingFlag) {
			if (ereaDataList == null || ereaDataList.isEmpty()
					|| brandDataList == null || brandDataList.isEmpty()) {
				handler.sendEmptyMessage(GETDATA);
			} else {
				handler.sendEmptyMessage(LOAD_BY_CONDITION);
			}

		} else {
			// 这句加是为了避免当初始化元素不为空的情况下 ,在刷新的时候看到加载图标一闪而过的情况
			if (mRefreshLayout.isRefreshing()) {
				mRefreshLayout.setRefreshing(false);
			}

		}
	}

	/**
	 * 从服务器获取数据
	 */
	private void initDataFromServer() {
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getSpecialCarAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// 添加参数
		params.put("region_id", region_id);
		// An empty or missing region sends the request with null params instead of an empty
		// region_id.
		if (region_id == null || "".equals(region_id)) {
			params = null;
		}

		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<SpecialCarListBaseBean> gosnRequest = new GsonRequest<SpecialCarListBaseBean>(
				SpecialCarListActivity.this,
				1, // POST 方式获取数据
				url, SpecialCarListBaseBean.class, // 设置返回数据模型
				new Response.Listener<SpecialCarListBaseBean>() {

					@Override
					public void onResponse(SpecialCarListBaseBean baseBean) {
						// A response without data leaves dataList and isDataEnd unchanged, but
						// INITVIEW is still posted so the indicator stops.
						specialCarListBean = baseBean.getData();
						if (specialCarListBean != null) {
							dataList = specialCarListBean.getSpecial_models();
							if (dataList == null) {
								dataList = new ArrayList<SpecialModelBean>();
							}
							// Example: 20 rows keep paging open, while 7 rows mark the end and
							// hide the footer.
							if (dataList.size() < limit) {
								isDataEnd = true;
							} else {
								isDataEnd = false;
							}
						}

						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG
								+ "initDataFromServer|onGsonErrorRespinse");
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	/**
	 * 从服务器获取更多数据
	 */
	private void loadMoreDataFromServer() {
		// Does not change requestSeq. It records the current value, so a filtered load started in
		// the meantime makes this response obsolete.
		isConnectingFlag = true;
		final int seq = requestSeq;
		String url = ((GlobalVariable) getApplication())
				.getSpecialCarListAPI();
		// Paging works by cursor: the last shown row's create_time goes out as last_record_time,
		// and no page number or limit is sent. When the list is empty the key is omitted.
		HashMap<String, String> params = new HashMap<String, String>();
		// 添加参数
		if (dataList != null && !dataList.isEmpty()) {
			// 用最后一条的 create_time 作为分页标记
			params.put("last_record_time",
					String.valueOf(dataList.get(dataList.size() - 1)
							.getCreate_time()));
		}
		// 暂分区 id用的erea spinner 页面 选中的id
		params.put("region_id", ereaDataList.get(
				spinner_erea.getSelectedItemPosition()).getId());
		// 品牌 spinner 选中的id
		params.put("brand_id", brandDataList.get(
				spinner_brand.getSelectedItemPosition()).getId());

		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<SpecialModelListBaseBean> gosnRequest = new GsonRequest<SpecialModelListBaseBean>(
				SpecialCarListActivity.this, 1, // POST 方式获取数据
				url, SpecialModelListBaseBean.class, // 设置返回数据模型
				new Response.Listener<SpecialModelListBaseBean>() {

					@Override
					public void onResponse(SpecialModelListBaseBean baseBean) {
						// Drops this page if a filtered load has started since the request was
						// made, so rows fetched under the old filter are never appended to the new
						// list.
						if (seq != requestSeq) {
							return;
						}

						List<SpecialModelBean> result = baseBean.getData();
						// An empty or missing page marks the end, and so does a page shorter than
						// limit. Example: with 20 rows shown and 12 more arriving, the list grows
						// to 32 and isDataEnd becomes true.
						if (result != null && !result.isEmpty()) {
							dataList.addAll(result);
							if (result.size() < limit) {
								isDataEnd = true;
							} else {
								isDataEnd = false;
							}
						} else {
							isDataEnd = true;
						}

						handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (seq != requestSeq) {
							return;
						}
						handler.sendEmptyMessage(LOAD_MORE_ERROR);
						FileUtil.saveLog(LOGTAG
								+ "loadMoreDataFromServer|onGsonErrorRespinse");
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	/**
	 * 根据条件获取特价车列表
	 */
	private void loadDataByConditionFromServer() {
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication())
				.getSpecialCarListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// 添加参数

		// 暂分区 id 传 spinner_erea 被选中的id
		params.put("region_id", ereaDataList.get(
				spinner_erea.getSelectedItemPosition()).getId());
		// 品牌 spinner 选中的id
		params.put("brand_id", brandDataList.get(
				spinner_brand.getSelectedItemPosition()).getId());

		// Incrementing before sending makes any earlier filtered or load-more response still in
		// flight obsolete; only the newest request's result reaches the handler.
		final int seq = ++requestSeq;
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<SpecialModelListBaseBean> gosnRequest = new GsonRequest<SpecialModelListBaseBean>(
				SpecialCarListActivity.this, 1, // POST 方式获取数据
				url, SpecialModelListBaseBean.class, // 设置返回数据模型
				new Response.Listener<SpecialModelListBaseBean>() {

					@Override
					public void onResponse(SpecialModelListBaseBean baseBean) {
						if (seq != requestSeq) {
							return;
						}
						// Replaces the list instead of appending. A missing body becomes an empty
						// list so the no-data message appears.
						dataList = baseBean.getData();
						if (dataList == null) {
							dataList = new ArrayList<SpecialModelBean>();
						}
						if (dataList.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}

						handler.sendEmptyMessage(LOAD_BY_CONDITION_SUCCESS);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (seq != requestSeq) {
							return;
						}
						handler.sendEmptyMessage(LOAD_BY_CONDITION_ERROR);
						FileUtil.saveLog(LOGTAG
								+ "loadDataByConditionFromServer|onGsonErrorRespinse");
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	private void addMoreData() {
		// Rechecks isConnectingFlag when the message is handled, so a LOAD_MORE queued after
		// another request started does nothing. Otherwise the footer switches to its loading state
		// before the request goes out.
		if (!isConnectingFlag) {
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			loadMoreDataFromServer();
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param url
	 *            网络图片url
	 * @param imageView
	 *            展示图片的view
	 */
	private void loadImage(String url, final ImageView imageView) {
		// Uses the application-wide image loader, passing this activity's class name along with
		// the URL. The callback makes the image visible and sets the drawable.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) getApplication())
				.getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * 重新设置图片高度
	 * 
	 * @param imageView
	 */
	private void resetImageView(ImageView imageView) {
		// 按屏幕宽度设置 2:1 的宽高比

		float density = getResources().getDisplayMetrics().density;
		// The width is the screen width minus Util.dipTopx(16, density), and the height is half of
		// that. Example: a 1080 screen with dipTopx returning 48 gives width 1032 and height 516.
		int newWidth = screenWidth - Util.dipTopx((float) 16, density);
		int newHeight = Math.round(new Float(newWidth) / new Float(2));

		// Only the height is changed. The cast requires the image's parent layout to supply
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		lp.height = Math.round(newHeight);
		imageView.setLayoutParams(lp);
	}

	/**
	 * 适配器类
	 */
	class SpecialCarListAdapter extends BaseAdapter {
		/**
		 * Holds the activity's list by reference, so rows appended to dataList appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<SpecialModelBean> mDataList;

		public void setDataList(ArrayList<SpecialModelBean> dList) {
			this.mDataList = dList;
		}

		public ArrayList<SpecialModelBean> getDataList() {
			return this.mDataList;
		}

		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		public Object getItem(int position) {
			return mDataList != null ? mDataList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView, so each bind also
		 * starts an image load into that row's new ImageView. A null entry returns convertView
		 * unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mDataList != null && mDataList.get(position) != null) {
				SpecialModelBean bean = mDataList.get(position);
				convertView = inflater.inflate(R.layout.special_car_list_item,
						null);
				ImageView car_logo_iv = (ImageView) convertView
						.findViewById(R.id.car_logo_iv);
				resetImageView(car_logo_iv);
				loadImage(bean.getPic(), car_logo_iv);

				View car_logo_snapped = convertView
						.findViewById(R.id.car_logo_snapped);

				LinearLayout special_bg_ll = (LinearLayout) convertView
						.findViewById(R.id.special_bg_ll);
				// A sale_status of 1 gets the normal background and hides the snapped marker; any
				// other value gets the disabled background and shows the marker.
				if (bean.getSale_status() == 1) {
					special_bg_ll.setBackgroundResource(R.drawable.special_bg);
					car_logo_snapped.setVisibility(View.GONE);
				} else {
					special_bg_ll
							.setBackgroundResource(R.drawable.special_bg_disabled);
					car_logo_snapped.setVisibility(View.VISIBLE);
				}

				TextView price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				price_tv.setText("特价：" + bean.getSpecial_price() + "元");

				TextView difference_price_tv = (TextView) convertView
						.findViewById(R.id.difference_price_tv);
				// isPrice_plus true prefixes the difference with 降, and false with 涨. The amount
				// itself is shown as received.
				if (bean.isPrice_plus()) {
					difference_price_tv.setText("降" + bean.getDiff_price() );
				} else {
					difference_price_tv.setText("涨" + bean.getDiff_price());
				}

				TextView introducation_tv = (TextView) convertView
						.findViewById(R.id.introducation_tv);
				introducation_tv.setText(bean.getTitle());

				TextView model_name_tv = (TextView) convertView
						.findViewById(R.id.model_name_tv);
				// Joins the series name, model year and model name with spaces. getSeries and
				// getModel must both return non-null values.
				model_name_tv.setText(bean.getSeries().getName() + " "
						+ bean.getModel().getYear() + " "
						+ bean.getModel().getName());

				TextView erea_tv = (TextView) convertView
						.findViewById(R.id.erea_tv);
				erea_tv.setText("可售地区：" + bean.getRegion());

				TextView time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				time_tv.setText(bean.getExpire_time());
				
				

				ImageView snapper_iv = (ImageView) convertView
						.findViewById(R.id.snapped_iv);
				// Follows the same sale_status rule as car_logo_snapped above.
				if (bean.getSale_status() == 1) {

					snapper_iv.setVisibility(View.GONE);

				} else {
					snapper_iv.setVisibility(View.VISIBLE);

				}

			}
			return convertView;
		}
	}

	/**
	 * Backs both filter spinners. Because getDropDownView is not overridden, BaseAdapter uses
	 * getView for the dropdown rows as well.
	 */
	class SpinnerAdapter extends BaseAdapter {

		public ArrayList<SpecialCarListBaseBean.RegionOrBrandBean> getDataList() {
			return dataList;
		}

		public void setDataList(
				ArrayList<SpecialCarListBaseBean.RegionOrBrandBean> dataList) {
			this.dataList = dataList;
		}

		/**
		 * This field shadows the activity's dataList, so inside this class dataList always means
		 * the region or brand list.
		 */
		private ArrayList<SpecialCarListBaseBean.RegionOrBrandBean> dataList;

		public SpinnerAdapter() {

		}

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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row shows only the item's name, in a freshly inflated view.
			if (dataList != null && dataList.get(position) != null) {
				SpecialCarListBaseBean.RegionOrBrandBean bean = dataList
						.get(position);
				convertView = inflater.inflate(
						R.layout.special_car_header_adapter, null);

				TextView content = (TextView) convertView
						.findViewById(R.id.content);
				content.setText(bean.getName());
			}
			return convertView;
		}

	}
}
