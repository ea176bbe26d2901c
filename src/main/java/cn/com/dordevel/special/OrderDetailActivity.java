/*
 * Shows the details of one special-price car order. onCreate reads order_id from the launching
 * intent, and getData sends it through a Volley queue. When the response arrives, the order is
 * stored in mBean and INITVIEW is posted to mHandler, whose handleMessage calls initView. initView
 * fills the header and builds one timeline row per status_detail entry through initStatusView and
 * createStatusView; depending on the order status it also inflates the sales-adviser and process
 * stubs and shows the voucher block. onClick routes taps on these views, reading the sales and
 * dealer beans stored as view tags, and onNewIntent swaps in a fresh layout and fetches again.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.OrderDetailDataBean;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Message code that the response listener posts so the handler runs initView.
     */
    private static final int INITVIEW = 1000;

    /**
     * Created in onCreate; every request added here is tagged with this activity's class name.
     */
    private RequestQueue mQueue = null;
    /**
     * Order from the last successful response, and null until one arrives. initView and its
     * helpers log a message instead of drawing while it is null; onNewIntent does not reset it.
     */
    private OrderDetailDataBean.OrderDetailBean mBean = null;
    private Handler mHandler = null;
    /**
     * Read from the "order_id" extra in onCreate and again in onNewIntent, sent as the request
     * parameter, and forwarded to the cancel and voucher screens.
     */
    private String order_id = null;
    /**
     * Looked up again on each initView, because onNewIntent replaces the layout it belongs to;
     * initStatusView adds the status rows here.
     */
    private LinearLayout orderStatusLayout = null;
    private ViewStub salesStub = null;
    /**
     * Non-null once the sales stub has been inflated. A ViewStub inflates only once, so
     * initSalesView checks this field and onNewIntent clears it together with the old layout.
     */
    private View salesView = null;
    private ViewStub processStub = null;
    /**
     * Same role as salesView, for the process stub that carries the cancel button.
     */
    private View processView = null;
    /**
     * Made visible by initVoucherView, which only the payed branch of initView calls.
     */
    private LinearLayout voucherLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        setTitle("订单详情");
        order_id = getIntent().getStringExtra("order_id");
        mQueue = Volley.newRequestQueue(this);
        // Created before getData runs, so the response listener always has a handler to post to.
        // Because onCreate runs on the UI thread, handleMessage and therefore initView run on that
        // thread too.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case INITVIEW:
                    initView();
                    break;
                default:
                    break;
                }
            };

        };
        // The loading view shown by getData stays up until either the success listener or the
        // error listener dismisses it.
        getData();
        ((GlobalVariable)getApplication()).umengEvent(OrderDetailActivity.this, "ORDER_DETAIL_OPEN");
    }

    /**
     * Sends order_id as the only parameter and parses the reply into OrderDetailDataBean. On
     * success it keeps bean.getData() and asks the handler to draw. On error it only dismisses the
     * loading view, so mBean keeps its previous value, which is null on the first load, and
     * nothing is drawn.
     */
    private void getData() {
        showLoadingView(true);
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("order_id", order_id);
        GsonRequest<OrderDetailDataBean> gsonRequest = new GsonRequest<OrderDetailDataBean>(this, 1, ((GlobalVariable)getApplication()).getOrderDetailAPI(),
                OrderDetailDataBean.class, new Response.Listener<OrderDetailDataBean>() {

                    @Override
                    public void onResponse(OrderDetailDataBean bean) {
                        mBean = bean.getData();
                        // mBean is assigned before the message is posted, so initView always sees
                        // the new order when it runs.
                        mHandler.sendEmptyMessage(INITVIEW);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, parameter);
        // The same class-name key is passed to the image loader in loadImage.
        gsonRequest.setTag(getClass().getName());
        mQueue.add(gsonRequest);
    }

    /**
     * Runs only after a response, when mBean is filled. The header, timeline, car block and status
     * area are drawn for every status. The payed status adds the sales view, the cancel button and
     * the voucher block; the taken status adds a success line and the sales view. Because the
     * order number and price are appended, calling this twice on the same layout would repeat
     * them, which is why onNewIntent loads a fresh layout first.
     */
    private void initView() {
        if (mBean != null) {
            findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
            // 订单状态布局
            orderStatusLayout = (LinearLayout) findViewById(R.id.ll_orderStatusLayout);
            // 订单号
            TextView snView = (TextView) findViewById(R.id.tv_sn);
            // append keeps whatever text the layout already gives tv_sn and adds the order number
            // after it.
            snView.append(mBean.getSn());
            // 订单状态
            initStatusView(mBean.getStatus());
            // 特价车信息
            // 箭头
            if ("taken".equalsIgnoreCase(mBean.getStatus())) {
                findViewById(R.id.tv_arrow).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_specialCarLayout).setOnClickListener(this);
            }
            // 图片
            ImageView carImg = (ImageView) findViewById(R.id.iv_carImg);
            loadImage(mBean.getModel().getPic(), carImg);
            // 车名
            TextView carName = (TextView) findViewById(R.id.tv_carName);
            carName.setText(mBean.getModel().getName());
            // 价格
            TextView priceView = (TextView) findViewById(R.id.tv_price);
            // The formatted model price is appended with the yuan suffix after any text tv_price
            // already holds.
            priceView.append(Util.formatPriceNumber(mBean.getModel().getPrice()) + "元");
            // 状态展示区
            TextView tempView = (TextView) findViewById(android.R.id.text1);
            salesStub = (ViewStub) findViewById(R.id.vs_sales);
            processStub = (ViewStub) findViewById(R.id.vs_process);
            voucherLayout = (LinearLayout) findViewById(R.id.ll_VoucherLayout);
            if ("payed".equalsIgnoreCase(mBean.getStatus())) {
                initSalesView(mBean.getStatus());
                initProcessView();
                initVoucherView();
            } else if ("canceled".equalsIgnoreCase(mBean.getStatus()) || "expired".equalsIgnoreCase(mBean.getStatus())) {
            } else if ("taken".equalsIgnoreCase(mBean.getStatus())) {
                // Uses the date of the first status_detail entry, the same entry that
                // createStatusView draws as the highlighted top row.
                tempView.setText("您于"
                        + Util.changeDate(mBean.getStatus_detail().get(0).getDate(), "yyyy年M月dd日") + "购车成功。");
                tempView.setTextColor(getResources().getColor(R.color.orange_color));
                initSalesView(mBean.getStatus());
            } else if ("returned".equalsIgnoreCase(mBean.getStatus())) {
            }
        } else {
            FileUtil.saveLog("initView mBean is null");
        }

    }

    /**
     * Fills the sales-adviser card once per layout. For taken orders the heading changes. The
     * method fills the avatar, the star badge, the name and the dealer name and address, and
     * stores the sales and dealer beans as tags on the clickable views.
     */
    private void initSalesView(String status) {
        if (salesView == null) {
            salesView = salesStub.inflate();
            if (mBean != null) {
                if ("taken".equalsIgnoreCase(status)) {
                    ((TextView) salesView.findViewById(android.R.id.text1)).setText("成交销售顾问");
                }
                // 头像
                RoundImageView avatarView = (RoundImageView) salesView.findViewById(R.id.avatarIV);
                loadImage(mBean.getSales().getAvatar(), avatarView);
                // vip
                if (mBean.getSales().is_star()) {
                    salesView.findViewById(R.id.vipTV).setVisibility(View.VISIBLE);
                }
                // 姓名
                TextView salesName = (TextView) salesView.findViewById(R.id.tv_userName);
                salesName.setText(mBean.getSales().getName());
                // 销售电话按钮
                RelativeLayout callLayout = (RelativeLayout) salesView.findViewById(R.id.call_phone_layout);
                // onClick casts this tag back to SalesBean to get the phone number and user id for
                // the call.
                callLayout.setTag(mBean.getSales());
                callLayout.setOnClickListener(this);
                // 地址大图标
                TextView locationView = (TextView) salesView.findViewById(R.id.tv_location);
                // onClick casts this tag back to DealerBean to open the map for the dealer's id.
                locationView.setTag(mBean.getSales().getDealer());
                locationView.setOnClickListener(this);
                // 经销店名称
                TextView dealerNameView = (TextView) salesView.findViewById(R.id.tv_dealerName);
                // Trusted dealers get a leading space and a trust icon added on the left of the
                // name, sized 12 by 12 dp through Util.dipTopx; other dealers show just the name.
                if (mBean.getSales().getDealer().isTrust()) {
                    dealerNameView.setText(" " + mBean.getSales().getDealer().getName());
                    Util.addLeftImageBySpannable2(dealerNameView, getResources().getDrawable(R.drawable.trust_icon),
                            Util.dipTopx(12, getResources().getDisplayMetrics().density),
                            Util.dipTopx(12, getResources().getDisplayMetrics().density));
                } else {
                    dealerNameView.setText(mBean.getSales().getDealer().getName());
                }
                // 经销店地址
                TextView addressView = (TextView) salesView.findViewById(R.id.tv_address);
                addressView.append(mBean.getSales().getDealer().getAddress());
            } else {
                FileUtil.saveLog("initSalesView mBean is null");
            }
        }
    }

    /**
     * Inflates the process stub only once per layout and points its cancel button at onClick,
     * which opens CancelOrderActivity.
     */
    private void initProcessView() {
        if (processView == null) {
            processView = processStub.inflate();
            TextView cancelView = (TextView) processView.findViewById(R.id.tv_cancel);
            cancelView.setOnClickListener(this);
        }
    }

    /**
     * The tip states the expiry date from mBean.getExpired_at. This method has no inflate-once
     * guard, so each call simply rewrites the tip and sets the listener again.
     */
    private void initVoucherView() {
        // 凭证截止时间
        TextView orderTips = ((TextView) findViewById(R.id.tv_orderTips));
        orderTips.setText("请在" + Util.changeDate(mBean.getExpired_at(), "yyyy年M月d日") + "前完成购车，过期将自动取消。");
        // 查看凭证
        TextView voucherView = (TextView) findViewById(R.id.tv_Voucher);
        voucherView.setOnClickListener(this);
        voucherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Canceled and expired orders show the tips block with its own first line and a refund line
     * for mBean.getMoney. Then every status_detail entry becomes one row with 16 dp side margins,
     * and the index and the list size are passed along so each row knows whether it is the first
     * or the last.
     */
    private void initStatusView(String status) {
        if (mBean != null) {
            if ("canceled".equalsIgnoreCase(status)) {
                TextView tipsFirst = (TextView) findViewById(R.id.tv_tipsFirst);
                tipsFirst.setText("您已取消了订单");
                TextView tipsSecond = (TextView) findViewById(R.id.tv_tipsSecond);
                tipsSecond.setText("我们正在为您退还" + Util.formatPriceNumber(mBean.getMoney()) + "元订金");
                findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.VISIBLE);
            } else if ("expired".equalsIgnoreCase(status)) {
                TextView tipsFirst = (TextView) findViewById(R.id.tv_tipsFirst);
                tipsFirst.setText("订单已过期");
                TextView tipsSecond = (TextView) findViewById(R.id.tv_tipsSecond);
                tipsSecond.setText("我们正在为您退还" + Util.formatPriceNumber(mBean.getMoney()) + "元订金");
                findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.VISIBLE);
            }
            List<OrderDetailDataBean.StatusDetailBean> statusList = mBean.getStatus_detail();
            // An empty list adds no rows and leaves orderStatusLayout as it was.
            int size = statusList.size();
            for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
                params.rightMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
                orderStatusLayout.addView(createStatusView(statusList.get(i), i, size), params);
            }
        } else {
            FileUtil.saveLog("initStatusView mBean is null");
        }
    }

    /**
     * Builds one timeline row as a RelativeLayout: a 20 dp icon on the left, the status text to
     * its right, the formatted time below the text, and for every row except the last a vertical
     * connector under the icon. Only the row at index 0 gets the coloured icon and text; later
     * rows use the grey variants.
     */
    private View createStatusView(OrderDetailDataBean.StatusDetailBean bean, int index, int size) {
        RelativeLayout statusLayout = new RelativeLayout(this);
        // icon
        TextView iconView = new TextView(this);
        // The ids give the RIGHT_OF and BELOW rules something to point at. Every row reuses the
        // same ids, which works because each rule is resolved inside its own row layout.
        iconView.setId(R.id.tv_order_status_icon);
        // The statuses taken, returned and payed count as success and get the tick icon; any other
        // status gets the cancel icon.
        if (index == 0) {
            if (bean.getStatus().equalsIgnoreCase("taken") || bean.getStatus().equalsIgnoreCase("returned")
                    || bean.getStatus().equalsIgnoreCase("payed")) {
                iconView.setBackgroundResource(R.drawable.ok_status_icon);
            } else {
                iconView.setBackgroundResource(R.drawable.cancel_status_icon);
            }
        } else {
            if (bean.getStatus().equalsIgnoreCase("taken") || bean.getStatus().equalsIgnoreCase("returned")
                    || bean.getStatus().equalsIgnoreCase("payed")) {
                iconView.setBackgroundResource(R.drawable.ok_status_icon_g);
            } else {
                iconView.setBackgroundResource(R.drawable.cancel_status_icon_g);
            }
        }
        int w = Util.dipTopx(20, getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(w, w);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.rightMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
        statusLayout.addView(iconView, iconParams);
        // 状态
        TextView textView = new TextView(this);
        textView.setId(R.id.tv_order_status_text);
        textView.setText(bean.getText());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The text is green or red on the first row depending on success; every later row is grey
        // whatever its status.
        if (index == 0) {
            if (bean.getStatus().equalsIgnoreCase("taken") || bean.getStatus().equalsIgnoreCase("returned")
                    || bean.getStatus().equalsIgnoreCase("payed")) {
                textView.setTextColor(getResources().getColor(R.color.green_color));
            } else {
                textView.setTextColor(getResources().getColor(R.color.red));
            }
        } else {
            textView.setTextColor(getResources().getColor(R.color.gray_color2));
        }
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
        statusLayout.addView(textView, textParams);
        // 时间
        TextView timeView = new TextView(this);
        timeView.setId(R.id.tv_order_status_time);
        timeView.setText(Util.changeDate(bean.getDate(), "yyyy-MM-dd HH:mm"));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setTextColor(getResources().getColor(R.color.gray_color3));
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
        timeParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_text);
        timeParams.topMargin = Util.dipTopx(6, getResources().getDisplayMetrics().density);
        statusLayout.addView(timeView, timeParams);
        // 状态竖线
        if (index != size - 1) {
            TextView lineView = new TextView(this);
            // Given an id so that the Space below can be anchored under the line.
            lineView.setId(R.id.tv_order_status_line);
            lineView.setBackgroundColor(getResources().getColor(R.color.gray_color5));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    Util.dipTopx(0.5f, getResources().getDisplayMetrics().density),
                    Util.dipTopx(32, getResources().getDisplayMetrics().density));
            lineParams.topMargin = Util.dipTopx(5, getResources().getDisplayMetrics().density);
            lineParams.leftMargin = Util.dipTopx(10, getResources().getDisplayMetrics().density);
            lineParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_icon);
            statusLayout.addView(lineView, lineParams);
            // The 5 dp Space under the connector extends the row's height past the end of the
            // line, leaving a gap before the next row.
            Space space = new Space(this);
            RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
                    Util.dipTopx(5, getResources().getDisplayMetrics().density),
                    Util.dipTopx(5, getResources().getDisplayMetrics().density));
            spaceParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_line);
            statusLayout.addView(space, spaceParams);
        }
        return statusLayout;
    }

    /**
     * Dispatches taps by view id. The call and location cases rely on the tags set in
     * initSalesView, and the car-detail case relies on mBean, which initView only registers a
     * listener for when mBean is non-null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 销售按钮
        case R.id.call_phone_layout:
            OrderDetailDataBean.SalesBean salesBean = (OrderDetailDataBean.SalesBean) v.getTag();
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("object_type", "user");
            // These parameters, the sales user id and the fixed source and term values, go to
            // callFun together with the phone number and the current intent.
            parameter.put("object_id", salesBean.getUser_id());
            parameter.put("device", "android");
            parameter.put("source", "special_order");
            parameter.put("term", "sales");
            ((GlobalVariable) getApplication()).callFun(this, salesBean.getPhone(), parameter, getIntent());
            ((GlobalVariable) getApplication()).umengEvent(OrderDetailActivity.this, "ORDER_DETAIL_CONTACT");
            break;
        // 查看经销店地址按钮
        case R.id.tv_location:
            OrderDetailDataBean.DealerBean dealer = (OrderDetailDataBean.DealerBean) v.getTag();
            Intent mapIntent = new Intent(this, MapViewActivity.class);
            mapIntent.putExtra("dealer_id", dealer.getId());
            startActivity(mapIntent);
            ((GlobalVariable) getApplication()).umengEvent(OrderDetailActivity.this, "ORDER_DETAIL_NAVIGATION");
            break;
        // 取消订单
        case R.id.tv_cancel:
            Intent cancelOrderIntent = new Intent(this, CancelOrderActivity.class);
            cancelOrderIntent.putExtra("order_id", order_id);
            startActivity(cancelOrderIntent);
            ((GlobalVariable) getApplication()).umengEvent(OrderDetailActivity.this, "ORDER_DETAIL_CANCLE");
            break;
        // 查看凭证
        case R.id.tv_Voucher:
            Intent orderVoucherIntent = new Intent(this, OrderVoucherActivity.class);
            orderVoucherIntent.putExtra("order_id", order_id);
            startActivity(orderVoucherIntent);
            ((GlobalVariable) getApplication()).umengEvent(OrderDetailActivity.this, "ORDER_DETAIL_DEPOSIT");
            break;
        // 特价车详情
        case R.id.rl_specialCarLayout:
            Intent specialCarIntent = new Intent(this, SpecialCarDetailActivity.class);
            // The car detail screen is keyed by special_models_id, not by order_id.
            specialCarIntent.putExtra("special_models_id", mBean.getSpecial_models_id());
            startActivity(specialCarIntent);
            ((GlobalVariable) getApplication()).umengEvent(OrderDetailActivity.this, "ORDER_DETAIL_SPECIALCAR");
            break;
        default:
            break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // initView appends the sn and price, adds the status rows and inflates the stubs: it starts again on a fresh layout.
        getSlidingMenu().setContent(getLayoutInflater().inflate(R.layout.order_detail_layout, null));
        // The old stub views belong to the replaced layout. Clearing these references lets
        // initSalesView and initProcessView inflate the stubs of the new one.
        salesView = null;
        processView = null;
        // The new root stays invisible until the next initView, which runs only after the new
        // response arrives; until then mBean still holds the previous order.
        findViewById(R.id.ll_rootLayout).setVisibility(View.INVISIBLE);
        order_id = getIntent().getStringExtra("order_id");
        getData();
    }

    /**
     * Uses the image loader shared through the application, keyed by this class name. The target
     * view is made visible only in the callback, once a drawable has arrived.
     */
    private void loadImage(String url, final ImageView imageView) {
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        // The analytics resume call runs before super.onResume.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The analytics pause call runs after super.onPause.
        super.onPause();
        ((GlobalVariable) getApplication()).umengOnPause(this);
    }
}
