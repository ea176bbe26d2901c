/*
 * Comment box anchored to the bottom of the screen, sized to full width and content height. The
 * send button is enabled only while the text is not blank. Send posts id, type and the trimmed
 * content; on success it returns the server's review count as cnt and closes. Cancel closes
 * without a result. A progress dialog covers the window while the request runs.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.ReputationCommentBaseBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 口碑页底部的发表评论窗口：extras id、type（1 购车口碑，2 用车口碑），
 * 发表成功后以 RESULT_OK 返回新的评论数 cnt
 */
public class ReputationSendComment extends Activity implements View.OnClickListener, TextWatcher {
	private String id = null;
	private String type = null;
	private TextView sendView = null;
	private EditText contentEditText = null;
	private CustomProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_reply_pupop_layout);
		// The window size and gravity are set after setContentView, so the screen shows as a
		// bottom panel rather than full screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		progressDialog = new CustomProgressDialog(this);

		findViewById(R.id.comment_reply_cancel_text).setOnClickListener(this);
		sendView = (TextView) findViewById(R.id.comment_reply_send_text);
		// 内容为空时不能发送（布局中初始为不可用）
		sendView.setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.comment_reply_content_edit);
		contentEditText.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_reply_cancel_text:
			finish();
			break;
		case R.id.comment_reply_send_text:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		progressDialog.setTouchAble(false);
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		// StringUtils.trim strips surrounding whitespace. Because sending is only enabled for
		// non-blank text, the trimmed content is never empty here.
		params.put("content", StringUtils.trim(contentEditText.getText().toString()));
		String url = ((GlobalVariable) getApplication()).getAddReputationCommentAPI();
		// method 1 = POST
		GsonRequest<ReputationCommentBaseBean> gsonRequest = new GsonRequest<ReputationCommentBaseBean>(this, 1, url,
				ReputationCommentBaseBean.class, new Response.Listener<ReputationCommentBaseBean>() {
					@Override
					public void onResponse(ReputationCommentBaseBean bean) {
						dismissProgress();
						Intent intent = new Intent();
						// The new count comes from review_cnt in the response, so the calling page
						// can update its display without reloading.
						intent.putExtra("cnt", bean.getData().getReview_cnt());
						setResult(RESULT_OK, intent);
						finish();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissProgress();
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		Volley.newRequestQueue(this).add(gsonRequest);
	}

	private void dismissProgress() {
		// The null check matters because onDestroy clears the field, and a response arriving after
		// that still calls this method.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		// Cleared after dismissing, so a later response only hits the null check.
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// isNotBlank is false for empty or whitespace-only text, so the button stays disabled
		// until real content is typed.
		sendView.setEnabled(StringUtils.isNotBlank(s.toString()));
	}
}
