/*
 * Shows a paged list of car promotions in one of two modes, chosen by the "action" intent extra.
 * Mode 0 loads a general promotions feed that region and brand spinners can filter; any other
 * value loads the promotions for the "series_id" extra. Every request start and every view update
 * goes through one Handler: a start code calls a request method, and its Volley callback stores
 * rows in dataList and posts an INITVIEW, SUCCESS or ERROR code that refreshes the adapter and
 * footer. Paging state is shared in currentPage, isDataEnd and isConnectingFlag. A page of exactly
 * limit rows advances the page and shows the footer; scrolling to the end or tapping the footer
 * posts LOAD_MORE, which is skipped while a request is running. Tapping a row opens HomeWebView
 * with that row's dealer, page URL and share data.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.beans.FavorListBaseBean;
import cn.com.dordevel.beans.FavorListBaseBean.RegionOrBrandBean;
import cn.com.dordevel.beans.FavorListBean;
import cn.com.dordevel.beans.FavorListContentBean;
import cn.com.dordevel.beans.FavorListFromSeriesBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response.Listener;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.share.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavorListActivity extends BaseFragmentActivity {

    /**
     * Prefix for the lines written by FileUtil.saveLog in the error listeners; the method name
     * follows it.
     */
    private static final String LOGTAG = "FavorListActivity:";
    /**
     * Handler message codes, all handled in the one switch built in onCreate. GETDATA and GETDATA2
     * start the first load for action 0 and for other actions, and INITVIEW and INITVIEW2 show its
     * result. The LOAD_MORE and LOAD_BY_CONDITION groups each have a start code, a success code
     * and an error code.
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
    private static final int GETDATA2 = 1010;
    private static final int INITVIEW2 = 1011;

    private RelativeLayout erea_ll, brand_ll;
    
    private Spinner spinner_erea, spinner_brand;
    private TextView spinner_erea_show, spinner_brand_show;
    private View space_v;
    
    /**
     * The lists start empty in onCreate, and initSpinner replaces them with the server's region
     * and brand lists. The spinners' selected positions index these same lists when filter
     * requests are built.
     */
    private SpinnerAdapter ereaAdapter, brandAdapter;
    private ArrayList<RegionOrBrandBean> ereaDataList, brandDataList;
    
    private ListView listView;
    /**
     * The initial load and the filtered reload replace this reference with the server's list,
     * while load-more appends to it in place. The adapter keeps its own reference, so every result
     * message calls adapter.setDataList before notifyDataSetChanged.
     */
    private ArrayList<FavorListContentBean> dataList = null;
    private FavorListAdapter adapter;
    private TextView noDataView = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    /**
     * Set when a request method starts and cleared when its result message is handled. addMoreData
     * and the scroll and footer listeners do not start a load-more while it is set.
     */
    private boolean isConnectingFlag = false;
    /**
     * Starts true, so the footer stays hidden until a load returns a full page of limit rows. Any
     * shorter page sets it back to true.
     */
    private boolean isDataEnd = true;
    private Handler handler = null;
    private LayoutInflater inflater = null;
    /**
     * Page size, sent as "limit" and compared with each reply's row count. currentPage is the next
     * page to request. The first action-0 load sends no page, so a full first page moves
     * currentPage from 1 to 2 and the first load-more asks for page 2.
     */
    private int limit = 30;
    private int currentPage = 1;
    /**
     * Each flag swallows the first onItemSelected callback of its spinner, so setting up the
     * adapter does not start a filtered reload. Every later callback reloads.
     */
    private boolean init_ereaSpinner = true;
    private boolean init_brandSpinner = true;
    private FavorListBaseBean.FavorListDataBean favorListDataBean;
    
    private LinearLayout header_layout;
    /**
     * City id from GlobalVariable. It is sent as region_id on the first action-0 request and is
     * the fallback region in loadMoreDataFromServer; both places skip it when it is null or empty.
     */
    private String region_id;
    private FavorListFromSeriesBaseBean.FavorListFromSeriesDataBean favorListFromSeriesDataBean;
    
    /**
     * Taken from the "action" intent extra, default 0. Mode 0 uses favor_list with the region and
     * brand header. Any other value uses favor_list2 and reads by series_id, and a value of
     * exactly 1 also sends the FINDERBENFIT_ITEM_CLICK event on row clicks.
     */
    private int action = 0;
    private String series_id;
    
    private TextView other_favor_tv;
    
    /**
     * Counts filtered reloads, so a next-page reply started before a reload can be told apart.
     */
    private int conditionLoadCount = 0;
    
    /**
     * Wires the views for the chosen action and posts GETDATA or GETDATA2 as its last step. The
     * handler is built before that post, and the listeners only reach it from later callbacks, so
     * none of them runs before it exists. The action-0 header views (header_layout, the spinners
     * and their texts) stay null for other actions and are only touched on action-0 paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        region_id = ((GlobalVariable) getApplication()).getCity_id();
        series_id = getIntent().getStringExtra("series_id");
        
        action = getIntent().getIntExtra("action", 0);
        if (action == 0) {
            setContentView(R.layout.favor_list);
        } else {
            setContentView(R.layout.favor_list2);
        }
        
        setTitle("全部优惠");
        
        inflater = LayoutInflater.from(this);

        noDataView = (TextView) findViewById(R.id.noDataView);
        other_favor_tv = (TextView) findViewById(R.id.other_favor_tv);
        space_v = findViewById(R.id.space_v);
        
        listView = (ListView) findViewById(R.id.favor_list);
        dataList = new ArrayList<FavorListContentBean>();
        adapter = new FavorListAdapter();

        if (action == 0) {
            header_layout = (LinearLayout) findViewById(R.id.header_layout);
            spinner_erea_show = (TextView) findViewById(R.id.spinner_erea_show);
            spinner_brand_show = (TextView) findViewById(R.id.spinner_brand_show);
        }
        // The footer holds the load-more text and the progress bar. It is inflated without a
        // parent and starts hidden, with a background that matches the layout of the current
        // action.
        mFooterView = (LinearLayout) LayoutInflater.from(FavorListActivity.this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        if (action == 0) {
            mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
        } else {
            mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text asks for the next page, the same as scrolling to the end.
        // addMoreData disables the text while a page loads, and the success or error message
        // enables it again.
        mFooterViewText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isConnectingFlag){
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }

        });

        // addFooterView runs before setAdapter, which older Android versions require. Because the
        // footer is part of the list, onScroll's totalItemCount counts it as one extra item.
        listView.addFooterView(mFooterView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollListener() {
            
            // Scroll position stored by onScroll and read when scrolling stops.
            int lastItemCount = 0;
            int totalItemCount = 0;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The two checks below test the same condition, so when it holds two LOAD_MORE
                // messages are posted. The first runs addMoreData, which sets isConnectingFlag at
                // once, so the second finds the flag set and starts nothing.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isDataEnd && lastItemCount == totalItemCount) {
                        if (!isConnectingFlag) {
                            handler.sendEmptyMessage(LOAD_MORE);
                        }
                    }
                    if (lastItemCount == totalItemCount) {
                        if (!isDataEnd && !isConnectingFlag) {
                            handler.sendEmptyMessage(LOAD_MORE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is shown only while more pages may exist, and this check runs again
                // on every scroll event.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                // lastItemCount reaches totalItemCount once the last item, the footer, is on
                // screen. Example: 30 rows plus the footer give a total of 31; with
                // firstVisibleItem 25 and 6 visible items, 25 + 6 = 31, so scrolling that stops
                // here loads the next page.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view reports id -1
                if (id != -1) {
                    if (action == 1) {
                        ((GlobalVariable)getApplication()).umengEvent(FavorListActivity.this, "FINDERBENFIT_ITEM_CLICK");
                    }
                    // Copies the row's dealer into a DealerInfoBean for HomeWebView. The position
                    // indexes dataList directly because the list has no header view. The dealer id
                    // string goes through Integer.parseInt, which throws NumberFormatException on
                    // text that is not a number.
                    DealerInfoBean bean = new DealerInfoBean();
                    bean.setId(Integer.parseInt(dataList.get(position).getDealer().getId()));
                    bean.setName(dataList.get(position).getDealer().getName());
                    bean.setAddress(dataList.get(position).getDealer().getAddress());
                    bean.setCategory(dataList.get(position).getDealer().getCategory());
                    bean.setTrust(dataList.get(position).getDealer().isTrust());
                    Intent it = new Intent(FavorListActivity.this, HomeWebView.class);
                    it.putExtra("dealer", bean);
                    it.putExtra("url", dataList.get(position).getUrl());
                    // Share extras are added only when the row carries share data. share_flg comes
                    // from GlobalVariable's promotion-share setting.
                    if (dataList.get(position).getShare() != null) {
                        it.putExtra("title", dataList.get(position).getShare().getTitle());
                        it.putExtra("shareUrl", dataList.get(position).getShare().getUrl());
                        it.putExtra("content", dataList.get(position).getShare().getDesc());
                    }
                    boolean flg = ((GlobalVariable) (getApplication())).getShare_promotion();
                    it.putExtra("share_flg", flg);
                    it.putExtra("share_type", ShareDialog.VISIBILITY_ALL);
                    FavorListActivity.this.startActivity(it);
                }
            }
            
        });
        
        // Volley callbacks only set fields and post a code here; all view work happens in this
        // switch. GETDATA, GETDATA2 and LOAD_BY_CONDITION show the loading view, and their result
        // codes dismiss it and clear isConnectingFlag. Load-more shows its progress in the footer
        // instead.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        showLoadingView(true);
                        initDataFromServer();
                        break;
                    case INITVIEW:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        // The response replaced dataList, so the adapter is re-pointed before it
                        // is notified. initSpinner then fills the header from favorListDataBean,
                        // so the spinner lists only hold data after the first load succeeds.
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                        if (dataList == null || dataList.size() == 0) {
                            noDataView.setText("没有相关优惠");
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                        initSpinner();
                        break;
                    // This code is also posted when initDataFromServer2 gets a reply without data.
                    // The list and the header stay as they were.
                    case HTTP_ERROR:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        break; 
                    case LOAD_MORE:
                        addMoreData();
                        break;
                    case LOAD_MORE_SUCCESS:
                        // The rows were appended to dataList itself. The footer goes back to its
                        // idle label and stays visible only if the reply left isDataEnd false.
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
                    case LOAD_MORE_ERROR:
                        isConnectingFlag = false;
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        break;
                    case LOAD_BY_CONDITION:
                        showLoadingView(true);
                        loadDataByConditionFromServer();
                        break;
                    // Works like INITVIEW, but shows a no-data text for an empty region and brand
                    // combination and does not rebuild the spinners, so the current selections
                    // stay.
                    case LOAD_BY_CONDITION_SUCCESS:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                        if (dataList == null || dataList.size() == 0) {
                            noDataView.setText("对不起，您选择的地区暂时还没有该品牌的优惠");
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                        break;
                    case LOAD_BY_CONDITION_ERROR:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        break;
                    case GETDATA2:
                        showLoadingView(true);
                        initDataFromServer2();
                        break;
                    // favorListFromSeriesDataBean is non-null here, because initDataFromServer2
                    // posts HTTP_ERROR instead of this code when it is null. With is_recommend
                    // set, the rows come from the recommend list and noDataView and other_favor_tv
                    // are both shown. The empty check below overrides that. Example: is_recommend
                    // true with 0 rows ends with noDataView and space_v visible and other_favor_tv
                    // hidden.
                    case INITVIEW2:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                        if (!favorListFromSeriesDataBean.isIs_recommend()) {
                            noDataView.setVisibility(View.GONE);
                            other_favor_tv.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            other_favor_tv.setVisibility(View.VISIBLE);
                        }
                        if (dataList == null || dataList.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                            other_favor_tv.setVisibility(View.GONE);
                            space_v.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };

        if (action == 0) {
            spinner_erea = (Spinner) findViewById(R.id.spinner_erea);
            erea_ll = (RelativeLayout) findViewById(R.id.erea_ll);
            // The rows around the spinners pass taps on with performClick, so a tap anywhere in a
            // row opens that spinner's drop-down.
            erea_ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_erea.performClick();
                }
            });
            spinner_brand = (Spinner) findViewById(R.id.spinner_brand);
            brand_ll = (RelativeLayout) findViewById(R.id.brand_ll);
            brand_ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_brand.performClick();
                }
            });
            spinner_erea.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real selection copies the chosen name into the header text and reloads
                    // with both spinners' current positions; the brand listener below does the
                    // same.
                    if (!init_ereaSpinner) {
                        spinner_erea_show.setText(ereaDataList.get(position).getName());
                        handler.sendEmptyMessage(LOAD_BY_CONDITION);
                        ((GlobalVariable)getApplication()).umengEvent(FavorListActivity.this, "FILTER_AREA_CLICK");
                    } else {
                        init_ereaSpinner = false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            spinner_brand.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!init_brandSpinner) {
                        spinner_brand_show.setText(brandDataList.get(position).getName());
                        handler.sendEmptyMessage(LOAD_BY_CONDITION);
                        ((GlobalVariable)getApplication()).umengEvent(FavorListActivity.this, "FILTER_BRAND_CLICK");
                    } else {
                        init_brandSpinner = false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            // Empty lists are attached so both spinners have adapters before the first reply
            // arrives; initSpinner later swaps in the server lists.
            ereaDataList = new ArrayList<FavorListBaseBean.RegionOrBrandBean>();
            ereaAdapter = new SpinnerAdapter();
            ereaAdapter.setDataList(ereaDataList);
            spinner_erea.setAdapter(ereaAdapter);
            brandDataList = new ArrayList<FavorListBaseBean.RegionOrBrandBean>();
            brandAdapter = new SpinnerAdapter();
            brandAdapter.setDataList(brandDataList);
            spinner_brand.setAdapter(brandAdapter);
        }
        
        if (action == 0) {
            handler.sendEmptyMessage(GETDATA);
        } else {
            handler.sendEmptyMessage(GETDATA2);
        }
    }
    
    /**
     * Fills the region and brand spinners from the first load's data; it is action 0 only, because
     * it uses header_layout. The field lists take whatever the bean returned, even null or empty,
     * before the check. The header appears only when both lists are non-empty; otherwise it is
     * hidden, and loadMoreDataFromServer range-checks these lists before it indexes them.
     */
    private void initSpinner() {
        if (favorListDataBean != null) {
            ereaDataList = favorListDataBean.getRegions();
            brandDataList = favorListDataBean.getBrands();
            if (ereaDataList != null && !ereaDataList.isEmpty() && brandDataList != null && !brandDataList.isEmpty()) {
                header_layout.setVisibility(View.VISIBLE);
                // Both texts default to the first entries. The loop then moves the region spinner
                // to the first entry marked default_show and shows that name. The brand spinner
                // has no such step and stays on its first entry. If the setSelection reaches
                // onItemSelected after the init flag has cleared, it takes the same reload path as
                // a user's choice.
                spinner_erea_show.setText(ereaDataList.get(0).getName());
                spinner_brand_show.setText(brandDataList.get(0).getName());
                ereaAdapter.setDataList(ereaDataList);
                ereaAdapter.notifyDataSetChanged();
                brandAdapter.setDataList(brandDataList);
                brandAdapter.notifyDataSetChanged();
                for(int position = 0; position < ereaDataList.size(); position++){
                    if(ereaDataList.get(position).isDefault_show()){
                        spinner_erea.setSelection(position);
                        spinner_erea_show.setText(ereaDataList.get(position).getName());
                        break;
                    }
                }
            } else {
                header_layout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Both lifecycle hooks pass the activity to GlobalVariable before calling super.
     */
    @Override
    protected void onPause() {
        ((GlobalVariable)getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable)getApplication()).umengOnResume(this);
        super.onResume();
    }
    
    /**
     * First request for action 0. It sends limit and, when known, the city's region_id, but no
     * page number. A reply without data still posts INITVIEW, which then shows the empty list
     * created in onCreate and skips initSpinner's body, because favorListDataBean is null.
     */
    private void initDataFromServer() {
        isConnectingFlag = true;

        String url = ((GlobalVariable) getApplication()).getPromotionsIndexAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(limit));
        if (region_id != null && !"".equals(region_id)) {
            params.put("region_id", region_id);
        }
        
        RequestQueue mQueue = Volley.newRequestQueue(FavorListActivity.this);
        GsonRequest<FavorListBaseBean> gosnRequest = new GsonRequest<FavorListBaseBean>(FavorListActivity.this, 1, url, FavorListBaseBean.class,
                new Listener<FavorListBaseBean>() {
                    @Override
                    public void onResponse(FavorListBaseBean baseBean) {
                        favorListDataBean = baseBean.getData();
                        if (favorListDataBean != null) {
                            dataList = favorListDataBean.getPromotions();
                            if (dataList == null) {
                                dataList = new ArrayList<FavorListContentBean>();
                            }
                            // Example with limit 30: 30 rows clear isDataEnd and move currentPage
                            // to 2, while 12 rows set isDataEnd and leave currentPage at 1.
                            if (dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                                currentPage++;
                            }
                        }
                        handler.sendEmptyMessage(INITVIEW);
                    }
                }, new GsonErrorListener(FavorListActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(HTTP_ERROR);
                        FileUtil.saveLog(LOGTAG + "initDataFromServer|onGsonErrorRespinse");
                    }
                }, params);
        mQueue.add(gosnRequest);
    }
    
    /**
     * First request for the other actions. Unlike action 0 it sends the page explicitly, which is
     * 1 on this first call, together with series_id. is_recommend decides whether the rows come
     * from recommend_list or from list, and a null list becomes an empty one.
     */
    private void initDataFromServer2() {
        isConnectingFlag = true;

        String url = ((GlobalVariable) getApplication()).getGetListAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));
        
        RequestQueue mQueue = Volley.newRequestQueue(FavorListActivity.this);
        GsonRequest<FavorListFromSeriesBaseBean> gosnRequest = new GsonRequest<FavorListFromSeriesBaseBean>(FavorListActivity.this, 1,
                url, FavorListFromSeriesBaseBean.class, new Listener<FavorListFromSeriesBaseBean>() {
                    @Override
                    public void onResponse(FavorListFromSeriesBaseBean baseBean) {
                        favorListFromSeriesDataBean = baseBean.getData();
                        if (favorListFromSeriesDataBean == null) {
                            handler.sendEmptyMessage(HTTP_ERROR);
                            return;
                        }
                        if (favorListFromSeriesDataBean.isIs_recommend()) {
                            dataList = favorListFromSeriesDataBean.getRecommend_list();
                        } else {
                            dataList = favorListFromSeriesDataBean.getList();
                        }
                        if (dataList == null) {
                            dataList = new ArrayList<FavorListContentBean>();
                        }
                        if (dataList.size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                            currentPage++;
                        }
                        handler.sendEmptyMessage(INITVIEW2);
                    }
                }, new GsonErrorListener(FavorListActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(HTTP_ERROR);
                        FileUtil.saveLog(LOGTAG + "HTTP_ERROR|onGsonErrorRespinse");
                    }
                }, params);
        mQueue.add(gosnRequest);
    }

    /**
     * Next page for action 0. The region and brand ids are read from the spinners' selected
     * positions. Without an entry there, the region falls back to the app's city id and no brand
     * id is sent.
     */
    private void loadMoreDataFromServer() {
        isConnectingFlag = true;
        // The reload counter is captured here. Example: it is captured as 0, the user then picks a
        // brand and the counter becomes 1, so this page's reply is dropped instead of being
        // appended to the new filter's list. A dropped error reply is still logged.
        final int loadCount = conditionLoadCount;

        String url = ((GlobalVariable) getApplication()).getPromotionsAllAPI();
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));
        // getSelectedItemPosition returns -1 when nothing is selected, and the range checks below
        // then fall back to the city id for region and send no brand id.
        int ereaPosition = spinner_erea.getSelectedItemPosition();
        int brandPosition = spinner_brand.getSelectedItemPosition();
        if (ereaDataList != null && ereaPosition >= 0 && ereaPosition < ereaDataList.size()) {
            params.put("region_id", ereaDataList.get(ereaPosition).getId());
        } else if (region_id != null && !"".equals(region_id)) {
            params.put("region_id", region_id);
        }
        if (brandDataList != null && brandPosition >= 0 && brandPosition < brandDataList.size()) {
            params.put("brand_id", brandDataList.get(brandPosition).getId());
        }
        
        RequestQueue mQueue = Volley.newRequestQueue(FavorListActivity.this);
        GsonRequest<FavorListBean> gosnRequest = new GsonRequest<FavorListBean>(FavorListActivity.this, 1, url, FavorListBean.class,
                new Listener<FavorListBean>() {
                    @Override
                    public void onResponse(FavorListBean baseBean) {
                        if (loadCount != conditionLoadCount) {
                            return;
                        }
                        // The rows are appended to dataList in place, so the adapter's reference
                        // stays valid. A full page of 30 advances currentPage; a short, empty or
                        // null page sets isDataEnd, which hides the footer.
                        List<FavorListContentBean> result = baseBean.getData().getPromotions();
                        if (result != null && !result.isEmpty()) {
                            dataList.addAll(result);
                            if (result.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                                currentPage++;
                            }
                        } else {
                            isDataEnd = true;
                        }
                        handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                    }
                }, new GsonErrorListener(FavorListActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (loadCount == conditionLoadCount) {
                            handler.sendEmptyMessage(LOAD_MORE_ERROR);
                        }
                        FileUtil.saveLog(LOGTAG + "loadMoreDataFromServer|onGsonErrorRespinse");
                    }
                }, params);
        mQueue.add(gosnRequest);
    }
    
    /**
     * Next page for the other actions. It repeats initDataFromServer2's request with currentPage
     * and again picks the list by is_recommend. A reply without data posts LOAD_MORE_ERROR, and
     * there is no reload counter here because this mode has no filters.
     */
    private void loadMoreDataFromServer2() {
        isConnectingFlag = true;

        String url = ((GlobalVariable) getApplication()).getGetListAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));
        
        RequestQueue mQueue = Volley.newRequestQueue(FavorListActivity.this);
        GsonRequest<FavorListFromSeriesBaseBean> gosnRequest = new GsonRequest<FavorListFromSeriesBaseBean>(FavorListActivity.this, 1,
                url, FavorListFromSeriesBaseBean.class, new Listener<FavorListFromSeriesBaseBean>() {
                    @Override
                    public void onResponse(FavorListFromSeriesBaseBean baseBean) {
                        favorListFromSeriesDataBean = baseBean.getData();
                        if (favorListFromSeriesDataBean == null) {
                            handler.sendEmptyMessage(LOAD_MORE_ERROR);
                            return;
                        }
                        List<FavorListContentBean> result;
                        if (favorListFromSeriesDataBean.isIs_recommend()) {
                            result = favorListFromSeriesDataBean.getRecommend_list();
                        } else {
                            result = favorListFromSeriesDataBean.getList();
                        }
                        // The same rule as action 0: 30 rows append and advance the page, while
                        // fewer, none or null end paging.
                        if (result != null && !result.isEmpty()) { 
                            dataList.addAll(result);
                            if (result.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                                currentPage++;
                            }
                        } else {
                            isDataEnd = true;
                        }
                        handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                    }
                }, new GsonErrorListener(FavorListActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(LOAD_MORE_ERROR);
                        FileUtil.saveLog(LOGTAG + "HTTP_ERROR|onGsonErrorRespinse");
                    }
                }, params);
        mQueue.add(gosnRequest);
    }

    /**
     * Filtered reload for action 0, started by a spinner selection. It resets currentPage to 1 and
     * bumps conditionLoadCount first, and it puts the footer back in its idle state, because an
     * earlier page load may have left it in the loading state.
     */
    private void loadDataByConditionFromServer() {
        isConnectingFlag = true;
        currentPage = 1;
        conditionLoadCount++;
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterViewText.setEnabled(true);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

        String url = ((GlobalVariable) getApplication()).getPromotionsAllAPI();
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));
        // Precondition: both spinner lists hold the selected positions, as they do once
        // initSpinner has shown the header. These two lookups have no range check.
        params.put("region_id", ereaDataList.get(spinner_erea.getSelectedItemPosition()).getId());
        params.put("brand_id", brandDataList.get(spinner_brand.getSelectedItemPosition()).getId());
        
        RequestQueue mQueue = Volley.newRequestQueue(FavorListActivity.this);
        GsonRequest<FavorListBean> gosnRequest = new GsonRequest<FavorListBean>(FavorListActivity.this, 1, url, FavorListBean.class,
                new Listener<FavorListBean>() {
                    @Override
                    public void onResponse(FavorListBean baseBean) {
                        // The reply replaces dataList entirely. With 30 rows currentPage becomes 2
                        // and the footer shows; with fewer the footer hides.
                        dataList = baseBean.getData().getPromotions();
                        if (dataList == null) {
                            dataList = new ArrayList<FavorListContentBean>();
                        }
                        if (dataList.size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                            currentPage++;
                        }
                        handler.sendEmptyMessage(LOAD_BY_CONDITION_SUCCESS);
                    }
                }, new GsonErrorListener(FavorListActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(LOAD_BY_CONDITION_ERROR);
                        FileUtil.saveLog(LOGTAG + "loadDataByConditionFromServer|onGsonErrorRespinse");
                    }
                }, params);
        mQueue.add(gosnRequest);
    }
    
    /**
     * Handles LOAD_MORE. The flag is checked again because several LOAD_MORE messages can be
     * queued before the first request starts. The method puts the footer in its loading state,
     * disabling the text so it cannot be tapped again, then picks the request method by action.
     */
    private void addMoreData() {
        if(!isConnectingFlag){
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            if (action == 0) {
                loadMoreDataFromServer();
            } else {
                loadMoreDataFromServer2();
            }
        }
    }


    /**
     * Asks the app's shared image loader for imgUrl and passes the class name as a tag. The
     * callback makes the ImageView visible and sets the drawable, so the view keeps its layout
     * state until an image arrives.
     */
    private void loadImage(String imgUrl, final ImageView imageView) {
        ((GlobalVariable) (FavorListActivity.this.getApplication())).getAsyncImageLoader().loadDrawable(
                imgUrl, getClass().getName(), new ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }
    
    /**
     * Adapter for both filter spinners, over a list of RegionOrBrandBean; each item's position
     * doubles as its id. BaseAdapter's getDropDownView falls back to getView, so the drop-down
     * rows use the same special_car_header_adapter layout and show only the name.
     */
    class SpinnerAdapter extends BaseAdapter {

        private ArrayList<RegionOrBrandBean> dataList;
        
        public ArrayList<RegionOrBrandBean> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<RegionOrBrandBean> dataList) {
            this.dataList = dataList;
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
            // A new row is inflated on every call and convertView is ignored. A null entry returns
            // convertView unchanged.
            if (dataList != null && dataList.get(position) != null) {
                final RegionOrBrandBean bean = dataList.get(position);
                convertView = inflater.inflate(R.layout.special_car_header_adapter, null);
                TextView content = (TextView) convertView.findViewById(R.id.content);
                content.setText(bean.getName());
            }
            return convertView;
        }
        
    }

    /**
     * Adapter for the promotion list. It holds the list reference that the handler sets and
     * reports each position as the item id.
     */
    class FavorListAdapter extends BaseAdapter {

        private ArrayList<FavorListContentBean> mDataList;
        
        public void setDataList(ArrayList<FavorListContentBean> dList) {
            mDataList = dList;
        }
        
        public ArrayList<FavorListContentBean> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh favor_list_item is inflated on every call and convertView is ignored, so
            // each image callback writes into an ImageView that belongs to this row alone. The row
            // shows the logo, the title, the expiry text and the city.
            if (mDataList != null && mDataList.get(position) != null) {
                final FavorListContentBean bean = mDataList.get(position);
                convertView = inflater.inflate(R.layout.favor_list_item, null);
                ImageView car_logo_iv = (ImageView) convertView.findViewById(R.id.car_logo_iv);
                loadImage(bean.getImg_url(), car_logo_iv);
                TextView favor_name = (TextView) convertView.findViewById(R.id.favor_name);
                favor_name.setText(bean.getTitle());
                TextView time = (TextView) convertView.findViewById(R.id.time);
                time.setText(bean.getExpire_str());
                TextView location = (TextView) convertView.findViewById(R.id.location);
                location.setText(bean.getCity());
            }
            return convertView;
        }
        
    }
}
