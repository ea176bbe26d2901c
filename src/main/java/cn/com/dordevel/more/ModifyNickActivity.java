/*
 * Bottom-anchored editor for the user's nickname. The field is filled from a draft cached in the
 * "nickInfo" preferences, or from the "nick_name" extra when no draft exists, and each text change
 * both toggles Save and rewrites that draft. Save POSTs the trimmed text to the nickname API. When
 * the response flag is true, the application's nickname is updated and the nick is returned in the
 * "result" extra with RESULT_OK. A false flag or a network error only dismisses the dialog and
 * leaves the editor open.
 */
package cn.com.dordevel.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ModifyNickActivity extends Activity implements View.OnClickListener {

	private TextView cancelView = null; //取消按钮
	private TextView saveView = null;   //保存按钮

	private EditText contentEditText = null;

	private CustomProgressDialog progressDialog = null;

	/**
	 * The empty default is replaced by the extra in onCreate, so it is null when "nick_name" is
	 * missing; equals(null) then simply returns false.
	 */
	private String old_nick = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		
		progressDialog = new CustomProgressDialog(this);

		old_nick = getIntent().getStringExtra("nick_name");

		initView();
	}

	private void initView(){
		cancelView = (TextView)findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		
		saveView = (TextView)findViewById(R.id.tv_save);
		saveView.setOnClickListener(this);
	
		contentEditText = (EditText)findViewById(R.id.et_content);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check uses the untrimmed text. For example, with old nick "Tom", the text
				// "Tom " enables Save, yet submit sends "Tom" after trim.
				if(StringUtils.isBlank(s.toString()) || s.toString().equals(old_nick) ) {
					saveView.setEnabled(false);
				} else {
					saveView.setEnabled(true);
				}
				// The draft is written on every change, so unsaved edits come back the next time
				// this editor opens.
				cacheNickName(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		// The watcher is attached before setText, so filling the field already runs the Save check
		// and writes the draft.
		String cacheNickName = getCacheNickName();

		// An empty draft, the default when nothing is cached, falls back to old_nick.
		if(StringUtils.isNotEmpty(cacheNickName)){
			contentEditText.setText(cacheNickName);
		} else {
			contentEditText.setText(old_nick);
		}

        // The cursor is placed after the last character so typing continues at the end.
        contentEditText.setSelection(contentEditText.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_save:
            submit(contentEditText.getText().toString().trim());
			break;
		}
	}

	
	@Override
    protected void onDestroy() {
    	if(progressDialog!=null && progressDialog.isShowing()){
    		progressDialog.dismiss();
		}
		progressDialog = null;
	    super.onDestroy();
    }
	
	private void submit(final String nick){
		progressDialog.setTouchAble(false);
		progressDialog.show();
		String url = ((GlobalVariable)getApplication()).getModifyNickNameAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nick", nick);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(this, Method.POST, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Only a true flag closes the editor; otherwise it stays open with the text
				// unchanged.
				if(baseBean.isResult()){
					((GlobalVariable)getApplication()).setNickname(nick);
					Intent intent = new Intent();
					intent.putExtra("result", nick);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}, params);
		mQueue.add(gosnRequest);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(isOutOfBounds(this, event) && getWindow().peekDecorView() != null) {
            }
        }
        return super.onTouchEvent(event);
    }

	/**
	 * True when the touch lies more than the window touch slop outside the decor view. For
	 * example, with slop 8 and width 400, x = -9 or x = 409 counts, but x = -8 does not.
	 */
	private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

	/**
	 * commit() writes synchronously on the calling thread, here the UI thread on each text change.
	 */
	private void cacheNickName(String nickName){
		SharedPreferences nickInfo = getSharedPreferences("nickInfo", MODE_PRIVATE);
		nickInfo.edit().putString("nickName",nickName).commit();
	}
	
	private String getCacheNickName(){
		SharedPreferences nickInfo = getSharedPreferences("nickInfo", MODE_PRIVATE);
		return nickInfo.getString("nickName", "");
	}
	
}
