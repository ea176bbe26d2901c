/*
 * Shows the feedback type chosen on the previous screen, lets the user type a description, and
 * posts both to the loan feedback API from the options-menu submit action. The id and model_id
 * extras and the chosen type are sent as form parameters. On success the screen sets RESULT_OK and
 * finishes, which the question list uses to close itself as well. A busy flag is set before the
 * request and cleared in both the success and error callbacks, so repeated taps don't send
 * duplicate posts.
 */
package cn.com.dordevel.choosecar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.LoanFeedBackBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class LoanFeedBackSubmitActivity extends BaseFragmentActivity {

	private EditText content_et = null;
	private TextView type_text = null;
	private LoanFeedBackBean feedBackBean = null;
	private boolean isConnectingFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loan_feedback_submit);
		setTitle("请填写问题描述");
		// The question list supplies this extra when it starts this screen; it provides both the
		// shown label and the posted type.
		feedBackBean = (LoanFeedBackBean) getIntent().getSerializableExtra("feedback");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText(feedBackBean.getType_text());
		content_et = (EditText) findViewById(R.id.content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case Menu.FIRST:
			// Ignored while a request is in flight, so tapping again cannot post a second time.
			if (!isConnectingFlag) {
				submit();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 提交
	 */
	private void submit() {
		showLoadingView(false);

		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getLoanFeedbackAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("model_id", getIntent().getStringExtra("model_id"));
		params.put("type", feedBackBean.getType());
		// Blank or whitespace-only text leaves the content key out rather than sending an empty
		// value; for example "  " trims to "" and is skipped.
		if (!StringUtils.isEmpty(content_et.getText().toString().trim())) {
			params.put("content", content_et.getText().toString().trim());
		}

		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 = POST
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(this, 1, url,
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						isConnectingFlag = false;
						dismissLoadingView();
						Toast.makeText(LoanFeedBackSubmitActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the question list, which waits on request code 91, to
						// finish as well.
						setResult(RESULT_OK);
						finish();
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						isConnectingFlag = false;
						dismissLoadingView();
					}
				}, params);
		mQueue.add(gosnRequest);
	}
}
