/*
 * Shows the agreed deal for an order and lets the user confirm payment of the deposit. Every step
 * goes through one Handler: GETDATA starts the detail request, INITVIEW fills the fields, HTTP_PAY
 * sends the payment request after the user confirms in a dialog, and HTTP_PAY_SUCCESS closes this
 * screen and opens the order's chat room. Both requests post the order_id taken from the launching
 * intent. Each failure path only hides the loading view and keeps the screen open.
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

public class ConfirmBuyCarActivity extends BaseFragmentActivity {
	private static final String LOGTAG = "ConfirmBuyCarActivity:";
	/**
	 * Message codes for the handler; each network callback posts one of these rather than touching
	 * views directly.
	 */
	private static final int GETDATA = 1001;
	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;
	private static final int HTTP_PAY = 1004;
	private static final int HTTP_PAY_SUCCESS = 1005;
	private static final int HTTP_PAY_ERROR = 1006;
	private LinearLayout main_layout;
	private LinearLayout bottom_btn_layout;
	private TextView confirm_btn;
	private TextView brand_name;
	private TextView series_name;
	private TextView model_name;
	private TextView transacted_price_name;
	private TextView price1_name;
	private TextView price2_name;
	private TextView description;
	/**
	 * Deal details from the server; null until the detail request answers, and still null if the
	 * reply has no data.
	 */
	private ConfirmBuyCarBaseBean.ConfirmBuyCarBean bean;
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_buy_car);
		setTitle("确认购车");

		bottom_btn_layout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(ConfirmBuyCarActivity.this,"CONFIRM_PAY");
				// The left button only closes the dialog; payment starts only from the right
				// button.
				final CommonDialog dialog = new CommonDialog(
						ConfirmBuyCarActivity.this, "确认支付",
						"您的保证金将被作为车款的一部分支付给您的销售顾问，一旦支付将不予退还。", "取消", "确认支付");
				dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
					@Override
					public void doRightBtnClick() {
						dialog.dismiss();
						// Payment goes through the handler so the loading view is shown before the
						// request is sent.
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
					Toast.makeText(ConfirmBuyCarActivity.this, "确认成功",
							android.widget.Toast.LENGTH_SHORT).show();
					// The screen finishes before the chat room starts, so back navigation does not
					// return here. With FLAG_ACTIVITY_CLEAR_TOP, an existing chat room instance in
					// the task is brought forward and any activities above it are cleared.
					finish();
					Intent intent = new Intent(ConfirmBuyCarActivity.this, BargainOrderChatRoomActivity.class);
					// The same order_id this screen received is passed on to the chat room.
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

		// Posted rather than called directly, so the first load runs from the message loop after
		// onCreate returns.
		handler.sendEmptyMessage(GETDATA);
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getClinchDealAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", getIntent().getStringExtra("order_id"));
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// method 1 is POST
		GsonRequest<ConfirmBuyCarBaseBean> gosnRequest = new GsonRequest<ConfirmBuyCarBaseBean>(
				this, 1, url, ConfirmBuyCarBaseBean.class,
				new Response.Listener<ConfirmBuyCarBaseBean>() {
					@Override
					public void onResponse(ConfirmBuyCarBaseBean baseBean) {
						// A null payload still leads to INITVIEW; showData checks for null and
						// then shows nothing.
						bean = baseBean.getData();
						handler.sendEmptyMessage(INITVIEW);
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
					}

				}, params);
		mQueue.add(gosnRequest);
	}

	private void doConfirmPay() {
		String url = ((GlobalVariable) getApplication()).getClinchDealPayAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", getIntent().getStringExtra("order_id"));
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(
				this, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// The server's result flag decides the outcome, so a false result and an
						// HTTP error both end in HTTP_PAY_ERROR.
						if (baseBean.isResult()) {
							handler.sendEmptyMessage(HTTP_PAY_SUCCESS);
						} else {
							handler.sendEmptyMessage(HTTP_PAY_ERROR);
						}
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_PAY_ERROR);
						FileUtil.saveLog(LOGTAG+"doConfirmPay|onGsonErrorRespinse");
					}

				}, params);
		mQueue.add(gosnRequest);
	}

	private void showData() {
		if (bean != null) {
			brand_name.setText(bean.getBrand_name());
			series_name.setText(bean.getSeries_name());
			model_name.setText(bean.getModel_name());
			// The transacted price is shown without a unit, while the two amounts below get the 元
			// suffix.
			transacted_price_name.setText(formatPrice(bean
					.getTransacted_price()));
			price1_name.setText(formatPrice(bean.getDeduction_money()) + "元");
			price2_name.setText(formatPrice(bean.getBargain_money()) + "元");
			description.setText(bean.getDescription());

			// Both layouts become visible only here, so they stay in their layout state until
			// valid data arrives.
			bottom_btn_layout.setVisibility(View.VISIBLE);
			main_layout.setVisibility(View.VISIBLE);
		}
	}

	private String formatPrice(int price) {
		// The ",###" pattern groups digits in threes using the default locale's separator; for
		// example, 1234567 becomes "1,234,567" where the separator is a comma, and -1500 becomes
		// "-1,500".
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(price);
	}
	
	@Override
	protected void onPause(){
		((GlobalVariable)getApplication()).umengOnPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}

}
