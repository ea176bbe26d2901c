/*
 * Collects feedback text and an optional email, checks them, and posts them to the feedback API.
 * The confirm button validates first: a non-empty email must match Android's email pattern, and
 * the feedback text must not be empty. The first failing check sets tip_content, which is shown in
 * a dialog instead of sending. doCommint sends the trimmed content, the email only when one was
 * given, and the OS release, and closes the screen when the server reports success. A separate
 * link opens the dialer with the support number from resources.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends BaseFragmentActivity {
	
	private TextView call_us;
	private EditText email_et;
	private EditText content_et;
	private TextView comfirm_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle("意见反馈");
		
		call_us = (TextView) findViewById(R.id.call_us);
		call_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hyphens are stripped from the number string before the tel: URI is built.
				// ACTION_DIAL only fills in the dialer, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.nordedor_tel_num).replace("-", "")));
				startActivity(intent);
			}
		});
		
		email_et = (EditText) findViewById(R.id.email_et);
		content_et = (EditText) findViewById(R.id.content_et);
		comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				// An empty string means every check passed; the first check to fail sets the
				// message shown.
				String tip_content = "";
		        
		        // 判断邮箱
				if(!StringUtils.isEmpty(email_et.getText().toString().trim())){
					if (!checkEmail(email_et.getText().toString().trim())) {
						tip_content = "请输入正确邮箱格式";
			        }
		        }
		    	
		        // Runs only when the email check passed, so a bad email is reported before missing
		        // content.
		        if(StringUtils.isEmpty(tip_content) && StringUtils.isEmpty(content_et.getText().toString().trim())){
		        	tip_content = "请留下您的宝贵意见";
		        }
		    	
		        // 判断tip_content是否有内容，如有则弹窗提醒，没有则请求接口
		        if(StringUtils.isEmpty(tip_content)){
					doCommint();
		        }else{
		        	messageDialog.showDialogMessage(tip_content);
		        }
			}
		});
	}
	
	private void doCommint(){
		showLoadingView(false);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("content", content_et.getText().toString().trim());
		// An empty email field leaves the key out entirely rather than sending an empty value.
		if(!"".equals(email_et.getText().toString().trim())){
			parameter.put("email", email_et.getText().toString().trim());
		}
		// Build.VERSION.RELEASE is the user-visible Android version string of the device.
		parameter.put("os_version", Build.VERSION.RELEASE);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,  1, 
				((GlobalVariable)getApplication()).getSubmitFeedbackAPI(),  BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						dismissLoadingView();
						// On a false result the screen stays open with the typed text intact; the
						// error listener only closes the loading view.
						if (bean.isResult()) {
							messageDialog.showDialogMessage("提交成功，感谢您的反馈");
							finish();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, parameter);
		// Tags the request with the class name, which is the key Volley's
		// RequestQueue.cancelAll(tag) matches on.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 判断邮箱是否正确
	 */
	private boolean checkEmail(String e_mail) {
		// matches() requires the whole trimmed string to fit the pattern, not just part of it.
		return Patterns.EMAIL_ADDRESS.matcher(e_mail).matches();
	}
}
