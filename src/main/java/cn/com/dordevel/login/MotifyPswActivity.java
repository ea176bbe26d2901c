/*
 * Password-change screen: onCreate builds a request queue and a main-thread handler, then getData
 * asks the server whether the old password is required. The reply sets isShowOldPsw and posts
 * INITVIEW, so initViews runs only once that flag is known, and the root layout becomes visible at
 * that point. Three text watchers enable the confirm button only while every required field is
 * non-blank. confirm posts the new password, plus the old one when required, and closes the screen
 * on success.
 */
package cn.com.dordevel.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.PasswordPageBeans;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MotifyPswActivity extends BaseFragmentActivity {
	
	/**
	 * Message code that tells mHandler to build the views once the page settings have arrived.
	 */
	private static final int INITVIEW = 1000;
	
	private EditText old_psw,new_psw,confirm_psw;
	private TextView comfirm_btn,del_num1,del_num2,del_num3;
	/**
	 * Latest text of the three fields, refreshed by each watcher on every edit; the click handler
	 * and confirm read these strings rather than the views.
	 */
	private String oldStr,newStr,cStr;
	
	private Handler mHandler = null;
	
	/**
	 * Stays true until getData's reply says otherwise; it decides whether the old-password row is
	 * shown, whether the button needs that field, and whether old_password is sent.
	 */
	private boolean isShowOldPsw = true;
	
	private RequestQueue mQueue = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw);
		setTitle("设置密码");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		mQueue = Volley.newRequestQueue(this);
		
		// The handler is created on the main thread in onCreate, so INITVIEW is processed there
		// after getData's response callback posts it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MotifyPswActivity.INITVIEW:
					MotifyPswActivity.this.initViews();
					break;
				}
			};
		};
		
		// Views are not built here; initViews waits for the server reply, so a failed request
		// leaves the root layout hidden.
		getData();
	}
	
	private void initViews(){
		findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
		comfirm_btn = (TextView)findViewById(R.id.comfirm_btn);
		// Starts disabled; only one of the watchers below can enable it.
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// StringUtils.equals treats two nulls as equal and null as unlike any string, so
				// e.g. new "abc" and confirm "abd" show the mismatch toast and nothing is sent.
				if(!StringUtils.equals(newStr, cStr)){
					Toast.makeText(MotifyPswActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				}else{
					confirm();
				}
			}
		});
		
		old_psw = (EditText)findViewById(R.id.old_psw);
		old_psw.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				oldStr = old_psw.getText().toString();
				
				// The clear icon is shown only while the field holds at least one character.
				if(StringUtils.isEmpty(oldStr)){
					del_num1.setVisibility(View.GONE);
				}else{
					del_num1.setVisibility(View.VISIBLE);
				}
				
				// the old password only counts when it is asked for
				if((!isShowOldPsw || StringUtils.isNotBlank(old_psw.getText().toString()))
					&& StringUtils.isNotBlank(new_psw.getText().toString()) 
					&& StringUtils.isNotBlank(confirm_psw.getText().toString())){
					comfirm_btn.setEnabled(true);
				}else{
					comfirm_btn.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		
		new_psw = (EditText)findViewById(R.id.new_psw);
		new_psw.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				newStr = new_psw.getText().toString();
				
				if(StringUtils.isEmpty(newStr)){
					del_num2.setVisibility(View.GONE);
				}else{
					del_num2.setVisibility(View.VISIBLE);
				}
				
				// Same enabling rule as the old-password watcher; it reads all three views
				// directly, so an edit in any one field rechecks every field.
				if((!isShowOldPsw || StringUtils.isNotBlank(old_psw.getText().toString()))
						&& StringUtils.isNotBlank(new_psw.getText().toString()) 
						&& StringUtils.isNotBlank(confirm_psw.getText().toString())){
					comfirm_btn.setEnabled(true);
				}else{
					comfirm_btn.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		
		confirm_psw = (EditText)findViewById(R.id.confirm_psw);
		confirm_psw.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cStr = confirm_psw.getText().toString();
				
				if(StringUtils.isEmpty(cStr)){
					del_num3.setVisibility(View.GONE);
				}else{
					del_num3.setVisibility(View.VISIBLE);
				}
				
				if((!isShowOldPsw || StringUtils.isNotBlank(old_psw.getText().toString()))
						&& StringUtils.isNotBlank(new_psw.getText().toString()) 
						&& StringUtils.isNotBlank(confirm_psw.getText().toString())){
					comfirm_btn.setEnabled(true);
				}else{
					comfirm_btn.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		
		// The clear icons are looked up after the watchers that toggle them; those watchers first
		// run on an edit, after initViews has returned.
		del_num1 = (TextView)findViewById(R.id.del_num1);
		del_num1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides this icon and disables the
				// confirm button.
				old_psw.setText("");
			}
		});
		
		del_num2 = (TextView)findViewById(R.id.del_num2);
		del_num2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new_psw.setText("");
			}
		});
		
		del_num3 = (TextView)findViewById(R.id.del_num3);
		del_num3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm_psw.setText("");
			}
		});
		
		// The row is hidden when the server says no old password is needed, matching the watchers
		// that then ignore that field.
		RelativeLayout oldPswLayout = (RelativeLayout)findViewById(R.id.rl_oldPswLayout);
		if(isShowOldPsw){
			oldPswLayout.setVisibility(View.VISIBLE);
		}else{
			oldPswLayout.setVisibility(View.GONE);
		}
	}
	
	private void getData(){
		// Dismissed again in both the success and the error callback.
		showLoadingView(true);
		Map<String, String> map = new HashMap<String, String>();
		
		GsonRequest<PasswordPageBeans> gsonRequest = new GsonRequest<PasswordPageBeans>(
				this,
				1,
				((GlobalVariable)getApplication()).getPasswordPageAPI(),
				PasswordPageBeans.class,
				new Response.Listener<PasswordPageBeans>() {

					@Override
					public void onResponse(PasswordPageBeans bean) {
						dismissLoadingView();
						// Only a value of exactly 1 keeps the old-password field; any other value,
						// e.g. 0, hides it and drops it from the request.
						isShowOldPsw = bean.getData().getNeed_old_password() == 1 ? true : false;
						// Goes through the handler rather than calling initViews directly.
						mHandler.sendEmptyMessage(INITVIEW);
					}
				},
				new GsonErrorListener(MotifyPswActivity.this){

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, map);
		
		mQueue.add(gsonRequest);
	}
	
	private void confirm(){
		showLoadingView(false);
		
		String url = ((GlobalVariable) getApplication()).getModifyPswAPI();
		Map<String, String> map = new HashMap<String, String>();
		// old_password is sent only when required; new_password always is, and confirm runs only
		// after newStr has matched cStr.
		if(isShowOldPsw){
			map.put("old_password", oldStr);
		}
		map.put("new_password", newStr);
		
		GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(
				this, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						dismissLoadingView();
						Toast.makeText(MotifyPswActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						// Success shows a toast and closes the screen; the error path only
						// dismisses loading, leaving the entered text in place for another try.
						finish();
					}
				}, 
				new GsonErrorListener(this) {
				
				@Override
				public void onGsonErrorRespinse(VolleyError error) {
					dismissLoadingView();
				}
			}, map);
			mQueue.add(request);
	}
}
