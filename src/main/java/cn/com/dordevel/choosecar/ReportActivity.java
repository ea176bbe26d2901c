/*
 * Runs a stepwise complaint form about a price quote. The user first answers whether a deal could
 * be made, then whether it was carried out, and only a negative answer to either reveals the
 * reason field. Each radio click locks its pair and reveals the next section with its timeline
 * markers, so the steps advance in order and answers cannot be changed. Submitting posts the
 * answers and reason through the queue created in onCreate. A success reply ends with RESULT_OK,
 * while two positive answers end the screen with a fail dialog and no request.
 */
package cn.com.dordevel.choosecar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReportActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Created in onCreate and used only by submit, so it exists before any request is queued.
	 */
	private RequestQueue queue = null;
	private RadioGroup dealGroup = null;
	private RadioGroup performGroup = null;
	private RadioButton canDealRadioButton = null;
	private RadioButton noDealRadioButton = null;
	private RadioButton canPerformRadioButton = null;
	private RadioButton noPerformRadioButton = null;
	private LinearLayout firstLayout = null;
	private LinearLayout secondLayout = null;
	private LinearLayout thirdLayout = null;
	private TextView timeLineF = null;
	private TextView timeLineS = null;
	private TextView timeLinePointS = null;
	private TextView timeLinePointT = null;
	private TextView submitView = null;
	private EditText reasonEditText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("投诉报价");
		setContentView(R.layout.report_layout);
		queue = Volley.newRequestQueue(this);
		initView();
	}

	/**
	 * Must run after setContentView, or every lookup returns null; it registers this activity as
	 * the click handler for the four radio buttons and the submit view.
	 */
	private void initView() {
		dealGroup = (RadioGroup) findViewById(R.id.rg_deal);
		performGroup = (RadioGroup) findViewById(R.id.rg_perform);
		canDealRadioButton = (RadioButton) findViewById(R.id.rb_canDeal);
		canDealRadioButton.setOnClickListener(this);
		noDealRadioButton = (RadioButton) findViewById(R.id.rb_noDeal);
		noDealRadioButton.setOnClickListener(this);
		canPerformRadioButton = (RadioButton) findViewById(R.id.rb_canPerform);
		canPerformRadioButton.setOnClickListener(this);
		noPerformRadioButton = (RadioButton) findViewById(R.id.rb_noPerform);
		noPerformRadioButton.setOnClickListener(this);
		firstLayout = (LinearLayout) findViewById(R.id.ll_firstLayout);
		secondLayout = (LinearLayout) findViewById(R.id.ll_secondLayout);
		thirdLayout = (LinearLayout) findViewById(R.id.ll_thirdLayout);
		timeLineF = (TextView) findViewById(R.id.tv_timeLineF);
		timeLineS = (TextView) findViewById(R.id.tv_timeLineS);
		timeLinePointS = (TextView) findViewById(R.id.tv_timeLinePointS);
		timeLinePointT = (TextView) findViewById(R.id.tv_timeLinePointT);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		reasonEditText = (EditText) findViewById(R.id.et_reportreason);
	}

	@Override
	public void onClick(View v) {
		// CompoundButton toggles its checked state before calling the click listener, so the group
		// queries below already see the new choice.
		switch (v.getId()) {
		case R.id.rb_canDeal:
		case R.id.rb_noDeal:
			// answering the first question locks it and reveals the second step
			canDealRadioButton.setEnabled(false);
			noDealRadioButton.setEnabled(false);
			secondLayout.setVisibility(View.VISIBLE);
			timeLineF.setVisibility(View.VISIBLE);
			timeLinePointS.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_canPerform:
		case R.id.rb_noPerform:
			canPerformRadioButton.setEnabled(false);
			noPerformRadioButton.setEnabled(false);
			// a complaint is only possible if one of the answers is negative
			if (dealGroup.getCheckedRadioButtonId() == R.id.rb_noDeal
					|| performGroup.getCheckedRadioButtonId() == R.id.rb_noPerform) {
				thirdLayout.setVisibility(View.VISIBLE);
				timeLineS.setVisibility(View.VISIBLE);
				timeLinePointT.setVisibility(View.VISIBLE);
			} else {
				// For example, canDeal plus canPerform leaves no complaint to make, so the fail
				// dialog closes the screen without sending anything.
				showDialog(false);
			}
			break;
		case R.id.tv_submit:
			String content = reasonEditText.getText().toString();
			// isBlank rejects null, empty and whitespace-only text, so a reason of only spaces
			// shows the prompt instead of submitting.
			if (StringUtils.isBlank(content)) {
				messageDialog.showDialogMessage("请填写投诉理由");
			} else {
				submit(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm finishes the activity in both cases, but only success sets RESULT_OK, so the caller
	 * can tell a report was filed; disabling cancel makes confirm the only way out.
	 */
	private void showDialog(final boolean isSuccess) {
		int layoutID = isSuccess ? R.layout.report_success_dialog_layout
				: R.layout.report_fail_dialog_layout;
		ExposeDialog exposeDialog = new ExposeDialog(this, layoutID,
				new ExposeDialog.OnConfirm2ClickListener() {
					@Override
					public void onConfirmClick(String exposeString) {
						if (isSuccess) {
							setResult(RESULT_OK);
						}
						ReportActivity.this.finish();
					}
				});
		exposeDialog.setCancelable(false);
		exposeDialog.setCanceledOnTouchOutside(false);
		exposeDialog.show();
	}

	private void submit(String content) {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		// Taken from the launching intent; if the extra is missing, the map holds null for this
		// key.
		params.put("reply_price_id",
				getIntent().getStringExtra("reply_price_id"));
		params.put("content", content);
		// Each answer becomes 0 when positive and 1 otherwise, so noDeal with canPerform sends
		// type1=1 and type2=0.
		params.put("type1", ""
				+ ((dealGroup.getCheckedRadioButtonId() == R.id.rb_canDeal) ? 0
						: 1));
		params.put("type2", ""
				+ ((performGroup.getCheckedRadioButtonId() == R.id.rb_canPerform) ? 0
						: 1));
		// request method 1 is POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, 1, (((GlobalVariable) getApplication())
						.getQuotedPriceDetailExposeAPI()),
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean response) {
						// The loading view is dismissed before the success dialog appears, and the
						// analytics event is sent afterwards.
						ReportActivity.this.dismissLoadingView();
						ReportActivity.this.showDialog(true);
						((GlobalVariable) ReportActivity.this.getApplication())
								.umengEvent(ReportActivity.this,
										"OFFER_SALES_REPORT");
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is removed; the form and the typed
						// reason stay, so the user can press submit again.
						ReportActivity.this.dismissLoadingView();
					}
				}, params);
		queue.add(gsonRequest);
	}

	@Override
	protected void onPause() {
		// The application object is told about the pause after the framework's own handling, and
		// onResume mirrors this for resumes.
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}
}
