/*
 * Lets the user set up and pay for a batch of red packets linked to the order passed in the
 * "order_id" extra. Startup POSTs the order to the page API and builds the form from the returned
 * data. Every network reply, payment result and broadcast is sent as a message code to one
 * Handler. That Handler runs loading, view setup, the pay request and the final result dialog in
 * order. The pay request's reply sends the payment on to PayTask on a worker thread, or to IWXAPI
 * with a PayReq signed here, or is treated as already done. WeChat results come back through a
 * local broadcast that is registered in onCreate and unregistered in onDestroy.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.alipay.Result;
import cn.com.dordevel.beans.RedPacketPayBaseBean;
import cn.com.dordevel.beans.SendRedPacketBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AlipayPayHelper;
import cn.com.dordevel.util.MD5;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.FlowLayout;
import cn.com.dordevel.widget.HomeWebView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发红包界面activity
 *
 */
public class SendRedPacketsActivity extends BaseFragmentActivity {
	
	/**
	 * Message codes for mHandler. Network callbacks, the payment thread and the broadcast receiver
	 * all report through these codes, so view changes happen in handleMessage on the thread that
	 * created the Handler.
	 */
	private static final int INITVIEW = 1000;
	private static final int INITVIEW_HTTP_START = 1001;
	private static final int INITVIEW_HTTP_ERROR = 1002;
	private static final int PAY_HTTP_START = 1003;
	private static final int PAY_HTTP_OK = 1004;
	private static final int PAY_HTTP_ERROR = 1005;
	private static final int PAY_OK_END = 1006;
	private static final int PAY_ERROR_END = 1007;
	private static final int PAY_ALI_START = 1008;
	
	/**
	 * Sent with both the page request and the pay request.
	 */
	private String order_id;
	
	private EditText num_edit;
	private EditText money_edit;
	private TextView person_num_tv;
	private FlowLayout titles_layout;
	private LinearLayout option_layout;
	private View divideView;
	private RelativeLayout who_btn;
	private RelativeLayout time_btn;
	private TextView money_tv;
	private TextView send_btn;
	private TextView change_btn;
	private TextView who_tv;
	private TextView time_tv;
	private TextView payway_tv;
	private TextView timeoutTv;
	private LinearLayout rootView;
	private ScrollView scrollView;
	
	private Dialog selectWhoDialog = null;
	/**
	 * Index into data.getReceive_lists(), 0 or 1 as chosen in the dialog. It is sent as
	 * receive_type only when receive_show is true.
	 */
	private int selectedWho = 0;
	private Dialog selectTimeDialog = null;
	private int selectedTime = 0;
	/**
	 * 0 maps to "wxpay", 1 to "alipay" and 2 to "cashes" in pocketPayHttpFun. sendCheck compares
	 * the amount with the balance only for 2.
	 */
	private int selectedPayWay = 0;
	private SendRedPacketPayWaySelectDialog sendRedPacketPayWaySelectDialog = null;
	/**
	 * Stays null until the page response arrives. initViews and every click handler read it, so
	 * they must not run before INITVIEW.
	 */
	private SendRedPacketBaseBean.SendRedPacketBean data = null;
	/**
	 * Set by initTitles and sent as title_id.
	 */
	private int selectedTitleId;
	
	/**
	 * Filled by the pay response and read by pocketPayFun right after PAY_HTTP_OK.
	 */
	private RedPacketPayBaseBean.RedPacketPayBean payData = null;
	
	/**
	 * Created by whichever request runs first. Both requests tag themselves with the class's
	 * simple name so onDestroy can cancel them together.
	 */
	private RequestQueue mQueue = null;
	private Handler mHandler;
	
	/**
	 * Both fields are rebuilt on every WeChat payment in payByWX.
	 */
	private IWXAPI msgApi = null;
	private PayReq req = null;
	private ReceiverWXPay receiverWXPay = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order_id = getIntent().getStringExtra("order_id");
		setContentView(R.layout.send_red_packets);
		setTitle("发红包");
		
		// Handles every code on the UI side. Success codes move the flow to the next step, and
		// error codes only hide the loader.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case INITVIEW:
					initViews();
					dismissLoadingView();
					break;
				// The request is started from here rather than straight from onCreate, so the
				// loading view is already showing when the request is queued.
				case INITVIEW_HTTP_START:
					showLoadingView(true);
					getDataFromServer();
					break;
				case INITVIEW_HTTP_ERROR:
				case PAY_HTTP_ERROR:
					dismissLoadingView();
					break;
				case PAY_HTTP_START:
					showLoadingView(false);
					pocketPayHttpFun();
					break;
				// The loader is hidden before payment starts because the payment screens take over
				// from here.
				case PAY_HTTP_OK:
					dismissLoadingView();
					pocketPayFun();
					break;
				// The screen stays open after a failure, so the user can change inputs and send
				// again.
				case PAY_ERROR_END:
					messageDialog.showDialogMessage("发送失败");
					break;
				// The screen closes only on success.
				case PAY_OK_END:
					messageDialog.showDialogMessage("发送成功");
					finish();
					break;
				// msg.obj is the raw string returned by PayTask.pay, parsed by Result. Only the
				// two statuses in the first test count as success, and every other status ends in
				// PAY_ERROR_END.
				case PAY_ALI_START:
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
						mHandler.sendEmptyMessage(PAY_OK_END);
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败,“8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "6001")) {
							// 该用户取消了支付
							mHandler.sendEmptyMessage(PAY_ERROR_END);
						}else if (TextUtils.equals(resultStatus, "6002")) {
							// 该用户网络出现问题
							mHandler.sendEmptyMessage(PAY_ERROR_END);
						}else {
							// 其他错误码
							mHandler.sendEmptyMessage(PAY_ERROR_END);
						}
					}
					break;
				}
			}
		};
		
		//注册微信支付回调广播
		receiverWXPay = new ReceiverWXPay();
		// This action string must match the one checked in ReceiverWXPay.onReceive.
		IntentFilter intentFilter = new IntentFilter("wx_pay_errCode");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverWXPay, intentFilter);
		
		mHandler.sendEmptyMessage(INITVIEW_HTTP_START);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the case handled in onOptionsItemSelected.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "红包规则");
		item.setIcon(R.drawable.ic_action_question_mark);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Opens the rules page in HomeWebView, passing the url and title extras.
			Intent intent = new Intent(SendRedPacketsActivity.this, HomeWebView.class);
			intent.putExtra("url", GlobalVariable.POCKET_RULE_WAP_URL);
			intent.putExtra("title", "红包规则");
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onDestroy() {
		// Cancels every queued request carrying the tag that getDataFromServer and
		// pocketPayHttpFun set.
		mQueue.cancelAll(getClass().getSimpleName());
		
		if(sendRedPacketPayWaySelectDialog != null){
			sendRedPacketPayWaySelectDialog = null;
		}
		
		if(receiverWXPay != null){
			// Undoes the registration made in onCreate.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWXPay);
		}
		
		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	private void initViews(){
		num_edit = (EditText) findViewById(R.id.num_edit);
		num_edit.addTextChangedListener(new TextWatcher() {
			
			// Calling setText inside afterTextChanged runs this watcher again. The flag makes that
			// nested call skip the rewrite while still refreshing the send button.
			boolean isChanged = false; 
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				
				if(StringUtils.isNotBlank(edt.toString()) && !isChanged){
					// Strips leading zeros, so "007" is parsed to 7 and shown as "7" with the
					// cursor at the end. A single "0" is left as is because its length is 1.
					if(1 < edt.length() && '0' == edt.charAt(0)){
						isChanged = true;
						num_edit.setText("" + Integer.parseInt(edt.toString()));
						num_edit.setSelection(num_edit.getText().length());
						isChanged = false;
					}
				}
				sendEnableCheck();
			}
		});
		money_edit = (EditText) findViewById(R.id.money_edit);
		money_edit.addTextChangedListener(new TextWatcher() {
			
			// Same re-entry guard as the count field uses.
			boolean isChanged = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				// Text that does not parse, such as "." alone, returns early. In that case neither
				// money_tv nor the send button is updated.
				if(StringUtils.isNotBlank(edt.toString())){
					double score;
					try {
						score = Double.parseDouble(edt.toString());
					} catch (NumberFormatException e) {
						return;
					}
					
					if(!isChanged){
						// Without a decimal point, leading zeros are removed and the whole part is
						// cut to 3 digits. For example "01234" becomes 1234 and then "123", and
						// "4567" becomes "456".
						if(!StringUtils.contains(edt.toString(), '.')){
							if(1 < edt.length() && '0' == edt.charAt(0)){
								isChanged = true;
								if(3 >= ("" + Integer.parseInt(edt.toString())).length()){
									money_edit.setText("" + Integer.parseInt(edt.toString()));
								}else{
									money_edit.setText(StringUtils.left("" + Integer.parseInt(edt.toString()), 3));
								}
								isChanged = false;
								money_edit.setSelection(money_edit.getText().length());
							}else if(3 < ("" + Integer.parseInt(edt.toString())).length()){
								isChanged = true;
								money_edit.setText(StringUtils.left("" + Integer.parseInt(edt.toString()), 3));
								isChanged = false;
								money_edit.setSelection(money_edit.getText().length());
							}
						}else{
							// With a point that is not last, the text is rebuilt from the parsed
							// double. The whole part is cut to 3 digits and the fraction to 2, so
							// "12.345" gives "12" and "345" and ends as "12.34".
							if(!StringUtils.equals(".", StringUtils.right(edt.toString(), 1))){
								isChanged = true;
								String[] scoreStr = StringUtils.split("" + score, '.');
								if(3 < (scoreStr[0]).length()){
									scoreStr[0] = StringUtils.left(scoreStr[0], 3);
								}
								if(2 < (scoreStr[1]).length()){
									scoreStr[1] = StringUtils.left(scoreStr[1], 2);
								}
								money_edit.setText(scoreStr[0] + "." + scoreStr[1]);
								isChanged = false;
								money_edit.setSelection(money_edit.getText().length());
							}else{
								// With a trailing point, only the whole part is cut, and the point
								// is kept so typing can go on. For example "1234." becomes "123.".
								String[] scoreStr = StringUtils.split("" + score, '.');
								if(3 < (scoreStr[0]).length()){
									isChanged = true;
									scoreStr[0] = StringUtils.left(scoreStr[0], 3);
									money_edit.setText(scoreStr[0]  + ".");
									isChanged = false;
									money_edit.setSelection(money_edit.getText().length());
								}
							}
						}
					}
					// Reads the field again after any rewrite, so the total shown matches the
					// trimmed text.
					money_tv.setText("¥" + Util.formatPrice(Double.parseDouble(money_edit.getText().toString())));
				}else{
					money_tv.setText("¥0.00");
				}
				sendEnableCheck();
			}
		});
		// When focus leaves the field, text that fails to parse is cleared, as is a value whose
		// Util.doubleCompare against 0 is below 1.
		money_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String moneyText = money_edit.getText().toString();
					if(StringUtils.isNotBlank(moneyText)){
						try {
							if(1 > Util.doubleCompare(Double.parseDouble(money_edit.getText().toString()), 0)){
								money_edit.setText("");
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							money_edit.setText("");
						}
					}
				}
			}
		});
		person_num_tv = (TextView) findViewById(R.id.person_num_tv);
		// Shows the sales count from the page data.
		person_num_tv.setText("共" + data.getSales_count() + "人");
		titles_layout = (FlowLayout) findViewById(R.id.titles_layout);
		// The first title starts out selected, so data.getTitles() must have at least one entry.
		initTitles(data.getTitles().get(0).getId());
		who_btn = (RelativeLayout) findViewById(R.id.who_btn);
		who_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				whoOnClick();
			}
		});
		time_btn = (RelativeLayout) findViewById(R.id.time_btn);
		time_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeOnClick();
			}
		});
		option_layout = (LinearLayout) findViewById(R.id.option_layout);
		divideView = findViewById(R.id.divideView);
		// If both options are shown, both rows appear with the divider. If neither is shown, the
		// whole block is hidden. If only one is shown, the block stays visible with the divider
		// hidden and only the matching row showing.
		if(data.isReceive_show() && data.isTime_show()){
			option_layout.setVisibility(View.VISIBLE);
			who_btn.setVisibility(View.VISIBLE);
			time_btn.setVisibility(View.VISIBLE);
		}else if(!data.isReceive_show() && !data.isTime_show()){
			option_layout.setVisibility(View.GONE);
			who_btn.setVisibility(View.GONE);
			time_btn.setVisibility(View.GONE);
		}else{
			option_layout.setVisibility(View.VISIBLE);
			divideView.setVisibility(View.GONE);
			if(data.isReceive_show()){
				who_btn.setVisibility(View.VISIBLE);
				time_btn.setVisibility(View.GONE);
			}else{
				who_btn.setVisibility(View.GONE);
				time_btn.setVisibility(View.VISIBLE);
			}
		}
		money_tv = (TextView) findViewById(R.id.money_tv);
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOnClick();
			}
		});
		change_btn = (TextView) findViewById(R.id.change_btn);
		change_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOnClick();
			}
		});
		who_tv = (TextView) findViewById(R.id.who_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		payway_tv = (TextView) findViewById(R.id.payway_tv);
		timeoutTv = (TextView) findViewById(R.id.timeoutTv);
		rootView = (LinearLayout) findViewById(R.id.rootView);
		// The form stays hidden until the data has filled it in.
		rootView.setVisibility(View.VISIBLE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Dragging the scroll view hides the keyboard. Returning false lets the ScrollView still
		// handle the scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_MOVE == event.getAction()){
					hideSoftKeyboard();
				}
				return false;
			}
		});
	}

	/**
	 * 谁可以领入口点击事件
	 */
	private void whoOnClick(){
		// The dialog offers only the first two receive_lists entries, so the list needs at least
		// two.
		if(data.isReceive_show()){
			showWhoDialog("谁可以领", data.getReceive_lists().get(0).getName(), data.getReceive_lists().get(1).getName(), selectedWho);
		}
	}
	
	/**
	 * 领取时间入口点击事件
	 */
	private void timeOnClick(){
		if(data.isTime_show()){
			showTimeDialog("领取时间", data.getTime_lists().get(0).getName(), data.getTime_lists().get(1).getName(), selectedTime);
		}
	}
	
	/**
	 * 发送入口点击事件
	 */
	private void sendOnClick(){
		// Only input that passes sendCheck logs the click event and starts the pay request.
		if(sendCheck()){
			((GlobalVariable)getApplication()).umengEvent(SendRedPacketsActivity.this, "RED_SENT_CLICK");
			mHandler.sendEmptyMessage(PAY_HTTP_START);
		}
	}
	
	/**
	 * 发送标签是否可用检查
	 */
	private void sendEnableCheck(){
		// Only checks that both fields are non-blank. Range checks wait until sendCheck runs on
		// click.
		if(StringUtils.isNotBlank(num_edit.getText().toString()) && StringUtils.isNotBlank(money_edit.getText().toString())){
			send_btn.setEnabled(true);
		}else{
			send_btn.setEnabled(false);
		}
	}
	
	/**
	 * 发送标签是否可用检查
	 * @return true表示可用，false表示不可用
	 */
	private boolean sendCheck(){
		// Checks run in order: count at least 1, count at most 100, total at most 100, at least
		// 0.01 per packet, then the balance check. The first check that fails shows its message
		// and returns false.
		if(StringUtils.isNotBlank(num_edit.getText().toString()) && StringUtils.isNotBlank(money_edit.getText().toString())){
			double num = Double.parseDouble(num_edit.getText().toString());
			double money;
			try {
				money = Double.parseDouble(money_edit.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				messageDialog.showDialogMessage("请输入正确的红包金额");
				return false;
			}
			
			if(1 > Util.doubleCompare(num, 0)){
				messageDialog.showDialogMessage("红包个数至少是1个");
				return false;
			}
			
			if(0 < Util.doubleCompare(num, 100)){
				messageDialog.showDialogMessage("一次最多发100个红包");
				return false;
			}
			
			if(0 < Util.doubleCompare(money, 100)){
				messageDialog.showDialogMessage("红包总金额最多100.00元");
				return false;
			}
			
			// Requires money of at least 0.01 times the count. For example, 10 packets need 0.10,
			// so 0.05 is rejected.
			if(0 > Util.doubleCompare(money, 0.01 * num)){
				messageDialog.showDialogMessage("单个红包最低0.01元");
				return false;
			}
			
			// Applies only to balance payment and compares the entered total with
			// data.getCashes().
			if(2 == selectedPayWay && 0 < Util.doubleCompare(money, data.getCashes())){
				messageDialog.showDialogMessage("账户余额可用" + Util.formatPrice(data.getCashes()) + "元，请更换付款方式或者减少红包金额");
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 弹出 “谁可以领”选择Dialog
	 * @param title 对话框标题
	 * @param selectTextOne 选项一文字
	 * @param selectTextTwo 选项二文字
	 * @param selceted 默认选择项
	 */
	private void showWhoDialog(String title, String selectTextOne, String selectTextTwo, int selceted){
		// The dialog is built only when the field is null. The close button and both choices
		// dismiss it and reset the field to null, so each open rebuilds it with the current
		// selectedWho.
		if(selectWhoDialog == null){
			selectWhoDialog = new Dialog(this, R.style.cornersDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.send_red_packets_dialog_layout, null);
			ImageView titleIV = (ImageView) view.findViewById(R.id.titleIV);
			titleIV.setImageResource(R.drawable.img_send_packet_who);
			TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
			titleTV.setText(title);
			TextView oneTv = (TextView) view.findViewById(R.id.oneTv);
			oneTv.setText(selectTextOne);
			TextView twoTv = (TextView) view.findViewById(R.id.twoTv);
			twoTv.setText(selectTextTwo);
			ImageView close_btn = (ImageView) view.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectWhoDialog.dismiss();
					selectWhoDialog = null;
				}
			});
			final RadioButton oneRb = (RadioButton) view.findViewById(R.id.oneRb);
			final RadioButton twoRb = (RadioButton) view.findViewById(R.id.twoRb);
			if(selceted == 0){
				oneRb.setChecked(true);
				twoRb.setChecked(false);
			}else{
				oneRb.setChecked(false);
				twoRb.setChecked(true);
			}
			RelativeLayout selectItemOne = (RelativeLayout) view.findViewById(R.id.selectItemOne);
			selectItemOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oneRb.setChecked(true);
					twoRb.setChecked(false);
					whoFun(0);
					selectWhoDialog.dismiss();
					selectWhoDialog = null;
				}
			});
			RelativeLayout selectItemTwo = (RelativeLayout) view.findViewById(R.id.selectItemTwo);
			selectItemTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oneRb.setChecked(false);
					twoRb.setChecked(true);
					whoFun(1);
					selectWhoDialog.dismiss();
					selectWhoDialog = null;
				}
			});
			selectWhoDialog.setContentView(view);
		}
		// Back and outside taps cannot dismiss it. This leaves only the paths that also reset the
		// field.
		selectWhoDialog.setCanceledOnTouchOutside(false);
		selectWhoDialog.setCancelable(false);
		selectWhoDialog.show();
		// The width is set after show() so the dialog spans the screen.
		WindowManager.LayoutParams p = selectWhoDialog.getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;  
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		selectWhoDialog.getWindow().setAttributes(p);
	}
	
	/**
	 * “谁可以领”点击选择后操作
	 * @param selected 选择项 0或1
	 */
	private void whoFun(int selected){
		// The stored index later picks the receive_type value in pocketPayHttpFun.
		selectedWho = selected;
		who_tv.setText(data.getReceive_lists().get(selected).getName());
	}
	
	/**
	 * 弹出 “领取时间”选择Dialog
	 * @param title 对话框标题
	 * @param selectTextOne 选项一文字
	 * @param selectTextTwo 选项二文字
	 * @param selceted 默认选择项
	 */
	private void showTimeDialog(String title, String selectTextOne, String selectTextTwo, int selceted){
		// Same build-once, reset-on-close pattern as showWhoDialog, using the time lists.
		if(selectTimeDialog == null){
			selectTimeDialog = new Dialog(this, R.style.cornersDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.send_red_packets_dialog_layout, null);
			ImageView titleIV = (ImageView) view.findViewById(R.id.titleIV);
			titleIV.setImageResource(R.drawable.img_send_packet_time);
			TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
			titleTV.setText(title);
			TextView oneTv = (TextView) view.findViewById(R.id.oneTv);
			oneTv.setText(selectTextOne);
			TextView twoTv = (TextView) view.findViewById(R.id.twoTv);
			twoTv.setText(selectTextTwo);
			ImageView close_btn = (ImageView) view.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTimeDialog.dismiss();
					selectTimeDialog = null;
				}
			});
			final RadioButton oneRb = (RadioButton) view.findViewById(R.id.oneRb);
			final RadioButton twoRb = (RadioButton) view.findViewById(R.id.twoRb);
			if(selceted == 0){
				oneRb.setChecked(true);
				twoRb.setChecked(false);
			}else{
				oneRb.setChecked(false);
				twoRb.setChecked(true);
			}
			RelativeLayout selectItemOne = (RelativeLayout) view.findViewById(R.id.selectItemOne);
			selectItemOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oneRb.setChecked(true);
					twoRb.setChecked(false);
					timeFun(0);
					selectTimeDialog.dismiss();
					selectTimeDialog = null;
				}
			});
			RelativeLayout selectItemTwo = (RelativeLayout) view.findViewById(R.id.selectItemTwo);
			selectItemTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oneRb.setChecked(false);
					twoRb.setChecked(true);
					timeFun(1);
					selectTimeDialog.dismiss();
					selectTimeDialog = null;
				}
			});
			selectTimeDialog.setContentView(view);
		}
		selectTimeDialog.setCanceledOnTouchOutside(false);
		selectTimeDialog.setCancelable(false);
		selectTimeDialog.show();
		WindowManager.LayoutParams p = selectTimeDialog.getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;  
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		selectTimeDialog.getWindow().setAttributes(p);
	}
	
	/**
	 * “领取时间”点击选择后操作
	 * @param selected 选择项 0或1
	 */
	private void timeFun(int selected){
		// The stored index later picks the limit_time value.
		selectedTime = selected;
		time_tv.setText(data.getTime_lists().get(selected).getName());
	}
	
	/**
	 * 初始化标题的Flowlayout，当切换标签或初始化标签时使用
	 * @param id 被选择的标签id
	 */
	private void initTitles(int id){
		// Every click rebuilds all the checkboxes and checks only the one whose id matches. This
		// makes the title list single-choice.
		selectedTitleId = id;
		if(titles_layout.getChildCount() > 0){
			titles_layout.removeAllViews();
		}
		
		for(int i = 0; i < data.getTitles().size(); i++){
			CheckBox titleItem = (CheckBox) LayoutInflater.from(this).inflate(R.layout.send_red_packets_flowlayout_item_layout, null);
			titleItem.setText(data.getTitles().get(i).getName());
			// The view id holds the server title id, and onClick reads it back through v.getId().
			titleItem.setId(data.getTitles().get(i).getId());
			titleItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initTitles(v.getId());
				}
			});
			
			if(id == data.getTitles().get(i).getId()){
				titleItem.setChecked(true);
			}
			
			titles_layout.addView(titleItem);
		}
	}
	
	/**
	 * 切换支付方式入口点击事件
	 */
	private void changeOnClick(){
		// Built once and reused. The callback stores the chosen index and maps 0, 1 and 2 to the
		// label shown in payway_tv.
		if(sendRedPacketPayWaySelectDialog == null){
			sendRedPacketPayWaySelectDialog = new SendRedPacketPayWaySelectDialog(this, data.getCashes(), new SendRedPacketPayWaySelectDialog.SelectedCallback() {
				
				@Override
				public void selected(int selectedId) {
					selectedPayWay = selectedId;
					String wayName = "";
					switch(selectedId){
					case 0:
						wayName = "微信";
						break;
					case 1:
						wayName = "支付宝";
						break;
					case 2:
						wayName = "账户余额";
						break;
					}
					payway_tv.setText("使用'" + wayName + "'付款，");
				}
			});
		}
		// Each open passes the current pay way and the entered amount to the dialog. An amount
		// that does not parse is sent as 0.
		sendRedPacketPayWaySelectDialog.setSelectedId(selectedPayWay);
		double money = 0;
		try {
			money = Double.parseDouble(money_edit.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		sendRedPacketPayWaySelectDialog.setCashes(money);
		sendRedPacketPayWaySelectDialog.show();
	}
	
	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer(){
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(SendRedPacketsActivity.this);
		}
		// The response stores data and posts INITVIEW. An error is logged and posts
		// INITVIEW_HTTP_ERROR, which only hides the loader and leaves rootView hidden.
		final String url = ((GlobalVariable)getApplication()).getPocketPageAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		// 1 = POST
		GsonRequest<SendRedPacketBaseBean> gosnRequest = new GsonRequest<SendRedPacketBaseBean>(SendRedPacketsActivity.this,
				1, url, SendRedPacketBaseBean.class,
				new Response.Listener<SendRedPacketBaseBean>() {
					@Override
					public void onResponse(SendRedPacketBaseBean baseBean) {
						data = baseBean.getData();
						mHandler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(SendRedPacketsActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(getClass().getSimpleName() + "getDataFromServer|onGsonErrorRespinse");
						mHandler.sendEmptyMessage(INITVIEW_HTTP_ERROR);
					}
				}, params);
		gosnRequest.setTag(getClass().getSimpleName());
		mQueue.add(gosnRequest);
	}
	
	/**
	 * 支付接口调用
	 */
	private void pocketPayHttpFun(){
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(SendRedPacketsActivity.this);
		}
		String url = ((GlobalVariable)getApplication()).getPocketPayAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		// The amount is sent in double form, so "5" goes as "5.0". The count goes through
		// parseInt, so "08" goes as "8".
		params.put("cashes", "" + Double.parseDouble(money_edit.getText().toString()));
		params.put("title_id", "" + selectedTitleId);
		params.put("quantity", "" + Integer.parseInt(num_edit.getText().toString()));
		String payment_type = "cashes";
		switch(selectedPayWay){
		case 0:
			payment_type = "wxpay";
			break;
		case 1:
			payment_type = "alipay";
			break;
		case 2:
			payment_type = "cashes";
			break;
		}
		params.put("payment_type", payment_type);
		// The two option fields are sent only when their rows are shown. Each sends the value of
		// the entry the user picked.
		if(data.isReceive_show()){
			params.put("receive_type", data.getReceive_lists().get(selectedWho).getValue());
		}
		if(data.isTime_show()){
			params.put("limit_time", data.getTime_lists().get(selectedTime).getValue());
		}
		// 1 = POST
		GsonRequest<RedPacketPayBaseBean> gosnRequest = new GsonRequest<RedPacketPayBaseBean>(SendRedPacketsActivity.this,
				1, url, RedPacketPayBaseBean.class,
				new Response.Listener<RedPacketPayBaseBean>() {
					@Override
					public void onResponse(RedPacketPayBaseBean baseBean) {
						// Posts PAY_HTTP_OK on success. An error posts PAY_HTTP_ERROR, which only
						// hides the loader.
						payData = baseBean.getData();
						mHandler.sendEmptyMessage(PAY_HTTP_OK);
					}
				}, new GsonErrorListener(SendRedPacketsActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(getClass().getSimpleName() + "pocketPay|onGsonErrorRespinse");
						mHandler.sendEmptyMessage(PAY_HTTP_ERROR);
					}
				}, params);
		gosnRequest.setTag(getClass().getSimpleName());
		mQueue.add(gosnRequest);
	}
	
	/**
	 * 支付业务
	 */
	private void pocketPayFun(){
		// Chooses the route by the server's ispay value, ignoring case. Any other value, including
		// null, is treated as already paid and posts PAY_OK_END.
		if(StringUtils.equalsIgnoreCase("alipay", payData.getIspay())){
			payByAli(payData);
		}else if(StringUtils.equalsIgnoreCase("wxpay", payData.getIspay())){
			payByWX(payData.getPrepay_id());
		}else{
			mHandler.sendEmptyMessage(PAY_OK_END);
		}
	}
	
	/**
	 * 支付宝支付
	 * @param bean RedPacketPayBean bean对象
	 */
	private void payByAli(RedPacketPayBaseBean.RedPacketPayBean bean){
		if(bean != null){
			// The amount comes from the text field and is formatted to two decimals for the order
			// string.
			final double payMoney = Double.parseDouble(money_edit.getText().toString());
			// 订单
			String orderInfo = AlipayPayHelper.getOrderInfo(bean.getProduct_name(), bean.getProduct_detail(), Util.formatNumber(payMoney, 2, 2), bean.getSn(), bean.getAlipay_notify_url());
			
			// 对订单做RSA 签名
			String sign = AlipayPayHelper.sign(orderInfo);
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayHelper.getSignType();
			
			// PayTask.pay blocks until the payment UI returns, so it runs on a new thread. The
			// result string is posted back as PAY_ALI_START.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(SendRedPacketsActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					msg.what = PAY_ALI_START;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}else{
			FileUtil.saveLog("===pay===payBean对象mBean为null");
			mHandler.sendEmptyMessage(PAY_ERROR_END);
		}
	}
	
	/**
	 * 微信支付
	 */
	private void payByWX(String prepay_id){
		if(StringUtils.isNotBlank(prepay_id)){
			// A missing or unsupported WeChat app fails at once. Otherwise the result arrives
			// later through ReceiverWXPay, not from sendReq.
			msgApi = WXAPIFactory.createWXAPI(this, null);
			req = new PayReq();
			genPayReq(prepay_id);
			msgApi.registerApp("YOUR_WX_APP_ID");
			if(!(msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI())){
				mHandler.sendEmptyMessage(PAY_ERROR_END);
			} else{
				msgApi.sendReq(req);
			}
		}else{
			FileUtil.saveLog("===payByWX===prepay_id is null");
			mHandler.sendEmptyMessage(PAY_ERROR_END);
		}
	}


	/**
	 * 微信支付请求参数设置
	 */
	private void genPayReq(String prepay_id) {
		// Fills the request, then signs the six fields in the fixed key order that genAppSign
		// follows.
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// List order matters because genAppSign joins the pairs in exactly this sequence.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);
	}
	
	/**
	 * 微信支付生成一个笔随机数
	 * 
	 * @return
	 */
	private String genNonceStr() {
		Random random = new Random();
		// The nonce is the MD5 digest of a random integer from 0 to 9999.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
	
	/**
	 * 微信支付生成时间戳
	 * 
	 * @return
	 */
	private long genTimeStamp() {
		// The timestamp is in whole seconds, for example 1500000123456 ms becomes 1500000123.
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * 微信支付生成签名
	 */
	private String genAppSign(List<NameValuePair> params) {
		// Builds "appid=A&noncestr=N&package=P&partnerid=I&prepayid=R&timestamp=T&key=K". It then
		// returns the uppercase MD5 digest of that string.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");

		return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}
	
	/*----------------------------------------------接收广播BEGIN-------------------------------------------*/
	/**
	 * 接收广播
	 *
	 */
	private class ReceiverWXPay extends BroadcastReceiver {
		/**
		 * errCode 0 posts PAY_OK_END. Every other value posts PAY_ERROR_END, including the -1 used
		 * when the extra is missing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("wx_pay_errCode".equalsIgnoreCase(intent.getAction())) {
				int errCode = intent.getIntExtra("errCode", -1);
				switch (errCode) { // errCode微信支付结果，0成功，-1错误，-2用户取消
				case 0:
					mHandler.sendEmptyMessage(PAY_OK_END);
					break;
				case -1:
				case -2:
				default:
					mHandler.sendEmptyMessage(PAY_ERROR_END);
					break;
				}
			}
		}
	}
	/*----------------------------------------------接收广播END---------------------------------------------*/
}
