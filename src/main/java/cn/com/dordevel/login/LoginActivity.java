/*
 * Runs the phone-number and SMS-code login screen. The user types a phone number and taps the
 * chronometer, which sends a code request through sendCheckCode. Entering the code enables the
 * confirm button. Confirming calls login directly when the application already holds a token.
 * Otherwise anonyLogin first gets an anonymous token and then chains into login. A successful
 * login copies the returned profile and notification flags into the shared GlobalVariable
 * application object, broadcasts a refresh and finishes; while no token exists, back and up
 * navigation both stay on this screen.
 */
package cn.com.dordevel.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.LoginBean;
import cn.com.dordevel.beans.SendCodeBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.DESUtil;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseFragmentActivity {

    private EditText username = null;
    private EditText checkCode = null;
    /**
     * Chronometer that doubles as the send-code button. Its tag holds the countdown end time in
     * elapsed-realtime seconds and is set after each successful send.
     */
    private Chronometer sendCheckCode = null;
    private TextView del_num2 = null;
    private TextView comfirm_btn = null;
    private TextView hint_view = null;
    /**
     * Queue created once in onCreate. sendCheckCode and login post through it.
     */
    private RequestQueue mQueue = null;
    /**
     * Read from the launching intent. It is forwarded to AccountLoginActivity and, after login,
     * decides whether RegistUserInfoActivity is opened.
     */
    private boolean isShowUserInfo = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle("快速登录");
        // The up arrow is shown only when a token already exists. This matches onBackPressed and
        // onOptionsItemSelected, which also refuse to leave while the token is blank.
        if (StringUtils.isBlank(((GlobalVariable) getApplication()).getToken())) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        mQueue = Volley.newRequestQueue(this);
        // Defaults to false when the launching intent lacks the extra.
        isShowUserInfo = getIntent().getBooleanExtra("isShowUserInfo", false);
        initViews();
        ((GlobalVariable) getApplication()).umengEvent(this,
                "QUICK_LOGIN_OPEN");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_option_menu, menu);
        // The menu item uses a custom action view, so the click listener is attached to that view
        // rather than handled in onOptionsItemSelected.
        menu.findItem(R.id.account_login).getActionView()
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this,
                                AccountLoginActivity.class);
                        intent.putExtra("isShowUserInfo", isShowUserInfo);
                        // Request code 0 is matched in onActivityResult. If the account login
                        // screen returns RESULT_OK, this screen finishes too.
                        startActivityForResult(intent, 0);
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without a token the up press is consumed by returning true, and nothing else
                // happens, so the user stays here.
                if (StringUtils.isBlank(((GlobalVariable) getApplication())
                        .getToken())) {
                    flag = true;
                } else {
                    flag = super.onOptionsItemSelected(item);
                }
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // Back works only once a token exists. Otherwise the press is swallowed and the user stays
        // on the login screen.
        if (!StringUtils.isBlank(((GlobalVariable) getApplication())
                .getToken())) {
            super.onBackPressed();
        }
    }

    /**
     * Only request 0 with RESULT_OK closes this activity. Any other result, including a cancelled
     * account login, leaves it open.
     */
    protected void onActivityResult(int requestCode, int responeCode,
                                    Intent data) {
        if (requestCode == 0 && responeCode == RESULT_OK) {
            finish();
        }
    }

    private void initViews() {
        this.hint_view = (TextView) this.findViewById(R.id.hint);
        // The hint label keeps its layout visibility unless the caller supplied a hint extra.
        if (this.getIntent().hasExtra("hint")) {
            String hint = this.getIntent().getStringExtra("hint");
            hint_view.setVisibility(View.VISIBLE);
            hint_view.setText(hint);
        }
        comfirm_btn = (TextView) this.findViewById(R.id.comfirm_btn);
        // Starts disabled. The two text watchers below enable it only when both the phone field
        // and the code field are non-empty.
        comfirm_btn.setEnabled(false);
        comfirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(((GlobalVariable) getApplication())
                        .getToken())) {// 如果没有登录 先匿名登录
                    anonyLogin();
                } else {// 如果已登录 直接快速登录
                    login();
                }
            }
        });
        username = (EditText) findViewById(R.id.username);
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Both fields are checked on every change. The username.setText at the end of
                // initViews also fires this watcher, and by then checkCode and comfirm_btn have
                // been assigned.
                if (StringUtils.isEmpty(username.getText().toString())
                        || StringUtils.isEmpty(checkCode.getText().toString())) {
                    comfirm_btn.setEnabled(false);
                } else {
                    comfirm_btn.setEnabled(true);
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
        checkCode = (EditText) findViewById(R.id.et_checkCode);
        checkCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button del_num2 is visible only while the code field has text.
                if (s.length() > 0) {
                    del_num2.setVisibility(View.VISIBLE);
                } else {
                    del_num2.setVisibility(View.GONE);
                }

                if (StringUtils.isEmpty(username.getText().toString())
                        || StringUtils.isEmpty(checkCode.getText().toString())) {
                    comfirm_btn.setEnabled(false);
                } else {
                    comfirm_btn.setEnabled(true);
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
        sendCheckCode = (Chronometer) findViewById(R.id.ch_sendCheckCode);
        sendCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = username.getText().toString();
                // A blank field is rejected with a dialog before any request is made.
                if (StringUtils.isBlank(phone)) {
                    messageDialog.showDialogMessage("请输入11位手机号码");
                    return;
                }
                // The untrimmed text must be exactly 11 characters and start with 1. For example,
                // 1 followed by ten digits passes, while a 10-character value or one starting with
                // 2 is rejected.
                if (!(phone.startsWith("1") && phone.length() == 11)) {
                    messageDialog.showDialogMessage("请输入正确的手机号码");
                    return;
                }
                sendCheckCode();
            }
        });
        sendCheckCode
                .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Remaining seconds equal the tag minus the current elapsed seconds.
                        // Example: a send at elapsed 1000 s sets the tag to 1060. At 1015 s the
                        // label shows (45). At 1060 s the chronometer stops and is re-enabled. The
                        // tag is autoboxed to Long in the success handler, which also starts the
                        // ticking.
                        long time = (Long) chronometer.getTag()
                                - SystemClock.elapsedRealtime() / 1000;
                        if (time > 0) {
                            chronometer.setText("（" + time + "）重新获取");
                        } else {
                            chronometer.setText("重新获取");
                            chronometer.stop();
                            chronometer.setEnabled(true);
                        }
                    }
                });
        sendCheckCode.setText("获取验证码");
        del_num2 = (TextView) findViewById(R.id.del_num2);
        del_num2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkCode.setText("");
            }
        });
        // Prefills the last saved login name. This fires the username watcher, so the confirm
        // state is already correct on entry.
        username.setText(((GlobalVariable) getApplication()).getLoginName());
    }

    /**
     * Posts a code_login SMS request for the trimmed phone number. If DES encryption throws, the
     * failure is logged and the request still goes out without sms_secret.
     */
    private void sendCheckCode() {
        showLoadingView(false);
        Map<String, String> params = new HashMap<String, String>();
        String phone = this.username.getText().toString().trim();
        params.put("phone", phone);
        params.put("type", "code_login");
        params.put("client_secret", ((GlobalVariable) this.getApplication())
                .getClient_secret());

        // Unix time in seconds. It is sent as its own field and also joined into the plaintext as
        // phone|time before encryption, so both values go together.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("time", time);
        try {
            params.put("sms_secret",
                    DESUtil.encryptDES(phone + "|" + time, "SMS__KEY"));
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.saveLog(getClass().getSimpleName()
                    + " getRegistCode DESUtil fail");
        }

        // 1 = POST
        GsonRequest<SendCodeBean> gsonRequest = new GsonRequest<SendCodeBean>(
                this, 1, ((GlobalVariable) this.getApplication())
                .getSendCodeAPI(), SendCodeBean.class,
                new Response.Listener<SendCodeBean>() {
                    @Override
                    public void onResponse(SendCodeBean bean) {
                        dismissLoadingView();
                        messageDialog.showDialogMessage("已发送");
                        // The end time is now plus 60 elapsed seconds. Disabling the chronometer
                        // blocks repeat sends until the tick listener re-enables it.
                        sendCheckCode.setTag(SystemClock.elapsedRealtime()
                                / 1000 + 60);
                        sendCheckCode.setText("（60）重新获取");
                        sendCheckCode.start();
                        sendCheckCode.setEnabled(false);
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // Only the loading view is hidden. The chronometer stays enabled, so the
                        // user can try again.
                        dismissLoadingView();
                    }
                }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * Exchanges the phone and code for a user session at the same login API URL that anonyLogin
     * uses. The device name, push registration id and stored coordinates are sent along with them.
     */
    private void login() {
        showLoadingView(false);
        String url = ((GlobalVariable) this.getApplication()).getLoginAPI();
        Map<String, String> map = new HashMap<String, String>();
        // The username is the literal prefix checkCode followed by the trimmed phone, and the SMS
        // code goes in the password field.
        map.put("username", "checkCode" + username.getText().toString().trim());
        map.put("password", checkCode.getText().toString().trim());
        map.put("client_secret", ((GlobalVariable) this.getApplication())
                .getClient_secret());
        map.put("device_name",
                ((GlobalVariable) this.getApplication()).getDevice_name());
        map.put("device_token",
                PushAgent.getInstance(getApplicationContext())
                        .getRegistrationId());
        double lon = ((GlobalVariable) this.getApplication()).getLongitude();
        double lat = ((GlobalVariable) this.getApplication()).getLatitude();
        // Coordinates are turned into text by string concatenation, so 31.5 becomes "31.5".
        map.put("lon", lon + "");
        map.put("lat", lat + "");
        // 1 = POST
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this,
                1, url, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean bean) {
                        dismissLoadingView();
                        // The access token and profile fields are stored on GlobalVariable, and
                        // setAnony(false) marks the session as a real account rather than the
                        // anonymous one.
                        LoginBean.LoginDataBean data = bean.getData();
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setAccess_token(data.getToken()
                                        .getAccess_token());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setUid(data.getUser().getId());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setUsername(data.getUser().getName());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setNickname(data.getUser().getNickname());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setAvatar(data.getUser().getAvatar());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setPhone(data.getUser().getPhone());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setGender(data.getUser().getGender());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setLocation_city(data.getUser().getCity_name());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setAnony(false);
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setEditNickName(data.getUser().getEdit_nickname());
                        // Each server flag is an int where only 1 means on. Any other value,
                        // including 0, turns the matching push setting off.
                        if (data.getUser().getSms_power() == 1) {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setMsgPush(true);
                        } else {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setMsgPush(false);
                        }

                        if (data.getUser().getDis_free() == 1) {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setPush(true);
                        } else {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setPush(false);
                        }

                        if (data.getUser().getTest() == 1) {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setTestPush(true);
                        } else {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setTestPush(false);
                        }

                        if (data.getUser().getPraise() == 1) {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setPraisePush(true);
                        } else {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setPraisePush(false);
                        }

                        if (data.getUser().getCheap_car() == 1) {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setCheap_carPush(true);
                        } else {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setCheap_carPush(false);
                        }

                        if (data.getUser().getDiscussion() == 1) {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setDiscussionPush(true);
                        } else {
                            ((GlobalVariable) LoginActivity.this.getApplication())
                                    .setDiscussionPush(false);
                        }

                        // Both branches send the refresh_bargain_order_status local broadcast. The
                        // profile-completion screen is also opened only when the caller asked for
                        // it and the server reports edit_nickname as 1.
                        if (isShowUserInfo && data.getUser().getEdit_nickname() == 1) {
                            Intent intent = new Intent(LoginActivity.this, RegistUserInfoActivity.class);
                            startActivity(intent);

                            Intent refresh = new Intent("refresh_bargain_order_status");
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(refresh);
                        } else {
                            Intent refresh = new Intent("refresh_bargain_order_status");
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(refresh);
                        }

                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setLoginName(username.getText().toString()
                                        .trim());
                        // Runs after any RegistUserInfoActivity start, so that screen is shown and
                        // this one is removed.
                        finish();
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, map);
        mQueue.add(gsonRequest);

    }

    /**
     * First step when no token exists. It logs in as the fixed username anonymous, stores the
     * returned token through setAnony_token, and then calls login to finish the phone and code
     * login. If this request fails, the chain stops and login is never attempted.
     */
    private void anonyLogin() {
        showLoadingView(false);
        String url = ((GlobalVariable) this.getApplication()).getLoginAPI();
        // Logs the login URL through FileUtil.
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", "anonymous");
        map.put("client_secret", ((GlobalVariable) this.getApplication())
                .getClient_secret());
        // device_name is left out when none is stored yet. The server's reply supplies one, which
        // is saved through ABUtil.setDeviceName.
        if (((GlobalVariable) this.getApplication()).getDevice_name() != null) {
            map.put("device_name",
                    ((GlobalVariable) this.getApplication()).getDevice_name());
        }
        map.put("device_token",
                PushAgent.getInstance(getApplicationContext())
                        .getRegistrationId());
        double lon = ((GlobalVariable) this.getApplication()).getLongitude();
        double lat = ((GlobalVariable) this.getApplication()).getLatitude();
        map.put("lon", lon + "");
        map.put("lat", lat + "");
        // A local queue built for this call only; it shadows the mQueue field inside this method.
        RequestQueue mQueue = Volley.newRequestQueue(this);

        // 1 = POST
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this,
                1, url, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean bean) {
                        // The loading view is hidden here and shown again right away when login
                        // starts.
                        dismissLoadingView();
                        LoginBean.LoginDataBean data = bean.getData();
                        ABUtil.setDeviceName(getApplication(), data.getUser()
                                .getDevice_name());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setAnony_token(data.getToken()
                                        .getAccess_token());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setUid(data.getUser().getId());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setUsername(data.getUser().getName());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setNickname(data.getUser().getNickname());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setAvatar(data.getUser().getAvatar());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setPhone(data.getUser().getPhone());
                        ((GlobalVariable) LoginActivity.this.getApplication())
                                .setAnony(true);
                        // Runs after the anonymous identity is stored and before the account login
                        // begins.
                        ABUtil.init((GlobalVariable) LoginActivity.this
                                .getApplication());
                        // 登录帐号
                        login();

                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, map);
        mQueue.add(gsonRequest);
    }

    @Override
    protected void onResume() {
        // Resume and pause are reported to the application's umeng hooks, after the superclass
        // call each time.
        super.onResume();
        ((GlobalVariable) getApplication()).umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ((GlobalVariable) getApplication()).umengOnPause(this);
    }
}
