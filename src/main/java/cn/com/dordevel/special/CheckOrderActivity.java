/*
 * Shows a vehicle trade passed in through the intent (model name, VIN, price and a picture) and
 * lets the user confirm it, report a different car, or back out. Each choice posts the intent's
 * voucher to its own endpoint through one shared request queue. Confirming swaps to an in-page
 * success panel. Reporting a mismatch finishes with result -1. Backing out through the dialog
 * sends a cancel request and finishes with result 0. The picture is sized and loaded from a
 * handler message sent in onCreate after initView has bound the views.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.WaitLoopDataBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 确认交易信息验证
 */
public class CheckOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Trade details from the serializable extra model. When the extra is missing this stays null,
	 * the views are left unfilled and no image load is scheduled.
	 */
	private WaitLoopDataBean.DetailBean detailBean = null;

	private RequestQueue mQueue = null;

	/**
	 * Voucher from the intent, sent as the only parameter of the confirm, mismatch and cancel
	 * requests.
	 */
	private String mVoucher = null;

	private Handler mHandler = null;

	/**
	 * Message code that sizes and fills the car image once onCreate has set up the views.
	 */
	private final static int LOADINGIMG = 1000;

	private ImageView carImg = null;

	/**
	 * Becomes visible only after a successful confirm; its visibility also decides whether back
	 * does anything.
	 */
	private LinearLayout successLayout = null;

	private String order_id = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_order_layout);
		setTitle("确认您的交易");
		order_id = getIntent().getStringExtra("order_id");
		// One queue serves this screen, and every request added to it is tagged with the class
		// name.
		mQueue = Volley.newRequestQueue(this);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOADINGIMG:
						// The height is set to half the screen width, so a 1080 px wide screen
						// gets a 540 px tall image area, with a gray background until the picture
						// arrives.
						ViewGroup.LayoutParams params = carImg.getLayoutParams();
						int w = getResources().getDisplayMetrics().widthPixels;
						int h = w / 2;
						params.height = h;
						carImg.setLayoutParams(params);
						carImg.setBackgroundColor(getResources().getColor(R.color.gray_color5));
						loadImage(detailBean.getModel().getPic(), carImg);
						break;
					default:
						break;
				}
			}
		};

		detailBean = (WaitLoopDataBean.DetailBean) getIntent().getSerializableExtra("model");
		mVoucher = getIntent().getStringExtra("voucher");
		if (detailBean != null) {
			initView(detailBean);
			// Sent only after initView has run, because the handler relies on carImg and
			// detailBean.
			mHandler.sendEmptyMessage(LOADINGIMG);
		}else{
			FileUtil.saveLog("传递页面数据为空");
		}
		setSlidingMenu(false);
		((GlobalVariable) getApplication()).umengEvent(CheckOrderActivity.this, "TRADECONFIRM_OPEN");
	}

	private void initView(WaitLoopDataBean.DetailBean detailBean) {

		TextView carModelView = (TextView) findViewById(R.id.tv_carModel);
		carModelView.setText(detailBean.getModel().getName());

		TextView vinView = (TextView) findViewById(R.id.tv_vin);
		// The VIN is appended to the label's existing text, or the label is hidden when the VIN is
		// blank.
		if (StringUtils.isNotBlank(detailBean.getVin()))
			vinView.append(detailBean.getVin());
		else
			vinView.setVisibility(View.GONE);

		TextView priceView = (TextView) findViewById(R.id.tv_price);
		priceView.setText(Util.formatPriceNumber(detailBean.getModel().getPrice()) + "元");

		TextView submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);

		TextView errorCarView = (TextView) findViewById(R.id.tv_differCar);
		errorCarView.setOnClickListener(this);

		carImg = (ImageView) findViewById(R.id.iv_carImg);

		successLayout = (LinearLayout) findViewById(R.id.ll_successLayout);

		findViewById(R.id.tv_showOrder).setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				showCancelDailog();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back never calls super, so it cannot close the screen directly. Before success it asks
		// for confirmation, and once the success panel shows it is ignored.
		if (successLayout == null || successLayout.getVisibility() != View.VISIBLE)
			showCancelDailog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				submit();
				((GlobalVariable) getApplication()).umengEvent(CheckOrderActivity.this, "TRADECONFIRM_CONFIRM");
				break;
			case R.id.tv_differCar:
				differCar();
				((GlobalVariable) getApplication()).umengEvent(CheckOrderActivity.this, "TRADECONFIRM_DENY");
				break;
			// Opens order detail for this order_id without finishing this screen.
			case R.id.tv_showOrder:
				Intent intent = new Intent(CheckOrderActivity.this, OrderDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			default:
				break;
		}
	}

	/**
	 * Confirms the trade. For any parsed response it hides the loading view and switches to the
	 * success view without reading the bean, while an error only hides the loading view.
	 */
	private void submit() {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("voucher", mVoucher);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication())
						.getConfirmPaymentVoucherAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						dismissLoadingView();
						showSuccessView();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * Reports that the car does not match. On a response the screen finishes with result code -1,
	 * the value of Activity.RESULT_OK, for the caller to act on.
	 */
	private void differCar() {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("voucher", mVoucher);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication())
						.getDifferPaymentVoucherAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						setResult(-1);
						dismissLoadingView();
						finish();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);

		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);

	}

	/**
	 * Sends the cancel request without a loading view, and both callbacks are empty, so nothing
	 * here reacts to its outcome.
	 */
	private void cancel() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("voucher", mVoucher);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication())
						.getCancelPaymentVoucherAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
					}
				}, new GsonErrorListener() {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {

			}
		}, params);

		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);

	}

	/**
	 * Reached from home or back. Confirming queues the cancel request, sets result 0
	 * (Activity.RESULT_CANCELED) and finishes without waiting for a response.
	 */
	private void showCancelDailog() {
		final ExposeDialog exposeDialog = new ExposeDialog(this, R.layout.cancel_dialog_layout,
				new ExposeDialog.OnConfirm2ClickListener() {
					@Override
					public void onConfirmClick(String exposeString) {
						cancel();
						setResult(0);
						finish();
					}
				});
		exposeDialog.show();
	}


	/**
	 * Loads through the application's shared image loader, keyed by this class name; the callback
	 * makes the view visible and sets the drawable.
	 */
	private void loadImage(String url, final ImageView imageView) {
		FileUtil.saveLog("图片下载地址＝" + url);
		((GlobalVariable)getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}

				});
	}
	
	/**
	 * Builds a sized picture URL. For example, "a/b.jpg" with 400 and 200 becomes
	 * "a/b!400x200.jpg", and "a/b.jpg!small" becomes "a/b.jpg!400x200.jpg", because the suffix
	 * after the last "!" is replaced.
	 */
	private String getPicUrl(String url,int w,int h) {
		FileUtil.saveLog("图片原始下载地址＝" + url);
		String result = "";
		if (StringUtils.contains(url, "!")) {
			result = StringUtils.substringBeforeLast(url, "!") + "!" + w + "x" + h + ".jpg";
		} else {
			result = StringUtils.substringBeforeLast(url, ".") + "!" + w + "x" + h + ".jpg";
		}
		return result;
	}
	
	/**
	 * Hides the action bar and the scroll content so only the success panel remains, and keeps the
	 * sliding menu disabled.
	 */
	private void showSuccessView(){
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		successLayout.setVisibility(View.VISIBLE);
		setSlidingMenu(false);
		findViewById(R.id.sv_View).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}

	/**
	 * Here the analytics pause call follows super.onPause, the reverse of the order used in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}
}
