/*
 * Takes a deposit for a bargain order through WeChat Pay or Alipay. The order id and price arrive
 * as intent extras. Tapping a payment row POSTs the order id, the formatted amount and the payment
 * type to the deposit API, and the response's data bean is handed to the matching SDK. Alipay runs
 * on a worker thread and sends its result string back through a weakly held Handler. WeChat's
 * outcome arrives as a local broadcast with action wx_pay_errCode. Both routes end in
 * paymentSuccess, which opens the order chat room and finishes, or in paymentError, which shows a
 * message dialog.
 */
package cn.com.dordevel.bargain;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.alipay.Result;
import cn.com.dordevel.beans.BargainDepositPayBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AlipayPayHelper;
import cn.com.dordevel.util.FormatUtils;
import cn.com.dordevel.util.SpannableBuilder;
import cn.com.dordevel.util.WeixinPayHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定金支付页
 */
public class BargainDepositPayActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Also tags every Volley request this screen sends, so onDestroy can cancel them all in one
     * call.
     */
    public static final String TAG = BargainDepositPayActivity.class.getSimpleName();

    /**
     * Intent extra keys read in initData; KEY_ORDER_ID is reused when opening the chat room so the
     * order id is passed on under the same key.
     */
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_PRICE = "price";

    /**
     * The what value of the message the Alipay worker thread posts to HandlerExt.
     */
    private static final int MESSAGE_HANDLE_PAYMENT = 1000;

    /**
     * Sent to the server as payment_type and compared again in prepareSuccess to pick which SDK to
     * launch.
     */
    private static final String PAY_TYPE_WXPAY = "wxpay";
    private static final String PAY_TYPE_ALIPAY = "alipay";

    private RequestQueue requestQueue;
    private Handler handler;

    private String orderId;
    private String price;
    /**
     * Parsed from price in initData and keeps its default 0.0 if parsing fails; this, not price,
     * is the amount sent to the server and to Alipay.
     */
    private double realPay;

    private TextView hintText;
    private TextView priceText;
    private View weixinLayout;
    private View alipayLayout;

    /**
     * Built on the first showDailog call and reused afterwards.
     */
    private Dialog dialog;

    private ReceiverWXPay receiverWxPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed on the main thread, so it is bound to the main looper and the Alipay result
        // posted from the worker thread is handled on the UI thread.
        this.handler = new HandlerExt(this);
        this.requestQueue = Volley.newRequestQueue(this);

        receiverWxPay = new ReceiverWXPay();
        IntentFilter intentFilter = new IntentFilter("wx_pay_errCode");
        // Registered before any payment can start so a WeChat result broadcast is not missed; it
        // is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverWxPay, intentFilter);

        setContentView(R.layout.bargain_deposit_pay_layout);

        // Must run before initView, because the hint and price text are built from price.
        initData();

        initView();
    }

    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((GlobalVariable) getApplication()).umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        if (receiverWxPay != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWxPay);
        }
        // Cancelling the tagged requests and clearing pending handler messages keeps late prepare
        // responses and Alipay results from reaching a destroyed activity.
        requestQueue.cancelAll(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        Intent intent = getIntent();

        orderId = intent.getStringExtra(KEY_ORDER_ID);
        price = intent.getStringExtra(KEY_PRICE);
        try {
            // On ParseException the message is written to the log file and realPay stays 0.0.
            realPay = FormatUtils.parseString(price).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
            FileUtil.saveLog(e.getMessage());
        }
    }

    private void initView() {
        setTitle("支付方式");

        hintText = (TextView) findViewById(R.id.pay_hint_text);
        priceText = (TextView) findViewById(R.id.pay_price_text);

        weixinLayout = findViewById(R.id.pay_weixin_layout);
        alipayLayout = findViewById(R.id.pay_alipay_layout);

        // Shows the raw extra string, while the amount actually charged is the parsed realPay.
        hintText.setText("支付" + price + "元取车定金，可抵扣车款");
        configPriceText(priceText, price, "元");

        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
    }

    /**
     * Renders prefix at 40dp and suffix at 16dp, both in orange; for example price "500" gives a
     * large "500" followed by a small "元".
     */
    private void configPriceText(TextView textView, String prefix, String suffix) {
        List<Object> prefixStyleList = new ArrayList<>();
        prefixStyleList.add(new AbsoluteSizeSpan(40, true));
        prefixStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)));

        List<Object> suffixStyleList = new ArrayList<>();
        suffixStyleList.add(new AbsoluteSizeSpan(16, true));
        suffixStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)));

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.addSpanStyle(prefix, prefixStyleList);
        spannableBuilder.addSpanStyle(suffix, suffixStyleList);

        textView.setText(spannableBuilder.build());
    }

    private void executePrepare(String type) {
        // The loading view stays up until prepareSuccess or prepareError dismisses it.
        showLoadingView(false);

        String url = ((GlobalVariable) getApplication()).getBargainDepositPayAPI();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("real_cashes", price);
        // This put replaces the raw string stored on the previous line, so the server receives
        // realPay formatted with at most two decimals and no trailing zeros: 1200.0 becomes "1200"
        // and 500.50 becomes "500.5".
        params.put("real_cashes", new DecimalFormat("########.##").format(realPay));
        params.put("payment_type", type);

        // 1 = POST
        GsonRequest<BargainDepositPayBean> gsonRequest = new GsonRequest<BargainDepositPayBean>(this, 1,
                url, BargainDepositPayBean.class, new PrepareSuccessListener(type), new PrepareErrorListener(this), params);
        // Lets onDestroy cancel this request through requestQueue.cancelAll(TAG).
        gsonRequest.setTag(TAG);
        requestQueue.add(gsonRequest);
    }

    /**
     * A null data bean is caught inside wxpay and alipay, which log it and return. A type matching
     * neither constant launches nothing. The loading view is dismissed right after the SDK is
     * started, not when payment finishes.
     */
    private void prepareSuccess(String type, BargainDepositPayBean bean) {
        BargainDepositPayBean.BargainDepositPayDataBean dataBean = bean.getData();
        if (PAY_TYPE_WXPAY.equals(type)) {
            wxpay(dataBean);
        } else if (PAY_TYPE_ALIPAY.equals(type)) {
            alipay(dataBean);
        }

        dismissLoadingView();
    }

    private void prepareError(VolleyError error) {
        dismissLoadingView();
    }

    /**
     * obj is the raw string returned by PayTask.pay, and Result extracts resultStatus from it.
     */
    private void handlePayment(Object obj) {
        Result resultObj = new Result((String) obj);
        String resultStatus = resultObj.resultStatus;

        // 9000 / 8000 count as paid; 6001 is cancelled by user, 6002 is a network error
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
            paymentSuccess();
        } else {
            if (TextUtils.equals(resultStatus, "6001")) {
                paymentError("取消支付");
            } else if (TextUtils.equals(resultStatus, "6002")) {
                paymentError("网络异常，请检查网络连接！");
            } else {
                paymentError("订单支付失败");
            }
        }
    }

    /**
     * startBargainOrderChatRoomActivity also finishes this activity, so success always leaves the
     * screen.
     */
    private void paymentSuccess() {
        dismissLoadingView();
        messageDialog.showDialogMessage("支付成功");

        startBargainOrderChatRoomActivity();
    }

    private void paymentError(String message) {
        dismissLoadingView();
        messageDialog.showDialogMessage(message);
    }

    /**
     * Builds the Alipay order string from the bean's product name, detail, sn and notify URL and
     * the formatted realPay. It then signs that string and URL-encodes the signature; UTF-8 is
     * always supported by Java, so the catch does not run in practice.
     */
    private void alipay(final BargainDepositPayBean.BargainDepositPayDataBean dataBean) {
        if(dataBean == null) {
            FileUtil.saveLog("准备数据出错，支付取消");
            return;
        }
        String subject = dataBean.getProduct_name();
        String body = dataBean.getProduct_detail();
        String price = new DecimalFormat("########.##").format(realPay);
        String sn = dataBean.getSn();
        String notifyUrl = dataBean.getAlipay_notify_url();
        String orderInfo = AlipayPayHelper.getOrderInfo(subject, body, price, sn, notifyUrl);

        String sign = AlipayPayHelper.sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Result has the form orderInfo&sign="<encoded sign>"&<sign type> and is passed unchanged
        // to PayTask.pay.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayHelper.getSignType();

        // PayTask blocks, so it runs off the main thread and posts the result back
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BargainDepositPayActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_HANDLE_PAYMENT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // A new thread is started for each Alipay tap; its result reaches handlePayment through
        // MESSAGE_HANDLE_PAYMENT.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only sends the request; the payment outcome comes back later as a broadcast handled by
     * ReceiverWXPay, not here.
     */
    private void wxpay(final BargainDepositPayBean.BargainDepositPayDataBean dataBean) {
        if(dataBean == null) {
            FileUtil.saveLog("准备数据出错，支付取消");
            return;
        }

        String prepayId = dataBean.getPrepay_id();
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, null);
        PayReq payReq = WeixinPayHelper.genPayReq(prepayId);
        wxAPI.registerApp("YOUR_WX_APP_ID");

        // If WeChat is missing or does not support the pay API, only a message is shown and the
        // loading view has already been dismissed by prepareSuccess.
        if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
            wxAPI.sendReq(payReq);
        } else {
            messageDialog.showDialogMessage("您尚未安装微信");
        }

    }

    /**
     * Title, content and button texts are set only when the dialog is first built, so later calls
     * show the first call's texts again.
     */
    private void showDailog(String title, String content, String confirm, String cancel) {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.cornersDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.bargain_deposit_pay_tips_dialog_layout, null);

            TextView titleText = (TextView) view.findViewById(R.id.titleTV);
            TextView contentText = (TextView) view.findViewById(R.id.contentTV);
            TextView cancelTV = (TextView) view.findViewById(R.id.cancelTV);
            TextView confirmTV = (TextView) view.findViewById(R.id.confirmTV);

            titleText.setText(title);
            contentText.setText(content);
            // cancelTV shows the confirm argument and only dismisses, while confirmTV shows the
            // cancel argument and also finishes the activity; with onBackClick's arguments these
            // are "继续支付" and "确认离开".
            cancelTV.setText(confirm);
            confirmTV.setText(cancel);
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GlobalVariable) getApplication()).umengEvent(BargainDepositPayActivity.this, "PROMPT_CONTINUE_CLICK");
                    dialog.dismiss();
                }
            });
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GlobalVariable) getApplication()).umengEvent(BargainDepositPayActivity.this, "PROMPT_LEAVE_CLICK");
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.setContentView(view);
        }
        dialog.show();
        // Attributes are changed after show() so the window exists; the dialog then spans the full
        // screen width and wraps its height.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    private void startBargainOrderChatRoomActivity() {
        Intent intent = new Intent(this, BargainOrderChatRoomActivity.class);
        // If the chat room is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above it instead of stacking another copy; this screen then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_ORDER_ID, orderId);
        startActivity(intent);
        finish();
    }

    private void onBackClick() {
        showDailog("确认放弃支付吗？", "下单后24小时内未支付完成，订单将被取消，请尽快完成支付！",
                "继续支付", "确认离开");
    }

    private void onWeixinClick() {
        executePrepare(PAY_TYPE_WXPAY);
    }

    private void onAlipayClick() {
        executePrepare(PAY_TYPE_ALIPAY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_weixin_layout:
                onWeixinClick();
                break;
            case R.id.pay_alipay_layout:
                onAlipayClick();
                break;
        }
    }

    /**
     * Holds the payment type chosen for this request, so the response is routed to the SDK the
     * user picked.
     */
    private class PrepareSuccessListener implements Response.Listener<BargainDepositPayBean> {

        private String type;

        public PrepareSuccessListener(String type) {
            this.type = type;
        }

        @Override
        public void onResponse(BargainDepositPayBean bean) {
            prepareSuccess(type, bean);
        }
    }

    /**
     * Forwards Volley errors to prepareError, which only removes the loading view.
     */
    private class PrepareErrorListener extends GsonErrorListener {

        public PrepareErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError e) {
            prepareError(e);
        }
    }

    /**
     * Handles the Alipay result on the main thread without leaking the activity.
     */
    private static class HandlerExt extends Handler {

        private WeakReference<BargainDepositPayActivity> activityWeakReference;

        public HandlerExt(BargainDepositPayActivity activity) {
            activityWeakReference = new WeakReference<BargainDepositPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been garbage-collected, the message is dropped without
            // effect.
            BargainDepositPayActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_HANDLE_PAYMENT:
                        activity.handlePayment(msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Maps the broadcast errCode: 0 is success, -1 is failure, -2 is cancellation and any other
     * value is a generic error. A broadcast without the extra reads -1 and counts as a failure.
     */
    private class ReceiverWXPay extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_pay_errCode".equalsIgnoreCase(intent.getAction())) {
                int errCode = intent.getIntExtra("errCode", -1);
                switch (errCode) {
                    case 0:
                        paymentSuccess();
                        break;
                    case -1:
                        paymentError("订单支付失败");
                        break;
                    case -2:
                        paymentError("取消支付");
                        break;
                    default:
                        paymentError("错误");
                        break;
                }
            }
        }
    }
}
