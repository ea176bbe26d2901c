/*
 * Shows a deposit voucher for the order id passed in the launching intent, then polls the server
 * until the voucher's status moves on. getData fetches the details and builds a QR code of the
 * voucher string. Its listener posts INITVIEW so the handler fills the views and starts waitLoop.
 * Each poll response is re-sent while its status equals the status field; otherwise
 * changeViewByStatus reacts and usually queues the same poll request again. When the activity
 * finishes, pending messages and tagged requests are dropped, the bitmap is recycled and a cancel
 * request for the voucher is sent.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.PaymentVoucherDataBean;
import cn.com.dordevel.beans.WaitLoopDataBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.qrcode.EncodingHandler;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonParseError;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

/**
 * 订金凭证界面
 */
public class OrderVoucherActivity extends BaseFragmentActivity implements View.OnClickListener{
	private static final int INITVIEW = 1000;
	private static final int RESTARTLOOP = 1001;
	/**
	 * Delay in milliseconds before RESTARTLOOP re-runs waitLoop after a failed poll while the
	 * device has no network.
	 */
	private final int INTERVAL = 30000;//无网络时重新轮询的间隔 30秒
	private RequestQueue mQueue = null;
	private String order_id = null;
	private PaymentVoucherDataBean.PaymentVoucherBean mBean = null;
	private Handler mHandler = null;
	private Bitmap qrCodeBitmap = null;
	/**
	 * Last known voucher status, compared with each poll result; it starts at 0 and is changed
	 * only in onActivityResult.
	 */
	private int status = 0;
	
	private GsonRequest<WaitLoopDataBean> waitRequest = null;
	private Response.Listener<WaitLoopDataBean> waitListener = null;
	private GsonErrorListener waitErrorListener = null;
	private WaitLoopDataBean.WaitLoopBean mLoopBean = null;
	private Map<String, String> waitParams = null;
	private ViewStub waitLoopStub = null;
	private View waitView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_voucher_layout);
		setTitle("订金凭证");
		
		mQueue = Volley.newRequestQueue(this);
		order_id = getIntent().getStringExtra("order_id");
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initView(mBean);
					waitLoop();
					break;
				case RESTARTLOOP:
					waitLoop();
				default:
					break;
				}
			};
		};
		
		waitListener = new Response.Listener<WaitLoopDataBean>() {

			@Override
			public void onResponse(WaitLoopDataBean obj) {
				mLoopBean = obj.getData();
				// An unchanged status re-queues the same request object straight away, so polling
				// continues with no delay between responses.
				if (status == mLoopBean.getStatus()) {
					mQueue.add(waitRequest);
				}else {
					changeViewByStatus(mLoopBean.getStatus());
				}
			}
		};
		
		
		waitErrorListener = new GsonErrorListener() {
			
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// A parse error whose message is "SSO" ends polling, because nothing is re-queued.
				// Any other parse error polls again at once. A network error polls again at once
				// if the network is up, or after INTERVAL if it is down.
				if (error instanceof GsonParseError) {
					if ("SSO".equalsIgnoreCase(error.getMessage())) {
						FileUtil.saveLog("sso return loop");
					}else {
						FileUtil.saveLog("loop restart ");
						mQueue.add(waitRequest);
					}
				}else{
					if (Util.isNetworkAvailable(OrderVoucherActivity.this)) {
						FileUtil.saveLog("connect time out loop restart ");
						mQueue.add(waitRequest);
					}else {
						FileUtil.saveLog("wait 30s loop begin ");
						mHandler.sendEmptyMessageDelayed(RESTARTLOOP, INTERVAL);
					}
				}
			}
		};
		
		getData();
		((GlobalVariable)getApplication()).umengEvent(this, "CERTIFICATE_OPEN");
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
		// Cleanup runs only when the activity is really closing, not on every pause. Removing
		// RESTARTLOOP stops a delayed waitLoop from firing after finish. cancelAll drops every
		// request tagged with this class name. cancel() runs after cancelAll, so its own tagged
		// request is not swept away.
		if (isFinishing()) {
			mHandler.removeMessages(RESTARTLOOP);
			mQueue.cancelAll(getClass().getName());
			if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
				qrCodeBitmap.recycle();
			}
			qrCodeBitmap = null;
			cancel();
		}
	}
	
	/**
	 * 初始化界面
	 * @param mBean
	 */
	private void initView(PaymentVoucherDataBean.PaymentVoucherBean mBean) {
		if (mBean != null) {
			findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
			
			// 订单信息
			TextView tv_dealerName = (TextView) findViewById(R.id.tv_dealerName);
			tv_dealerName.setText(mBean.getDealer_name());
			TextView tv_expiredDate = (TextView) findViewById(R.id.tv_expiredDate);
			tv_expiredDate.setText(mBean.getExpired_date());
			TextView tv_text = (TextView) findViewById(R.id.tv_text);
			tv_text.setText(mBean.getText());
			TextView tv_money = (TextView) findViewById(R.id.tv_money);
			tv_money.setText(Util.formatPrice(mBean.getMoney()) + "元");
			
			// qrCodeBitmap is null when createQRCode hit a WriterException, and the image view
			// then keeps its layout default.
			if (qrCodeBitmap != null) {
				ImageView iv_qrImg = (ImageView) findViewById(R.id.iv_qrImg);
				iv_qrImg.setImageBitmap(qrCodeBitmap);
			}
			
			TextView tv_nordedorTel = (TextView) findViewById(android.R.id.text1);
			// Appends the service number to whatever text the layout already gives this view.
			tv_nordedorTel.append(getString(R.string.nordedor_tel_num));
			
			// The stub is only looked up here, so changeViewByStatus case 1 needs this branch to
			// have run first. waitLoop has the same non-null mBean precondition, so polling never
			// starts without it.
			waitLoopStub = (ViewStub) findViewById(R.id.vs_waitLoop);
			findViewById(R.id.ll_callLayout).setOnClickListener(this);
		}else {
			FileUtil.saveLog("==PaymentVoucherBean==mBean为null");
		}
	}
	
	/**
	 * 获取订金凭证详情
	 */
	private void getData() {
		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		
		// 1 = POST
		GsonRequest<PaymentVoucherDataBean> gsonRequest = new GsonRequest<PaymentVoucherDataBean>(this, 1,((GlobalVariable)getApplication()).getPaymentVoucherAPI() , PaymentVoucherDataBean.class, new Response.Listener<PaymentVoucherDataBean>() {

			@Override
			public void onResponse(PaymentVoucherDataBean obj) {
				mBean = obj.getData();
				// The QR side is 150 dp converted to pixels for this screen's density.
				int width = Util.dipTopx(150.0F, getResources().getDisplayMetrics().density);
				if (mBean != null) {
					createQRCode(mBean.getPayment_voucher(), width);
				}
				// INITVIEW is sent even when mBean is null. initView and waitLoop then only log,
				// so no polling starts.
				mHandler.sendEmptyMessage(INITVIEW);
				dismissLoadingView();
			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				OrderVoucherActivity.this.dismissLoadingView();
			}
		}, params);
		
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}
	
	private void waitLoop(){
		if (mBean == null) {
			FileUtil.saveLog("waitloop bean null");
		}else {
			// The poll request and its parameter map are built once, with the status field's value
			// at that moment (0 on the first call). Later calls re-add the same waitRequest.
			if (waitParams == null) {
				waitParams = new HashMap<String, String>();
				waitParams.put("status", status + "");
				waitParams.put("voucher", mBean.getPayment_voucher());
				
				waitRequest = new GsonRequest<WaitLoopDataBean>(this, 1, ((GlobalVariable)getApplication()).getWaitPaymentVoucherAPI(), WaitLoopDataBean.class, waitListener, waitErrorListener, waitParams);
				waitRequest.setTag(getClass().getName());
			}
			FileUtil.saveLog("loop begin");
			mQueue.add(waitRequest);
		}
	}
	
	/**
	 * 生成二维码
	 * @param payment_voucher
	 * @param height
	 */
	private void createQRCode(String payment_voucher,int height){
		try {
			qrCodeBitmap = EncodingHandler.createQRCode(payment_voucher, height);
		} catch (WriterException e) {
			e.printStackTrace();
			FileUtil.saveLog("生成二维码出错");
			if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
				qrCodeBitmap.recycle();
			}
			qrCodeBitmap = null;
		}
	}
	
	/**
	 * 根据当前的状态改变页面
	 * @param status
	 */
	private void changeViewByStatus(int status){
		switch (status) {
		case 1:
			if (waitView == null) {
				// The first status-1 result inflates the waiting overlay and starts its frame
				// animation. Later ones just make the already inflated view visible again.
				waitView = waitLoopStub.inflate();
				ImageView iv_voucherWait = (ImageView) findViewById(R.id.iv_voucherWait);
				AnimationDrawable animationDrawable = (AnimationDrawable) iv_voucherWait.getDrawable();
				animationDrawable.start();
			}else {
				waitView.setVisibility(View.VISIBLE);
			}
			waitView.setOnClickListener(this);
			waitParams.put("status", status + "");
			mQueue.add(waitRequest);
			break;
		case 2:
			Intent intent = new Intent(this, CheckOrderActivity.class);
			intent.putExtra("model", mLoopBean.getDetail());
			intent.putExtra("voucher", mBean.getPayment_voucher());
			intent.putExtra("order_id", order_id);
			// Request code 0 is the value onActivityResult checks for.
			startActivityForResult(intent, 0);
			break;
		case 3:
			waitParams.put("status", status + "");
			mQueue.add(waitRequest);
			break;
		default:
			FileUtil.saveLog("出现状态意外的可能");
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Setting the field to 3 makes later poll results with status 3 count as
				// unchanged, so they are simply re-sent.
				status = 3;
				mLoopBean.setStatus(status);
				changeViewByStatus(status);
			}else if (resultCode == RESULT_CANCELED) {
				// Finishing here triggers the isFinishing cleanup in onPause, including the cancel
				// request.
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_callLayout:
			// The dashes are stripped from the resource number for the tel: URI. ACTION_DIAL opens
			// the dialer with the number filled in rather than placing the call.
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+getString(R.string.nordedor_tel_num).replace("-", "")));
			startActivity(intent);
			((GlobalVariable)getApplication()).umengEvent(this, "CERTIFICATE_CUSTOMERSERVICE");
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Asks the server to cancel the voucher without waiting for the result, since both listeners
	 * ignore it. Nothing is sent if the voucher details never loaded.
	 */
	private void cancel(){
		if (mBean != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("voucher", mBean.getPayment_voucher());
			
			GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, ((GlobalVariable)getApplication()).getCancelPaymentVoucherAPI(), BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

				@Override
				public void onResponse(BaseJsonBean obj) {
				}
			}, new GsonErrorListener() {
				@Override
				public void onGsonErrorRespinse(VolleyError error) {
				}
			}, params);
			gsonRequest.setTag(getClass().getName());
			mQueue.add(gsonRequest);
		}
	}
	
}
