/*
 * Shows the deal details for one order, named by the "order_id" intent extra, and lets the buyer
 * confirm payment for it. Every step runs through the handler on the main thread. onCreate posts
 * GETDATA, which POSTs the order id. The response stores the bean and posts INITVIEW to fill the
 * text fields. The confirm button opens a dialog whose right button posts HTTP_PAY, which POSTs
 * the same id to the pay endpoint. A true result closes this screen and opens the chat room for
 * that order, while any failure only hides the loading view.
 */
package cn.com.dordevel.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.ConfirmBuyCarBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CommonDialog;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 确认购车
 */
public class ConfirmBuyCarNewActivity extends BaseFragmentActivity {

    private static final String LOGTAG = "ConfirmBuyCarNewActivity:";

    // handler
    private static final int GETDATA = 1001;
    /**
     * Handler message codes. Network callbacks post one of these instead of touching views, so all
     * view work happens in handleMessage.
     */
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;
    private static final int HTTP_PAY = 1004;
    private static final int HTTP_PAY_SUCCESS = 1005;
    private static final int HTTP_PAY_ERROR = 1006;

    // ui
    private LinearLayout bottom_btn_layout;
    private LinearLayout main_layout;
    private TextView confirm_btn;
    private TextView brand_name;
    private TextView series_name;
    private TextView model_name;
    private TextView transacted_price_name;
    private TextView price1_name;
    private TextView price2_name;
    private TextView description;

    // data
    private Handler handler = null;
    /**
     * Set by the data response and read by showData after INITVIEW. It stays null until a load
     * succeeds, and while it is null showData changes nothing.
     */
    private ConfirmBuyCarBaseBean.ConfirmBuyCarBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_buy_car);
        setTitle("确认购车");

        bottom_btn_layout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        main_layout = (LinearLayout) findViewById(R.id.main_layout);

        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        // A tap does not pay yet. Only the dialog's right button posts HTTP_PAY, and the left
        // button just closes the dialog.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).umengEvent(ConfirmBuyCarNewActivity.this, "CONFIRM_PAY");
                final CommonDialog dialog = new CommonDialog(ConfirmBuyCarNewActivity.this, "确认支付", "您的保证金将被作为车款的一部分支付给您的销售顾问，一旦支付将不予退还。", "取消",
                        "确认支付");
                dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doRightBtnClick() {
                        dialog.dismiss();
                        // Posting keeps payment in the same handler flow as loading: HTTP_PAY
                        // shows the loading view first and then starts doConfirmPay.
                        handler.sendEmptyMessage(HTTP_PAY);
                    }

                    @Override
                    public void doLeftBtnClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        brand_name = (TextView) findViewById(R.id.brand_name);
        series_name = (TextView) findViewById(R.id.series_name);
        model_name = (TextView) findViewById(R.id.model_name);
        transacted_price_name = (TextView) findViewById(R.id.transacted_price_name);
        price1_name = (TextView) findViewById(R.id.price1_name);
        price2_name = (TextView) findViewById(R.id.price2_name);
        description = (TextView) findViewById(R.id.description);

        // 消息处理
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        showLoadingView(true);
                        getDataFromServer();
                        break;
                    case INITVIEW:
                        dismissLoadingView();
                        showData();
                        break;
                    case HTTP_ERROR:
                        dismissLoadingView();
                        break;
                    case HTTP_PAY:
                        showLoadingView(false);
                        doConfirmPay();
                        break;
                    case HTTP_PAY_SUCCESS:
                        dismissLoadingView();
                        Toast.makeText(ConfirmBuyCarNewActivity.this, "确认成功", Toast.LENGTH_SHORT).show();
                        // finish() comes before startActivity, so this screen leaves the back
                        // stack. FLAG_ACTIVITY_CLEAR_TOP brings a chat room already in the task to
                        // the top and clears the activities above it.
                        finish();
                        Intent intent = new Intent(ConfirmBuyCarNewActivity.this, BargainOrderChatRoomActivity.class);
                        // The order_id this screen received is passed on unchanged, so the chat
                        // room opens the order that was just paid.
                        intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case HTTP_PAY_ERROR:
                        dismissLoadingView();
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
    private void getDataFromServer() {
        String url = ((GlobalVariable) getApplication()).getClinchDealNewAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", getIntent().getStringExtra("order_id"));

        RequestQueue mQueue = Volley.newRequestQueue(this);
        // 1: POST
        GsonRequest<ConfirmBuyCarBaseBean> gosnRequest = new GsonRequest<ConfirmBuyCarBaseBean>(ConfirmBuyCarNewActivity.this,
                1, url, ConfirmBuyCarBaseBean.class, new Response.Listener<ConfirmBuyCarBaseBean>() {
                    @Override
                    public void onResponse(ConfirmBuyCarBaseBean baseBean) {
                        // Only the inner data object is kept. If getData returns null, showData
                        // skips every view and the two layouts are not made visible.
                        bean = baseBean.getData();
                        handler.sendEmptyMessage(INITVIEW);
                    }
                }, new GsonErrorListener(ConfirmBuyCarNewActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On a failed load only the loading view is hidden. The fields stay empty
                        // and no retry is scheduled.
                        handler.sendEmptyMessage(HTTP_ERROR);
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, params);
        // 将请求加入队列中
        mQueue.add(gosnRequest);
    }

    /**
     * 确认支付
     */
    private void doConfirmPay() {
        String url = ((GlobalVariable) getApplication()).getClinchDealPayNewAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", getIntent().getStringExtra("order_id"));

        RequestQueue mQueue = Volley.newRequestQueue(this);
        // 1: POST
        GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(ConfirmBuyCarNewActivity.this, 1, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        // A response that parses but has isResult() false is treated like a
                        // network error. HTTP_PAY_ERROR only hides the loading view, so the user
                        // stays here and can press confirm again.
                        if (baseBean.isResult()) {
                            handler.sendEmptyMessage(HTTP_PAY_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(HTTP_PAY_ERROR);
                        }
                    }
                }, new GsonErrorListener(ConfirmBuyCarNewActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(HTTP_PAY_ERROR);
                        FileUtil.saveLog(LOGTAG + "doConfirmPay|onGsonErrorRespinse");
                    }
                }, params);
        // 将请求加入队列中
        mQueue.add(gosnRequest);
    }

    /**
     * 展示数据
     */
    private void showData() {
        if (bean != null) {
            brand_name.setText(bean.getBrand_name());
            series_name.setText(bean.getSeries_name());
            model_name.setText(bean.getModel_name());
            // The transacted price is shown without the 元 suffix that the two other amounts get.
            // All three pass through formatPrice.
            transacted_price_name.setText(formatPrice(bean.getTransacted_price()));
            price1_name.setText(formatPrice(bean.getDeduction_money()) + "元");
            price2_name.setText(formatPrice(bean.getBargain_money()) + "元");
            description.setText(bean.getDescription());

            // The button bar and the main layout are shown only after data is present, so payment
            // can be confirmed only once details exist.
            bottom_btn_layout.setVisibility(View.VISIBLE);
            main_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式化金额
     */
    private String formatPrice(int price) {
        // The ",###" pattern groups digits in threes and shows no decimals. For example, 128000
        // gives "128,000" when the default locale's grouping separator is a comma.
        DecimalFormat format = new DecimalFormat(",###");
        return format.format(price);
    }

    /**
     * The application's umengOnPause and umengOnResume hooks run before the matching super call,
     * once for each pause and each resume.
     */
    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(ConfirmBuyCarNewActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(ConfirmBuyCarNewActivity.this);
        super.onResume();
    }
}
