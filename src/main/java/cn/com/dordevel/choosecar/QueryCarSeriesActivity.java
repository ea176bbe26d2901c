/*
 * Lets the user search car series or discussion threads from one screen, switching between the two
 * with the action-bar list. Series mode searches the local database on every keystroke, and with
 * an empty query it shows the saved history and hot series in a header. Discussion mode sends a
 * POST search on submit and pages through results 30 at a time through a footer row. Network
 * callbacks and database searches post message codes 0, 1 or 2 to a Handler, which updates the
 * lists and empty-state views. Search history is capped at 10 entries and kept on disk between
 * launches.
 */
package cn.com.dordevel.choosecar;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.bargain.HotSeriesBean;
import cn.com.dordevel.beans.DiscussListBean;
import cn.com.dordevel.beans.QueryCarSeriesBean;
import cn.com.dordevel.discuss.DiscussListAdapter;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.FlowLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueryCarSeriesActivity extends SubPageFragmentActivity{
	/**
	 * Rows the series list shows: a copy of historyList when the query is empty, or database
	 * matches otherwise; the adapter is bound to this same instance.
	 */
	private List<QueryCarSeriesBean> list = new ArrayList<QueryCarSeriesBean>();
	/**
	 * Recently opened series, newest first, with no repeated ids and at most 10 entries; loaded
	 * from and saved to queryHistoryList.ser.
	 */
	private List<QueryCarSeriesBean> historyList = new ArrayList<QueryCarSeriesBean>();
	private List<HotSeriesBean> hotSeriesList = new ArrayList<HotSeriesBean>();
	/**
	 * Discussion results shown by discuss_adapter; a new search replaces it and each extra page
	 * appends to it.
	 */
	private List<DiscussListBean.DiscussListDataBean> discuss_data = new ArrayList<DiscussListBean.DiscussListDataBean>();
	private DiscussListAdapter discuss_adapter;
	private QueryCarSeriesAdapter adapter;
	private ListView listView, discuss_list;
	private CustomProgressDialog progressDialog;
	private Handler handler;
	private TextView noDataTV, noDataTV_discuss, title;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Selected navigation item: 0 is series mode, any other value is discussion mode, which
	 * decides how query text changes and submits are handled.
	 */
	private int index;
	private LinearLayout series_layout, discuss_layout;
	private String discuss_text;
	private View line;
	/**
	 * isMoreingFlag blocks a second load-more request while one is running; isDataEnd is set when
	 * the last response held fewer than limit items.
	 */
	private boolean isMoreingFlag, isDataEnd;
	// 头部元素 和  底部加载更多
	private LinearLayout mFooterView= null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * lasttime holds the time of the last item in the most recent non-empty response;
	 * discuss_query_key is the last submitted query and is reused when loading more pages.
	 */
	private String lasttime = "", discuss_query_key;
	/**
	 * limit is the page size the paging math and end-of-data check rely on; page is recomputed
	 * from the adapter count before each request.
	 */
	private int limit = 30, page = 0;
	/**
	 * Builds both modes: the navigation list toggles the two layouts, the saved hot series and
	 * history are loaded before the header that shows them, and the Handler that applies search
	 * results is created here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_car_series);
		progressDialog = new CustomProgressDialog(this);
		setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		arrayAdapter = new ArrayAdapter<String>(QueryCarSeriesActivity.this, R.layout.actionbar_list_item);
		arrayAdapter.add("车系");
		arrayAdapter.add("讨论");
		getActionBar().setSelectedNavigationItem(0);
		getActionBar().setListNavigationCallbacks(arrayAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Remembered so the query listeners in onCreateOptionsMenu know which mode to act
				// on.
				index = itemPosition;
				if(index == 0){
					series_layout.setVisibility(View.VISIBLE);
					discuss_layout.setVisibility(View.GONE);
				}else{
					series_layout.setVisibility(View.GONE);
					discuss_layout.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		noDataTV = (TextView) findViewById(R.id.noData);
		noDataTV_discuss = (TextView) findViewById(R.id.noData_discuss);
		// Must run before the check below; if the file is missing or unreadable the exception is
		// caught, the list stays empty and the hot section is hidden.
		unhotSeriesSerializable();
		queryHeaderView = LayoutInflater.from(this).inflate(R.layout.query_series_header_layout, null);
		hotheaderView = (LinearLayout) queryHeaderView.findViewById(R.id.querySeriesHeaderLayout);
		hotSeriesLayout = (LinearLayout) queryHeaderView.findViewById(R.id.hotSeriesLayout);
		listView = (ListView) findViewById(R.id.list);
		if(!hotSeriesList.isEmpty()){
			hotSeriesFlowLayout = (FlowLayout) queryHeaderView.findViewById(R.id.flowLayout);
			initHotSeries();
			hotSeriesLayout.setVisibility(View.VISIBLE);
		}else{
			hotSeriesLayout.setVisibility(View.GONE);
		}
		// historySearchText is looked up right after this and before haveHistory, which reads its
		// visibility.
		unQueryHistorySerializable();
		historySearchText = (TextView) queryHeaderView.findViewById(R.id.historySearchText);
		list.addAll(historyList);
		haveHistory();
		listView.addHeaderView(queryHeaderView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// ListView reports an id of -1 for header rows; this code also treats the item id
				// of other rows as the index into list.
				if(id != -1){ //不是HeaderView
					QueryCarSeriesBean addBean = list.get((int) id);
					addHistoryList(addBean);
					Intent it = new Intent(QueryCarSeriesActivity.this, SeriesActivity.class);
					it.putExtra("series_name", list.get((int) id).getName());
					it.putExtra("series_id", list.get((int) id).getId());
					startActivity(it);
					((GlobalVariable)getApplication()).umengEvent(QueryCarSeriesActivity.this, "CAR_OPEN");
					((GlobalVariable)getApplication()).umengEvent(QueryCarSeriesActivity.this, "HISTORY_SEARCH_AUTO_CLICK");
				}
			}
		});
		// Starts in history mode because list was just filled from historyList.
		adapter = new QueryCarSeriesAdapter(this, list);
		adapter.setIsHistory(true);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 手指开始滑动时隐藏软键盘
				if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					View v = getCurrentFocus(); 
					if(v != null){
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// Message codes: 0 means list holds new series results, 1 means discuss_data holds a fresh
		// search result, and 2 means a load-more request finished or failed, so the footer must be
		// reset.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // 车系
					if(list.size() > 0){
						listView.setVisibility(View.VISIBLE);
						noDataTV.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else{
						listView.setVisibility(View.GONE);
						noDataTV.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					if(discuss_data.size() > 0){
						mFooterView.setVisibility(View.VISIBLE);
						discuss_list.setVisibility(View.VISIBLE);
						noDataTV_discuss.setVisibility(View.GONE);
						discuss_adapter.notifyDataSetChanged();
					}else{
						discuss_list.setVisibility(View.GONE);
						noDataTV_discuss.setVisibility(View.VISIBLE);
					}
					break;
				// Restores the footer to its idle state and clears the loading flag, so the next
				// scroll to the bottom or tap can load again; the footer stays hidden once data
				// has ended.
				case 2:
					discuss_adapter.notifyDataSetChanged();
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		};

		series_layout = (LinearLayout) findViewById(R.id.series);
		discuss_layout = (LinearLayout) findViewById(R.id.discuss);
		mFooterView =  (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		discuss_list = (ListView) findViewById(R.id.discuss_list);
		discuss_adapter = new DiscussListAdapter(this, discuss_data);
		// The footer is added before setAdapter, and it stays hidden until the first non-empty
		// result arrives in case 1.
		discuss_list.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		discuss_list.setAdapter(discuss_adapter);
		discuss_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header, so positions map straight to discuss_data; the footer
				// row sits at index discuss_data.size() and is ignored.
				if(position >= discuss_data.size()){
					return;
				}
				String discussion_id = discuss_data.get(position).getId();
				Intent it = new Intent(QueryCarSeriesActivity.this, NewDiscussDetailActivity.class);
				it.putExtra("discussion_id", discussion_id);
				startActivity(it);
			}
		});
		
		mFooterViewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addMoreData();
			}
		});
		
		discuss_list.setOnScrollListener(new OnScrollListener() {
			// Filled by onScroll so the idle handler can tell whether the last row is visible.
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动且已到底部时加载更多
				if (scrollState == 0) {
					if(!isDataEnd){
						// Equal counts mean the last row, the footer, is on screen; for example 20
						// first-visible plus 11 visible equals a total of 31 rows.
						if (lastItemCount == totalItemCount) {
							if(!isMoreingFlag){
								addMoreData();	
							}
						}
					}
				}
				// 手指开始滑动时隐藏软键盘
				if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					View v = getCurrentFocus(); 
					if(v != null){
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				// Index one past the last visible row, which is compared with the total in
				// onScrollStateChanged.
				this.lastItemCount = (firstVisibleItem + visibleItemCount); 
				this.totalItemCount = totalItemCount;
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the new-discussion screen only when Util.checkAnony returns true, and
				// fills it with the current discussion query text.
				if(Util.checkAnony(QueryCarSeriesActivity.this,QueryCarSeriesActivity.this.getIntent(), "立即登录，买车讨论畅所欲言",true)){
					Intent it = new Intent(QueryCarSeriesActivity.this, InitiateDiscussionActivity.class);
					it.putExtra("defaultText", discuss_text);
					startActivity(it);
				}
			}
		});
		line = findViewById(R.id.line);
	}

	/**
	 * 加载更多
	 */
	private void addMoreData() {
		// Puts the footer into its loading state and disables its text so repeated taps don't
		// start parallel requests; the request reuses the last submitted query with flag 1 to
		// append the next page.
		isMoreingFlag = true;
		mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText.setEnabled(false);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        discuss_search(discuss_query_key, 1);
	}
	
	private FlowLayout hotSeriesFlowLayout = null;
	private TextView historySearchText = null;
	private LinearLayout hotheaderView = null;
	private LinearLayout hotSeriesLayout = null;

	/**
	 * Adds one tappable label to the flow layout for each hot series, storing the bean in the
	 * view's tag so one shared kind of click handler can find which series was tapped.
	 */
	private void initHotSeries() {
		for(int i = 0; i < hotSeriesList.size(); i++){
			TextView seriesName = new TextView(this);
			seriesName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			seriesName.setTextColor(getResources().getColor(R.color.gray_color2));
			seriesName.setSingleLine();
			seriesName.setEllipsize(TextUtils.TruncateAt.END);
			seriesName.setText(hotSeriesList.get(i).getName());
			seriesName.setPadding(
					Util.dipTopx(12, this.getResources().getDisplayMetrics().density), 
					Util.dipTopx(4, this.getResources().getDisplayMetrics().density), 
					Util.dipTopx(12, this.getResources().getDisplayMetrics().density), 
					Util.dipTopx(4, this.getResources().getDisplayMetrics().density));
			seriesName.setTag(hotSeriesList.get(i));
			seriesName.setGravity(Gravity.CENTER);
			seriesName.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
			seriesName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HotSeriesBean bean = (HotSeriesBean)v.getTag();
					DBHelper db = DBHelper.getInstance(getApplicationContext());
					// The hot-series bean is matched to a full database record by id; it goes into
					// history only if found, but the series page opens either way.
					QueryCarSeriesBean queryBean = db.queryCarSeriesById(bean.getId());
					if(queryBean != null){
						addHistoryList(queryBean);
						adapter.notifyDataSetChanged();
						haveHistory();
					}
					Intent intent = new Intent(QueryCarSeriesActivity.this, SeriesActivity.class);
					intent.putExtra("series_id", bean.getId());
					intent.putExtra("series_name", bean.getName());
					startActivity(intent);
					((GlobalVariable)getApplication()).umengEvent(QueryCarSeriesActivity.this, "HOT_SEARCH_AUTO_CLICK"); 
				}
			});
			hotSeriesFlowLayout.addView(seriesName);
		}
	}

	/**
	 * Sets up and restyles the SearchView and routes query events by mode: series mode filters on
	 * each change, and discussion mode searches the server only on submit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		getMenuInflater().inflate(R.menu.search_menu, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setIconifiedByDefault(false);
		searchView.requestFocus();
		// Caps the search box at 70% of the screen width, for example 756 px on a 1080 px wide
		// display.
		searchView.setMaxWidth((int)(screenWidth * 0.7));
		// The search icon, text field and close button are internal platform views, so they are
		// found by resource name in the system "android" package.
		ImageView search_icon_iv = (ImageView)searchView.findViewById(Resources.getSystem().getIdentifier("search_mag_icon", "id", "android"));
		search_icon_iv.setImageResource(R.drawable.ic_search);
		TextView search_query_text = (TextView)searchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
		search_query_text.setTextColor(getResources().getColor(R.color.gray_color1));
		ImageView search_close_btn = (ImageView)searchView.findViewById(Resources.getSystem().getIdentifier("search_close_btn", "id", "android"));
		search_close_btn.setImageResource(R.drawable.ic_clear_search_api_holo_light);
		// Sets the private cursor drawable field by reflection; any failure is swallowed and the
		// default cursor stays.
		try {   
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");   
            f.setAccessible(true);   
            f.set(searchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android")),   
                    R.drawable.text_cursor_holo_light);   
        } catch (Exception e) {   
        }
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Flag 0 makes discuss_search replace the current results rather than append.
				if(index != 0){
					progressDialog.show();
					discuss_query_key = query;
					discuss_search(query, 0);
					((GlobalVariable)getApplication()).umengEvent(QueryCarSeriesActivity.this, "DISCUSS_SEARCH");
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if(index == 0){
					adapter.setKeyStr(newText);
					// An empty query returns to history mode: the header comes back and list is
					// refilled from historyList.
					if(StringUtils.isEmpty(newText)) {
						adapter.setIsHistory(true);
						hotheaderView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						noDataTV.setVisibility(View.GONE);
						list.clear();
						list.addAll(historyList);
						haveHistory();
						adapter.notifyDataSetChanged();
					}else{
						doSearch(newText);
					}
				}else{
					// In discussion mode typing only updates the prompt title that lets the user
					// start a discussion with this text.
					discuss_text = newText;
					if(StringUtils.isEmpty(newText)){
						title.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
						title.setText("");
					}else{
						title.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						title.setText("提问“" + newText + "”");
					}
				}
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				Toast.makeText(QueryCarSeriesActivity.this, "close", Toast.LENGTH_LONG).show();
				return true;
			}
		});
		searchView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Returning true tells the framework this listener consumed every key event sent to it.
		searchView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Replaces list with database matches for keyStr, hides the hot/history header and lets the
	 * Handler choose between the list and the no-data view.
	 */
	private void doSearch(String keyStr) {
		list.clear();
		hotheaderView.setVisibility(View.GONE);
		DBHelper db = DBHelper.getInstance(this);
		adapter.setIsHistory(false);
		list.addAll(db.queryCarSeries(keyStr));
		handler.sendEmptyMessage(0);
	}

	/**
	 * Writes the whole history list to private storage, after first calling Util.removeSerCache on
	 * the files directory; write errors are only printed.
	 */
	private void queryHistorySerializable(){
		String filename = "queryHistoryList.ser";
		Util.removeSerCache(getFilesDir());
		try {
			FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(historyList);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unQueryHistorySerializable(){
		String filename = "queryHistoryList.ser";
		try {
			FileInputStream fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			// Appends to historyList, so calling it twice would duplicate entries; a missing file
			// on first launch just leaves history empty.
			historyList.addAll( (List<QueryCarSeriesBean> ) oin.readObject());
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the hot series list from private storage; any read or cast error leaves the list
	 * empty.
	 */
	private void unhotSeriesSerializable(){
		String filename = "hotSeries.er";
		try {
			FileInputStream fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			hotSeriesList.addAll( (Collection<? extends HotSeriesBean>) oin.readObject());
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flag 0 is a new search that replaces discuss_data and omits the page parameter; any other
	 * flag requests the next page and appends. A new Volley queue is created for each call.
	 */
	private void discuss_search(String key, final int flag){
		String url = ((GlobalVariable)getApplication()).getDiscussSearchAPI();
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("search", key);
		// For example, 30 loaded items gives page 1 and requests page 2; 31 items gives page 2 and
		// requests page 3.
		page = getPage();
		if(flag != 0){
			map.put("page", String.valueOf(page + 1));
		}
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 = POST
		GsonRequest<DiscussListBean> gsonRequest = new GsonRequest<DiscussListBean>(this, 1, url, DiscussListBean.class,
				new Response.Listener<DiscussListBean>() {
			@Override
			public void onResponse(DiscussListBean bean) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				if(bean.getData().size() != 0){
					lasttime = bean.getData().get((bean.getData().size()-1)).getTime();
				}
				// A short page, such as 12 of 30, means the server has no more items, so the
				// footer is hidden and scrolling stops requesting more.
				if(bean.getData().size() < limit){
					isDataEnd = true;
				}else{
					isDataEnd = false;
				}
				// discuss_data is changed here and the views are updated through the Handler with
				// code 1 for a new search or 2 for an appended page.
				if(flag == 0){
					discuss_data.clear();
					discuss_data.addAll(bean.getData());
					handler.sendEmptyMessage(1);
				}else{
					discuss_data.addAll(bean.getData());
					handler.sendEmptyMessage(2);
				}
			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Only a load-more failure needs message 2 to reset the footer; a failed new
				// search keeps the current results.
				if(flag != 0){
					handler.sendEmptyMessage(2);
				}
			}
		},
		map);
		mQueue.add(gsonRequest);
	}

	/**
	 * The dialog is dismissed here so its window doesn't outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}
	/**
	 * Hides the soft keyboard when leaving the screen if a view has focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
		if(getCurrentFocus() != null ){
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Number of pages already loaded, rounding up any partial page: 0 items gives 0, 30 gives 1,
	 * 45 gives 2.
	 */
	private int getPage(){
		int count = discuss_adapter.getCount();
		return count % limit > 0 ? (count/limit+1) : count/limit;
	}

	/**
	 * Moves carBean to the front of the history, dropping an existing entry with the same id (case
	 * ignored) and the oldest entry when 10 are stored, then saves the list to disk.
	 */
	private void addHistoryList(@Nullable QueryCarSeriesBean carBean) {
		for(int i = 0; i < historyList.size(); i++){
			if(carBean.getId().equalsIgnoreCase(historyList.get(i).getId())){
				historyList.remove(i);
				break;
			}
		}
		// For example, with 10 entries and a new id, index 9 is removed and the new bean goes to
		// index 0, so the size stays 10.
		if(historyList.size() == 10){
			historyList.remove(9);
		}
		historyList.add(0, carBean);
		queryHistorySerializable(); //先清空再添加
		// The header is visible only in history mode, so list is refreshed only when it is
		// currently showing history and not search results.
		if(hotheaderView.getVisibility() == View.VISIBLE){
			list.clear();
			list.addAll(historyList); //历史列表有变的时候
		}
	}

	/**
	 * The divider is shown only when both the hot-series section and the history title are
	 * visible.
	 */
	private void visibleDivider() {
		if(hotSeriesLayout.getVisibility() == View.VISIBLE && historySearchText.getVisibility() == View.VISIBLE){
			queryHeaderView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}else{
			queryHeaderView.findViewById(R.id.divider).setVisibility(View.GONE);
		}
	}

	private View queryHeaderView = null;

	/**
	 * Shows the history title only when there is history, then updates the divider to match.
	 */
	private void haveHistory() {
		if(historyList != null && historyList.size() > 0){
			historySearchText.setVisibility(View.VISIBLE);
		}else{
			historySearchText.setVisibility(View.GONE);
		}
		visibleDivider();
	}
}
