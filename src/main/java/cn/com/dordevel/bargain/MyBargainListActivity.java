/*
 * Lists the user's bargains page by page and opens an order's chat room on tap. Loading goes
 * through getDataFromServer: action type 0 resets to page 1 and replaces dataList, and any other
 * type appends the next page. Two shared flags gate loading. isConnectingFlag makes refresh and
 * load-more wait while a request is in flight, and isDataEnd stops scroll paging once a page comes
 * back shorter than limit. Network callbacks never touch views; they post handler messages that
 * update the adapter, the empty-state view, the swipe spinner and the footer.
 */
package cn.com.dordevel.bargain;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyBargainListBaseBean;
import cn.com.dordevel.exception.FileUtil;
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
 * 我的议价
 */
public class MyBargainListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String LOGTAG = "MyBargainListActivity:";

    // handler
    private static final int GETDATA = 1001;
    /**
     * Handler message codes. GETDATA and INITVIEW belong to a full reload, and LOAD_MORE with its
     * two result codes belongs to appending a page.
     */
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;
    private static final int LOAD_MORE = 1004;
    private static final int LOAD_MORE_SUCCESS = 1005;
    private static final int LOAD_MORE_ERROR = 1006;

    // ui
    private ListView listView = null;
    private MyBargainListAdapter adapter = null;
    /**
     * Replaced on refresh and appended to on load more. The adapter reads this field on each call,
     * so it sees the replaced list. It becomes null if a refresh returns no data, which the
     * adapter counts as zero rows.
     */
    private List<MyBargainListBaseBean.MyBargainListBean> dataList = null;
    private TextView newBargainBtn = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;

    // data
    private boolean isConnectingFlag = false;
    /**
     * Set when a page returns fewer than limit rows or none. It hides the footer and stops scroll
     * loading until a refresh brings back a full first page.
     */
    private boolean isDataEnd = false;// 标识最后一条数据
    private Handler handler = null;
    private LayoutInflater inflater = null;
    private int limit = 10;
    /**
     * The next page to request. With limit 10, a refresh asks for page 1: ten rows move this to 2,
     * while seven rows set isDataEnd and leave it at 1.
     */
    private int currentPage = 1;

    private SwipeRefreshLayout mRefreshLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bargain_list);
        setTitle("我的砍价");

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.orange_color);
        // This activity handles the pull itself in onRefresh.
        mRefreshLayout.setOnRefreshListener(this);

        // 新议价按钮
        newBargainBtn = (TextView) findViewById(R.id.newBargainBtn);
        newBargainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).umengEvent(MyBargainListActivity.this, "NEW_BARGAIN_CLICK");
                Intent it = new Intent(MyBargainListActivity.this, BargainLaunchActivity.class);
                startActivity(it);
            }
        });

        inflater = LayoutInflater.from(MyBargainListActivity.this);
        listView = (ListView) findViewById(R.id.orderListView);
        dataList = new ArrayList<MyBargainListBaseBean.MyBargainListBean>();
        adapter = new MyBargainListAdapter();

        // 添加FootView
        mFooterView = (LinearLayout) LayoutInflater.from(MyBargainListActivity.this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));// 设置背景色
        mFooterViewLayout.setVisibility(View.GONE);// 默认设置为隐藏

        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // A footer tap asks for more even when scrolling did not, but only while no request is
        // running.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });
        // The footer adds one row after the data rows. The list reports id -1 for it, which the
        // item click listener uses to ignore footer taps.
        listView.addFooterView(mFooterView);

        // 添加滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Values saved by the latest onScroll call and read when scrolling stops.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Load more only when scrolling settles with the last row visible. For
                    // example, first visible 5 plus 6 visible gives 11, which equals a total of 11
                    // (10 data rows plus the footer).
                    if (!isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag) {
                        handler.sendEmptyMessage(LOAD_MORE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断最后一条数据，显示不同的FooterView
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                lastItemCount = firstVisibleItem + visibleItemCount;
                // "this." is needed because the parameter has the same name and hides the field.
                this.totalItemCount = totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows have id -1, so position here always indexes a real entry of
                // dataList.
                if (id != -1) {
                    ((GlobalVariable) getApplication()).umengEvent(MyBargainListActivity.this, "BARGAIN_ITEM_CLICK");
                    MyBargainListBaseBean.MyBargainListBean bean = dataList.get(position);
                    Intent it = new Intent(MyBargainListActivity.this, BargainOrderChatRoomActivity.class);
                    it.putExtra("order_id", bean.getId());
                    startActivity(it);

                    // Opening an unread row marks it read in the local bean only, so its red dot
                    // goes away without a reload.
                    if (bean.getBuyer_read() == 0) {
                        bean.setBuyer_read(1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // 消息处理
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        // The spinner shows here for the first load. A pull refresh shows it on
                        // its own, because onRefresh calls getDataFromServer directly.
                        mRefreshLayout.setRefreshing(true);
                        getDataFromServer(0);
                        break;
                    case INITVIEW:
                        // Attaching the adapter again makes the list read the replaced dataList
                        // from scratch after every full reload.
                        listView.setAdapter(adapter);
                        isConnectingFlag = false;
                        // The empty-state view is shown when the list is null or empty after a
                        // reload.
                        if (dataList != null && dataList.size() > 0) {
                            findViewById(R.id.ll_noData).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_noDataImg).setBackgroundResource(R.drawable.nodata_myaskprice);
                        }
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        break;
                    case HTTP_ERROR:
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // After a failed reload the list that was already shown stays as it was.
                        isConnectingFlag = false;
                        break;
                    case LOAD_MORE:
                        addMoreData();
                        break;
                    case LOAD_MORE_SUCCESS:
                        // notifyDataSetChanged is enough here because dataList was appended to,
                        // not replaced.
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
                        // currentPage was not advanced, so the next load-more asks for the same
                        // page again.
                        isConnectingFlag = false;
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        break;
                }
            }
        };

        // 首先获取数据
        handler.sendEmptyMessage(GETDATA);
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer(final int action_type) {
        isConnectingFlag = true;

        String url = ((GlobalVariable) getApplication()).getBargainListAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(limit));
        // Type 0 is a full reload, so paging restarts at page 1 before the params are built.
        if (action_type == 0) {
            currentPage = 1;
        }
        params.put("page", String.valueOf(currentPage));

        RequestQueue mQueue = Volley.newRequestQueue(this);
        // 1: POST
        GsonRequest<MyBargainListBaseBean> gosnRequest = new GsonRequest<MyBargainListBaseBean>(MyBargainListActivity.this,
                1, url, MyBargainListBaseBean.class, new Response.Listener<MyBargainListBaseBean>() {
                    @Override
                    public void onResponse(MyBargainListBaseBean baseBean) {
                        if (action_type == 0) {
                            dataList = baseBean.getData();
                            // currentPage advances only after a full page, so the next load-more
                            // asks for the page after it.
                            if (dataList == null || dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                                currentPage++;
                            }
                        } else {
                            List<MyBargainListBaseBean.MyBargainListBean> result = baseBean.getData();
                            // An empty or null page ends paging without changing the list. A short
                            // page is appended and then ends paging.
                            if (result != null && !result.isEmpty()) {
                                dataList.addAll(baseBean.getData());
                                if (result.size() < limit) {
                                    isDataEnd = true;
                                } else {
                                    isDataEnd = false;
                                    currentPage++;
                                }
                            } else {
                                isDataEnd = true;
                            }
                        }
                        // The result message depends on the request type, so a reload rebinds the
                        // list and a load-more only refreshes it.
                        if (action_type == 0) {
                            handler.sendEmptyMessage(INITVIEW);
                        } else {
                            handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                        }
                    }
                }, new GsonErrorListener(MyBargainListActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // Errors also split by type, so a failed load-more restores the footer and
                        // leaves the swipe spinner alone.
                        if (action_type == 0) {
                            handler.sendEmptyMessage(HTTP_ERROR);
                        } else {
                            handler.sendEmptyMessage(LOAD_MORE_ERROR);
                        }
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, params);
        // 将请求加入队列中
        mQueue.add(gosnRequest);
    }

    @Override
    public void onRefresh() {
        // A pull during a running request is dropped and its spinner stopped at once, so a second
        // request is not queued.
        if (!isConnectingFlag) {
            getDataFromServer(0);
        } else {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 添加更多订单到listview末尾
     */
    private void addMoreData() {
        // The footer shows progress and its text is disabled until LOAD_MORE_SUCCESS or
        // LOAD_MORE_ERROR enables it again.
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);
        }
    }

    /**
     * Reads dataList directly, so replacing that field changes what the list shows.
     */
    class MyBargainListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (dataList != null ? dataList.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return (dataList != null ? dataList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. The list itself gives the footer -1, which the
            // item click listener checks.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused. A null entry
            // returns the view that was passed in.
            if (dataList != null && dataList.get(position) != null) {
                MyBargainListBaseBean.MyBargainListBean bean = dataList.get(position);
                convertView = inflater.inflate(R.layout.my_bargain_list_item, null);
                // 红点
                TextView new_bargain_icon = (TextView) convertView.findViewById(R.id.new_bargain_icon);
                if (bean.getBuyer_read() == 1) {
                    new_bargain_icon.setVisibility(View.GONE);
                } else {
                    new_bargain_icon.setVisibility(View.VISIBLE);
                }

                TextView series_tv = (TextView) convertView.findViewById(R.id.series_tv);
                series_tv.setText(bean.getSeries_name());

                TextView model_tv = (TextView) convertView.findViewById(R.id.model_tv);
                model_tv.setText(bean.getModel_name());

                TextView price_tv = (TextView) convertView.findViewById(R.id.price_tv);
                price_tv.setText(formatPrice(bean.getPrice()) + "元");

                TextView status_tv = (TextView) convertView.findViewById(R.id.status_tv);
                status_tv.setText(bean.getStatus_name());

                // Statuses 1 to 4 show their name in red, and any other status shows it in gray.
                if (bean.getStatus() == 1 || bean.getStatus() == 2 || bean.getStatus() == 3 || bean.getStatus() == 4) {
                    // 红色
                    status_tv.setTextColor(getResources().getColor(R.color.red));
                } else {
                    // 灰色
                    status_tv.setTextColor(getResources().getColor(R.color.gray_color3));
                }
            }
            return convertView;
        }
    }

    /**
     * 格式化金额
     */
    private String formatPrice(int price) {
        // Same grouping as the detail screen. For example, 95000 gives "95,000" with a comma
        // grouping separator, and the caller adds 元.
        DecimalFormat format = new DecimalFormat(",###");
        return format.format(price);
    }

    /**
     * The application's umeng hooks run before super in both onPause and onResume.
     */
    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(MyBargainListActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(MyBargainListActivity.this);
        super.onResume();
    }
}
