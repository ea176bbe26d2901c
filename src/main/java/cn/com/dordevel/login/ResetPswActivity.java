/*
 * Lets a user set a new password after phone verification, using the code and phone passed in the
 * starting intent, and signs them in with the reply. Two watched fields copy their text into
 * oldStr and newStr, toggle their clear buttons and enable the confirm button only while both hold
 * text. Confirm compares the two strings, then shows the progress dialog and posts the password,
 * code, phone, client secret and push registration id. On success, the returned token and user
 * data go into the application object, a refresh is broadcast and the login flow is left.
 */
package cn.com.dordevel.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.LoginBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResetPswActivity extends SubPageFragmentActivity {
	private EditText new_psw;
	private EditText confirm_psw;
	private TextView del_num1;
	private TextView del_num2;
	/**
	 * Copy of new_psw's text, refreshed on each change; this is the password that submit() sends.
	 */
	private String oldStr;
	/**
	 * Copy of confirm_psw's text, used only for the comparison with oldStr.
	 */
	private String newStr;
	
	/**
	 * code and phone come from the starting intent's extras, are null if the caller left them out,
	 * and are posted as they are.
	 */
	private String code;
	private String phone;
	private TextView comfirm_btn;
	private CustomProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_psw);
		progressDialog = new CustomProgressDialog(this);
		setTitle("重置密码");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		code = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		initViews();
	}
	
	private void initViews(){
		comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
		// Starts disabled; the watchers enable it once both fields are non-empty.
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both strings are set here, because the button stays disabled until each field
				// has text and each watcher has therefore run.
				if (!StringUtils.equals(oldStr, newStr)) {
					Toast.makeText(ResetPswActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				}else{
					progressDialog.show();
					progressDialog.setTouchAble(false);
					submit();
				}
			}
		});
		new_psw = (EditText)findViewById(R.id.new_psw);
		new_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				oldStr = new_psw.getText().toString();
				if (StringUtils.isEmpty(oldStr)) {
					del_num1.setVisibility(View.GONE);
				}else{
					del_num1.setVisibility(View.VISIBLE);
				}
				// Both fields are checked, not just this one, so clearing either field disables
				// confirm again; e.g. "a" and "" leaves the button disabled.
				if (StringUtils.isEmpty(new_psw.getText().toString())||StringUtils.isEmpty(confirm_psw.getText().toString())) {
					comfirm_btn.setEnabled(false);
				}else{
					comfirm_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		confirm_psw = (EditText)findViewById(R.id.confirm_psw);
		confirm_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				newStr = confirm_psw.getText().toString();
				if (StringUtils.isEmpty(newStr)) {
					del_num2.setVisibility(View.GONE);
				}else{
					del_num2.setVisibility(View.VISIBLE);
				}
				if (StringUtils.isEmpty(new_psw.getText().toString())||StringUtils.isEmpty(confirm_psw.getText().toString())) {
					comfirm_btn.setEnabled(false);
				}else{
					comfirm_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Clearing the text fires the watcher, which hides this button and disables confirm.
		del_num1 = (TextView)findViewById(R.id.del_num1);
		del_num1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_psw.setText("");
			}
		});
		del_num2 = (TextView)findViewById(R.id.del_num2);
		del_num2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm_psw.setText("");
			}
		});
	}
	
	private void submit(){
		String url = ((GlobalVariable) getApplication()).getResetPswAPI();
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("password", oldStr);
		map.put("code", code);
		map.put("phone", phone);
		map.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
		// A new queue is created for every submit instead of being kept in a field.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, Request.Method.POST, url, LoginBean.class, new Response.Listener<LoginBean>() {
			@Override
			public void onResponse(LoginBean loginBean) {
				// The null check covers onDestroy having cleared the dialog before the reply
				// arrives.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ResetPswActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				// getData(), getToken() and getUser() are used without null checks, so a success
				// reply must carry all three.
				LoginBean.LoginDataBean data = loginBean.getData();
				((GlobalVariable)getApplication()).setAccess_token(data.getToken().getAccess_token());
				((GlobalVariable)getApplication()).setUid(data.getUser().getId());
				((GlobalVariable)getApplication()).setUsername(data.getUser().getName());
				((GlobalVariable)getApplication()).setNickname(data.getUser().getNickname());
				((GlobalVariable)getApplication()).setAvatar(data.getUser().getAvatar());
				((GlobalVariable)getApplication()).setPhone(data.getUser().getPhone());
				((GlobalVariable)getApplication()).setAnony(false);
				((GlobalVariable)getApplication()).setEditNickName(data.getUser().getEdit_nickname());
				
				Intent broadcastIntent = new Intent("refresh_bargain_order_status");
			    LocalBroadcastManager.getInstance(ResetPswActivity.this).sendBroadcast(broadcastIntent);
				
				// Same exit as after registration: below API 16, relaunch the saved pre-login
				// intent with CLEAR_TOP and clear it; otherwise call finishAffinity.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					Intent it = ((GlobalVariable) getApplication()).getLoginBeforeIntent();
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ResetPswActivity.this.startActivity(it);
					((GlobalVariable) getApplication()).clearLoginBeforeIntent();
				}
				else
					finishAffinity();
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// The error path only hides the dialog; the fields keep their text, so the user
				// can retry.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}, map);
		mQueue.add(gsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is cleared only when the dialog was showing; a hidden dialog keeps its
		// reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
