/*
 * Shows a paged list of discounted cars with region and brand filters, loading each page over HTTP
 * with Gson-parsed responses. Every network callback and UI trigger posts a message code to one
 * Handler, which does the list, footer and refresh-indicator updates. The first index request
 * returns the first page of cars plus the region and brand lists that fill the two spinners. Later
 * filter reloads and load-more pages go to the list endpoint and share dataList, isConnectingFlag,
 * isDataEnd and conditionSerial. A load-more request sends the create time of the last car shown
 * as its cursor.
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
import cn.com.dordevel.beans.CheapCarBean;
import cn.com.dordevel.beans.CheapCarListBaseBean;
import cn.com.dordevel.beans.CheapCarListIndexBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnRefreshListener so a swipe-down re-runs either the full index load or the filtered
 * load, depending on whether the filter lists were filled.
 */
public class CheapCarListActivity extends BaseFragmentActivity implements  SwipeRefreshLayout.OnRefreshListener {
    private static final String LOGTAG = "CheapCarListActivity:";
    /**
     * Message codes for the handler below; each network request posts one of these rather than
     * touching views from its callback.
     */
    private static final int GETDATA = 1001;
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;
    private static final int LOAD_MORE = 1004;
    private static final int LOAD_MORE_SUCCESS = 1005;
    private static final int LOAD_MORE_ERROR = 1006;
    private static final int LOAD_BY_CONDITION = 1007;
    private static final int LOAD_BY_CONDITION_SUCCESS = 1008;
    private static final int LOAD_BY_CONDITION_ERROR = 1009;

    /**
     * Optional region passed by the launching screen; it is sent only with the index request, and
     * an empty or null value sends no parameters at all.
     */
    private String region_id;


    /**
     * Replaced by a new list on each index or filter load and appended to on load-more, so the
     * adapter must be pointed at it again after every load.
     */
    private ArrayList<CheapCarBean> dataList = null;
    private CheapCarListAdapter adapter;
    private TextView noDataView = null;
    private ListView listView ;
    private LinearLayout mFooterView = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    private RelativeLayout mFooterViewLayout = null;
    /**
     * Set to true when a request starts and cleared by the handler case that ends it; the
     * load-more triggers and onRefresh check it so that requests do not overlap.
     */
    private boolean isConnectingFlag = false;
    /**
     * True once a page shorter than limit arrives. It starts as true so the footer stays hidden
     * and load-more cannot fire before the first page is in.
     */
    private boolean isDataEnd = true;
    private Handler handler = null;
    private LayoutInflater inflater = null;
    /**
     * Page size used only to judge whether more data exists: a page of 20 leaves isDataEnd false,
     * a page of 19 sets it true. It is never sent to the server.
     */
    private int limit = 20;
    private SwipeRefreshLayout mRefreshLayout =  null;
    private int screenWidth = 0;
    private LinearLayout header_layout;

    private Spinner spinner_erea;
    private Spinner spinner_brand;
    private TextView spinner_erea_show;
    private TextView spinner_brand_show;
    private RelativeLayout erea_ll;
    private RelativeLayout brand_ll;

    private CheapCarListIndexBaseBean.CheapCarListBean specialCarListBean;
    private ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean> ereaDataList;
    private ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean> brandDataList;
    private SpinnerAdapter ereaAdapter;
    private SpinnerAdapter brandAdapter;

    /**
     * The first onItemSelected call on each spinner is swallowed by these flags, so setting the
     * adapter does not start a filtered reload.
     */
    private boolean init_ereaSpinner = true;
    private boolean init_brandSpinner = true;

    /**
     * Bumped by every filter request. A list response that carries an older value is dropped.
     */
    private int conditionSerial = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cheap_car_list);
        setTitle("特价车");
        Intent intent = getIntent();
        region_id = intent.getStringExtra("region_id");
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.orange_color);
        mRefreshLayout.setOnRefreshListener(this);

        GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
        screenWidth = gaDevelopapp.getScreenWidth();
        inflater = LayoutInflater.from(this);
        noDataView = (TextView) findViewById(R.id.noDataView);
        listView = (ListView) findViewById(R.id.specialCarListView);
        dataList = new ArrayList<CheapCarBean>();
        adapter = new CheapCarListAdapter();
        header_layout = (LinearLayout) findViewById(R.id.header_layout);
        header_layout.setVisibility(View.GONE);
        spinner_erea_show = (TextView) findViewById(R.id.spinner_erea_show);
        spinner_brand_show  = (TextView) findViewById(R.id.spinner_brand_show);

        // The footer is inflated with no parent and kept hidden until a page reports that more
        // data may exist.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);

        // Tapping the footer text retries or continues paging by hand; this is the only way back
        // after LOAD_MORE_ERROR other than scrolling again.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });

        // Adding the footer before setAdapter lets the ListView wrap the adapter with footer
        // support, which older platform versions require.
        listView.addFooterView(mFooterView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Both counts include the footer row. With 20 cars plus the footer, first visible 15
            // and 6 visible give lastItemCount 21, which equals totalItemCount 21, so the bottom
            // has been reached.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests go through the handler, and addMoreData rechecks isConnectingFlag.
                // After the first queued LOAD_MORE starts a request, any further queued LOAD_MORE
                // does nothing.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if(!isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag)
                    {
                        handler.sendEmptyMessage(LOAD_MORE);
                    }
                    if(lastItemCount == totalItemCount&& !isDataEnd && !isConnectingFlag)
                    {
                        handler.sendEmptyMessage(LOAD_MORE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Footer visibility follows isDataEnd on every scroll, so the footer appears as
                // soon as a full page has been loaded.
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
                // The footer row reports id -1, so taps on it are ignored here. With no header
                // view, position maps straight to an index in dataList.
                if (id != -1) {
                    GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
                    gaDevelopapp.umengEvent(CheapCarListActivity.this,"SPECIALCAR_ITEM");
                    CheapCarBean bean = dataList.get(position);

                    Intent it = new Intent(CheapCarListActivity.this, CheapCarDetailActivity.class);
                    it.putExtra("cheap_car_id", bean.getId());
                    startActivity(it);

                }
            }
        });

        // Created on the main thread in onCreate, so every case below runs on the UI thread. The
        // listeners above use the handler only after onCreate returns, when it is already
        // assigned.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        // Shows the refresh indicator first, so a first load started from onCreate
                        // looks the same as a pull-to-refresh.
                        mRefreshLayout.setRefreshing(true);
                        initDataFromServer();
                        break;
                    // Ends the index load: binds the new list, switches to the empty-state text if
                    // there are no cars, stops the indicator and only then fills the spinners from
                    // the same response.
                    case INITVIEW:
                        isConnectingFlag = false;
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                        if (dataList != null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setText("暂无特价车，最新特价车信息请您持续关注");
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        initSpinner();
                        break;
                    // Resets the footer to its idle label because a new filter bumps
                    // conditionSerial, and any load-more still in flight will be dropped without
                    // sending LOAD_MORE_SUCCESS.
                    case LOAD_BY_CONDITION:
                        mRefreshLayout.setRefreshing(true);
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        loadDataByConditionFromServer();
                        break;
                    // Same list handling as INITVIEW, but it does not call initSpinner, so the
                    // user's region and brand choices stay selected.
                    case LOAD_BY_CONDITION_SUCCESS:
                        isConnectingFlag = false;
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                        if (dataList != null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setText("暂无特价车，最新特价车信息请您持续关注");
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
                        break;
                    // Ends an index load that failed. The list and spinners keep their previous
                    // contents; a swipe-down tries again.
                    case HTTP_ERROR:
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        isConnectingFlag = false;
                        break;
                    // Covers both scroll-to-bottom and footer taps; addMoreData decides whether a
                    // request actually starts.
                    case LOAD_MORE:
                        addMoreData();
                        break;
                    // Returns the footer to its tappable idle state. isDataEnd is unchanged, so
                    // scrolling to the bottom tries again.
                    case LOAD_MORE_ERROR:
                        isConnectingFlag = false;
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        break;
                    // dataList was already extended in the response callback; this case only
                    // redraws, re-enables the footer and hides it if that page was the last.
                    case LOAD_MORE_SUCCESS:
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                        isConnectingFlag = false;
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        spinner_erea = (Spinner) findViewById(R.id.spinner_erea);
        erea_ll = (RelativeLayout) findViewById(R.id.erea_ll);
        erea_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_erea.performClick();
            }
        });

        spinner_brand = (Spinner) findViewById(R.id.spinner_brand);
        brand_ll = (RelativeLayout) findViewById(R.id.brand_ll);
        brand_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_brand.performClick();
            }
        });
        // A change in either spinner sends the same LOAD_BY_CONDITION. That request reads the
        // current positions of both spinners, so one reload covers both filters.
        spinner_erea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(!init_ereaSpinner){
                    spinner_erea_show.setText(ereaDataList.get(position).getName());
                    handler.sendEmptyMessage(LOAD_BY_CONDITION);
                    GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
                    gaDevelopapp.umengEvent(CheapCarListActivity.this,"SPECIALCAR_FILTER_AREA");
                }else{
                    init_ereaSpinner = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(!init_brandSpinner){
                    spinner_brand_show.setText(brandDataList.get(position).getName());
                    handler.sendEmptyMessage(LOAD_BY_CONDITION);
                    GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
                    gaDevelopapp.umengEvent(CheapCarListActivity.this,"SPECIALCAR_FILTER_BRAND");
                }else{
                    init_brandSpinner = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Empty lists are bound at first so both spinners report zero items until initSpinner
        // fills them from the index response.
        ereaDataList = new ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean>();
        ereaAdapter = new SpinnerAdapter();
        ereaAdapter.setDataList(ereaDataList);
        spinner_erea.setAdapter(ereaAdapter);
        brandDataList = new ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean>();
        brandAdapter = new SpinnerAdapter();
        brandAdapter.setDataList(brandDataList);
        spinner_brand.setAdapter(brandAdapter);
        // Starts the first load; the results come back through INITVIEW or HTTP_ERROR.
        handler.sendEmptyMessage(GETDATA);
    }

    /**
     * Copies the region and brand lists from the last index response into the spinners. If either
     * is missing or empty, it hides the filter header and sets isDataEnd, which keeps scrolling
     * and the footer from starting load-more. Load-more needs an entry at each spinner's selected
     * position. The labels first show entry 0 of each list. Then the first region flagged
     * default_show is selected. For regions [A, B(default), C], that selects position 1 and the
     * label shows B. Brands are not searched for a default and stay at entry 0.
     */
    private void initSpinner() {
        if(specialCarListBean != null) {
            ereaDataList = specialCarListBean.getRegions();
            brandDataList = specialCarListBean.getBrands();
            if(ereaDataList==null||ereaDataList.isEmpty()||brandDataList==null||brandDataList.isEmpty()){
                header_layout.setVisibility(View.GONE);
                isDataEnd = true;
                return;
            }
            header_layout.setVisibility(View.VISIBLE);
            spinner_erea_show.setText(ereaDataList.get(0).getName());
            spinner_brand_show.setText(brandDataList.get(0).getName());
            ereaAdapter.setDataList(ereaDataList);
            ereaAdapter.notifyDataSetChanged();
            brandAdapter.setDataList(brandDataList);
            brandAdapter.notifyDataSetChanged();
            for(int i=0; i<ereaDataList.size(); i++) {
                if (ereaDataList.get(i).isDefault_show()){
                    spinner_erea.setSelection(i);
                    spinner_erea_show.setText(ereaDataList.get(i).getName());
                    return;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Passes the pause to the application's analytics hook before the framework's own onPause.
        GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
        gaDevelopapp.umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
        gaDevelopapp.umengOnResume(this);
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (!isConnectingFlag) {
            if(ereaDataList==null||ereaDataList.isEmpty()||brandDataList==null||brandDataList.isEmpty()){
                handler.sendEmptyMessage(GETDATA);
            }else{
                handler.sendEmptyMessage(LOAD_BY_CONDITION);
            }
        } else {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Loads the index endpoint: the first page of cars plus the filter lists. A response whose
     * data is null leaves dataList, isDataEnd and specialCarListBean-derived spinners untouched in
     * effect, because INITVIEW is still sent and initSpinner then finds nothing to do. A null car
     * list becomes an empty list so the empty-state text is shown. Example: 8 cars sets isDataEnd
     * to true because 8 is below limit 20.
     */
    private void initDataFromServer() {
        isConnectingFlag = true;
        String url = ((GlobalVariable) getApplication()).getCheapCarIndexAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        if (region_id == null || "".equals(region_id)) {
            params = null;
        } else {
            params.put("region_id", region_id);
        }

        // Each call builds a new request queue rather than sharing one across requests.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<CheapCarListIndexBaseBean> gosnRequest = new GsonRequest<CheapCarListIndexBaseBean>(this,
                1, url, CheapCarListIndexBaseBean.class,
                new Response.Listener<CheapCarListIndexBaseBean>() {
                    @Override
                    public void onResponse(CheapCarListIndexBaseBean baseBean) {
                        specialCarListBean = baseBean.getData();
                        if(specialCarListBean!=null) {
                            dataList = specialCarListBean.getCheap_cars();
                            if (dataList == null) {
                                dataList = new ArrayList<CheapCarBean>();
                            }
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
                FileUtil.saveLog(LOGTAG + "initDataFromServer|"
                        + "onGsonErrorRespinse");
            }
        }, params);
        mQueue.add(gosnRequest);
    }

    /**
     * Fetches the next page for the current filters. The cursor is the create time of the last car
     * in dataList; with an empty list it is omitted, so the server returns the first page. It
     * relies on both spinner lists holding an entry at the selected position. The serial is read
     * but not bumped, so a filter change made while this request is in flight makes it stale.
     * Example: 20 cars plus a 7-car reply gives 27 cars and sets isDataEnd to true.
     */
    private void loadMoreDataFromServer() {
        isConnectingFlag = true;
        String url = ((GlobalVariable) getApplication()).getCheapCarListAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        if (dataList != null && !dataList.isEmpty()) {
            params.put("last_record_time", String.valueOf(dataList.get(dataList.size() - 1).getCreate_time()));
        }
        params.put("region_id", ereaDataList.get(spinner_erea.getSelectedItemPosition()).getId());
        params.put("brand_id", brandDataList.get(spinner_brand.getSelectedItemPosition()).getId());
        final int serial = conditionSerial;

        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<CheapCarListBaseBean> gosnRequest = new GsonRequest<CheapCarListBaseBean>(this,
                1, url, CheapCarListBaseBean.class,
                new Response.Listener<CheapCarListBaseBean>() {
                    @Override
                    public void onResponse(CheapCarListBaseBean baseBean) {
                        // Drops a page fetched for filters the user has since changed, so it is
                        // not appended to the new filter's list.
                        if (serial != conditionSerial) {
                            return;
                        }
                        List<CheapCarBean> result = baseBean.getData();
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
                // The error is reported to the handler only while still current, but it is logged
                // in every case.
                if (serial == conditionSerial) handler.sendEmptyMessage(LOAD_MORE_ERROR);
                FileUtil.saveLog(LOGTAG + "loadMoreDataFromServer|"
                        + "onGsonErrorRespinse");
            }
        }, params);
        mQueue.add(gosnRequest);
    }

    /**
     * Loads the first page for the selected region and brand. No cursor is sent, and the result
     * replaces dataList instead of extending it. Pre-incrementing conditionSerial marks every
     * earlier filter or load-more request as stale, so only the latest filter's reply reaches the
     * handler. For example, picking two brands quickly sends serials 3 and 4, and a late reply for
     * serial 3 is ignored.
     */
    private void loadDataByConditionFromServer() {
        isConnectingFlag = true;
        String url = ((GlobalVariable) getApplication()).getCheapCarListAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("region_id", ereaDataList.get(spinner_erea.getSelectedItemPosition()).getId());
        params.put("brand_id", brandDataList.get(spinner_brand.getSelectedItemPosition()).getId());
        final int serial = ++conditionSerial;

        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<CheapCarListBaseBean> gosnRequest = new GsonRequest<CheapCarListBaseBean>(this,
                1, url, CheapCarListBaseBean.class,
                new Response.Listener<CheapCarListBaseBean>() {
                    @Override
                    public void onResponse(CheapCarListBaseBean baseBean) {
                        if (serial != conditionSerial) {
                            return;
                        }
                        dataList = baseBean.getData();
                        if (dataList == null) {
                            dataList = new ArrayList<CheapCarBean>();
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
                if (serial == conditionSerial) handler.sendEmptyMessage(LOAD_BY_CONDITION_ERROR);
                FileUtil.saveLog(LOGTAG + "loadDataByConditionFromServer|"
                        + "onGsonErrorRespinse");
            }
        }, params);
        mQueue.add(gosnRequest);
    }

    /**
     * Serves both spinners. Each instance holds the list last given to setDataList. BaseAdapter's
     * drop-down view falls back to getView, so the closed spinner and the open list use the same
     * row layout.
     */
    class SpinnerAdapter extends BaseAdapter {
        private ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean> dataList;


        public ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<CheapCarListIndexBaseBean.RegionOrBrandBean> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(dataList != null && dataList.get(position)!=null) {
                CheapCarListIndexBaseBean.RegionOrBrandBean bean = dataList.get(position);
                convertView = inflater.inflate(
                        R.layout.special_car_header_adapter, null);
                TextView content = (TextView) convertView.findViewById(R.id.content);
                content.setText(bean.getName());
            }
            return convertView;
        }
    }

    /**
     * Holds whichever list the handler last passed in; it never copies the list, so appends to
     * that list appear after notifyDataSetChanged.
     */
    class CheapCarListAdapter extends BaseAdapter {
        private ArrayList<CheapCarBean> mDataList;


        public void setDataList(ArrayList<CheapCarBean> dList) {
            mDataList = dList;
        }

        public ArrayList<CheapCarBean> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(mDataList != null && mDataList.get(position)!=null) {
                CheapCarBean bean = mDataList.get(position);
                convertView = inflater.inflate(
                        R.layout.cheap_car_list_item, null);
                ImageView car_logo_iv = (ImageView)convertView.findViewById(R.id.car_logo_iv);
                resetImageView(car_logo_iv);
                loadImage(bean.getPic(), car_logo_iv);
                View car_logo_snapped = convertView.findViewById(R.id.car_logo_snapped);
                LinearLayout special_bg_ll = (LinearLayout)convertView.findViewById(R.id.special_bg_ll);
                if(bean.getSale_status()==1){
                    special_bg_ll.setBackgroundResource(R.drawable.special_bg);
                    car_logo_snapped.setVisibility(View.GONE);
                }else{
                    special_bg_ll.setBackgroundResource(R.drawable.special_bg_disabled);
                    car_logo_snapped.setVisibility(View.VISIBLE);
                }
                TextView difference_price_tv = (TextView)convertView.findViewById(R.id.difference_price_tv);
                if(bean.isPrice_plus()){
                    difference_price_tv.setText("降 "+ formatPrice(bean.getDiff_price())+"元");
                }else{
                    difference_price_tv.setText("涨 "+ formatPrice(bean.getDiff_price())+"元");
                }
                TextView erea_tv = (TextView)convertView.findViewById(R.id.erea_tv);
                erea_tv.setText(bean.getRegion()+"可售");
                TextView model_name_tv = (TextView)convertView.findViewById(R.id.model_name_tv);
                model_name_tv.setText(bean.getModel().getYear()+" "+
                        bean.getSeries().getName()+" "+ bean.getModel().getName());
                TextView special_price_tv = (TextView)convertView.findViewById(R.id.special_price_tv);
                special_price_tv.setText(bean.getSpecial_price()+"元");
                TextView price_tv = (TextView)convertView.findViewById(R.id.price_tv);
                price_tv.setText("指导价："+bean.getModel().getPrice()+"元");
                TextView outer_color = (TextView)convertView.findViewById(R.id.outer_color);
                outer_color.setText("外观颜色："+bean.getModel().getOuter_color());
            }
            return convertView;
        }
    }
    /**
     * Puts the footer into its busy state and disables the text so further taps cannot start a
     * second request. The handler restores the footer on success or error.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            loadMoreDataFromServer();
        }
    }

    /**
     * Uses the application-wide image loader, tagged with this class's name. The callback makes
     * the view visible and sets the drawable once the image arrives.
     */
    private void loadImage(String url, final ImageView imageView) {
        GlobalVariable gaDevelopapp = (GlobalVariable) getApplication();
        AsyncImageLoader asyncImageLoader = gaDevelopapp.getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, this.getClass().getName(),
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }

    /**
     * Sets the image height to half of its width. The width is the screen width minus 16dp of
     * margin. If dipTopx gives 48 at density 3, a 1080-pixel screen gives a width of 1032 and a
     * height of 516. Only the height is changed, and the cast requires the image's parent to be a
     * RelativeLayout.
     */
    private void resetImageView(ImageView imageView) {
        int newWidth = screenWidth - Util.dipTopx(16.0F, getResources().getDisplayMetrics().density);
        int newHeight = (int) Math.round(newWidth/2.0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = Math.round(newHeight);
        imageView.setLayoutParams(lp);
    }

    /**
     * Groups digits by thousands with the default locale's separator: 12500 becomes "12,500" and
     * -3000 becomes "-3,000"; zero prints as "0".
     */
    private String formatPrice(int price) {
        DecimalFormat format = new DecimalFormat(",###");
        return format.format(price);
    }

}
