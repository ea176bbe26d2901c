/*
 * Settings screen for push-notification switches. Each row tap sends a POST carrying the opposite
 * of the checkbox's current state plus the device's push registration id. The CheckBox and the
 * matching flag in GlobalVariable are flipped only when the server reports success. The code sets
 * the boxes only from the GlobalVariable flags in onCreate and in the success handlers, so every
 * request is built from the state before the change. SMS and general push each have their own
 * endpoint and method, while the four topic switches share one endpoint through setPush and
 * updatePush, keyed by CheckBox id. One progress dialog spans every request, and Umeng analytics
 * calls go through GlobalVariable.
 */
package cn.com.dordevel.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.ExposeDialog;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class NoticePushActivity extends SubPageFragmentActivity implements View.OnClickListener {

    /**
     * Current on/off state of each setting. The state is read to build each request and flipped
     * only in the success handlers.
     */
    private CheckBox msg_switch, notice_switch;
    /**
     * A single dialog shared by all requests: shown before each request is sent and dismissed in
     * both the success and the error callback.
     */
    private CustomProgressDialog progressDialog;
    private CheckBox test_switch;
    private CheckBox praise_switch;
    private CheckBox cheap_car_switch;
    private CheckBox discussion_switch;
    /**
     * Tappable rows that wrap the checkboxes; onClick dispatches on their ids.
     */
    private RelativeLayout msg_switch_layout, notice_switch_layout, test_switch_layout,praise_switch_layout,cheap_car_switch_layout,discussion_switch_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_push);
        setTitle("消息推送");
        progressDialog = new CustomProgressDialog(NoticePushActivity.this);
        progressDialog.setTouchAble(false);
        msg_switch = (CheckBox) findViewById(R.id.msg_switch);
        // Initial states come from the flags kept in GlobalVariable, which the success handlers
        // update together with the CheckBox.
        msg_switch.setChecked(((GlobalVariable) getApplication()).isMsgPush());
        notice_switch = (CheckBox) findViewById(R.id.notice_switch);
        notice_switch.setChecked(((GlobalVariable) getApplication()).isPush());

        test_switch = (CheckBox) findViewById(R.id.test_switch);
        test_switch.setChecked(((GlobalVariable) getApplication()).isTestPush());
        praise_switch = (CheckBox) findViewById(R.id.praise_switch);
        praise_switch.setChecked(((GlobalVariable) getApplication()).isPraisePush());
        cheap_car_switch = (CheckBox) findViewById(R.id.cheap_car_switch);
        cheap_car_switch.setChecked(((GlobalVariable) getApplication()).isCheap_carPush());
        discussion_switch = (CheckBox) findViewById(R.id.discussion_switch);
        discussion_switch.setChecked(((GlobalVariable) getApplication()).isDiscussionPush());

        msg_switch_layout = (RelativeLayout) findViewById(R.id.msg_switch_layout);
        msg_switch_layout.setOnClickListener(this);
        notice_switch_layout = (RelativeLayout) findViewById(R.id.notice_switch_layout);
        notice_switch_layout.setOnClickListener(this);

        test_switch_layout = (RelativeLayout) findViewById(R.id.test_switch_layout);
        test_switch_layout.setOnClickListener(this);
        praise_switch_layout = (RelativeLayout) findViewById(R.id.praise_switch_layout);
        praise_switch_layout.setOnClickListener(this);
        cheap_car_switch_layout = (RelativeLayout) findViewById(R.id.cheap_car_switch_layout);
        cheap_car_switch_layout.setOnClickListener(this);
        discussion_switch_layout = (RelativeLayout) findViewById(R.id.discussion_switch_layout);
        discussion_switch_layout.setOnClickListener(this);
    }

    /**
     * Shows a confirmation dialog built from the given layout. The SMS request is sent only from
     * its confirm callback, so no request goes out unless confirm is pressed.
     */
    private void showCloseDailog(int layoutID) {
        ExposeDialog exposeDialog = new ExposeDialog(this, layoutID, new ExposeDialog.OnConfirm2ClickListener() {
            @Override
            public void onConfirmClick(String exposeString) {
                progressDialog.show();
                setMsgPush();
            }
        });
        exposeDialog.show();
    }

    /**
     * Sends the SMS setting as the inverse of the current box: a checked box sends sms_power=0 and
     * an unchecked one sends sms_power=1.
     */
    private void setMsgPush() {
        String url = ((GlobalVariable) getApplication()).getSetSmsPowerAPI();
        Map<String, String> map = new HashMap<String, String>();
        if (msg_switch.isChecked()) {
            map.put("sms_power", "0");
        } else {
            map.put("sms_power", "1");
        }
        // The push registration id tells the server which device the setting applies to.
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        RequestQueue mQueue = Volley.newRequestQueue(NoticePushActivity.this);
        // method 1 = POST
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

            @Override
            public void onResponse(BaseJsonBean response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The switch flips only when the result flag is true. A false result or a network
                // error leaves both the switch and the stored flag unchanged.
                if (response.isResult()) {
                    boolean isCheck=msg_switch.isChecked();
                    msg_switch.setChecked(!isCheck);
                    ((GlobalVariable) getApplication()).setMsgPush(!isCheck);
                }
            }
        }, new GsonErrorListener() {

            @Override
            public void onGsonErrorRespinse(VolleyError xxerro) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    /**
     * Same pattern as setMsgPush, applied to the general push setting, with dis_free as the key
     * and its own endpoint. A checked box sends dis_free=0.
     */
    private void setNotciePush() {
        String url = ((GlobalVariable) getApplication()).getSetPushAPI();
        Map<String, String> map = new HashMap<String, String>();
        if (notice_switch.isChecked()) {
            map.put("dis_free", "0");
        } else {
            map.put("dis_free", "1");
        }
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        RequestQueue mQueue = Volley.newRequestQueue(NoticePushActivity.this);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

            @Override
            public void onResponse(BaseJsonBean response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isResult()) {
                    boolean isCheck=notice_switch.isChecked();
                    notice_switch.setChecked(!isCheck);
                    ((GlobalVariable) getApplication()).setPush(!isCheck);
                }
            }
        }, new GsonErrorListener() {

            @Override
            public void onGsonErrorRespinse(VolleyError xxerro) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    /**
     * vid is a CheckBox id, not a layout id. It picks the single key put into the request and is
     * captured so updatePush can act on it after success. For example, tapping the praise row
     * while praise_switch is checked sends praise=0 together with device_token.
     */
    private void setPush(final int vid) {
        String url = ((GlobalVariable) getApplication()).getPushSettingsAPI();
        Map<String, String> map = new HashMap<String, String>();
        switch (vid) {
            case R.id.test_switch:
                if (test_switch.isChecked()) {
                    map.put("test", "0");
                } else {
                    map.put("test", "1");
                }
                break;
            case R.id.praise_switch:
                if (praise_switch.isChecked()) {
                    map.put("praise", "0");
                } else {
                    map.put("praise", "1");
                }
                break;
            case R.id.cheap_car_switch:
                if (cheap_car_switch.isChecked()) {
                    map.put("cheap_car", "0");
                } else {
                    map.put("cheap_car", "1");
                }
                break;
            case R.id.discussion_switch:
                if (discussion_switch.isChecked()) {
                    map.put("discussion", "0");
                } else {
                    map.put("discussion", "1");
                }
                break;
            // An id not listed here sends only device_token, and updatePush then changes nothing.
            default:
                break;

        }
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());

        RequestQueue mQueue = Volley.newRequestQueue(NoticePushActivity.this);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

            @Override
            public void onResponse(BaseJsonBean response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isResult()) {
                    updatePush(vid);
                }
            }
        }, new GsonErrorListener() {

            @Override
            public void onGsonErrorRespinse(VolleyError xxerro) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    /**
     * Flips the CheckBox matching vid and stores the new state through the matching GlobalVariable
     * setter. It is called only after a successful response, so the screen shows the value the
     * server accepted.
     */
    private void updatePush(int vid) {
        switch (vid) {
            case R.id.test_switch:
                boolean isCheck1 = test_switch.isChecked();
                test_switch.setChecked(!isCheck1);
                ((GlobalVariable) getApplication()).setTestPush(!isCheck1);

                break;
            case R.id.praise_switch:
                boolean isCheck2 = praise_switch.isChecked();
                praise_switch.setChecked(!isCheck2);
                ((GlobalVariable) getApplication()).setPraisePush(!isCheck2);

                break;
            case R.id.cheap_car_switch:
                boolean isCheck3 = cheap_car_switch.isChecked();
                cheap_car_switch.setChecked(!isCheck3);
                ((GlobalVariable) getApplication()).setCheap_carPush(!isCheck3);
                break;
            case R.id.discussion_switch:
                boolean isCheck4 = discussion_switch.isChecked();
                discussion_switch.setChecked(!isCheck4);
                ((GlobalVariable) getApplication()).setDiscussionPush(!isCheck4);

                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared dialog if it is still showing, so it is not left open on a
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch shows the progress dialog before sending. The four topic rows also log a
        // Umeng event right after the request is queued.
        switch (v.getId()) {
            case R.id.msg_switch_layout:
                // Only turning SMS off goes through the confirmation dialog; turning it on is sent
                // at once.
                if (msg_switch.isChecked()) {
                    showCloseDailog(R.layout.msg_close_tip_dialog_layout);
                } else {
                    progressDialog.show();
                    setMsgPush();
                }

                break;
            case R.id.notice_switch_layout:
                progressDialog.show();
                setNotciePush();
                break;
            case R.id.test_switch_layout:
                progressDialog.show();
                setPush(R.id.test_switch);
                ((GlobalVariable) getApplication()).umengEvent(this, "EVALUATION_SWITCH_CLICK");
                break;
            case R.id.praise_switch_layout:
                progressDialog.show();
                setPush(R.id.praise_switch);
                ((GlobalVariable) getApplication()).umengEvent(this, "REPUTATION_SWITCH_CLICK");
                break;
            case R.id.cheap_car_switch_layout:
                progressDialog.show();
                setPush(R.id.cheap_car_switch);
                ((GlobalVariable) getApplication()).umengEvent(this, "SPECIAL_SWITCH_CLICK");
                break;
            case R.id.discussion_switch_layout:
                progressDialog.show();
                setPush(R.id.discussion_switch);
                ((GlobalVariable) getApplication()).umengEvent(this, "DISCUSS_SWITCH_CLICK");
                break;
        }
    }
    /**
     * Umeng session tracking is reported through GlobalVariable on resume and on pause.
     */
    @Override
    protected void onResume() {
        ((GlobalVariable)getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable)getApplication()).umengOnPause(this);
    }
}
