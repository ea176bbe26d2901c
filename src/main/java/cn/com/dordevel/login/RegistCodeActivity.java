/*
 * Runs an SMS verification-code screen for one of four flows picked by the "type" intent extra:
 * "0" changes the phone number, "1" binds a phone, "2" resets a password and "3" registers. Button
 * handlers build parameter maps and send POST requests through one Volley queue, and each response
 * callback only posts a message code to the shared Handler, which then updates the UI on the main
 * thread. A Chronometer counts down the resend delay and re-enables the resend text when it ends.
 * Fields such as phone, code, type and typeURI are written in onCreate or on confirm and read
 * later by the request methods.
 */
package cn.com.dordevel.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.LoginBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.DESUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class RegistCodeActivity extends SubPageFragmentActivity{
	private TextView phone_view;
	private EditText code_edit;
	private TextView del_code;
	
	private Chronometer timer;
	private TextView timer_text;
	
	/**
	 * Seconds left before the resend text is enabled again. The tick listener counts it down and
	 * sets it back to 60 when it reaches zero.
	 */
	private int time_left = 60;
	
	private String phone = "";
	private String old_phone = "";
	private String code;
	/**
	 * type is the raw flow selector from the intent. typeURI is the matching "type" value sent
	 * when requesting a code, and it stays empty for flow "0", which requests codes through a
	 * different endpoint.
	 */
	private String type = "";
	private String typeURI = "";
	
	/**
	 * Network callbacks never touch views themselves; they send one of these codes here: 1000 for
	 * code sent, 2000 for verified, 2001 for a request error.
	 */
	private Handler handler;
	
	private TextView confirm_btn;
	
	private CustomProgressDialog progressDialog;
	private String testCode;
	
	private RequestQueue mQueue = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		// The registration flow has its own layout, and every other flow uses the shared check
		// layout. Both must contain the view ids looked up in init().
		if(type.equals("3")){
            setContentView(R.layout.regist_code_step);
		}else{
	        setContentView(R.layout.check_regist_code);
		}
		phone = getIntent().getStringExtra("phone");
		old_phone = getIntent().getStringExtra("old_phone");
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A code was sent, so the resend text is locked and grey and the countdown starts
				// again from the current time_left.
				case 1000:
					timer_text.setEnabled(false);
					timer_text.setTextColor(getResources().getColor(R.color.gray_color3));
					timer.start();
					
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					break;
				case 2000:
					
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					// Flow "1" copies the token and user fields from the login bean held by the
					// application into its global session fields and marks the session as not
					// anonymous. It then broadcasts locally so listeners can refresh order status.
					if("1".equals(type)){
						messageDialog.showDialogMessage("验证成功");
						LoginBean.LoginDataBean data = ((GlobalVariable)getApplication()).getLoginBean();
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setAccess_token(data.getToken().getAccess_token());
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setUid(data.getUser().getId());
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setUsername(data.getUser().getName());
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setNickname(data.getUser().getNickname());
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setAvatar(data.getUser().getAvatar());
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setPhone(data.getUser().getPhone());
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setAnony(false);
						
						((GlobalVariable)RegistCodeActivity.this.getApplication()).setEditNickName(data.getUser().getEdit_nickname());
						
						Intent broadcastIntent = new Intent("refresh_bargain_order_status");
						LocalBroadcastManager.getInstance(RegistCodeActivity.this).sendBroadcast(broadcastIntent);
						
						// finishAffinity() exists only from API 16. Older devices instead restart
						// the intent saved before login with CLEAR_TOP, which removes the
						// activities above it, and then drop that saved intent.
						if (Build.VERSION.SDK_INT<16){
							Intent it = ((GlobalVariable)RegistCodeActivity.this.getApplication()).getLoginBeforeIntent();
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							
							((GlobalVariable)RegistCodeActivity.this.getApplication()).clearLoginBeforeIntent();
						}else{
							finishAffinity();
						}
					}else if("2".equals(type)){
						messageDialog.showDialogMessage("验证成功");
						Intent it = new Intent(RegistCodeActivity.this,ResetPswActivity.class);
						it.putExtra("phone", phone);
						it.putExtra("code", code);
						startActivity(it);
					}else if("3".equals(type)){
						messageDialog.showDialogMessage("验证成功");
						Intent it = new Intent(RegistCodeActivity.this,RegistUserInfoActivity.class);
						it.putExtra("phone", phone);
						it.putExtra("code", code);
						startActivity(it);
					}else if("0".equals(type)){
						messageDialog.showDialogMessage("修改成功");
						((GlobalVariable)getApplication()).setPhone(phone);
						finish();
					}
					
					break;
				// On a request error the spinner is only dismissed. The error listener's base
				// class may already report the failure.
				case 2001:
					
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					break;
				case 3000:
					
					Toast.makeText(RegistCodeActivity.this, testCode, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		// Sets the title and the code-request type for each flow. An unknown type leaves the
		// default title and an empty typeURI.
		if("1".equals(type)){
			getActionBar().setTitle("验证手机号");
			typeURI = "bind_phone";
		}else if("0".equals(type)){
			getActionBar().setTitle("修改手机号");
		}else if("2".equals(type)){
		    getActionBar().setTitle("找回密码");
		    typeURI = "forget_password";
		}else if("3".equals(type)){
		    getActionBar().setTitle("注册");
		    typeURI = "register";
		}
		  
		getActionBar().setDisplayShowHomeEnabled(false); 
		getActionBar().setDisplayShowTitleEnabled(true);
		
		init();
	}
	
	private void init(){
		// A single queue is created per activity, and every request method adds to it.
		mQueue = Volley.newRequestQueue(this);
		
		progressDialog = new CustomProgressDialog(this);
		
		phone_view = (TextView) findViewById(R.id.phone_code);
		phone_view.setText("验证码已发送至"+phone);
		code_edit = (EditText) findViewById(R.id.code);
		code_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The clear button is shown only while the field has text. del_code is assigned
				// further down, but this callback runs only after the user types, so it is set by
				// then.
				if(code_edit.getText().length() > 0){
					del_code.setVisibility(View.VISIBLE);
				}else{
					del_code.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//重设验证码
		del_code = (TextView) findViewById(R.id.del_code);
		del_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				code_edit.setText(null);
			}
		});
			
		//timer
		timer = (Chronometer) findViewById(R.id.timer);
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				
				// The Chronometer ticks about once a second. Starting from 60, the text reads
				// "59秒可重发" after the first tick, reaches 0 after 60 ticks, and on tick 61 shows
				// the resend text and resets to 60.
				if(time_left == 0){ //倒计时结束，显示重新发送
					timer.stop();
					timer_text.setText("重新发送");
					timer_text.setTextColor(getResources().getColor(R.color.orange_color));
					timer_text.setEnabled(true);
					time_left = 60;
				}else{
					time_left--;
					timer_text.setTextColor(getResources().getColor(R.color.gray_color3));
					timer_text.setText(time_left + "秒可重发");
					timer_text.setEnabled(false);
				}
			}
		});
		
		//TextView timer_text
		timer_text = (TextView) findViewById(R.id.timer_text);
		// Resending uses the change-phone endpoint for flow "0" and the generic send-code endpoint
		// for all other flows. The spinner is shown first, and the handler dismisses it.
		timer_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("0".equals(type)){
					progressDialog.show();
					getChangePhone();
				}else{
					progressDialog.show();
					getRegistCode();
				}
			}
		});
		
		
		//TextView confirm_btn
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed code is kept in the field because the handler's 2000 case forwards
				// it to the next screen.
				code = code_edit.getText().toString().trim();
				if(StringUtils.isNotEmpty(code)){
					if("0".equals(type)){
						progressDialog.show();
						updatePhoneCode();
					}else{
						progressDialog.show();
						checkRegistCode();
					}
				}else{
					messageDialog.showDialogMessage("请输入验证码");
				}
			}
		});
		
		// The countdown starts right away, because the screen opens after a code has already been
		// requested.
		timer.start();
	}
	
	/**
	 * 校验验证码
	 */
	private void checkRegistCode(){
		String url = ((GlobalVariable)getApplication()).getCheckCodeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		// For phone binding, the logged-in user's id is added only when it is non-empty. This
		// reads the login bean held by the application.
		if("1".equals(type)){
    		if(StringUtils.isNotEmpty(((GlobalVariable)getApplication()).getLoginBean().getUser().getId())){
        		params.put("user_id", ((GlobalVariable)getApplication()).getLoginBean().getUser().getId());
    		}
		}
		params.put("client_secret", ((GlobalVariable)getApplication()).getClient_secret());
		// The push registration id is sent with the check request as device_token.
		params.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				if(baseBean.isResult()){
					handler.sendEmptyMessage(2000);
				}
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(2001);
			}
		}, params);
		mQueue.add(gsonRequest);
	}
	
	
	/**
	 * 获取验证码接口
	 */
	private void getRegistCode(){
		// The request is signed with a Unix time in seconds. sms_secret is a DES encryption of
		// "phone|time", for example "phone|1700000000".
		String url = ((GlobalVariable)getApplication()).getSendCodeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
    	params.put("phone", phone);
    	params.put("type", typeURI);
    	if("1".equals(type)){
    		if(StringUtils.isNotEmpty(((GlobalVariable)getApplication()).getLoginBean().getUser().getId())){
        		params.put("user_id", ((GlobalVariable)getApplication()).getLoginBean().getUser().getId());
    		}
    	}
		params.put("client_secret", ((GlobalVariable)getApplication()).getClient_secret());
		String time = String.valueOf(System.currentTimeMillis()/1000);
		params.put("time", time);
		try {
			//DES加密短信密钥sms_secret
			String sms_secret = DESUtil.encryptDES(phone+"|"+time, "CHANGEME");
			params.put("sms_secret", sms_secret);
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName() + " getRegistCode DESUtil fail");
		}
    	
		// A non-success result body sends no message, so only the error path (2001) dismisses the
		// spinner on failure.
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				if(baseBean.isResult()){
					handler.sendEmptyMessage(1000);
				}
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(2001);
			}
		}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 修改手机号
	 */
	private void getChangePhone(){
		// Requests a code for the new number and sends both the old and the new phone number.
		// Success is handled the same way as a normal send (1000).
		String url = ((GlobalVariable)getApplication()).getChangePhoneAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("old_phone", old_phone);
		params.put("new_phone", phone);
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				if(baseBean.isResult()){
					handler.sendEmptyMessage(1000);
				}
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(2001);
			}
		}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 修改手机号-验证成功提交
	 */
	private void updatePhoneCode(){
		// Submits the entered code for the new phone. On success, case 2000 for flow "0" stores
		// the new phone in the session and closes the screen.
		String url = ((GlobalVariable)getApplication()).getUpdatePhoneAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				if(baseBean.isResult()){
					handler.sendEmptyMessage(2000);
				}
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(2001);
			}
		}, params);
		mQueue.add(gsonRequest);
	}
	
	@Override
	public  boolean onOptionsItemSelected(MenuItem item){
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away so a showing dialog does not outlive
		// the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
}
