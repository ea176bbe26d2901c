/*
 * An activity shown as a full-width window at the bottom of the screen that writes and posts
 * either a suggestion on a discussion, which may carry a recommended car model, or a reply to an
 * existing comment. onCreate reads the intent extras, picks one of three modes kept in isFrom, and
 * restores a draft the caller passed back. The send button's enabled state is recomputed by the
 * text watcher, the delete handler and addRecommendCarModel. A successful post returns the
 * server's detail data as RESULT_OK. The cancel button, back and a touch outside the window each
 * set RESULT_CANCELED with the comment id and trimmed text, so the caller can hand them back as a
 * draft.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.NewDiscussDetailBaseBean;
import cn.com.dordevel.choosecar.ChooseBrandListActivity;
import cn.com.dordevel.util.Util;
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

public class NewDiscussSendComment extends Activity implements View.OnClickListener {
	private String discussion_id = null;
	private String comment_id = null;
	private CarModelsIntentBean model = null;
	private TextView cancelView = null;
	private TextView titleView = null;
	private TextView sendView = null;
	private EditText contentEditText = null;
	private RelativeLayout recommendLayout = null;
	private LinearLayout addRecommendLayout = null;
	private TextView delView = null;
	private TextView carPriceView = null;
	private TextView carSeriesView = null;
	private TextView carModelView = null;
	private CustomProgressDialog progressDialog = null;
	/**
	 * 类型<br>
	 * 0：带推荐车型的建议<br>
	 * 1：不带车型的建议<br>
	 * 2：回复评论<br>
	 */
	private int isFrom = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_discuss_send_comment_layout);

		// Makes the window as wide as the screen and as tall as its content, then anchors it to
		// the bottom edge.
		getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		progressDialog = new CustomProgressDialog(this);
		// Must run before the mode logic below, which writes to titleView, contentEditText and the
		// layout fields that initView assigns.
		initView();
		discussion_id = getIntent().getStringExtra("discussion_id");
		comment_id = getIntent().getStringExtra("comment_id");
		// A non-blank comment_id selects reply mode 2 and hides both recommendation views.
		// Otherwise the mode is 0 when a model extra is present and 1 when it is not.
		if (StringUtils.isNotBlank(comment_id)) {
			titleView.setText("回复Ta");
			contentEditText.setHint("回复 " + getIntent().getStringExtra("comment_name"));

			recommendLayout.setVisibility(View.GONE);
			addRecommendLayout.setVisibility(View.GONE);
			isFrom = 2;
		} else {
			model = (CarModelsIntentBean) getIntent().getSerializableExtra("model");
			titleView.setText("给个建议");
			contentEditText.setHint("说点儿什么吧…");
			if (model != null) {
				isFrom = 0;
				addRecommendCarModel(model);
			} else {
				isFrom = 1;
				addRecommendLayout.setVisibility(View.VISIBLE);
				recommendLayout.setVisibility(View.GONE);
			}
		}

		// Restore the unsent draft when it belongs to the same target
		String last_comment_id = getIntent().getStringExtra("last_comment_id");
		String last_content = getIntent().getStringExtra("last_content");
		// With no comment id, the draft is restored only when last_comment_id is null and
		// last_content is not, so only a suggestion draft is restored. With a comment id, the
		// draft is restored only when the ids match, ignoring case. setSelection moves the cursor
		// to the end of the restored text.
		if (comment_id == null) {
			if (!(last_comment_id == null) || last_content == null) {

			} else {
				contentEditText.setText(last_content);
				contentEditText.setSelection(contentEditText.getText().length());
			}
		} else {
			if (comment_id.equalsIgnoreCase(last_comment_id)) {
				if (last_content != null) {
					contentEditText.setText(last_content);
					contentEditText.setSelection(contentEditText.getText().length());
				}
			}
		}
	}

	private void initView() {
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.et_content);
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mode 0 needs a visible recommendation but allows empty text. Modes 1 and 2 need
				// non-blank text. For example, typing "  " in mode 1 disables send.
				if (isFrom == 0 && recommendLayout.getVisibility() == View.GONE) {
					sendView.setEnabled(false);
				} else if ((isFrom == 1 || isFrom == 2) && StringUtils.isBlank(s.toString())) {
					sendView.setEnabled(false);
				} else {
					sendView.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommendLayout);
		addRecommendLayout = (LinearLayout) findViewById(R.id.ll_addRecommendLayout);
		addRecommendLayout.setOnClickListener(this);
		delView = (TextView) findViewById(R.id.tv_del);
		delView.setOnClickListener(this);
		carPriceView = (TextView) findViewById(R.id.tv_carPrice);
		carSeriesView = (TextView) findViewById(R.id.tv_carSeries);
		carModelView = (TextView) findViewById(R.id.tv_carModel);

	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the draft reaches
		// the caller.
		cancelResult();
		super.onBackPressed();
	}

	private void cancelResult() {
		Intent intent = new Intent();
		// comment_id is null for suggestions, which onCreate's restore check relies on when the
		// window is reopened.
		intent.putExtra("last_comment_id", comment_id);
		intent.putExtra("last_content", contentEditText.getText().toString().trim());
		setResult(RESULT_CANCELED, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			cancelResult();
			finish();
			break;
		case R.id.tv_send:
			Map<String, String> params = new HashMap<String, String>();
			// Content is trimmed before posting. A reply adds comment_id and uses the reply API. A
			// suggestion sends return_detail "1", adds model_id only when a model is chosen, and
			// uses the add-comment API.
			params.put("content", contentEditText.getText().toString().trim());
			params.put("discussion_id", discussion_id);
			String url;
			if (StringUtils.isNotBlank(comment_id)) {
				params.put("comment_id", comment_id);
				url = ((GlobalVariable) getApplication()).getDiscussDetailReplyCommentAPI();
			} else {
				params.put("return_detail", "1");
				if (model != null) {
					params.put("model_id", model.getModelsId());
				}
				url = ((GlobalVariable) getApplication()).getDiscussDetailAddCommentAPI();
			}
			submit(params, url);
			break;
		case R.id.tv_del:
			// Clearing model drops model_id from the next send. Mode 0 always disables send
			// because it needs a recommendation. Mode 1 disables it only when the text is blank
			// and otherwise leaves it as it was.
			model = null;
			recommendLayout.setVisibility(View.GONE);
			addRecommendLayout.setVisibility(View.VISIBLE);
			if (isFrom == 0) {
				sendView.setEnabled(false);
			} else if (isFrom == 1 && StringUtils.isBlank(contentEditText.getText().toString().trim())) {
				sendView.setEnabled(false);
			}
			break;
		case R.id.ll_addRecommendLayout:
			Intent chooseCarIntent = new Intent(this, ChooseBrandListActivity.class);
			// Request code 0 is the value onActivityResult checks.
			startActivityForResult(chooseCarIntent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int request, int respone, Intent intent) {
		// A cancelled pick or missing data leaves the current model and views unchanged.
		if (request == 0 && respone == Activity.RESULT_OK && intent != null) {
			model = (CarModelsIntentBean) intent.getSerializableExtra("result");
			addRecommendCarModel(model);
		}
	}

	private void addRecommendCarModel(CarModelsIntentBean bean) {
		// The price is passed through Util.formatNumber(…, 2, 2) and followed by the 万 unit
		// character.
		carPriceView.setText(Util.formatNumber(bean.getPrice(), 2, 2) + "万");
		carSeriesView.setText(bean.getSeriesName());
		carModelView.setText(bean.getModelsName());
		recommendLayout.setVisibility(View.VISIBLE);
		addRecommendLayout.setVisibility(View.GONE);
		// Only mode 0 enables send here. In mode 1 the text watcher still decides whether send is
		// enabled.
		if (isFrom == 0) {
			sendView.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before the activity is destroyed keeps its
		// window from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	private void submit(Map<String, String> params, String url) {
		progressDialog.setTouchAble(false);
		progressDialog.show();
		// Each call to submit builds a new request queue.
		RequestQueue queue = Volley.newRequestQueue(this);
		// method 1 = POST
		GsonRequest<NewDiscussDetailBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailBaseBean>(this, 1, url, NewDiscussDetailBaseBean.class, new Response.Listener<NewDiscussDetailBaseBean>() {
			@Override
			public void onResponse(NewDiscussDetailBaseBean bean) {
				Intent intent = new Intent();
				// On success, the response's data goes back under "detailBean", and the activity
				// finishes only after the dialog is dismissed.
				intent.putExtra("detailBean", bean.getData());
				setResult(Activity.RESULT_OK, intent);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// On error, only the dialog is dismissed, so the window stays open with the text
				// kept and the user can send again.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}, params);

		// The class name is set as the request's tag, so requests from this screen can be
		// identified by it.
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press that lands outside the window, while the decor view exists, records the
		// draft. The event then goes on to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event) && getWindow().peekDecorView() != null) {
			cancelResult();
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Context context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		// Coordinates are relative to the window, so points outside it can be negative. For
		// example, with a slop of 16 and a width of 1080, an x of 1100 is outside while 1090 is
		// still counted as inside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
}
