/*
 * Collects an account, a holder name, an amount, a phone number and an SMS verification code for a
 * withdrawal, checks them locally, then posts them to the server. Text watchers copy three of the
 * fields into members and show or hide each field's clear button. The code button posts the phone
 * number to the verification-code API, and the confirm button posts every field to the withdraw
 * API. Both requests go through one Volley queue, and their callbacks only post message codes to
 * mHandler. On the main thread, mHandler then starts the 59-second resend countdown, re-enables
 * the code button, hides the loading view, or on success opens WithdrawSuccessActivity and returns
 * RESULT_OK.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.DESUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class WithdrawActivity extends BaseFragmentActivity {
	private RequestQueue mQueue;
	private Handler mHandler;
	/**
	 * End of the resend countdown, in seconds of SystemClock.elapsedRealtime. It stays zero until
	 * a code is sent successfully.
	 */
	private long lasttime=0;
	
	private TextView balance_text,phone_del,alipayId_del,alipayName_del,confirm_btn;
	private Chronometer get_code_btn;
	private EditText alipayId_edit,alipayName_edit,withdraw_cnt_edit,phone_edit,code_edit;
	
	/**
	 * Balance passed in by the caller; any amount above it is rejected before a request is made.
	 */
	private double balance;
	
	private String alipayId,alipayName,withdraw_cnt,phone,code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_view);
		init();
	}
	
	private void init()
	{
		setTitle("提现");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		mQueue = Volley.newRequestQueue(this);
		
		// Defaults to 0 when the "balance_cnt" extra is missing, which makes every positive amount
		// exceed the balance.
		balance=getIntent().getDoubleExtra("balance_cnt", 0);
		
		alipayId_edit=(EditText) findViewById(R.id.alipayId_edit);
		alipayId_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				// Keeps alipayId current on every edit and shows the clear button only while the
				// field has text; the phone and name watchers below work the same way.
				alipayId=alipayId_edit.getText().toString();
				if(StringUtils.isEmpty(alipayId))
					alipayId_del.setVisibility(View.GONE);
				else
					alipayId_del.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		alipayId_del=(TextView) findViewById(R.id.alipayId_del);
		alipayId_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alipayId_edit.setText("");
				
			}
			
		});
		alipayName_edit=(EditText) findViewById(R.id.alipayName_edit);
		alipayName_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				alipayName=alipayName_edit.getText().toString();
				if(StringUtils.isEmpty(alipayName))
					alipayName_del.setVisibility(View.GONE);
				else
					alipayName_del.setVisibility(View.VISIBLE);				
			}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		alipayName_del=(TextView) findViewById(R.id.alipayName_del);
		alipayName_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alipayName_edit.setText("");				
			}
			
		});
		withdraw_cnt_edit=(EditText) findViewById(R.id.withdraw_cnt_edit);
		balance_text=(TextView) findViewById(R.id.balance_text);
		balance_text.setText("账户余额"+Util.formatNumber(balance,2,2)+"元");
		phone_edit=(EditText) findViewById(R.id.phone_edit);
		phone_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				phone=phone_edit.getText().toString();
				if(StringUtils.isEmpty(phone))
					phone_del.setVisibility(View.GONE);
				else
					phone_del.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		phone_del=(TextView) findViewById(R.id.phone_del);
		phone_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				phone_edit.setText("");				
			}
			
		});
		get_code_btn=(Chronometer) findViewById(R.id.get_code_btn);
		get_code_btn.setText("获取验证码");
		get_code_btn.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Compares the stored end second with the current second. For example, a send at
				// elapsed 1000 s sets lasttime to 1059. A tick at 1001 s then shows "58 S", and at
				// 1059 s the difference is 0, so the button is stopped and re-enabled.
				if ((lasttime - SystemClock.elapsedRealtime() / 1000) > 0) {
					get_code_btn.setEnabled(false);				
					get_code_btn.setText(((lasttime - SystemClock.elapsedRealtime() / 1000) % 60) + " S");
				} else {
					get_code_btn.stop();
					get_code_btn.setEnabled(true);
					get_code_btn.setText("重新获取");
				}
			}
		});
		get_code_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				phone=phone_edit.getText().toString();
				// Only an 11-character phone number is sent. The button is disabled at once and is
				// re-enabled by the handler on failure or by the countdown after success.
				if(StringUtils.isNotBlank(phone)&&phone.length()==11)
				{
					sendCodeToServer();
					get_code_btn.setEnabled(false);
				}
				else
				{
					messageDialog.showDialogMessage("请输入11位手机号码");
				}						
			}
			
		});
		code_edit=(EditText) findViewById(R.id.code_edit);
		confirm_btn=(TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Re-reads every field instead of relying on the watcher-held copies, because
				// withdraw_cnt and code have no watchers.
				alipayId=alipayId_edit.getText().toString();				
				alipayName=alipayName_edit.getText().toString();
				withdraw_cnt=withdraw_cnt_edit.getText().toString();
				phone=phone_edit.getText().toString();
				code=code_edit.getText().toString();	
				if(StringUtils.isNotBlank(alipayId)&&StringUtils.isNotBlank(alipayName)&&StringUtils.isNotBlank(withdraw_cnt)&&StringUtils.isNotBlank(phone)&&StringUtils.isNotBlank(code))
				{
					double amount;
					try {
						// Text that cannot be parsed counts as 0 and is rejected by the next
						// check; an entry of "NaN" also fails !(amount > 0).
						amount=Double.parseDouble(withdraw_cnt);
					} catch (NumberFormatException e) {
						amount=0;
					}
					if(!(amount>0))
					{
						messageDialog.showDialogMessage("请输入正确的提现金额");
					}
					else if(Double.compare(amount, balance)<1)
					{
						if(phone.length()==11){
							// The loading view stays up until the handler receives 2000 or 2001.
							showLoadingView(false);		
							sendDataToServer();
						}
						else
						{
							messageDialog.showDialogMessage("请输入11位手机号码");
						}
					}
					else
					{
						messageDialog.showDialogMessage("提现金额不能超过账户余额");
					}			
				}				
				else
				{
					messageDialog.showDialogMessage("您所填写的信息不能存在空项");
				}	
			}
			
		});
		// Network callbacks send only a message code here: 2000/2001 for the withdrawal submission
		// and 1000/1001 for the verification code.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 2000:
					//服务器提交成功
					dismissLoadingView();
					Intent it=new Intent(WithdrawActivity.this,WithdrawSuccessActivity.class);
					startActivity(it);
					// Tells the caller the withdrawal went through as this screen closes, leaving
					// the success screen on top.
					setResult(RESULT_OK);
					finish();
					break;
				case 2001:
					//服务器提交失败
					dismissLoadingView();
					break;
				case 1000:
					//发送验证码成功
					lasttime=SystemClock.elapsedRealtime() / 1000+59;
					get_code_btn.start();
					messageDialog.showDialogMessage("发送成功");
					break;
				case 1001:
					//发送验证码失败
					get_code_btn.setEnabled(true);
					break;
				}
			}
		};		
	}

	//发送验证码
	private void sendCodeToServer()
	{
		String url=((GlobalVariable) getApplication()).getMyWithdrawCodeAPI();		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("client_secret", ((GlobalVariable)getApplication()).getClient_secret());// 验证字段	
		// Timestamp in Unix seconds, sent in plain form and also inside sms_secret so that both
		// carry the same value.
		String time=String.valueOf(System.currentTimeMillis()/1000);
        params.put("time", time);
		try {
			// If encryption throws, the failure is logged and the request is still sent without
			// sms_secret.
			params.put("sms_secret", DESUtil.encryptDES(phone+"|"+time, "YOUR_DES_KEY"));// DES(phone|time)
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName() + " getRegistCode DESUtil fail");
		}		
		
		// method 1 = POST
		GsonRequest<BaseJsonBean> gsonRequest=new GsonRequest<BaseJsonBean>(this,1,url,
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>(){

					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// Any response that parses into BaseJsonBean counts as a sent code; its
						// contents are not inspected.
						mHandler.sendEmptyMessage(1000);
					}	
		},new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// 1001 re-enables the code button so the user can request again.
				mHandler.sendEmptyMessage(1001);
			}
				
		},params);

		mQueue.add(gsonRequest);
	}
	
	//提交账户信息
	private void sendDataToServer()
	{
		String url=((GlobalVariable) getApplication()).getMyWithdrawAPI();		
		HashMap<String, String> params = new HashMap<String, String>();
		// Uses the values captured by the confirm click, so this runs only after that validation
		// has passed.
		params.put("account", alipayId);
		params.put("name", alipayName);
		params.put("money", withdraw_cnt);
		params.put("phone", phone);
		params.put("code",code);
		GsonRequest<BaseJsonBean> gsonRequest=new GsonRequest<BaseJsonBean>(this,1,url,
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>(){

			@Override
			public void onResponse(BaseJsonBean baseBean) {
				// As with the code request, any response that parses counts as success.
				mHandler.sendEmptyMessage(2000);
			}	
		},new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// 2001 only hides the loading view, leaving the form filled in for another
				// attempt.
				mHandler.sendEmptyMessage(2001);
			}

		},params);

		mQueue.add(gsonRequest);
	}
}
