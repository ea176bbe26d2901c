/*
 * Loads one maintenance order by id, then lets the user pay for it through one of two channels.
 * Taps do nothing until the load response sets orderBean. executePay then asks the server for
 * payment data. Depending on the reply, it goes straight to success, sends a WeChat request, or
 * signs and runs an Alipay task on a worker thread. WeChat results come back as a local broadcast
 * and Alipay results through the handler; both end in paymentSuccess or paymentError. onDestroy
 * unregisters the receiver, cancels the tagged requests and drops pending handler messages.
 */
package cn.com.dordevel.choosecar;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.alipay.Result;
import cn.com.dordevel.beans.MaintenanceOrderDataBean;
import cn.com.dordevel.beans.MaintenancePayResultBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AlipayPayHelper;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 保养订单支付：载入订单金额，选择微信或支付宝支付，支付成功后重新打开保养订单页
 */
public class MaintenancePayActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Used as the tag of every request this screen sends, so onDestroy can cancel them all with
	 * one call.
	 */
	public static final String TAG = MaintenancePayActivity.class.getSimpleName();
	public static final String KEY_MAINTENANCE_ORDER_ID = "maintenance_order_id";

	/**
	 * Sent as payment_type and compared again in the pay response to pick which SDK to launch.
	 */
	private static final String PAY_TYPE_WXPAY = "wxpay";
	private static final String PAY_TYPE_ALIPAY = "alipay";

	private RequestQueue requestQueue;
	private String orderId;
	/**
	 * Stays null until the order-index response arrives. onClick treats it as the gate for paying,
	 * and alipay reads the amount from it.
	 */
	private MaintenanceOrderDataBean.MaintenanceOrderBean orderBean;
	private TextView orderText;

	/** 支付宝结果在子线程取得，回到主线程处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops a result that arrives while the activity is finishing, so no dialog or new
			// screen is opened from a closing activity.
			if (!isFinishing()) {
				handleAlipayResult((String) msg.obj);
			}
		}
	};

	/** 微信支付结果 */
	private BroadcastReceiver receiverWxPay = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to -1 when the extra is missing. 0 counts as success, -2 shows the cancel
			// message, and any other code, including the default, shows the general failure
			// message.
			int errCode = intent.getIntExtra("errCode", -1);
			if (errCode == 0) {
				paymentSuccess();
			} else {
				paymentError(errCode == -2 ? "取消支付" : "订单支付失败");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_pay_layout);
		setTitle("支付方式");
		requestQueue = Volley.newRequestQueue(this);
		orderId = getIntent().getStringExtra(KEY_MAINTENANCE_ORDER_ID);
		// Listens for the same action name the WeChat result is broadcast under; it is
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverWxPay, new IntentFilter("wx_pay_errCode"));

		orderText = (TextView) findViewById(R.id.maintenance_pay_order_text);
		findViewById(R.id.maintenance_pay_weixin_text).setOnClickListener(this);
		findViewById(R.id.maintenance_pay_alipay_text).setOnClickListener(this);

		executeInit();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWxPay);
		requestQueue.cancelAll(TAG);
		// Passing null removes every pending callback and message, so an Alipay result posted by
		// the worker thread after destroy is never handled.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void executeInit() {
		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		// The request parameter uses the same key as the intent extra the id came from.
		params.put(KEY_MAINTENANCE_ORDER_ID, orderId);
		// method 1 is POST
		GsonRequest<MaintenanceOrderDataBean> gsonRequest = new GsonRequest<MaintenanceOrderDataBean>(this, 1,
				((GlobalVariable) getApplication()).getMaintenanceOrderIndexAPI(), MaintenanceOrderDataBean.class,
				new Response.Listener<MaintenanceOrderDataBean>() {
					@Override
					public void onResponse(MaintenanceOrderDataBean bean) {
						dismissLoadingView();
						// Setting orderBean here is what enables the two pay buttons.
						orderBean = bean.getData();
						// For example, sn "A1", title "X" and money "100" show three lines:
						// 订单号：A1, X and 应付金额：￥100.
						orderText.setText("订单号：" + orderBean.getSn() + "\n" + orderBean.getTitle() + "\n应付金额：￥"
								+ orderBean.getMoney());
					}
				}, new LoadingErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void executePay(final String type) {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_MAINTENANCE_ORDER_ID, orderId);
		params.put("payment_type", type);
		// method 1 is POST
		GsonRequest<MaintenancePayResultBean> gsonRequest = new GsonRequest<MaintenancePayResultBean>(this, 1,
				((GlobalVariable) getApplication()).getMaintenanceOrderPayAPI(), MaintenancePayResultBean.class,
				new Response.Listener<MaintenancePayResultBean>() {
					@Override
					public void onResponse(MaintenancePayResultBean bean) {
						dismissLoadingView();
						MaintenancePayResultBean.MaintenancePayResultDataBean data = bean.getData();
						// With no data the payment stops here: the problem is logged and the user
						// gets no message.
						if (data == null) {
							FileUtil.saveLog("准备数据出错，支付取消");
						} else if ("1".equals(data.getIspay())) {
							// 订单已支付
							paymentSuccess();
						} else if (PAY_TYPE_WXPAY.equals(type)) {
							wxpay(data);
						} else {
							alipay(data);
						}
					}
				}, new LoadingErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void alipay(MaintenancePayResultBean.MaintenancePayResultDataBean data) {
		// The amount comes from the order loaded at start, not from the pay response.
		String orderInfo = AlipayPayHelper.getOrderInfo(data.getProduct_name(), data.getProduct_detail(),
				orderBean.getMoney(), data.getSn(), data.getAlipay_notify_url());
		String sign = AlipayPayHelper.sign(orderInfo);
		try {
			// The signature is URL-encoded before it goes into payInfo. If encoding throws, the
			// raw signature is kept and the error is logged.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			FileUtil.saveLog(e.getMessage());
		}
		// Produces orderInfo&sign="<encoded sign>"&<sign type>, the string handed to PayTask.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayHelper.getSignType();
		// PayTask 会阻塞，在子线程中调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(MaintenancePayActivity.this).pay(payInfo);
				// Message what is 0 and obj is the raw result string, which handleMessage casts
				// back to String on the main thread.
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		}).start();
	}

	private void wxpay(MaintenancePayResultBean.MaintenancePayResultDataBean data) {
		IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, null);
		wxAPI.registerApp("YOUR_WX_APP_ID");
		// Both the installed check and the API-support check must pass; otherwise the request is
		// not sent and a dialog is shown.
		if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
			// The request is built from the server's prepay_id; the outcome arrives later through
			// receiverWxPay.
			wxAPI.sendReq(WeixinPayHelper.genPayReq(data.getPrepay_id()));
		} else {
			messageDialog.showDialogMessage("您尚未安装微信");
		}
	}

	/** 9000、8000 视为支付成功，6001 用户取消，6002 网络异常 */
	private void handleAlipayResult(String result) {
		// Result parses the raw string. TextUtils.equals handles a null status, which falls
		// through to the general failure message.
		String resultStatus = new Result(result).resultStatus;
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
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, MaintenanceOrderActivity.class);
		// With CLEAR_TOP, an order page already in the back stack is brought forward and the
		// activities above it are cleared. The order id extra tells it which order to show.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(KEY_MAINTENANCE_ORDER_ID, orderId);
		startActivity(intent);
		finish();
	}

	private void paymentError(String message) {
		messageDialog.showDialogMessage(message);
	}

	@Override
	public void onClick(View v) {
		// 订单载入前不能支付
		if (orderBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.maintenance_pay_weixin_text:
			executePay(PAY_TYPE_WXPAY);
			break;
		case R.id.maintenance_pay_alipay_text:
			executePay(PAY_TYPE_ALIPAY);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the load and pay requests; on a failed request it only hides the loading view.
	 */
	private class LoadingErrorListener extends GsonErrorListener {

		public LoadingErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			dismissLoadingView();
		}
	}
}
