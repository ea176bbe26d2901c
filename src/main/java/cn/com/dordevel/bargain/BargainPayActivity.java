/*
 * Collects the earnest money for the order passed as a BargainGenerateBean under KEY_DATA.
 * initView builds the earnest options, the coupon line, the balance checkbox and the pay-way
 * choice. Every change reruns calcPayMoney, which keeps the split between coupon, balance and
 * third-party payment in four fields. Submitting posts that split, and the reply's ispay decides
 * whether Alipay, WeChat Pay or nothing is still needed. Alipay results return through HandlerExt
 * from a worker thread and WeChat results through a local broadcast; both end in paymentSuccess or
 * paymentError. HandlerExt also drives the payment deadline countdown.
 */
package cn.com.dordevel.bargain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.alipay.Result;
import cn.com.dordevel.beans.AvailableCouponBean;
import cn.com.dordevel.beans.BargainGenerateBean;
import cn.com.dordevel.beans.BargainPayDataBean;
import cn.com.dordevel.beans.PrePaymentBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.more.AvailableCouponListActivity;
import cn.com.dordevel.util.AlipayPayHelper;
import cn.com.dordevel.util.FormatUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.WeixinPayHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保证金支付页：按选中的保证金选项，扣除礼券和余额后，其余用微信或支付宝支付
 */
public class BargainPayActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = BargainPayActivity.class.getSimpleName();

    /**
     * Extra key for the BargainGenerateBean; BargainDemandActivity puts the bean under the same
     * "data" name.
     */
    public static final String KEY_DATA = "data";

    /**
     * Message codes for HandlerExt: one carries an Alipay result string, the other one second of
     * countdown.
     */
    private static final int MESSAGE_HANDLE_PAYMENT = 1000;
    private static final int MESSAGE_COUNT_DOWN = 1001;
    /**
     * Request code for the coupon picker, matched in onActivityResult.
     */
    private static final int REQUEST_COUPON = 1;

    /**
     * Sent as payment_type and compared, ignoring case, with the server's ispay.
     */
    private static final String PAY_TYPE_WXPAY = "wxpay";
    private static final String PAY_TYPE_ALIPAY = "alipay";

    private RequestQueue requestQueue;
    private Handler handler;

    private BargainGenerateBean bean;
    /**
     * The coupon picked in AvailableCouponListActivity; null means no coupon is applied.
     */
    private AvailableCouponBean coupon;
    /**
     * Seconds left to pay; starts at notice_expired_seconds and drops by one per tick.
     */
    private long expiredSeconds;

    // earnest money of the chosen option, and how it is split
    private double earnestMoney;
    /**
     * After each calcPayMoney, couponMoney + balanceMoney + realPay equals earnestMoney, and each
     * deduction is capped by what remains.
     */
    private double couponMoney;
    private double balanceMoney;
    private double realPay;

    private RadioGroup prePaymentGroup;
    private TextView noticeText;
    private TextView couponText;
    private CheckBox balanceCheck;
    private TextView realPayText;
    private RadioGroup payWayGroup;
    private TextView submitText;

    /**
     * Reply to the pay request; paymentSuccess uses its success text.
     */
    private BargainPayDataBean.BargainPayBean payData;

    private ReceiverWXPay receiverWxPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and queue are created before the data check because onDestroy uses both,
        // even when the page finishes early for lack of data.
        this.handler = new HandlerExt(this);
        this.requestQueue = Volley.newRequestQueue(this);

        receiverWxPay = new ReceiverWXPay();
        // Listens for local broadcasts with action "wx_pay_errCode", whose errCode extra gives the
        // WeChat Pay outcome.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverWxPay, new IntentFilter("wx_pay_errCode"));

        setContentView(R.layout.bargain_pay_layout);
        setTitle("支付保证金");

        bean = (BargainGenerateBean) getIntent().getSerializableExtra(KEY_DATA);
        if (bean == null) {
            FileUtil.saveLog(TAG + "|onCreate|no data");
            finish();
            return;
        }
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
        requestQueue.cancelAll(TAG);
        // Stops the countdown and drops any Alipay result not yet handled.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        TextView modelText = (TextView) findViewById(R.id.pay_model_text);
        TextView priceText = (TextView) findViewById(R.id.pay_price_text);
        noticeText = (TextView) findViewById(R.id.pay_notice_text);
        TextView payNoticeText = (TextView) findViewById(R.id.pay_pay_notice_text);
        prePaymentGroup = (RadioGroup) findViewById(R.id.pay_pre_payment_group);
        couponText = (TextView) findViewById(R.id.pay_coupon_text);
        balanceCheck = (CheckBox) findViewById(R.id.pay_balance_check);
        realPayText = (TextView) findViewById(R.id.pay_real_text);
        payWayGroup = (RadioGroup) findViewById(R.id.pay_way_group);
        submitText = (TextView) findViewById(R.id.pay_submit);

        if (bean.getModel() != null) {
            modelText.setText(bean.getModel().getModel_name());
            priceText.setText("指导价：" + Util.formatPrice(bean.getModel().getGuide_price()) + "元    我的出价："
                    + Util.formatPrice(bean.getModel().getTransacted_price()) + "元");
        }
        if (bean.getPay_notice() != null && !TextUtils.isEmpty(bean.getPay_notice().getText())) {
            payNoticeText.setText(bean.getPay_notice().getText());
        } else {
            payNoticeText.setVisibility(View.GONE);
        }

        // one radio button per option; the radio id is the option's position plus 1
        List<PrePaymentBean> prePayments = bean.getPre_payments();
        if (prePayments != null && !prePayments.isEmpty()) {
            for (int i = 0; i < prePayments.size(); i++) {
                RadioButton radio = new RadioButton(this);
                radio.setId(i + 1);
                radio.setTextSize(16);
                radio.setText(prePayments.get(i).getName() + "  " + Util.formatPrice(prePayments.get(i).getPrice()) + "元");
                prePaymentGroup.addView(radio);
            }
            // Example: a pre_payment_selected_index of 0 checks id 1, which getEarnestMoney maps
            // back to index 0. Because the check happens before the listener is attached, the
            // first calculation comes from the explicit call below.
            prePaymentGroup.check(bean.getPre_payment_selected_index() + 1);
            prePaymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    calcPayMoney();
                }
            });
        } else {
            prePaymentGroup.setVisibility(View.GONE);
        }

        balanceCheck.setText("使用余额（可用" + Util.formatPrice(bean.getUser_cashes()) + "元）");
        // The balance checkbox can be ticked only when the balance is positive.
        if (Double.compare(bean.getUser_cashes(), 0d) > 0) {
            balanceCheck.setOnClickListener(this);
        } else {
            balanceCheck.setEnabled(false);
        }

        if (bean.getCoupon() != null && bean.getCoupon().isAvailable()) {
            couponText.setText("礼券：" + bean.getCoupon().getCoupon_cnt() + "张可用");
            // The picker can be opened only when the server reports usable coupons.
            couponText.setOnClickListener(this);
        } else {
            couponText.setText("礼券：无可用礼券");
        }

        payWayGroup.check(R.id.pay_way_weixin);
        submitText.setOnClickListener(this);
        // Must run after the views above are set, because it reads balanceCheck and the earnest
        // choice and writes realPayText and payWayGroup.
        calcPayMoney();

        expiredSeconds = bean.getNotice_expired_seconds();
        showNotice();
    }

    /**
     * The notice line with the time left to pay, refreshed every second. At zero the submit button
     * is disabled.
     */
    private void showNotice() {
        String notice = bean.getNotice_text() == null ? "" : bean.getNotice_text();
        // Each call schedules the next tick while time remains, so one countdown message is
        // pending at a time. Starting from 3, the line shows 3, 2 and 1, and the third tick
        // reaches 0.
        if (expiredSeconds > 0) {
            noticeText.setText(notice + "  剩余支付时间 " + Util.conversionSecToTime(expiredSeconds));
            handler.sendEmptyMessageDelayed(MESSAGE_COUNT_DOWN, 1000);
        } else {
            noticeText.setText(notice);
            // A server value of 0 or less means there is no deadline, so submit is disabled only
            // when a positive countdown has run out.
            if (bean.getNotice_expired_seconds() > 0) {
                submitText.setEnabled(false);
            }
        }
        noticeText.setVisibility(TextUtils.isEmpty(noticeText.getText()) ? View.GONE : View.VISIBLE);
    }

    private void countDown() {
        expiredSeconds--;
        showNotice();
    }

    private double getEarnestMoney() {
        List<PrePaymentBean> prePayments = bean.getPre_payments();
        // Ids are positions plus 1, so the -1 returned for no selection becomes -2 and falls
        // outside the list.
        int checked = prePaymentGroup.getCheckedRadioButtonId() - 1;
        if (prePayments != null && checked >= 0 && checked < prePayments.size()) {
            return prePayments.get(checked).getPrice();
        }
        // With no options, or with none checked, the order's bargain_money is the earnest money.
        return bean.getBargain_money();
    }

    /**
     * Earnest money less the coupon, then less the balance when ticked; neither deduction goes
     * past what is left to pay.
     */
    private void calcPayMoney() {
        earnestMoney = getEarnestMoney();
        couponMoney = 0d;
        if (coupon != null) {
            try {
                // A coupon worth more than the earnest money is capped at that amount; an amount
                // that cannot be parsed is logged and counts as 0.
                couponMoney = Math.min(FormatUtils.parseString(coupon.getAmount()).doubleValue(), earnestMoney);
            } catch (ParseException e) {
                FileUtil.saveLog(TAG + "|calcPayMoney|" + e.getMessage());
            }
        }
        balanceMoney = 0d;
        if (balanceCheck.isChecked()) {
            balanceMoney = Math.min(bean.getUser_cashes(), earnestMoney - couponMoney);
        }
        // Example: earnest 500, coupon "100" and balance 1000 ticked give coupon 100, balance
        // min(1000, 400) = 400 and realPay 0.
        realPay = earnestMoney - couponMoney - balanceMoney;
        realPayText.setText("保证金" + Util.formatPrice(earnestMoney) + "元，还需支付" + Util.formatPrice(realPay) + "元");
        // With nothing left to pay, no pay way is shown and executePay sends no payment_type.
        payWayGroup.setVisibility(Double.compare(realPay, 0d) > 0 ? View.VISIBLE : View.GONE);
    }

    private String formatMoney(double money) {
        // Keeps at most two decimals, with no grouping and no trailing zeros: 12.5 gives "12.5"
        // and 100.0 gives "100".
        return new DecimalFormat("########.##").format(money);
    }

    private void executePay() {
        String paymentType = null;
        // A pay way is required only when third-party money is due.
        if (Double.compare(realPay, 0d) > 0) {
            if (payWayGroup.getCheckedRadioButtonId() == R.id.pay_way_weixin) {
                paymentType = PAY_TYPE_WXPAY;
            } else if (payWayGroup.getCheckedRadioButtonId() == R.id.pay_way_alipay) {
                paymentType = PAY_TYPE_ALIPAY;
            } else {
                messageDialog.showDialogMessage("请选择支付方式");
                return;
            }
        }
        showLoadingView(false);

        String url = ((GlobalVariable) getApplication()).getBargainPayAPI();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", bean.getOrder_id());
        List<PrePaymentBean> prePayments = bean.getPre_payments();
        int checked = prePaymentGroup.getCheckedRadioButtonId() - 1;
        // Uses the same position-plus-1 mapping as getEarnestMoney; with no option checked,
        // pre_payment is omitted.
        if (prePayments != null && checked >= 0 && checked < prePayments.size()) {
            params.put("pre_payment", "" + prePayments.get(checked).getType());
        }
        if (coupon != null) {
            params.put("coupon_id", coupon.getCoupon_id());
        }
        // Both amounts come from the last calcPayMoney and are sent as formatMoney strings.
        params.put("cashes", formatMoney(balanceMoney));
        params.put("real_cashes", formatMoney(realPay));
        if (paymentType != null) {
            params.put("payment_type", paymentType);
        }

        // 1 = POST
        GsonRequest<BargainPayDataBean> gsonRequest = new GsonRequest<BargainPayDataBean>(this, 1,
                url, BargainPayDataBean.class, new PaySuccessListener(), new PayErrorListener(this), params);
        gsonRequest.setTag(TAG);
        requestQueue.add(gsonRequest);
    }

    private void paySuccess(BargainPayDataBean bean) {
        payData = bean.getData();
        // A reply without data is treated as a failed payment.
        if (payData == null) {
            paymentError("订单支付失败");
            return;
        }
        // ispay names the third party still to be paid; anything else means it is paid already
        if (PAY_TYPE_ALIPAY.equalsIgnoreCase(payData.getIspay())) {
            alipay(payData);
        } else if (PAY_TYPE_WXPAY.equalsIgnoreCase(payData.getIspay())) {
            wxpay(payData);
        } else {
            // Any other ispay value, including null, is taken to mean the order is already paid.
            paymentSuccess();
        }
    }

    private void handlePayment(Object obj) {
        // obj is the string PayTask.pay returned; a null or unmatched string gives a null status
        // and falls to the failure branch.
        String resultStatus = new Result((String) obj).resultStatus;

        // 9000 / 8000 count as paid; 6001 is cancelled by user, 6002 is a network error
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
            paymentSuccess();
        } else if (TextUtils.equals(resultStatus, "6001")) {
            paymentError("取消支付");
        } else if (TextUtils.equals(resultStatus, "6002")) {
            paymentError("网络异常，请检查网络连接！");
        } else {
            paymentError("订单支付失败");
        }
    }

    private void paymentSuccess() {
        dismissLoadingView();
        if (payData != null && payData.getSuccess_content() != null) {
            Toast.makeText(this, payData.getSuccessContent(this), Toast.LENGTH_LONG).show();
        } else {
            // Falls back to a short generic toast when the reply has no success content.
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, BargainOrderChatRoomActivity.class);
        // If a chat room activity is already in this task, the activities above it are closed
        // instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_id", bean.getOrder_id());
        startActivity(intent);
        finish();
    }

    private void paymentError(String message) {
        dismissLoadingView();
        messageDialog.showDialogMessage(message);
    }

    private void alipay(BargainPayDataBean.BargainPayBean dataBean) {
        // The Alipay amount is realPay in formatMoney form, the same value already sent to the
        // server as real_cashes.
        String orderInfo = AlipayPayHelper.getOrderInfo(dataBean.getProduct_name(), dataBean.getProduct_detail(),
                formatMoney(realPay), dataBean.getSn(), dataBean.getAlipay_notify_url());
        String sign = AlipayPayHelper.sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL-encoded signature is appended in quotes, followed by the sign type from
        // AlipayPayHelper.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayHelper.getSignType();

        // PayTask blocks, so it runs off the main thread and posts the result back
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(BargainPayActivity.this).pay(payInfo);
                // The handler was created on the main thread in onCreate, so handlePayment runs
                // there.
                Message msg = handler.obtainMessage(MESSAGE_HANDLE_PAYMENT, result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void wxpay(BargainPayDataBean.BargainPayBean dataBean) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, null);
        wxAPI.registerApp("YOUR_WX_APP_ID");
        if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
            // The loading view stays up; the outcome arrives later through ReceiverWXPay.
            wxAPI.sendReq(WeixinPayHelper.genPayReq(dataBean.getPrepay_id()));
        } else {
            paymentError("您尚未安装微信");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the picker, keeps the current coupon.
        if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK) {
            // no "result" extra means the user picked no coupon
            coupon = data == null ? null : (AvailableCouponBean) data.getSerializableExtra("result");
            if (coupon != null) {
                couponText.setText("礼券：" + coupon.getName() + "  抵扣" + coupon.getAmount() + "元");
            } else {
                // Reached only after the picker was opened, which requires a usable coupon bean.
                couponText.setText("礼券：" + bean.getCoupon().getCoupon_cnt() + "张可用");
            }
            calcPayMoney();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Ticking or unticking the balance only recalculates the split.
            case R.id.pay_balance_check:
                calcPayMoney();
                break;
            case R.id.pay_coupon_text:
                Intent intent = new Intent(this, AvailableCouponListActivity.class);
                intent.putExtra("order_id", bean.getOrder_id());
                intent.putExtra("coupon_type", "bargain");
                if (coupon != null) {
                    intent.putExtra("bean", coupon);
                }
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            case R.id.pay_submit:
                executePay();
                break;
        }
    }

    private class PaySuccessListener implements Response.Listener<BargainPayDataBean> {
        @Override
        public void onResponse(BargainPayDataBean bean) {
            paySuccess(bean);
        }
    }

    private class PayErrorListener extends GsonErrorListener {

        public PayErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError e) {
            // Only removes the loading view; the form keeps its state, so submit can be pressed
            // again.
            dismissLoadingView();
        }
    }

    /**
     * Handles the Alipay result and the countdown on the main thread without leaking the activity.
     */
    private static class HandlerExt extends Handler {

        private WeakReference<BargainPayActivity> activityWeakReference;

        public HandlerExt(BargainPayActivity activity) {
            activityWeakReference = new WeakReference<BargainPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BargainPayActivity activity = activityWeakReference.get();
            // Messages that arrive after the activity is gone are dropped.
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_HANDLE_PAYMENT:
                        activity.handlePayment(msg.obj);
                        break;
                    case MESSAGE_COUNT_DOWN:
                        activity.countDown();
                        break;
                }
            }
        }
    }

    private class ReceiverWXPay extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_pay_errCode".equalsIgnoreCase(intent.getAction())) {
                // 0 means success and -2 means cancelled; any other code, including a missing
                // extra read as -1, counts as a failure.
                switch (intent.getIntExtra("errCode", -1)) {
                    case 0:
                        paymentSuccess();
                        break;
                    case -2:
                        paymentError("取消支付");
                        break;
                    default:
                        paymentError("订单支付失败");
                        break;
                }
            }
        }
    }
}
