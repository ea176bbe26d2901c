/*
 * Shows the signed-in user's orders in a paged list, with a header for the assigned sales adviser
 * and a footer that appears while the next page loads. Each load goes through getDataFromServer,
 * which posts a request; its callbacks only store results and then post INITVIEW or HTTP_ERROR to
 * the handler, where the views are updated. isConnectingFlag is raised when a request starts and
 * cleared by both handler cases, so it gates swipe refresh and scroll paging. Reloads of page 1
 * also come from local broadcasts and from returning with RESULT_OK from the screens opened with
 * request code 9.
 */
package cn.com.dordevel.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.MyOrderListBaseBean;
import cn.com.dordevel.choosecar.MaintenanceOrderActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyOrderListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LOGTAG = "MyOrderListActivity:";

    /**
     * What values the handler switches on: GETDATA starts a fresh page-1 load, INITVIEW redraws
     * after a successful response, HTTP_ERROR only resets the loading state.
     */
    private static final int GETDATA = 1001;
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;

    /**
     * Local broadcast actions that trigger a reload; the first reloads only when its
     * "close_tip_flg" extra is true, the second reloads every time.
     */
    private static final String REFRESH_ORDER_LIST_KEY_1 = "home_order_tip_broadcast";
    private static final String REFRESH_ORDER_LIST_KEY_2 = "refresh_bargain_order_list";

    private ListView listView = null;
    private MyOrderListAdapter adapter = null;
    private List<MyOrderListBaseBean.MyOrderListBean> dataList = null;
    private TextView noDataView = null;
    /**
     * True from the start of getDataFromServer until the handler processes INITVIEW or HTTP_ERROR;
     * while it is set, swipe refresh and scroll paging do not start another request.
     */
    private boolean isConnectingFlag = false;
    private Handler handler = null;
    private LayoutInflater inflater = null;
    private SwipeRefreshLayout mRefreshLayout = null;

    private LocalBroadcastManager lbm;
    private RefreshOrderListReceiver receiver = new RefreshOrderListReceiver();

    private RequestQueue mQueue = null;

    private LinearLayout mHeaderView;// 顶部专属买车顾问
    private RoundImageView mAvatar;
    private TextView mSales_name_tv;
    private ImageView mReturn_btn;
    private RelativeLayout mCall_phone_layout;
    private MyOrderListBaseBean.SalesBean mSalesBean;

    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;

    /**
     * Page number reported by the last successful response; the next-page request asks for this
     * value plus one.
     */
    private int mPage;
    private static final int PER_PAGE_LIMIT = 10;

    /**
     * Set when a response holds fewer than PER_PAGE_LIMIT orders, which stops the scroll listener
     * from asking for more pages until a later response fills a whole page.
     */
    private boolean isDataEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_order_list);
        getActionBar().hide();
        getActionBar().setTitle("我的订单");

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.orange_color);
        mRefreshLayout.setOnRefreshListener(this);

        // The receiver is registered for both reload actions here and unregistered in onDestroy.
        lbm = ((GlobalVariable) getApplication()).getLbm();
        IntentFilter ift1 = new IntentFilter();
        ift1.addAction(REFRESH_ORDER_LIST_KEY_1);
        ift1.addAction(REFRESH_ORDER_LIST_KEY_2);
        lbm.registerReceiver(receiver, ift1);

        listView = (ListView) findViewById(R.id.orderListView);
        inflater = LayoutInflater.from(this);
        // 顶部专属买车顾问
        mHeaderView = (LinearLayout) inflater.inflate(R.layout.my_order_list_header_layout, null);
        mReturn_btn = (ImageView) mHeaderView.findViewById(R.id.return_btn);
        mReturn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAvatar = (RoundImageView) mHeaderView.findViewById(R.id.avatar);
        mSales_name_tv = (TextView) mHeaderView.findViewById(R.id.sales_name_tv);
        mCall_phone_layout = (RelativeLayout) mHeaderView.findViewById(R.id.call_phone_layout);
        // Dials the adviser's number from the last response; the INITVIEW case makes this layout
        // visible only when that number is not blank.
        mCall_phone_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).callFun(MyOrderListActivity.this, mSalesBean.getPhone());
            }
        });
        noDataView = (TextView) mHeaderView.findViewById(R.id.noDataView);
        // The header takes list position 0, so every data position in the item click handler is
        // shifted by one; it is added before setAdapter, which older platform versions require for
        // header and footer views.
        listView.addHeaderView(mHeaderView);

        // 脚部刷新加载
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
        // Hidden until a next-page request shows it; both handler cases hide it again.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        listView.addFooterView(mFooterView);

        // Loads the next page when scrolling stops with the last row in view, there is more data
        // and no request is running.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (!isDataEnd) {
                        // The totals include the header and footer rows; for example, with 10
                        // orders there are 12 rows, so first visible 5 plus 7 visible gives 12 and
                        // triggers a load.
                        if (lastItemCount == totalItemCount) {
                            if (!isConnectingFlag) {
                                getDataFromServer(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row, compared with the row total when scrolling
                // stops.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        dataList = new ArrayList<MyOrderListBaseBean.MyOrderListBean>();
        adapter = new MyOrderListActivity.MyOrderListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows report id -1 through the list's wrapping adapter, so they
                // open nothing.
                if (id == -1) {
                    // 点击事件发生在HeaderView或FooterView上
                } else {
                    // Subtracts one for the header row; list position 1 maps to the first order.
                    MyOrderListBaseBean.MyOrderListBean bean = dataList.get(position - 1);
                    if (bean.getType() == 1) {// 特价车
                        ((GlobalVariable) getApplication()).umengEvent(MyOrderListActivity.this, "ORDER_ITEM");
                        Intent it = new Intent(MyOrderListActivity.this, OrderDetailActivity.class);
                        it.putExtra("order_id", bean.getId());
                        startActivity(it);
                        bean.setBuyer_read(1);// 1已读 0未读
                    } else if (bean.getType() == 2) {// 砍价
                        ((GlobalVariable) getApplication()).umengEvent(MyOrderListActivity.this, "ORDER_ITEM");
                        Intent it = new Intent(MyOrderListActivity.this, BargainOrderChatRoomActivity.class);
                        it.putExtra("order_id", bean.getId());
                        // Request code 9 is what onActivityResult checks to reload the list when
                        // this screen returns RESULT_OK.
                        startActivityForResult(it, 9);
                        bean.setBuyer_read(1);// 1已读 0未读
                    } else if (bean.getType() == 3) {// 尾款支付
                        ((GlobalVariable) getApplication()).umengEvent(MyOrderListActivity.this, "BALANCE_ORDER_DETAIL_OPEN");
                        Intent it = new Intent(MyOrderListActivity.this, BargainOrderChatRoomActivity.class);
                        it.putExtra("order_id", bean.getId());
                        startActivityForResult(it, 9);
                        // Balance orders track unread messages as a count, so opening one clears
                        // the count rather than the read flag.
                        bean.setBuyer_unread_cnt(0);// 有尾款支付的时候才会有未读消息
                    } else if (bean.getType() == 4) {// 保养
                        ((GlobalVariable) getApplication()).umengEvent(MyOrderListActivity.this, "MAINTAIN_ORDER_OPEN");
                        Intent it = new Intent(MyOrderListActivity.this, MaintenanceOrderActivity.class);
                        it.putExtra("maintenance_order_id", bean.getId());
                        startActivity(it);
                        bean.setBuyer_read(1);// 1已读 0未读
                    }

                    // Redraws at once so the unread marker or count cleared above disappears
                    // without waiting for a reload.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Runs on the thread that created it in onCreate, so the view updates here are done on the
        // UI thread, no matter where the request callbacks post from.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA: {
                        mRefreshLayout.setRefreshing(true);
                        // Cancels any request still running under this activity's tag, so a
                        // broadcast or returned screen always gets a fresh page-1 load instead of
                        // a late stale response.
                        if (isConnectingFlag && mQueue != null) {
                            mQueue.cancelAll(MyOrderListActivity.this.getClass().getName());
                        }
                        getDataFromServer(false);
                        break;
                    }
                    case INITVIEW: {
                        adapter.notifyDataSetChanged();
                        // The empty-list message lives inside the header view, so it shows above
                        // the footer, not in place of the list.
                        if (dataList != null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }

                        // The adviser name, avatar and phone come from the latest response; with
                        // no adviser or a blank name a fallback text is shown.
                        if(mSalesBean != null && StringUtils.isNotBlank(mSalesBean.getName())){
                            mSales_name_tv.setText("专属购车顾问 "+mSalesBean.getName());
                        } else {
                            mSales_name_tv.setText("暂无购车顾问");
                        }

                        if(mSalesBean != null && StringUtils.isNotBlank(mSalesBean.getAvatar())){
                            loadImage(mSalesBean.getAvatar(), mAvatar);
                        }

                        // The call layout is only ever shown here, never hidden again, so a later
                        // response without a phone leaves it visible.
                        if (mSalesBean != null && StringUtils.isNotBlank(mSalesBean.getPhone())) {
                            mCall_phone_layout.setVisibility(View.VISIBLE);
                        }

                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        mFooterViewLayout.setVisibility(View.GONE);

                        // Clearing the flag last lets refresh and scroll paging start the next
                        // request.
                        isConnectingFlag = false;
                        break;
                    }
                    // Failures keep the current list and paging state; only the spinner, footer
                    // and flag are reset.
                    case HTTP_ERROR: {
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        mFooterViewLayout.setVisibility(View.GONE);

                        isConnectingFlag = false;
                        break;
                    }
                    default:
                        break;
                }

            }
        };
        // Starts the first page-1 load once all views and the handler are ready.
        handler.sendEmptyMessage(GETDATA);

    }

    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending requests under this activity's tag so their callbacks do not post to
        // the handler afterwards, then drops the receiver registration.
        super.onDestroy();
        if (mQueue != null) {
            mQueue.cancelAll(getClass().getName());
            mQueue = null;
        }
        if (receiver != null) {
            lbm.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onRefresh() {
        // When a request is already running, the pull gesture is cancelled by stopping the spinner
        // instead of starting a second request.
        if (!isConnectingFlag) {
            getDataFromServer(false);
        } else {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 获取订单列表
     */
    private void getDataFromServer(final boolean nextPage) {
        // Raised before the request is queued so the scroll listener and onRefresh ignore new
        // triggers until a handler case clears it.
        isConnectingFlag = true;

        if (nextPage) {
            mFooterViewLayout.setVisibility(View.VISIBLE);
        }

        String url = ((GlobalVariable) getApplication()).getMyOrderListAPI();
        // The queue is created lazily and reused for every later load until onDestroy clears it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", PER_PAGE_LIMIT + "");
        if (nextPage) {
            // Paging continues from the last page the server reported; for example, after page 2
            // the next request asks for page 3, while a refresh always asks for page 1.
            params.put("page", (mPage + 1) + "");
        } else {
            params.put("page", "1");
        }

        GsonRequest<MyOrderListBaseBean> gosnRequest = new GsonRequest<MyOrderListBaseBean>(this, 1,
                url, MyOrderListBaseBean.class, new Response.Listener<MyOrderListBaseBean>() {
            @Override
            public void onResponse(MyOrderListBaseBean baseBean) {
                if (dataList == null) {
                    dataList = new ArrayList<MyOrderListBaseBean.MyOrderListBean>();
                }

                // A page-1 load replaces the list with the server's list, which drops rows from
                // earlier pages; a next-page load appends to it.
                if (!nextPage) {
                    dataList = baseBean.getData().getOrders();
                } else {
                    dataList.addAll(baseBean.getData().getOrders());
                }

                mPage = baseBean.getData().getPage();
                mSalesBean = baseBean.getData().getSales();

                // Fewer orders than the page size marks the end; for example, 7 returned orders
                // out of 10 sets isDataEnd, while exactly 10 keeps paging on even if the next page
                // is empty.
                if(PER_PAGE_LIMIT > baseBean.getData().getOrders().size()){
                    isDataEnd = true;
                }else{
                    isDataEnd = false;
                }
                handler.sendEmptyMessage(INITVIEW);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // Posts HTTP_ERROR so the loading state is reset on the handler's thread, then
                // writes a log line.
                handler.sendEmptyMessage(HTTP_ERROR); //http error
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }, params);
        // The tag is the class name, which is what the GETDATA case and onDestroy use to cancel
        // requests.
        gosnRequest.setTag(this.getClass().getName());
        mQueue.add(gosnRequest);
    }

    /**
     * Asks the application's image loader for the drawable at the given address, tagged with this
     * activity's class name, and shows the view once the callback delivers it.
     */
    private void loadImage(String item_pic, final ImageView imageView) {

        ((GlobalVariable) this.getApplication()).getAsyncImageLoader().loadDrawable(item_pic,
                this.getClass().getName(), new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });

    }

    /**
     * Reads dataList directly, so handler code must call notifyDataSetChanged after the field is
     * replaced or extended.
     */
    class MyOrderListAdapter extends BaseAdapter {

        MyOrderListAdapter() {

        }

        @Override
        public int getCount() {
            // With a null list the count is 0, which leaves only the header and footer rows.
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

            // Each row inflates a new item layout instead of reusing convertView, so every field
            // set below starts from the layout's defaults.
            if (dataList != null && dataList.get(position) != null) {

                MyOrderListBaseBean.MyOrderListBean bean = dataList.get(position);
                convertView = inflater.inflate(R.layout.my_order_list_item, null);

                // 未读标识
                TextView unread_icon = (TextView) convertView.findViewById(R.id.unread_icon);
                // Types 1, 2 and 4 use the read flag for the unread marker (0 shows it); type 3
                // leaves the marker as the layout defines it and uses the message count below
                // instead.
                if (bean.getType() == 1 || bean.getType() == 2 || bean.getType() == 4) {// 1特价车
                    // 2砍价 3尾款 4保养
                    if (bean.getBuyer_read() == 0) {
                        unread_icon.setVisibility(View.VISIBLE);
                    } else {
                        unread_icon.setVisibility(View.GONE);
                    }
                }

                // 有尾款支付的时候才会有未读消息
                TextView order_msg_count = (TextView) convertView.findViewById(R.id.order_msg_count);
                // The count badge shows only for type 3 with a positive count, for example 3
                // unread messages shows "3"; all other cases hide it.
                if (bean.getType() == 3) {// 1特价车 2砍价 3尾款 4保养
                    if (bean.getBuyer_unread_cnt() > 0) {
                        order_msg_count.setText(String.valueOf(bean.getBuyer_unread_cnt()));
                        order_msg_count.setVisibility(View.VISIBLE);
                    } else {
                        order_msg_count.setVisibility(View.GONE);
                    }
                } else {
                    order_msg_count.setVisibility(View.GONE);
                }

                // 订单标签
                TextView order_type = (TextView) convertView.findViewById(R.id.order_type);
                // Types 2 and 3 share the bargain label and colors; types outside 1 to 4 hide the
                // label.
                if (bean.getType() == 1) {// 1特价车 2砍价 3尾款 4保养
                    order_type.setText("特价车");
                    order_type.setTextColor(getResources().getColor(R.color.orange_color));
                    order_type.setBackgroundResource(R.drawable.special_order_stroke);
                    order_type.setVisibility(View.VISIBLE);
                } else if (bean.getType() == 2 || bean.getType() == 3) {// 1特价车 2砍价 3尾款 4保养
                    order_type.setText("砍价");
                    order_type.setTextColor(getResources().getColor(R.color.red));
                    order_type.setBackgroundResource(R.drawable.bargain_order_stroke);
                    order_type.setVisibility(View.VISIBLE);
                } else if (bean.getType() == 4) {// 1特价车 2砍价 3尾款 4保养
                    order_type.setText("保养");
                    order_type.setTextColor(getResources().getColor(R.color.green_color));
                    order_type.setBackgroundResource(R.drawable.maintain_order_stroke);
                    order_type.setVisibility(View.VISIBLE);
                } else {
                    order_type.setVisibility(View.GONE);
                }

                // 订单号
                TextView order_num_tv = (TextView) convertView.findViewById(R.id.order_num_tv);
                order_num_tv.setText("订单号：" + bean.getSn());

                // 订单状态
                TextView order_status_tv = (TextView) convertView.findViewById(R.id.order_status_tv);
                order_status_tv.setText(bean.getStatus_name());

                // Item Logo
                ImageView car_logo_iv = (ImageView) convertView.findViewById(R.id.car_logo_iv);
                loadImage(bean.getPic(), car_logo_iv);

                // 车名
                TextView model_name_tv = (TextView) convertView.findViewById(R.id.model_name_tv);
                model_name_tv.setText(bean.getSeries_name() + " " + bean.getModel_name());

                // Only maintenance orders set this field, to their service time; other types keep
                // the layout's text.
                TextView reserved_at_tv = (TextView) convertView.findViewById(R.id.reserved_at_tv);

                // 当前价格
                TextView price_tv = (TextView) convertView.findViewById(R.id.price_tv);
                // The price prefix depends on the type: special price for 1, total price for 4,
                // and the buyer's own bid for 2, 3 and any other type.
                if (bean.getType() == 1) {// 1特价车 2砍价 3尾款 4保养
                    price_tv.setText("特价：" + bean.getPrice() + "元");
                } else if (bean.getType() == 4) {// 1特价车 2砍价 3尾款 4保养
                    price_tv.setText("总价：" + bean.getPrice() + "元");
                    reserved_at_tv.setText("时间：" + bean.getReserved_at());// 服务时间
                } else {
                    price_tv.setText("我的出价：" + bean.getPrice() + "元");
                }

            }
            return convertView;

        }

    }

    /**
     * Turns the two reload broadcasts into GETDATA messages, so each reload cancels any running
     * request and starts again from page 1.
     */
    class RefreshOrderListReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REFRESH_ORDER_LIST_KEY_1)) {
                boolean close_tip_flg = intent.getBooleanExtra("close_tip_flg", false);
                // The first action reloads only when the sender sets "close_tip_flg" to true;
                // without that extra nothing happens.
                if (close_tip_flg) {// if close tip , refresh order list
                    handler.sendEmptyMessage(GETDATA);
                }

            } else if (intent.getAction().equals(REFRESH_ORDER_LIST_KEY_2)) {
                handler.sendEmptyMessage(GETDATA);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Intent返回值
        if (requestCode == 9 && resultCode == RESULT_OK) {
            // Only the screens opened with request code 9, which are the bargain and balance
            // orders, trigger a reload, and only when they finish with RESULT_OK.
            handler.sendEmptyMessage(GETDATA);
        }
    }

}
