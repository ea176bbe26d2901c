/*
 * Shows a deposit payment screen for one special-offer model and takes the payment. The id from
 * the launching intent is posted to the pay-detail API, and the response is handed to the UI
 * thread through the Handler, which fills the view. The user can offset the deposit with car gold
 * and then account balance, and calcPayMoney keeps the amount due current after every toggle. On
 * submit, the split amounts go to the pay-action API; the server either says no further payment is
 * needed or the activity opens an Alipay PayTask on a worker thread. The PayTask result comes back
 * through the same Handler to show success or a failure toast.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.alipay.Result;
import cn.com.dordevel.beans.PayActionDataBean;
import cn.com.dordevel.beans.PayDataBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AlipayPayHelper;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付订金
 *
 */
public class PayActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * 请求队列
     */
    private RequestQueue mQueue = null;
    /**
     * Read once from the launching intent in onCreate; sent again as the order key in payAction.
     */
    private String special_models_id = null ;
    private Handler mHandler = null ;
    /**
     * Set by the detail response and read by every later step (initView, calcPayMoney, payAction).
     * It stays null until that response arrives.
     */
    private PayDataBean.PayBean mBean = null ;
    private TextView balanceView = null;
    private TextView goldView = null ;
    private TextView payPrice = null ;
    
    /**
     * Amount still due after deductions. calcPayMoney rewrites it, payAction sends it as
     * real_cashes, and pay formats it into the Alipay order.
     */
    private double payMoney = 0;
    /**
     * The full deposit from the server; each recalculation starts from this value.
     */
    private double bargainMoney = 0;
    /**
     * Portions of the deposit covered by car gold and by balance, sent as model_cashes and cashes.
     */
    private double goldMoney = 0;
    private double balanceMoney = 0;
    
    private CheckBox goldBox = null ;
    private CheckBox balanceBox = null ;
    /**
     * What values for the Handler: show the fetched detail, take an Alipay result, and turn off
     * the sliding menu after success.
     */
    private static final int INITVIEW = 1000 ;
    
    private final static int SDK_PAY_FLAG = 1001;
    
    /**
     * Stays null until initView runs with status 1; onBackPressed relies on that null check.
     */
    private LinearLayout successLayout = null ;
    private final static int BAN_SLIDE = 1003;
    /**
     * Order data from the pay-action response; its order id opens the order detail page from the
     * success layout.
     */
    private PayActionDataBean.PayActionBean mActionBean = null ;
    
    
    /**
     * The Handler is created here on the main thread, so messages from the network callback and
     * from the pay thread both run on the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付订金");
        setContentView(R.layout.pay_layout);
        mQueue = Volley.newRequestQueue(this);
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case INITVIEW:
                    initView(mBean);
                    break;
                case SDK_PAY_FLAG:
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        // Status 8000 takes the success path too, so a pending confirmation shows
                        // the success view instead of a failure toast.
                        showSuccessView();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败 "8000"代码支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准
                        if (TextUtils.equals(resultStatus, "6001")) {
                        	Toast.makeText(PayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                        	dismissLoadingView();
						}else if(TextUtils.equals(resultStatus, "6002")){
							Toast.makeText(PayActivity.this, "网络异常,请检查网络连接!", Toast.LENGTH_SHORT).show();
							dismissLoadingView();
						}else{//其他状态，一概认为支付失败
							Toast.makeText(PayActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
							dismissLoadingView();
						}
                    }
                    break;
                case BAN_SLIDE:
					//禁止滑动
					setSlidingMenu(false);
					// Sent 200 ms after the success view appears, so the sliding menu is disabled
					// only once the overlay is showing.
					break;
                }
            }
        };
        special_models_id = getIntent().getStringExtra("special_models_id");
        // The id is passed as-is; a missing extra makes it null in the request map.
        getData(special_models_id);
    }
    
    /**
     * Posts the model id and waits for the detail. On success it stores mBean and posts INITVIEW
     * instead of building the view inside the callback. On error it only removes the loading view,
     * which leaves the layout unfilled.
     */
    private void getData(String special_models_id){
        showLoadingView(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("special_models_id", special_models_id);
        GsonRequest<PayDataBean> gsonRequest = new GsonRequest<PayDataBean>(
                                                                                    this, 
                                                                                    Request.Method.POST,
                                                                                    ((GlobalVariable) getApplication()).getPayDetailAPI(),
                                                                                    PayDataBean.class,
                                                                                    new Response.Listener<PayDataBean>() {
                                                                                        @Override
                                                                                        public void onResponse(PayDataBean response) {
                                                                                            mBean = response.getData();
                                                                                            dismissLoadingView();
                                                                                            mHandler.sendEmptyMessage(INITVIEW);
                                                                                        }
                                                                                    },
                                                                                    new GsonErrorListener(this) {
    
                                                                                        @Override
                                                                                        public void onGsonErrorRespinse(
                                                                                                VolleyError error) {
                                                                                            dismissLoadingView();
                                                                                        }
                                                                                    }, params);
        // Tags the request with the class name so it can be matched by tag in the queue.
        gsonRequest.setTag(getClass().getName());
        mQueue.add(gsonRequest);
    }
    
    
    /**
     * Does nothing when the bean is null. Status 1 reveals the root layout and wires every
     * control. Any other status hides sv_View. Each listener that calcPayMoney and onClick rely on
     * is registered only here.
     */
    private void initView(PayDataBean.PayBean payBean){
        // if status == 1 success 
    	if(payBean != null ){
    	    if(payBean.getStatus() == 1){
    	        findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
    	        
    	        bargainMoney = payBean.getBargain_money();
    	        
    	        TextView carModelView = (TextView) findViewById(R.id.tv_model);
    	        carModelView.setText(payBean.getSeries_name()+" "+payBean.getModel_name());
    	        
    	        TextView specialPrice = (TextView) findViewById(R.id.tv_specialPrice);
    	        specialPrice.setText("特价："+Util.formatPriceNumber(payBean.getSpecial_price())+"元");
                TextView price = (TextView) findViewById(R.id.tv_price);
                price.setText("指导价："+Util.formatPriceNumber(payBean.getGuide_price())+"元");
                price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                
                TextView bargainMoneyView = (TextView) findViewById(R.id.tv_bargain_money);
                bargainMoneyView.setText("看车订金 "+Util.formatPriceNumber(payBean.getBargain_money())+" 元");
                Spannable span = (Spannable) bargainMoneyView.getText();
                // The span starts at index 4, the space after the four-character prefix, and ends
                // before the final character. For text "看车订金 500 元" (length 10) it covers " 500 ",
                // so only the amount is orange and 20dp.
                span.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.orange_color)), 4, bargainMoneyView.getText().length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(20, true), 4, bargainMoneyView.getText().length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                balanceView = (TextView) findViewById(R.id.tv_balance);
                // Before any deduction the label shows the lesser of the balance and the whole
                // deposit. For example, a balance of 1000 against a deposit of 500 shows 500.00.
                balanceView.setText("(可抵用"+Util.formatNumber(getCouponPrice(payBean.getArrived_balance(), bargainMoney), 2, 2)+"元)");
                
                balanceBox = (CheckBox) findViewById(R.id.cb_balanceCheck);
                
                // A zero or negative balance leaves the row without listeners and disables the
                // checkbox, so the balance can never be checked and balanceMoney stays 0.
                if(Double.compare(payBean.getArrived_balance(), 0d) > 0 ){
                    findViewById(R.id.rl_balanceLayout).setOnClickListener(this);
                    balanceBox.setOnClickListener(this);
                }else{
                    balanceBox.setEnabled(false);
                    balanceView.setTextColor(this.getResources().getColor(R.color.gray_color3));
                    ((TextView)findViewById(android.R.id.text1)).setTextColor(this.getResources().getColor(R.color.gray_color3));
                }
                
                goldView = (TextView) findViewById(R.id.tv_gold);
                goldView.setText("(可抵用"+Util.formatNumber(getCouponPrice(payBean.getCar_gold(), bargainMoney), 2, 2)+"元)");
                
                goldBox = (CheckBox) findViewById(R.id.cb_goldCheck);
                
                if(Double.compare(payBean.getCar_gold(), 0d) > 0 ){
                    findViewById(R.id.rl_goldLayout).setOnClickListener(this);
                    goldBox.setOnClickListener(this);
                    // Car gold starts checked whenever some is available, so the first
                    // calcPayMoney already deducts it.
                    goldBox.setChecked(true);
                }else{
                    goldBox.setEnabled(false);
                    goldView.setTextColor(this.getResources().getColor(R.color.gray_color3));
                    ((TextView)findViewById(android.R.id.text2)).setTextColor(this.getResources().getColor(R.color.gray_color3));
                }
                
                payPrice = (TextView) findViewById(R.id.tv_payPrice);
                TextView submitView = (TextView) findViewById(R.id.tv_submit);
                submitView.setOnClickListener(this);
                
                successLayout = (LinearLayout) findViewById(R.id.ll_successLayout);
                TextView showOrderView = (TextView) findViewById(R.id.tv_showOrder);
                showOrderView.setOnClickListener(this);
                
                // Must run after goldBox, balanceBox, balanceView and payPrice are assigned above,
                // because calcPayMoney reads all four.
                calcPayMoney(payBean);
    	    }else{
    	        findViewById(R.id.sv_View).setVisibility(View.GONE);
    	    }
    	}
    }
    
    /**
     * 支付价格计算
     */
    private void calcPayMoney(PayDataBean.PayBean payBean){
        // Gold is deducted before balance, so balance only covers what gold leaves. With deposit
        // 500, gold 200 and balance 1000, both checked: goldMoney=200, payMoney=300,
        // balanceMoney=min(1000,300)=300, payMoney=0.
        if(payBean!=null){
            payMoney = bargainMoney;
            
            if(goldBox.isChecked()){
                // 购车金额抵扣
                goldMoney = getCouponPrice(payBean.getCar_gold(),payMoney);
                payMoney = payMoney - goldMoney;
            }else{
                // 没有使用购车金抵扣
                goldMoney = 0d;
            }
            
            if(balanceBox.isChecked()){
                // 余额金额抵扣
                balanceMoney = getCouponPrice(payBean.getArrived_balance(), payMoney);
                payMoney = payMoney - balanceMoney;
                // While the balance is checked, the label shows the amount actually deducted,
                // since balanceMoney never exceeds the balance. In the example above it reads
                // 300.00 instead of 500.00.
                balanceView.setText("(可抵用"+Util.formatNumber(getCouponPrice(payBean.getArrived_balance(), balanceMoney), 2, 2)+"元)");
            }else{
                // 没有使用余额抵扣
                balanceMoney = 0d;
                balanceView.setText("(可抵用"+Util.formatNumber(getCouponPrice(payBean.getArrived_balance(), bargainMoney), 2, 2)+"元)");
            }
            
            payPrice.setText(Util.formatNumber(payMoney,2,2)+"元");
        }
    }
    
    /**
     * 判断比较值是否大于被比较值，大于则返回被比较值，小于则返回比较值
     * @param CouponPrice
     * @param price
     * @return
     */
    private double getCouponPrice(double CouponPrice,double price){
        // Works as a minimum: it returns the discount when it is less than or equal to the price,
        // and the price otherwise. This keeps either deduction from exceeding what is still due.
        double result = Double.compare(CouponPrice, price);
        if(result>0){
            return price;
        }else{
            return CouponPrice;
        }
    }

    /**
     * The row handlers flip their checkbox by hand before recalculating. Taps on the checkbox
     * itself have already toggled it, so those cases only recalculate. Each case also records a
     * named event through the application object.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_submit:
            paySubmit();
            
            ((GlobalVariable) getApplication()).umengEvent(this,
					"DEPOSIT_PAY");
            break;
        case R.id.tv_showOrder:
            Intent intent = new Intent(this,OrderDetailActivity.class);
            // Only reachable from the success layout, which appears after the pay-action response
            // has set mActionBean.
            intent.putExtra("order_id", mActionBean.getOrder_id());
            // CLEAR_TOP plus RESULT_OK and finish replace this screen with the order page and tell
            // the caller the payment finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.rl_balanceLayout:
            balanceBox.setChecked(balanceBox.isChecked()?false:true);
            calcPayMoney(mBean);
            
            ((GlobalVariable) getApplication()).umengEvent(PayActivity.this, "DEPOSIT_BALANCE");

            break;
        case R.id.cb_balanceCheck:
            calcPayMoney(mBean);

            ((GlobalVariable) getApplication()).umengEvent(PayActivity.this, "DEPOSIT_BALANCE");

            break;
        case R.id.rl_goldLayout:
            goldBox.setChecked(goldBox.isChecked()?false:true);
            calcPayMoney(mBean);

            ((GlobalVariable) getApplication()).umengEvent(PayActivity.this, "DEPOSIT_GOLD");

            break;
        case R.id.cb_goldCheck:
            calcPayMoney(mBean);

            ((GlobalVariable) getApplication()).umengEvent(PayActivity.this, "DEPOSIT_GOLD");

            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back works normally until the success layout is shown; after that the key is swallowed,
        // so the user leaves through the order link.
        if(successLayout == null || successLayout.getVisibility() == View.GONE){
            super.onBackPressed();
        }else if(successLayout.getVisibility() == View.VISIBLE){
            // 支付成功页面显示时屏蔽返回键
        }
    }
    
    /**
     * Used both for the no-payment-needed response and for Alipay status 9000 or 8000. It removes
     * the loading view left up by payAction and hides the action bar.
     */
    private void showSuccessView(){
        dismissLoadingView();
        if(getActionBar() != null){
            getActionBar().hide();
        }
        successLayout.setVisibility(View.VISIBLE);
        // Makes the overlay clickable so taps land on it. onClick has no case for its id, so those
        // taps do nothing.
        successLayout.setOnClickListener(this);
        mHandler.sendEmptyMessageDelayed(BAN_SLIDE,200);
    }
    
    /*********************************支付方法************************************/
    private void paySubmit(){
        // Zero is allowed: a fully covered deposit still goes to the server, just without a
        // payment_type. A negative amount is only logged, and nothing is sent.
        if(Double.compare(payMoney, 0d) >= 0){
            payAction(mBean);
        }else{
            FileUtil.saveLog("支付金额计算错误，出现负数");
        }
    }
    
    // 向服务端提交订单，服务端返回是否需要调起支付宝支付
    private void payAction(PayDataBean.PayBean payBean){
        // The loading view stays up through the whole flow. It is removed on a network error, in
        // showSuccessView, or by a failed or cancelled Alipay result.
        if(payBean != null ){
            if(!isShowingLoadingView()){
                showLoadingView(false);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("special_models_id", special_models_id);
            // The doubles are sent in Java's default string form, for example 300.0 instead of a
            // two-decimal string.
            params.put("cashes", balanceMoney+"");
            params.put("model_cashes", goldMoney+"");
            params.put("real_cashes", payMoney+"");
            // Alipay is requested only when money is still due; the server's ispay flag then
            // decides whether pay() runs.
            if(Double.compare(payMoney, 0d) > 0){
                params.put("payment_type", "alipay");
            }
            
            GsonRequest<PayActionDataBean> gsonRequest = new GsonRequest<PayActionDataBean>(
                    this, 
                    Request.Method.POST,
                    ((GlobalVariable) getApplication()).getPayActionAPI(),
                    PayActionDataBean.class,
                    new Response.Listener<PayActionDataBean>() {
                        @Override
                        public void onResponse(PayActionDataBean response) {
                            mActionBean = response.getData();
                            if(mActionBean.isIspay()){
                                pay(mActionBean);
                            }else{// 无需第三方支付
                                showSuccessView();
                            }
                        }
                    },
                    new GsonErrorListener(this) {

                        @Override
                        public void onGsonErrorRespinse(
                                VolleyError error) {
                            dismissLoadingView();
                        }
                    }, params);
            gsonRequest.setTag(this.getClass().getName());
            mQueue.add(gsonRequest);
        }else{
            FileUtil.saveLog("===payAction===payBean对象mBean为null");
        }
    }
    
    // 根据服务端返回的订单信息调起支付宝支付
    private void pay(PayActionDataBean.PayActionBean payBean){
        if(payBean != null ){
            // The amount comes from this activity's payMoney formatted to two decimals, not from
            // the server response. The order number and notify URL come from the pay-action
            // response.
            String orderInfo = AlipayPayHelper.getOrderInfo(payBean.getProduct_name(), payBean.getProduct_detail(),Util.formatNumber(payMoney, 2, 2), payBean.getSn(), payBean.getAlipay_notify_url());

            /**
             * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
             */
            String sign = AlipayPayHelper.sign(orderInfo);
            try {
                /**
                 * 仅需对sign 做URL编码
                 */
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the unencoded signature is used in payInfo.
                e.printStackTrace();
            }

            /**
             * 完整的符合支付宝参数规范的订单信息
             */
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                    + AlipayPayHelper.getSignType();

            // PayTask.pay blocks until Alipay returns, so it runs on a new thread and hands its
            // raw result string back as an SDK_PAY_FLAG message.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(PayActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);
                    // The message goes to the main-thread Handler, which parses it with Result and
                    // updates the UI.
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }else{
            FileUtil.saveLog("===pay===payBean对象mBean为null");
        }
    }
    
    /**
     * The application's resume hook runs before super.onResume, and its pause hook after
     * super.onPause, wrapping the visible period.
     */
    @Override
    protected void onResume() {
        ((GlobalVariable)getApplication()).umengOnResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable)getApplication()).umengOnPause(this);
    }
}
