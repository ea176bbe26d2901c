/*
 * Collects the old and new phone numbers for a phone-number change. Text watchers copy each field
 * into oldStr or newStr, toggle that field's clear button, and enable confirm only when both
 * fields are non-empty. Confirming shows the progress dialog with touch disabled and posts both
 * numbers with an sms_secret built by DES from the new number. On success it hands both numbers to
 * RegistCodeActivity with type 0 and finishes.
 */
package cn.com.dordevel.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MotifyPhoneActivity extends SubPageFragmentActivity {

    private EditText old_phone;
    private EditText new_phone;
    private TextView comfirm_btn;
    private CustomProgressDialog progressDialog;
    /**
     * The values that submit sends. Only the text watchers update them, so each stays null until
     * its field is first edited.
     */
    private String oldStr;
    private String newStr;
    private TextView del_num1;
    private TextView del_num2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motify_phone);
        progressDialog = new CustomProgressDialog(MotifyPhoneActivity.this);
        setTitle("修改手机号");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        initViews();
    }

    private void initViews() {
        comfirm_btn = (TextView) this.findViewById(R.id.comfirm_btn);
        // Disabled until both watchers see non-empty text. No format check is made on either
        // number before submit.
        comfirm_btn.setEnabled(false);
        comfirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.show();
                progressDialog.setTouchAble(false);
                submit();
            }
        });
        old_phone = (EditText) findViewById(R.id.old_phone);
        old_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Mirrors the field into oldStr before the enable check, so submit always sees the
                // latest text.
                oldStr = old_phone.getText().toString();
                if (StringUtils.isEmpty(oldStr)) {
                    del_num1.setVisibility(View.GONE);
                } else {
                    del_num1.setVisibility(View.VISIBLE);
                }

                if (StringUtils.isEmpty(old_phone.getText().toString())
                        || StringUtils.isEmpty(new_phone.getText().toString())) {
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
        new_phone = (EditText) findViewById(R.id.new_phone);
        new_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same pattern for the new number, feeding newStr.
                newStr = new_phone.getText().toString();
                if (StringUtils.isEmpty(newStr)) {
                    del_num2.setVisibility(View.GONE);
                } else {
                    del_num2.setVisibility(View.VISIBLE);
                }

                if (StringUtils.isEmpty(old_phone.getText().toString())
                        || StringUtils.isEmpty(new_phone.getText().toString())) {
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

        // Clearing a field through setText fires its watcher, which hides the clear button and
        // disables confirm again.
        del_num1 = (TextView) findViewById(R.id.del_num1);
        del_num1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                old_phone.setText("");
            }
        });

        del_num2 = (TextView) findViewById(R.id.del_num2);
        del_num2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new_phone.setText("");
            }
        });
    }

    private void submit() {//让服务器发送验证码

        // Posts to the modify-phone API. sms_secret is the DES encryption of newStr|time, with
        // time in Unix seconds sent alongside. If encryption throws, the failure is logged and the
        // request goes out without sms_secret.
        String url = ((GlobalVariable) this.getApplication()).getModifyPhoneAPI();
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("old_phone", oldStr);
        map.put("new_phone", newStr);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time", time);
        try {
            map.put("sms_secret",
                    DESUtil.encryptDES(newStr + "|" + time, "SMS__KEY"));
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.saveLog(getClass().getSimpleName()
                    + " getRegistCode DESUtil fail");
        }

        // A new queue is created for each submit.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        // 1 = POST
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                1, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                        // The dismiss is guarded because onDestroy may already have dismissed the
                        // dialog and set it to null.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Passes the new number as phone, the old number as old_phone, and type
                        // "0" to the code-entry screen, then finishes this one.
                        Intent it = new Intent(MotifyPhoneActivity.this, RegistCodeActivity.class);
                        it.putExtra("phone", newStr);
                        it.putExtra("old_phone", oldStr);
                        it.putExtra("type", "0");
                        startActivity(it);
                        finish();
                    }
                }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On error only the dialog closes. Both fields keep their text, so confirm stays
                // enabled for a retry.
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

        // Dismisses a dialog still showing when the activity is destroyed, so no window outlives
        // it. The reference is set to null only in that case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
