/*
 * Drives an account sign-in screen where the confirm button is enabled only while both the
 * username and password fields are non-empty. Each field has a clear control that is shown only
 * while the field holds text, and the username field offers e-mail domain suggestions. Pressing
 * confirm shows the progress dialog. When the application holds no token, confirm first runs an
 * anonymous login whose success handler chains into the account login; otherwise it logs in
 * directly. Both requests post a form map through a new request queue and write their results into
 * the shared GlobalVariable application object. A verified account then opens the
 * profile-completion screen or returns to the screens behind login, while an unverified one is
 * sent to registration.
 */
package cn.com.dordevel.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.LoginBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AccountLoginActivity extends BaseFragmentActivity {
	private TextView reset_psw;
	private TextView regist;
	private EditText password;
	private TextView comfirm_btn;
	private AutoCompleteTextView username;
	private CustomProgressDialog progressDialog;
    /**
     * Copies of the field text, kept in step by the text watchers (nameStr is also seeded from the
     * saved name); login() sends these values rather than reading the views.
     */
    private String nameStr;
    private String pswStr;
    /**
     * Clear controls for the username and password fields, shown only while their field is
     * non-empty.
     */
    private TextView del_num1;
    private TextView del_num2;
    //是否显示完善用户信息界面
    private boolean isShowUserInfo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_login);
        setTitle("帐号登录");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

		progressDialog = new CustomProgressDialog(this);
		
		// Defaults to false, so the profile-completion screen is offered only when the launching
		// intent asks for it.
		isShowUserInfo = getIntent().getBooleanExtra("isShowUserInfo", false);
		
		initViews();
		//统计
        ((GlobalVariable) getApplication()).umengEvent(this,
                    "LOGIN_OPEN");
	}
	
	private void initViews(){
	    del_num1 = (TextView)findViewById(R.id.del_num1);
        password = (EditText)findViewById(R.id.password);
		comfirm_btn = (TextView)findViewById(R.id.comfirm_btn);
		// Starts disabled; only the two text watchers below enable it, once both fields hold text.
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up across both requests of the anonymous path: anonyLogin's
				// success handler leaves it showing, and login() dismisses it.
				progressDialog.show();
				progressDialog.setTouchAble(false);
				// A blank token (null, empty or whitespace only) means no session is held yet, so
				// anonyLogin runs first and then calls login() itself.
				if(StringUtils.isBlank(((GlobalVariable) getApplication()).getToken())){
					anonyLogin();
				}else{
					login();
				}
			}
		});
        username = (AutoCompleteTextView)findViewById(R.id.username);
        username.setAdapter(new SuggestAdapter(this, R.layout.simple_dropdown_item_1line));
        // Seeds the field with the account name that the verified branch of login() stored after
        // an earlier successful login.
        nameStr = ((GlobalVariable) getApplication()).getAccountLoginName();
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                nameStr = username.getText().toString();
                if (StringUtils.isEmpty(nameStr)) {
                    del_num1.setVisibility(View.GONE);
                } else {
                    del_num1.setVisibility(View.VISIBLE);
                }
                // Button state is recomputed from both views rather than the cached strings, so it
                // is correct even before the other field's watcher has run.
                if(StringUtils.isEmpty(username.getText().toString())||StringUtils.isEmpty(password.getText().toString())){
                    comfirm_btn.setEnabled(false);
                }else{
                    comfirm_btn.setEnabled(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after the watcher is registered, so the watcher fires, shows del_num1 and updates
        // the button for the restored name. setSelection then puts the cursor after the last
        // character, e.g. index 5 for a five-character name.
        username.setText(nameStr);
        username.setSelection(nameStr.length());
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                pswStr = password.getText().toString();
                if (StringUtils.isEmpty(pswStr)) {
                    del_num2.setVisibility(View.GONE);
                } else {
                    del_num2.setVisibility(View.VISIBLE);
                }
                if(StringUtils.isEmpty(username.getText().toString())||StringUtils.isEmpty(password.getText().toString())){
                    comfirm_btn.setEnabled(false);
                }else{
                    comfirm_btn.setEnabled(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		// Clearing the text fires the watcher, which hides this control and disables the confirm
		// button.
		del_num1.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                username.setText("");
            }
        });
        del_num2=(TextView) findViewById(R.id.del_num2);
        del_num2.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                password.setText("");
            }
        });

		reset_psw = (TextView)findViewById(R.id.reset_psw);
		reset_psw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计
                ((GlobalVariable) getApplication()).umengEvent(AccountLoginActivity.this,
                     "LOGIN_FORGETPASSWORD");
                Intent it = new Intent(AccountLoginActivity.this,
                    RegistActivity.class);
                // The same registration screen is opened with type "2" from here, while the
                // unverified branch of login() passes "1".
                it.putExtra("type", "2");
				startActivity(it);
			}
		});
	}
	
	// 登录
	@SuppressLint("NewApi")
	private void login() {
        //urls
        String url = ((GlobalVariable) getApplication()).getLoginAPI();
        FileUtil.saveLog(url);
		// Form fields are the cached name and password, client secret, device name, the push
		// registration id and the stored coordinates. The coordinates are turned into text by
		// concatenation, e.g. 116.4 becomes "116.4".
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", nameStr);
		map.put("password", pswStr);
		map.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		map.put("device_name", ((GlobalVariable) getApplication()).getDevice_name());
		map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
		double lon = ((GlobalVariable) getApplication()).getLongitude();
        double lat = ((GlobalVariable) getApplication()).getLatitude();
        map.put("lon", lon + "");
        map.put("lat", lat + "");
		
		// A new request queue is created for every request.
		RequestQueue mQueue = Volley.newRequestQueue(AccountLoginActivity.this);
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, 1,
		url, LoginBean.class, new Response.Listener<LoginBean>() {
			@Override
			public void onResponse(LoginBean loginBean) {
				// The dialog is checked first because onDestroy may already have dismissed it and
				// set it to null.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
								
				// The verified flag is compared with the string "1"; any other value takes the
				// registration branch at the end of this handler.
				LoginBean.LoginDataBean data = loginBean.getData();
				//验证是否已经验证
				if(data.getUser().getVerified().equals("1")){
					//保存登录用户信息
					((GlobalVariable) getApplication()).setAccess_token(data.getToken().getAccess_token());
					((GlobalVariable) getApplication()).setUid(data.getUser().getId());
					((GlobalVariable) getApplication()).setUsername(data.getUser().getName());
					((GlobalVariable) getApplication()).setNickname(data.getUser().getNickname());
					((GlobalVariable) getApplication()).setAvatar(data.getUser().getAvatar());
					((GlobalVariable) getApplication()).setPhone(data.getUser().getPhone());
					((GlobalVariable) getApplication()).setGender(data.getUser().getGender());
					((GlobalVariable) getApplication()).setLocation_city(data.getUser()
							.getCity_name());
					((GlobalVariable) getApplication()).setAnony(false);
					((GlobalVariable) getApplication()).setEditNickName(data
							.getUser().getEdit_nickname());
                    ((GlobalVariable) getApplication()).setAccountLoginName(nameStr);
					// Runs after the session fields above are stored and before the push
					// preferences below are set.
					ABUtil.init((GlobalVariable) getApplication());
                    // Each of the six push preferences maps the server's integer 1 to true and
                    // every other value, e.g. 0 or 2, to false.
                    if(data.getUser().getSms_power() == 1){
                        ((GlobalVariable) getApplication()).setMsgPush(true);
                    } else{
                        ((GlobalVariable) getApplication()).setMsgPush(false);
                    }
                    if(data.getUser().getDis_free() == 1){
                        ((GlobalVariable) getApplication()).setPush(true);
                    } else{
                        ((GlobalVariable) getApplication()).setPush(false);
                    }
                    if(data.getUser().getTest() == 1){
                        ((GlobalVariable) getApplication()).setTestPush(true);
                    } else{
                        ((GlobalVariable) getApplication()).setTestPush(false);
                    }
                    if(data.getUser().getPraise() == 1){
                        ((GlobalVariable) getApplication()).setPraisePush(true);
                    } else{
                        ((GlobalVariable) getApplication()).setPraisePush(false);
                    }
                    if(data.getUser().getCheap_car() == 1){
                        ((GlobalVariable) getApplication()).setCheap_carPush(true);
                    } else{
                        ((GlobalVariable) getApplication()).setCheap_carPush(false);
                    }
                    if(data.getUser().getDiscussion() == 1){
                        ((GlobalVariable) getApplication()).setDiscussionPush(true);
                    } else{
                        ((GlobalVariable) getApplication()).setDiscussionPush(false);
                    }
					//需要时进入完善信息界面
					if (isShowUserInfo && data.getUser().getEdit_nickname() == 1) {
						// Opens only when the caller asked for it and the server reports
						// edit_nickname 1. RESULT_OK tells the caller the login succeeded before
						// this screen finishes.
						Intent intent = new Intent(AccountLoginActivity.this,RegistUserInfoActivity.class);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					} else {
						//刷新砍价进度
						Intent broadcastIntent = new Intent("refresh_bargain_order_status");
						// Lets any receiver of "refresh_bargain_order_status" in this process
						// reload bargain progress under the new session.
						LocalBroadcastManager.getInstance(AccountLoginActivity.this).sendBroadcast(broadcastIntent);//发送本地广播
						
					    // finishAffinity needs API 16 (JELLY_BEAN), which is why the method
					    // suppresses NewApi. Older releases instead relaunch the intent saved
					    // before login with CLEAR_TOP, which removes the activities above it, and
					    // then clear the saved intent.
					    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
					        Intent it = ((GlobalVariable) getApplication()).getLoginBeforeIntent();
					        //清除其上的页面，回到登录前页面
					        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        startActivity(it);
	                        //执行后清空登录前的意图
	                        ((GlobalVariable) getApplication()).clearLoginBeforeIntent();
	                    }else{
	                        finishAffinity();
	                    }
					}
				}else{//未验证直接跳转到注册界面
					((GlobalVariable) getApplication()).setLoginBean(data);
					// The unverified user's data is kept on the application object, and
					// registration opens with type "1" and the phone number from the response;
					// this activity is not finished.
					Intent it = new Intent(AccountLoginActivity.this,
							RegistActivity.class);
					it.putExtra("type", "1");
					it.putExtra("phone", data.getUser().getPhone());
					startActivity(it);
				}
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// Only the dialog is dismissed; both fields keep their text, so confirm can be
				// pressed again.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}, map);
		mQueue.add(gsonRequest);
	}
	
	// 匿名登录
	private void anonyLogin() {
        //urls
        String url = ((GlobalVariable) getApplication()).getLoginAPI();
        FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		// Anonymous login sends the fixed username and no password. device_name is left out
		// entirely when the application has none, instead of being sent as null.
		map.put("username", "anonymous");// 匿名登录用户名使用anonymous
		map.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		if (((GlobalVariable) getApplication()).getDevice_name() != null) {
			map.put("device_name", ((GlobalVariable) getApplication()).getDevice_name());
		}
		map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
		double lon = ((GlobalVariable) getApplication()).getLongitude();
        double lat = ((GlobalVariable) getApplication()).getLatitude();
        map.put("lon", lon + "");
        map.put("lat", lat + "");
		
		RequestQueue mQueue = Volley.newRequestQueue(AccountLoginActivity.this);
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, 1,
		url, LoginBean.class, new Response.Listener<LoginBean>() {
			@Override
			public void onResponse(LoginBean loginBean) {
				
				LoginBean.LoginDataBean data = loginBean.getData();
				
				// Stores the device name returned by the server before ABUtil.init runs below.
				ABUtil.setDeviceName(AccountLoginActivity.this.getApplication(), data.getUser().getDevice_name());
				
				((GlobalVariable) getApplication()).setAnony_token(data.getToken().getAccess_token());
				((GlobalVariable) getApplication()).setUid(data.getUser().getId());
				((GlobalVariable) getApplication()).setUsername(data.getUser().getName());
				((GlobalVariable) getApplication()).setNickname(data.getUser().getNickname());
				((GlobalVariable) getApplication()).setAvatar(data.getUser().getAvatar());
				((GlobalVariable) getApplication()).setPhone(data.getUser().getPhone());
				((GlobalVariable) getApplication()).setAnony(true);
				// setAnony(true) marks the session as anonymous; only the verified branch of
				// login() sets it back to false.
				ABUtil.init((GlobalVariable) getApplication());
				
				// Chains into the account login without dismissing the dialog. If this first
				// request fails, its error listener dismisses the dialog and login() is never
				// reached.
				AccountLoginActivity.this.login();
				
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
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
        // Dismisses a dialog that is still showing so its window does not outlive the activity;
        // the field is set to null only in that case.
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
          progressDialog = null;
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		//umeng统计方法
		((GlobalVariable) getApplication()).umengOnResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//umeng统计方法
		((GlobalVariable) getApplication()).umengOnPause(this);
		// Hides the soft keyboard through the focused view's window token; when nothing has focus
		// this step is skipped.
		if(getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	/**
	 * Backs the username dropdown; its items are replaced wholesale each time SuggestFilter
	 * publishes results.
	 */
	private class SuggestAdapter extends ArrayAdapter<String> implements Filterable {
	    
	    private SuggestFilter filter;

        public SuggestAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

        }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return super.getView(position, convertView, parent);
	    }

        @Override
        public Filter getFilter() {
            // Created once and reused, so the loaded suffixes and the last-input state persist
            // between filter runs.
            if(null == filter){
                filter = new SuggestFilter();
            }
            return filter;
        }
        
        private class SuggestFilter extends Filter{
            /**
             * Domain suffixes, loaded from resources on first use with "@" prepended to each; an
             * empty array marks the not-yet-loaded state.
             */
            private String[] suggestArray = new String[0];
            /**
             * Last trimmed input that produced suggestions; publishResults resets it to an empty
             * string.
             */
            private String lastUsernameStr = "";
            
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves FilterResults at its defaults (count 0), so the list is
                // cleared. A non-empty constraint without "@" also ends with count 0, so
                // suggestions appear only after "@" is typed.
                if (null != constraint){
                    if(StringUtils.isEmpty(constraint.toString())){
                        ArrayList<String> newValues = new ArrayList<String>();
                        results.values = newValues;
                        results.count = newValues.size();
                    } else if(constraint.toString().contains("@")){
                        ArrayList<String> newValues = new ArrayList<String>();
                        if(suggestArray.length == 0){
                            suggestArray = getResources().getStringArray(R.array.mailaddress);
                            for (int i = 0; i < suggestArray.length; i++) {
                                suggestArray[i] = "@" + suggestArray[i];
                            }
                        } 
                        String username = constraint.toString();
                        if(!username.contains("@")){
                            if (!username.equals(lastUsernameStr)) {
                                username = username.trim();
                                for (String sugSuffix : suggestArray) {
                                    newValues.add(username+sugSuffix);
                                }
                                lastUsernameStr = username;
                            }
                            
                        } else if(!username.equals(lastUsernameStr)){
                            username = username.trim();
                            for (String sugSuffix : suggestArray) {
                                if( (-1 != sugSuffix.indexOf(username.substring(username.indexOf("@"))))){
                                    newValues.add(username.substring(0, username.indexOf("@")) + sugSuffix);
                                }
                            }
                            lastUsernameStr = username;
                        }
                        // When the input equals lastUsernameStr the list stays empty, so the
                        // results have count 0 and clear the dropdown.
                        results.values = newValues;
                        results.count = newValues.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // Runs for every result, clearing the adapter and resetting lastUsernameStr. The
                // duplicate check in performFiltering therefore only spans runs made before the
                // next publish.
                clear();
                lastUsernameStr = "";
                // Non-empty results refill the adapter and report a change; an empty result
                // invalidates the data set instead.
                if (results.count > 0) {
                    // The cast holds because every branch of performFiltering that sets values
                    // stores an ArrayList of strings, and count is above zero only when values was
                    // set.
                    for (String un : (ArrayList<String>)results.values) {
                        add(un);
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
