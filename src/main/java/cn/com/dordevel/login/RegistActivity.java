/*
 * Phone-number step for three flows chosen by the "type" extra: "3" registers, "2" recovers a
 * password, and any other value binds a phone. Pressing the button makes getRegistCode post the
 * phone, flow name, client secret, a timestamp and a DES-encrypted "phone|time" token to the
 * send-code API. The response is stored in data and routed through handler: code 1000 either warns
 * that the number is taken, offering forgot-password or login, or opens RegistCodeActivity with
 * the same type and phone, while 1001 just dismisses the progress dialog.
 */
package cn.com.dordevel.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.SendCodeBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.DESUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 验证手机号码 
 * 发送验证码
 * 注册
 */
public class RegistActivity extends SubPageFragmentActivity {

	private TextView del_num, regist_btn;
	private EditText phone_num;
	/**
	 * Raw flow code from the intent; typeURI holds the matching value sent as the "type"
	 * parameter.
	 */
	private String type = "";
	/**
	 * Seeded from the "phone" extra to prefill the field, then overwritten with the trimmed input
	 * on each button press.
	 */
	private String phone;
	private String typeURI = "";
	private String testCode;
	private CustomProgressDialog progressDialog = null;
	private Handler handler = null;
	/**
	 * Set by the send-code response before that response posts 1000, so the handler reads the
	 * current reply.
	 */
	private SendCodeBean.SendCodeDataBean data;

	private RequestQueue mQueue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		type = getIntent().getStringExtra("type");
		phone = getIntent().getStringExtra("phone");
		// Registration gets its own layout; password recovery and the fallback phone binding share
		// get_regist_code.
		if (type.equals("3")) {
			setTitle("注册");
			typeURI = "register";
			setContentView(R.layout.regist_code);
		} else if ("2".equals(type)) {
			setTitle("找回密码");
			typeURI = "forget_password";
			setContentView(R.layout.get_regist_code);
		} else {
			setTitle("验证手机号");
			typeURI = "bind_phone";
			setContentView(R.layout.get_regist_code);
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted only when the server reports success; the dialog shown on the button
				// press is dismissed first.
				case 1000: {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A null data or a false user_exist flag falls through to the code-entry
					// screen.
					if (data != null && data.getUser_exist()) {
						// 手机号码已存在,弹出对话框
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RegistActivity.this);
						builder.setTitle("该手机号已被注册");
						builder.setMessage("请检查手机号或尝试登录");
						builder.setNegativeButton("忘记密码",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										((GlobalVariable) getApplication())
												.umengEvent(RegistActivity.this,
														"LOGIN_FORGETPASSWORD");
										// Restarts this activity in recovery mode ("2") with the
										// same number and finishes this instance, so Back does not
										// return to the registration page.
										Intent it = new Intent(
												RegistActivity.this,
												RegistActivity.class);
										it.putExtra("type", "2");
										it.putExtra("phone", phone);
										startActivity(it);
										dialog.dismiss();
										finish();
									}
								});
						builder.setPositiveButton("登录",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										Intent it = new Intent(
												RegistActivity.this,
												LoginActivity.class);
										// 设置清除login页面之上并且是login页面的活动
										it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										it.putExtra("phone", phone);
										// This activity is not finished here;
										// FLAG_ACTIVITY_CLEAR_TOP removes it only if an existing
										// LoginActivity lies beneath it in the task.
										startActivity(it);
									}
								});
						builder.show();
					} else {
						// Passes on the original type so the next screen continues the same flow.
						Intent it = new Intent(RegistActivity.this,
								RegistCodeActivity.class);
						it.putExtra("type", type);
						it.putExtra("phone", phone);
						startActivity(it);

					}
				}
					break;
				case 1001:
					// 出错dismiss
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 3000:
					Toast.makeText(RegistActivity.this, testCode, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			};
		};

		init();
	}

	private void init() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		progressDialog = new CustomProgressDialog(this);

		mQueue = Volley.newRequestQueue(this);

		phone_num = (EditText) findViewById(R.id.phone_num);
		phone_num.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clear icon visible only while the field has text.
				if(phone_num.getText().length()>0){
					del_num.setVisibility(View.VISIBLE);
				}else{
					del_num.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		del_num = (TextView) findViewById(R.id.del_num);
		del_num.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing fires the watcher above, which hides the icon.
				phone_num.setText(null);
			}
		});

		regist_btn = (TextView) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Trimmed, so spaces-only input counts as empty and shows the prompt; no format
				// check is made beyond being non-empty.
				phone = phone_num.getText().toString().trim();
				if (StringUtils.isNotEmpty(phone)) {
					progressDialog.show();
					getRegistCode();
				}else{
					messageDialog.showDialogMessage("请输入正确的手机号码");
				}
			}
		});
		// Prefill happens after del_num is assigned because setText fires the watcher, which
		// toggles del_num.
		if(StringUtils.isNotEmpty(phone)){
			phone_num.setText(phone);
		}
	}

	private void getRegistCode() {
		String url = ((GlobalVariable)getApplication()).getSendCodeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", typeURI);
		// user_id is added only for type exactly "1" and only when the logged-in user's id is
		// non-empty; other bind-flow types send none.
		if ("1".equals(type) && StringUtils.isNotEmpty(((GlobalVariable)this.getApplication()).getLoginBean().getUser().getId())) {
			params.put("user_id", ((GlobalVariable)this.getApplication()).getLoginBean().getUser().getId());
		}
		params.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		// Unix seconds, e.g. 1700000000123 ms becomes "1700000000"; the same string is sent as
		// time and embedded in sms_secret.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("time", time);
		try {
			// If encryption throws, the failure is logged and the request still goes out without
			// sms_secret.
			params.put("sms_secret", DESUtil.encryptDES(phone + "|" + time, "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName() + " getRegistCode DESUtil fail");
		}
		
		GsonRequest<SendCodeBean> request = new GsonRequest<SendCodeBean>(
				RegistActivity.this, 1, url, SendCodeBean.class,
				new Response.Listener<SendCodeBean>() {

					@Override
					public void onResponse(SendCodeBean baseBean) {
						data = baseBean.getData();
						
						// A false result posts nothing to the handler.
						if (baseBean.isResult()) {
							handler.sendEmptyMessage(1000);
						}
					}
				}, 
				new GsonErrorListener(RegistActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Lets the handler dismiss the progress dialog on the main thread.
						handler.sendEmptyMessage(1001);
					}
				}, params);

		mQueue.add(request);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null || progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

}
