/*
 * Shows the user's cash balance above a paged list of cash-flow records, with pull-to-refresh and
 * tap- or scroll-triggered loading of more records. Network callbacks post integer codes to a
 * single Handler, and that Handler makes the view changes: codes 1500, 2000 and 2001 cover
 * reloading the first page and the balance, and 1000, 3000 and 3001 cover fetching the next page.
 * Response listeners write the shared fields flowList, cash, can_exchange, cash_detail and
 * isDataEnd before they post. getAdapterData then turns flowList into rows for MyCashAdapter.
 * isLoadingFlag is set before each request and cleared by each result code; the swipe, scroll and
 * footer triggers skip starting a request while it is set.
 */
package cn.com.dordevel.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CashDataBaseBean;
import cn.com.dordevel.beans.FlowDataBean;
import cn.com.dordevel.beans.FlowsDataBaseBean;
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

public class MyCashActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private RequestQueue mQueue;
    private MyCashAdapter adapter;
    private Handler handler;

    /**
     * True from the start of a request until its success or failure code is handled; onRefresh,
     * the footer tap and the scroll listener check it before loading.
     */
    private boolean isLoadingFlag = false;
    /**
     * Set when the latest response held fewer than limit rows; it hides the footer and stops
     * scroll-triggered loading.
     */
    private boolean isDataEnd = false;
    /**
     * Holds only the rows of the most recent response, because each response replaces it;
     * getAdapterData converts whatever it holds.
     */
    private List<FlowDataBean> flowList = new ArrayList<FlowDataBean>();
    /**
     * The rows the adapter shows: a refresh replaces the list, a load-more appends to it.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private RelativeLayout mHeaderView;
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    /**
     * Balance from the first-page response, shown in the header and passed to
     * UploadInvoiceActivity as a string.
     */
    private double cash;
    private TextView nodataview;
    /**
     * The header label's text as inflated, kept so it can be restored after an empty result has
     * replaced it.
     */
    private CharSequence nodataDefaultText;
    private TextView cash_cnt;
    private TextView use_btn;
    private boolean can_exchange = false;
    /**
     * Page size sent with every request; also the threshold that sets isDataEnd and the divisor in
     * getPage.
     */
    private int limit = 20;
    /**
     * Explanation text from the first-page response; the help dialog opens only when it is
     * non-blank.
     */
    private String cash_detail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cash_view);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, 100, 0, "返现记录").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 100 is the item added in onCreateOptionsMenu.
        if (100 == item.getItemId()) {
            Intent it = new Intent(this, BackRecordActivity.class);
            startActivity(it);
            ((GlobalVariable) getApplication()).umengEvent(this, "GOLD_APPLY_RECORD");
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        setTitle("购车金");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        mQueue = Volley.newRequestQueue(this);
        adapter = new MyCashAdapter(this);
        // Created inside onCreate, so it is bound to the main thread's looper; the network
        // listeners only store data and post a code, and this switch makes the view changes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1500: // 刷新获取资金明细
                        // Shows the spinner by hand, because this load is started by code and not
                        // by a swipe.
                        mPullToRefreshLayout.setRefreshing(true);
                        isLoadingFlag = true;
                        getDataFromServer();
                        break;
                    case 1000: // 上拉加载更多
                        isLoadingFlag = true;
                        mFooterViewProgress.setVisibility(View.VISIBLE);
                        mFooterViewText.setEnabled(false);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                        addMoreData();
                        break;
                    case 2000: // 刷新数据成功
                        mPullToRefreshLayout.setRefreshing(false);
                        // Builds a new list from flowList, so a refresh drops any pages that
                        // load-more appended earlier.
                        adapterData = getAdapterData();
                        adapter.setData(adapterData);
                        mListView.setAdapter(adapter);
                        // With no rows the list is disabled and the label shows the empty-detail
                        // text; with rows the inflated default text comes back.
                        if (adapterData.size() != 0) {
                            mListView.setEnabled(true);
                            nodataview.setText(nodataDefaultText);
                        } else {
                            mListView.setEnabled(false);

                            nodataview.setText("暂无明细");
                        }
                        cash_cnt.setText(Util.formatNumber(cash, 2, 2) + "元");
                        // The withdraw button is enabled only for a balance above zero; for
                        // example, a balance of 0.0 disables it.
                        if (Double.compare(cash, 0) > 0) {
                            use_btn.setEnabled(true);
                        } else {
                            use_btn.setEnabled(false);
                        }
                        isLoadingFlag = false;
                        break;
                    case 2001: // 刷新数据失败
                        mPullToRefreshLayout.setRefreshing(false);
                        isLoadingFlag = false;
                        break;
                    case 3000: // 加载更多成功
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isLoadingFlag = false;
                        // Hides the footer once a page came back short, so no further load can be
                        // tapped.
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        // Appends the new page to the rows already shown; setData gets the same
                        // list, and notifyDataSetChanged redraws it.
                        adapterData.addAll(getAdapterData());
                        adapter.setData(adapterData);
                        adapter.notifyDataSetChanged();
                        break;
                    // On failure the footer is reset so it can be tapped again; flowList and the
                    // shown rows stay as they were.
                    case 3001: // 加载更多失败
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isLoadingFlag = false;
                        break;
                }
            }
        };
        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cashPullToRefreshLayout);
        mPullToRefreshLayout.setColorScheme(R.color.orange_color);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.cash_detail_list);
        // The header holds the balance, the help link, the withdraw button and the detail label,
        // and it scrolls with the list.
        mHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_cash_header, null);
        LinearLayout cash_help = (LinearLayout) mHeaderView.findViewById(R.id.cash_help);
        cash_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first response, or when the explanation is empty or only spaces,
                // tapping the help link does nothing.
                if (cash_detail != null && !"".equals(cash_detail.trim())) {
                    ((GlobalVariable) getApplication()).umengEvent(MyCashActivity.this, "GOLD_EXPLAIN");
                    final Dialog dialog = new Dialog(MyCashActivity.this,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    View view = LayoutInflater.from(MyCashActivity.this).inflate(R.layout.cash_help_dialog, null);
                    TextView content = (TextView) view.findViewById(R.id.content);
                    content.setText(cash_detail);
                    view.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                }
            }
        });

        use_btn = (TextView) mHeaderView.findViewById(R.id.use_btn);
        use_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(MyCashActivity.this, UploadInvoiceActivity.class);
                // The balance is passed as a concatenated string, for example 12.5 becomes "12.5";
                // an OK result from this screen triggers a reload in onActivityResult.
                it.putExtra("can_exchange", can_exchange);
                it.putExtra("money", cash + "");
                startActivityForResult(it, 0);
                ((GlobalVariable) getApplication()).umengEvent(MyCashActivity.this, "GOLD_APPLY");
            }
        });
        cash_cnt = (TextView) mHeaderView.findViewById(R.id.cash_cnt);
        nodataview = (TextView) mHeaderView.findViewById(R.id.detail_text);
        nodataDefaultText = nodataview.getText();
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
        // The footer starts hidden; onScroll and the 3000 handler show it only while isDataEnd is
        // false.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap fetches the next page unless a request is already running.
                if (!isLoadingFlag) {
                    handler.sendEmptyMessage(1000);
                }
            }
        });
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stores values between callbacks because onScrollStateChanged receives no positions.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last position visible; header and
                // footer are counted, for example 20 rows give a total of 22, reached when first
                // visible plus visible count equals 22.
                if (scrollState == SCROLL_STATE_IDLE && !isDataEnd && lastItemCount == totalItemCount && !isLoadingFlag) {
                    handler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                // This sum equals totalItemCount only when the last item, the footer, is on
                // screen.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
        // Starts the first load as soon as the views are set up.
        handler.sendEmptyMessage(1500);
    }

    /**
     * 获取资金明细
     */
    private void getDataFromServer() {
        // Sends only limit and no page, so the response carries the first page together with the
        // balance, the exchange flag and the explanation.
        String url = ((GlobalVariable) getApplication()).getMyCashIndexAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", limit + "");
        GsonRequest<CashDataBaseBean> gsonRequest = new GsonRequest<CashDataBaseBean>(this, 1, url,
                CashDataBaseBean.class, new Response.Listener<CashDataBaseBean>() {

            @Override
            public void onResponse(CashDataBaseBean baseBean) {
                // Every shared field is written before code 2000 is posted, so the handler reads
                // one complete response.
                cash = baseBean.getData().getModel_cashes();
                can_exchange = baseBean.getData().isCan_exchange();
                cash_detail = baseBean.getData().getExplain();
                flowList = baseBean.getData().getFlows();
                // With limit 20, a response of 20 rows means more may exist; 7 rows mark the end.
                if (flowList.size() < limit) {
                    isDataEnd = true;
                } else {
                    isDataEnd = false;
                }
                handler.sendEmptyMessage(2000);
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A failure only stops the spinner; the earlier balance and rows stay on screen.
                handler.sendEmptyMessage(2001);
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * 添加更多加载
     */
    private void addMoreData() {
        String url = ((GlobalVariable) getApplication()).getMyCashListAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", limit + "");
        // Asks for the page after those already shown; for example, 40 rows shown gives getPage 2,
        // so page 3 is requested.
        params.put("page", String.valueOf(getPage() + 1));
        GsonRequest<FlowsDataBaseBean> gsonRequest = new GsonRequest<FlowsDataBaseBean>(this, 1, url,
                FlowsDataBaseBean.class, new Response.Listener<FlowsDataBaseBean>() {

            @Override
            public void onResponse(FlowsDataBaseBean baseBean) {
                // Replaces flowList with this page alone; handler code 3000 appends it to the
                // shown rows.
                flowList = baseBean.getData();
                if (flowList.size() < limit) {
                    isDataEnd = true;
                } else {
                    isDataEnd = false;
                }
                handler.sendEmptyMessage(3000);
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(3001);
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * 获取适配器数据
     */
    private ArrayList<HashMap<String, Object>> getAdapterData() {
        // Each bean becomes a map with the keys desc, date, before, after, change and sign;
        // MyCashAdapter reads desc, date, change and sign.
        ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
        for (FlowDataBean bean : flowList) {
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("desc", bean.getDesc());
            tempMap.put("date", bean.getDate());
            tempMap.put("before", bean.getBefore());
            tempMap.put("after", bean.getAfter());
            tempMap.put("change", bean.getChange());
            tempMap.put("sign", bean.getSign());
            tempMaps.add(tempMap);
        }
        return tempMaps;
    }

    /**
     * 获取当前页数
     */
    private int getPage() {
        // Counts the data rows only, without the list header and footer, and rounds up to whole
        // pages: 40 gives 2, 45 gives 3 and 0 gives 0.
        int count = adapter.getCount();
        return count % limit > 0 ? (count / limit + 1) : (count / limit);
    }

    @Override
    public void onRefresh() {
        // A swipe during a running request only drops the spinner, so no second request starts.
        if (isLoadingFlag) {
            mPullToRefreshLayout.setRefreshing(false);
        } else {
            isLoadingFlag = true;
            getDataFromServer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any OK result reloads the balance and the first page, because the exchange screen can
        // change both.
        if (RESULT_OK == resultCode) {

            mPullToRefreshLayout.setRefreshing(true);
            isLoadingFlag = true;
            getDataFromServer();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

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

}
