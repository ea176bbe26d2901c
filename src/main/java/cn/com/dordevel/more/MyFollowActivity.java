/*
 * Shows a paged feed of items about the user's followed cars, with a type filter spinner,
 * pull-to-refresh and load-more. getDataFromServer sends page, type and limit, and its response
 * fills dataList, sets isDataEnd and type, then posts a message code to the handler, which updates
 * the UI on the main thread. isConnectingFlag is set when a request starts and cleared by each
 * handler outcome, and every trigger checks it so requests do not overlap. The first request
 * carries no type; its response supplies the spinner entries and the server's selected type.
 * Picking a different entry in the spinner reloads from page 1.
 */
package cn.com.dordevel.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyFollowBean;
import cn.com.dordevel.choosecar.SeriesReputationListActivity;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.special.CheapCarDetailActivity;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.share.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能描述：我的关注
 *
 */
public class MyFollowActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{

    private static final String LOGTAG = "MyFollowActivity:";

    /**
     * Handler code posted when a first-page request fails; it clears the loading and refresh
     * indicators and the in-flight flag.
     */
    private static final int HTTP_ERROR = 1003;

    /**
     * Posted after a first-page response whose follow_cnt is above zero.
     */
    private static final int INITVIEW = 1002;

    /**
     * Asks the handler to run addMoreData; sent by the footer tap and by scrolling to the bottom.
     */
    private static final int LOAD_MORE = 1004;

    /**
     * Posted after a later page loads; resets the footer and redraws the list.
     */
    private static final int LOAD_MORE_SUCCESS = 1005;

    /**
     * Posted when a later page fails; re-enables the footer text so a tap can retry.
     */
    private static final int LOAD_MORE_ERROR = 1006;

    /**
     * Posted after a first-page response whose follow_cnt is zero or less.
     */
    private static final int NO_FOLLOW_CAR = 1007;

    /**
     * Request code for MyFollowCarActivity; onActivityResult reloads only for this code.
     */
    private static final int REQUEST_FOLLOW_CAR_CODE = 1;

    private ProgressBar mFooterViewProgress;

    private TextView mFooterViewText;

    private RequestQueue mQueue = null;

    private ListView listView = null;

    private MyFollowAdapter adapter = null;

    private List<MyFollowBean.MyFollowItem> dataList = null;

    private TextView noDataView = null;
    
    private TextView noDataArrow = null;

    private LinearLayout mFooterView = null;

    private RelativeLayout mFooterViewLayout = null;

    /**
     * True from getDataFromServer until a handler case clears it; the footer tap, the scroll
     * listener, addMoreData and onRefresh all check it.
     */
    private boolean isConnectingFlag = false;

    /**
     * Set once a page returns fewer than limit items; it hides the footer and stops automatic
     * load-more.
     */
    private boolean isDataEnd = false;

    private Spinner spinner = null;

    private SpinnerAdapter spinnerAdapter = null;

    /**
     * Filled only from responses to requests sent with a blank type.
     */
    private List<MyFollowBean.MyFollowTypeItem> spinnerData = null;

    private Handler handler = null;

    /**
     * Page size, and the end-of-data test: with limit 30, a page of 12 sets isDataEnd, while a
     * page of 30 leaves it false.
     */
    private int limit = 30;

    /**
     * 1-based number of the last page requested; addMoreData advances it and the error listener
     * may roll it back.
     */
    private int page = 1;

    /**
     * Null until the first response sets it to the server's selected type; later requests reuse it
     * and the spinner compares against it.
     */
    private String type = null;

    private SwipeRefreshLayout mRefreshLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myfollow_list);
        setTitle("我的关注");
        mQueue = Volley.newRequestQueue(this);

        noDataView = (TextView) findViewById(R.id.noDataView);
        noDataArrow = (TextView) findViewById(R.id.arrow);

        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.orange_color);
        mRefreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter holds this same list instance, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        dataList = new ArrayList<MyFollowBean.MyFollowItem>();
        adapter = new MyFollowAdapter(this, dataList);
        // Footer is inflated with no parent and hidden until onScroll or a handler case shows it.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // A footer tap loads the next page by hand, for example after LOAD_MORE_ERROR has
        // re-enabled the text.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    // handler is assigned further down in onCreate; clicks are delivered only
                    // after onCreate returns, so it is set by then.
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });
        listView.addFooterView(mFooterView);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;

            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // lastItemCount equals totalItemCount when the last row, counting the footer,
                    // is on screen. For example, first visible 10 plus 5 visible gives 15, which
                    // matches a total of 15.
                    if (!isDataEnd && lastItemCount == totalItemCount) {
                        if (!isConnectingFlag) {
                            handler.sendEmptyMessage(LOAD_MORE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Footer visibility follows isDataEnd on every scroll callback.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == -1) {
                    // id==-1是footerview
                    return;
                }
                // getItemId returns the position, so id indexes dataList directly once the
                // footer's -1 is excluded.
                MyFollowBean.MyFollowItem itemBean = dataList.get((int) id);
                // Marked read only in memory; the unread badge disappears the next time the row is
                // drawn.
                itemBean.setIs_read(1);
                // The item type picks the destination screen. Types outside 1 to 7 open nothing
                // but still log the event below.
                switch (itemBean.getType()) {
                case 1:
                    // 评测内容
                    Intent it = new Intent(MyFollowActivity.this, HomeWebView.class);
                    it.putExtra("title", "评测内容");
                    it.putExtra("url", itemBean.getDetail().getDetail_url());
                    startActivity(it);
                    break;
                case 2:
                    Intent it2 = new Intent(MyFollowActivity.this, HomeWebView.class);
                    // Share extras are added only when the item carries share data; the page URL
                    // is always passed.
                    if(itemBean.getShare()!=null){
                        it2.putExtra("title", itemBean.getShare().getTitle());
                        it2.putExtra("shareUrl", itemBean.getShare().getUrl());
                        it2.putExtra("content", itemBean.getShare().getDesc());
                    }
                    it2.putExtra("url", itemBean.getDetail().getDetail_url());
                    // Whether sharing is offered comes from an app-wide setting, not from the
                    // item.
                    boolean flg = ((GlobalVariable) getApplication()).getShare_promotion();
                    it2.putExtra("share_flg", flg);
                    it2.putExtra("share_type", ShareDialog.VISIBILITY_ALL);
                    startActivity(it2);
                    break;
                case 3:
                    Intent it3 = new Intent(MyFollowActivity.this, NewDiscussDetailActivity.class);
                    it3.putExtra("discussion_id", itemBean.getDetail().getDetail_id());
                    startActivity(it3);
                    break;
                case 4:
                    Intent it4 = new Intent(MyFollowActivity.this, SpecialCarDetailActivity.class);
                    it4.putExtra("special_models_id", itemBean.getDetail().getDetail_id());
                    startActivity(it4);
                    break;
                case 5:
                    Intent it5 = new Intent(MyFollowActivity.this, CheapCarDetailActivity.class);
                    it5.putExtra("cheap_car_id", itemBean.getDetail().getDetail_id());
                    startActivity(it5);
                    break;
                // Types 6 and 7 both open the series reputation list, passing the detail id as
                // series_id.
                case 6:
                case 7:
                    Intent it6 = new Intent(MyFollowActivity.this, SeriesReputationListActivity.class);
                    it6.putExtra("series_id", itemBean.getDetail().getDetail_id());
                    startActivity(it6);
                    break;
                }
                ((GlobalVariable) getApplication()).umengEvent(MyFollowActivity.this, "MINE_FOLLOW_CAR");
            }
        });

        // Created on the main thread inside onCreate, so every message, including those posted
        // from network callbacks, is handled on the UI thread.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case HTTP_ERROR:
                    dismissLoadingView();
                    if(mRefreshLayout.isRefreshing()){
                        mRefreshLayout.setRefreshing(false);
                    }
                    isConnectingFlag = false;
                    break;
                case LOAD_MORE_ERROR:
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isConnectingFlag = false;
                    break;
                case LOAD_MORE_SUCCESS:
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isConnectingFlag = false;
                    // Footer is hidden once the last page has arrived, so neither the scroll
                    // listener nor the user sees the load prompt.
                    if (isDataEnd) {
                        mFooterViewLayout.setVisibility(View.GONE);
                    } else {
                        mFooterViewLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_MORE:
                    // addMoreData ignores the request if one is already in flight.
                    addMoreData();
                    break;
                case INITVIEW:
                    adapter.notifyDataSetChanged();
                    // The spinner stays hidden until a first page reports at least one followed
                    // car.
                    spinner.setVisibility(View.VISIBLE);
                    if (dataList == null || dataList.size() <= 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataArrow.setVisibility(View.INVISIBLE);
                        // The empty message names the filter shown by the spinner's current row.
                        noDataView.setText("暂无关注车型的" + ((TextView) spinner.getSelectedView()).getText()
                                + "信息");
                    } else {
                        noDataView.setVisibility(View.GONE);
                    	// Clears the arrow background that NO_FOLLOW_CAR may have set earlier.
                    	noDataArrow.setBackground(null);
                    	noDataArrow.setVisibility(View.GONE);
                    }
                    if(mRefreshLayout.isRefreshing()){
                        mRefreshLayout.setRefreshing(false);
                    }
                    dismissLoadingView();
                    isConnectingFlag = false;
                    if (isDataEnd) {
                        mFooterViewLayout.setVisibility(View.GONE);
                    } else {
                        mFooterViewLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_FOLLOW_CAR:
                    // With no followed cars the filter is hidden and a prompt with an arrow points
                    // the user to the menu item.
                    spinner.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText("还未关注任何车型，点击此处添加关注");
                    noDataArrow.setBackgroundResource(R.drawable.myfollow_nofollowcar_arrow);
                    noDataArrow.setVisibility(View.VISIBLE);
                    dismissLoadingView();
                    if(mRefreshLayout.isRefreshing()){
                        mRefreshLayout.setRefreshing(false);
                    }
                    isConnectingFlag = false;
                    break;
                default:
                    break;
                }
            };
        };

        // spinner
        spinner = (Spinner) findViewById(R.id.spinner_types);
        spinnerData = new ArrayList<MyFollowBean.MyFollowTypeItem>();
        spinnerAdapter = new SpinnerAdapter(MyFollowActivity.this, spinnerData);
        spinner.setAdapter(spinnerAdapter);
        // -1 is MATCH_PARENT, so the drop-down spans the spinner's width.
        spinner.setDropDownWidth(-1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row tag is the Integer type that SpinnerAdapter.getView sets. A reload
                // happens only when it differs from the current type, so the first setSelection
                // after the initial load does nothing when the server already selected that entry.
                if (!String.valueOf((Integer) view.getTag()).equalsIgnoreCase(type)) {
                    page = 1;
                    showLoadingView(true);
                    // type itself is not changed here; the response sets it from the server's
                    // selected value.
                    getDataFromServer(page, String.valueOf((Integer) view.getTag()));
                    ((GlobalVariable) getApplication()).umengEvent(MyFollowActivity.this, "INFORMATION_FILTER_CLICK");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The initial load asks for page 1 with a null type, so the request omits type and its
        // response fills the spinner.
        spinner.setVisibility(View.GONE);
        showLoadingView(true);
        getDataFromServer(page, type);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Action-bar item that opens the followed-car screen for a result.
        MenuItem item2 = menu.add(Menu.FIRST, Menu.FIRST, 1, "关注的车");
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(MyFollowActivity.this, MyFollowCarActivity.class);
                startActivityForResult(intent, REQUEST_FOLLOW_CAR_CODE);
                ((GlobalVariable) getApplication()).umengEvent(MyFollowActivity.this, "FOLLOW_CAR_BUTTON");
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends one page request and marks a request in flight. The listeners capture requestPage and
     * requestType: page 1 replaces the list and adopts the server's type, later pages append, and
     * each outcome ends in a handler message that clears isConnectingFlag.
     */
    private void getDataFromServer(final int requestPage, final String requestType) {
        isConnectingFlag = true;
        String url = ((GlobalVariable) getApplication()).getMyFollowAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(requestPage));
        // A blank type is left out of the parameters, so the server's default selection applies.
        if(StringUtils.isNotBlank(requestType)){
            params.put("type", requestType);
        }
        params.put("limit", String.valueOf(limit));
        GsonRequest<MyFollowBean> gosnRequest = new GsonRequest<MyFollowBean>(this, 1, url,
                MyFollowBean.class, new Response.Listener<MyFollowBean>() {

                    @Override
                    public void onResponse(MyFollowBean baseBean) {
                        // A first page replaces all rows, whether it came from the initial load, a
                        // refresh or a filter change.
                        if (requestPage == 1) {
                            dataList.clear();
                            dataList.addAll(baseBean.getData().getFlows());
                            type = String.valueOf(baseBean.getData().getTypes().getSelected());
                            if (dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }
                        } else {
                            List<MyFollowBean.MyFollowItem> result = baseBean.getData().getFlows();
                            // A null or empty later page means no more data.
                            if ((result != null) && (!result.isEmpty())) {
                                dataList.addAll(result);
                                if (result.size() < limit) {
                                    isDataEnd = true;
                                } else {
                                    isDataEnd = false;
                                }
                            } else {
                                isDataEnd = true;
                            }
                        }
                        // follow_cnt, not the number of rows, decides between the empty-filter
                        // view and the no-followed-cars prompt.
                        if(requestPage==1){
                            if(baseBean.getData().getFollow_cnt()>0){
                                handler.sendEmptyMessage(INITVIEW);
                            }else{
                                handler.sendEmptyMessage(NO_FOLLOW_CAR);
                            }
                        }else{
                            handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                        }
                        // Only a request without a type fills the spinner. setSelection(0, true)
                        // fires onItemSelected, which reloads only if the first entry's type
                        // differs from the type set above.
                        if(StringUtils.isBlank(requestType)){
                            spinnerData.addAll(baseBean.getData().getTypes().getSelect_list());
                            spinnerAdapter.notifyDataSetChanged();
                            spinner.setSelection(0, true);
                        }
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (requestPage == 1) {
                            handler.sendEmptyMessage(HTTP_ERROR);
                        } else {
                            // The page is rolled back so a retry asks for the same page again. For
                            // example, page 3 fails, page drops to 2, and the next load-more asks
                            // for 3 again. The check skips the rollback if page has already moved
                            // on.
                            if (page == requestPage) {
                                page--;
                            }
                            handler.sendEmptyMessage(LOAD_MORE_ERROR);
                        }
                        // The indicators are also cleared here directly, alongside the handler
                        // message.
                        dismissLoadingView();
                        if(mRefreshLayout.isRefreshing()){
                            mRefreshLayout.setRefreshing(false);
                        }
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, params);
        // Queued on this activity's own request queue.
        mQueue.add(gosnRequest);
    }

    /**
     * page is advanced before the request is sent; the error listener undoes this on failure.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            page++;
            getDataFromServer(page, type);
        }
    }

    /**
     * Spinner rows for the filter types; each row is tagged with its type, which onItemSelected
     * reads back.
     */
    private static class SpinnerAdapter extends BaseAdapter {

        private List<MyFollowBean.MyFollowTypeItem> dataList = null;

        private Context context = null;

        public SpinnerAdapter(Context context, List<MyFollowBean.MyFollowTypeItem> data) {
            this.dataList = data;
            this.context = context;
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
            MyFollowBean.MyFollowTypeItem bean = dataList.get(position);
            TextView contentView = (TextView) LayoutInflater.from(context).inflate(R.layout.myfollow_spinner_adapter,
                    null);
            contentView.setText(bean.getName());
            // The tag must stay an Integer, because onItemSelected casts it to Integer.
            contentView.setTag(bean.getType());
            // Each row is 40 dp high, converted with Util.dipTopx using the display density.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    Util.dipTopx(40, context.getResources().getDisplayMetrics().density));
            contentView.setLayoutParams(params);
            return contentView;
        }

    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int responeCode, Intent data) {
        // Reloads only when MyFollowCarActivity returns RESULT_OK. It reloads from the first page
        // with the current type.
        if (requestCode == REQUEST_FOLLOW_CAR_CODE && responeCode == RESULT_OK) {
            page = 1;
            showLoadingView(true);
            getDataFromServer(page, type);
        }
    }

    @Override
    public void onRefresh() {
        if (!isConnectingFlag) {
            page = 1;
            getDataFromServer(page, type);
        } else {
            if(mRefreshLayout.isRefreshing()){
                mRefreshLayout.setRefreshing(false);
            }
        }
    }
}
