/*
 * Lets the user cancel an order by picking one of four reasons, where the first three take their
 * text from fixed labels and the fourth takes free text from an editor. A text watcher counts the
 * free text and gates the commit button. The four check listeners keep at most one reason
 * selected. On commit, the chosen text is stored in the reason field and HTTP_COMMIT is sent to
 * handler. The handler shows the loading view and calls doCommitDataToServer, whose network
 * callbacks post HTTP_SUCCESS or HTTP_ERROR back to it. On success the order detail screen is
 * reopened.
 */
package cn.com.dordevel.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;

public class CancelOrderActivity extends BaseFragmentActivity{

	private static final String LOGTAG = "CancelOrderActivity:";

	private RadioButton rb1;

	private RadioButton rb2;

	private RadioButton rb3;

	private RadioButton rb4;
	private LinearLayout rb1_layout;
	private LinearLayout rb2_layout;
	private LinearLayout rb3_layout;
	private LinearLayout rb4_layout;
	private TextView rb_tv_1;

	private TextView rb_tv_2;

	private TextView rb_tv_3;

	private TextView countTextView;

	private EditText reason_et;

	private TextView commit_btn;

	private Handler handler = null;

	private String reason;

	/**
	 * Upper limit of the free-text reason as shown to the user. Every length check compares
	 * against twice this value, and the counter shows the raw count halved.
	 */
	private int max_count = 140;

	/**
	 * Lower limit for the free-text reason, doubled like max_count before comparison, so the
	 * commit check needs a count of at least 10.
	 */
	private int min_count = 5;

	/**
	 * Handler message codes: HTTP_COMMIT starts the request, and HTTP_SUCCESS and HTTP_ERROR are
	 * posted back from the network callbacks.
	 */
	private static final int HTTP_COMMIT = 1001;

	private static final int HTTP_SUCCESS = 1002;

	private static final int HTTP_ERROR = 1003;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_order);
		setTitle("取消订单");
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb4 = (RadioButton) findViewById(R.id.rb4);
		rb_tv_1 = (TextView) findViewById(R.id.rb_tv_1);
		rb_tv_2 = (TextView) findViewById(R.id.rb_tv_2);
		rb_tv_3 = (TextView) findViewById(R.id.rb_tv_3);
		countTextView = (TextView) findViewById(R.id.count);
		reason_et = (EditText) findViewById(R.id.other_reason_et);
		reason_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 更新字数统计，超出上限时标红并禁用提交按钮
				final int calculateLength = Util.strCharacterCount(reason_et.getText().toString()
                        .trim());
				// The trimmed text's count is shown halved against max_count. For example, a count
				// of 281 displays 140/140 but already exceeds 280, so the counter turns red and
				// commit is disabled.
				countTextView.setText(calculateLength / 2 + "/" + max_count);
				if (calculateLength > max_count * 2) {
					countTextView.setTextColor(getResources().getColor(R.color.red_color));
				}else {
                    countTextView.setTextColor(getResources().getColor(R.color.gray_color2));
                }
                // This runs on every edit whichever reason is selected, so the button comes back
                // on as soon as the count drops to 280 or less.
                commit_btn.setEnabled(calculateLength <= max_count * 2? true:false);

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        // Each row layout forwards its click to its radio button, so the whole row acts as the tap
        // target.
        rb1_layout = (LinearLayout)findViewById(R.id.rb1_layout);
		rb1_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb1.performClick();
			}
		});
		// Checking a button clears the other three and reports an analytics event, keeping at most
		// one reason selected; the same pattern repeats for rb2 to rb4.
		rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb2.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(false);
					((GlobalVariable) getApplicationContext()).umengEvent(CancelOrderActivity.this,
							"CANCELORDER_RADIO");
				}
			}
		});
		rb2_layout = (LinearLayout)findViewById(R.id.rb2_layout);
		rb2_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb2.performClick();
			}
		});
		rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb1.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(false);
					((GlobalVariable) getApplicationContext()).umengEvent(CancelOrderActivity.this,
                            "CANCELORDER_RADIO");
				}
			}
		});
		rb3_layout = (LinearLayout)findViewById(R.id.rb3_layout);
		rb3_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb3.performClick();
			}
		});
		rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb4.setChecked(false);
					((GlobalVariable) getApplicationContext()).umengEvent(CancelOrderActivity.this,
							"CANCELORDER_RADIO");
				}
			}
		});
		rb4_layout = (LinearLayout)findViewById(R.id.rb4_layout);
		rb4_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb4.performClick();
			}
		});
		// Only the fourth option uses the free-text field, so checking it enables the editor and
		// reports both the radio and the text event.
		rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb3.setChecked(false);
					reason_et.setEnabled(true);
					((GlobalVariable) getApplicationContext()).umengEvent(CancelOrderActivity.this,
							"CANCELORDER_RADIO");
					((GlobalVariable) getApplicationContext()).umengEvent(CancelOrderActivity.this,
							"CANCELORDER_TEXT");
				} else {
					// Leaving the free-text option disables the editor and re-enables commit,
					// because the text watcher may have disabled it for overlong text that no
					// longer applies.
					reason_et.setEnabled(false);
					commit_btn.setEnabled(true);
				}
			}
		});

		commit_btn = (TextView) findViewById(R.id.commit_btn);
		// The chosen reason is copied into the reason field before the handler is asked to submit.
		// With no option checked, the click does nothing.
		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rb1.isChecked()) {
					reason = rb_tv_1.getText().toString();
					handler.sendEmptyMessage(HTTP_COMMIT);
				} else if (rb2.isChecked()) {
					reason = rb_tv_2.getText().toString();
					handler.sendEmptyMessage(HTTP_COMMIT);
				} else if (rb3.isChecked()) {
					reason = rb_tv_3.getText().toString();
					handler.sendEmptyMessage(HTTP_COMMIT);
				} else if (rb4.isChecked()) {
					// Free text is trimmed and must count between 10 and 280 inclusive (min_count
					// and max_count doubled); otherwise only a toast is shown.
					reason = reason_et.getText().toString().trim();
					int strCharacterCount = Util.strCharacterCount(reason);
					if (strCharacterCount >= min_count * 2 && strCharacterCount <= max_count * 2) {
						handler.sendEmptyMessage(HTTP_COMMIT);
					}else{
						Toast.makeText(CancelOrderActivity.this, "请输入5~140个汉字的理由", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Created after the click listeners, which only use handler when clicked. It is built on
		// the main thread in onCreate, so network callbacks reach the UI through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HTTP_COMMIT:
					// The loading view is shown before the request starts, and both result codes
					// dismiss it.
					showLoadingView(false);
					doCommitDataToServer();
					break;
				case HTTP_SUCCESS:
					dismissLoadingView();
					// This screen finishes, and order detail is reopened for the order_id taken
					// from this activity's intent. FLAG_ACTIVITY_CLEAR_TOP brings an existing
					// detail instance forward and clears the activities above it.
					finish();
					Intent intent = new Intent(CancelOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				// A false result from the server and a network or parse failure both end here, so
				// the form stays open with its selection and can be committed again.
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Posts reason and order_id to the cancel-order endpoint, creating a new request queue on each
	 * call. The callbacks only post result codes, and handler does the UI work.
	 */
	private void doCommitDataToServer() {
		String url = ((GlobalVariable) getApplication()).getCancelOrderAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reason", reason);
		params.put("order_id", getIntent().getStringExtra("order_id"));
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(final BaseJsonBean baseBean) {
						// Only isResult is read from the bean to choose between success and error.
						if (baseBean.isResult()) {
							handler.sendEmptyMessage(HTTP_SUCCESS);
						} else {
							handler.sendEmptyMessage(HTTP_ERROR);
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "doCommitDataToServer" + "|" + "onGsonErrorRespinse");
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	/**
	 * Analytics pause and resume calls wrap the lifecycle callbacks.
	 */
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
