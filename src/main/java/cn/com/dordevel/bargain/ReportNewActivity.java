/*
 * Lets the user write a complaint about an order and send it to the endpoint from
 * getReportOrderNewAPI. Each text change recounts the trimmed input with Util.strCharacterCount,
 * displays half that count against max_count, and disables the submit view once the count exceeds
 * twice max_count. Tapping submit checks both limits, then posts HTTP_COMMIT. The handler shows a
 * loading view and POSTs the complaint with the order_id extra. The response callbacks post
 * HTTP_SUCCESS or HTTP_ERROR back to the handler. On success this screen finishes and the order
 * chat room opens for the same order.
 */
package cn.com.dordevel.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;

public class ReportNewActivity extends BaseFragmentActivity {
	private static final String LOGTAG = "ReportNewActivity:";
	
	/**
	 * The handler built in onCreate switches on these codes; the request callbacks communicate
	 * with the UI only by posting them.
	 */
	private static final int HTTP_COMMIT = 1001;
	
	private static final int HTTP_SUCCESS = 1002;
	
	private static final int HTTP_ERROR = 1003;
	
	private Handler handler = null;
	
	private TextView countTextView;
	
	private EditText content_et;
	
	private TextView commit_btn;
	
	/**
	 * 投诉内容
	 */
	private String content;
	
	/**
	 * 允许最大输入字符
	 */
	private int max_count = 140;
	
	/**
	 * 允许最少输入字符
	 */
	private int min_count = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
	
		setTitle("我要投诉");
		
		countTextView = (TextView) findViewById(R.id.count);
		
		content_et = (EditText) findViewById(R.id.content);
		// commit_btn is assigned after this watcher is added, which works because the field is
		// read only when the text changes.
		content_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int strCount = Util.strCharacterCount(content_et.getText().toString().trim());
				// Limits are doubled for comparison and the count halved for display: a count of
				// 281 shows "140/140" in red and disables submit, while 280 shows the same text in
				// gray with submit enabled.
				countTextView.setText((strCount / 2) + "/" + max_count);;
				
				if(strCount > max_count * 2) {
					countTextView.setTextColor(getResources().getColor(R.color.red_color));
				} else {
					countTextView.setTextColor(getResources().getColor(R.color.gray_color2));
				}
				
				// The button is gated only by the upper limit; too-short text is rejected on tap
				// instead.
				if(strCount <= max_count * 2) {
					commit_btn.setEnabled(true);
				} else {
					commit_btn.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		commit_btn = (TextView) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(ReportNewActivity.this, "SEND_REPORT");
				
				// Kept in the field because doCommitDataToServer runs later, from the handler, and
				// sends this trimmed text.
				content = content_et.getText().toString().trim();
				
				int strCount_content = Util.strCharacterCount(content);
				// Inclusive range: with the defaults, counts from 20 to 280 pass; other counts
				// show the toast and send nothing.
				if(strCount_content >= min_count * 2 && strCount_content <= max_count * 2) {
					handler.sendEmptyMessage(HTTP_COMMIT);
				} else {
					Toast.makeText(ReportNewActivity.this, "投诉内容应为" + min_count + " - " + max_count + "个汉字", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HTTP_COMMIT:
					showLoadingView(false);
					doCommitDataToServer();
					break;
				case HTTP_SUCCESS:
					dismissLoadingView();
					
					// Finishes before starting the chat room; the forwarded order_id comes from
					// this activity's own intent, and FLAG_ACTIVITY_CLEAR_TOP pops activities
					// above an existing chat room instance.
					finish();
					
					Toast.makeText(ReportNewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					
					Intent orderDetailIntent = new Intent(ReportNewActivity.this, BargainOrderChatRoomActivity.class);
					orderDetailIntent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(orderDetailIntent);
					break;
				case HTTP_ERROR:
					// Just hides the loading view, keeping the input so submit can be tried again.
					dismissLoadingView();
					break;
				default:
					break;
				}
			}
		};
	}

	private void doCommitDataToServer() {
		/**
		 * 接口url
		 */
		String reportUrl = ((GlobalVariable) getApplication()).getReportOrderNewAPI();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("complaint_content", content);
		params.put("order_id", getIntent().getStringExtra("order_id"));

		// Each call builds its own request queue.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 = POST
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(this, 1, reportUrl, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				// A parsed body whose result flag is false is handled the same as a failed
				// request.
				if (baseBean.isResult()) {
					handler.sendEmptyMessage(HTTP_SUCCESS);
				} else {
					handler.sendEmptyMessage(HTTP_ERROR);
				}
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// Failures post HTTP_ERROR first, then append a line to the log file.
				handler.sendEmptyMessage(HTTP_ERROR);
				FileUtil.saveLog(LOGTAG + "doCommitDataToServer|onGsonErrorRespinse");
			}
		}, params);
		mQueue.add(gosnRequest);
	}
	
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}
}
