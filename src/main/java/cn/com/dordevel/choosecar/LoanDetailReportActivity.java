/*
 * Shows a loan-plan report: onCreate sets up a list with header and footer views, then getData
 * sends the plan parameters from the launching intent through a Volley request queue. On success
 * the response's data object is stored in mBean, and a message to mHandler runs initView, which
 * fills the header text views and attaches LoanListAdapter over mBean's plan rows. Taps on the
 * cost, help and feedback areas, and on each row's detail view, open dialogs or another activity;
 * the cost and feedback handlers do nothing while mBean is null, and row detail views exist only
 * once the adapter is set. Analytics events go through the application object on clicks, resume
 * and pause.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.LoanDetailReportBaseBean;
import cn.com.dordevel.beans.LoanDetailReportBaseBean.DetailBean;
import cn.com.dordevel.beans.LoanDetailReportBaseBean.LoanDetailReportDataBean;
import cn.com.dordevel.beans.LoanDetailReportBaseBean.PlanDetailBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoanDetailReportActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Message code that mHandler turns into a call to initView.
	 */
	private final static int INITVIEW = 1000;

	private RequestQueue mQueue = null;
	private Handler mHandler = null;

	private ListView listView = null;
	private LoanListAdapter adapter = null;

	private LayoutInflater inflater = null;

	/**
	 * Stays null until a successful response; the cost and feedback click handlers check it before
	 * use.
	 */
	private LoanDetailReportDataBean mBean;
	/**
	 * Rows shown by LoanListAdapter, taken from mBean.getList() in initView.
	 */
	private List<PlanDetailBean> dataList;

	private LinearLayout headerView = null;

	/**
	 * The help dialog is built once and reused, while the detail dialog is rebuilt on every open.
	 */
	private Dialog helpDialog = null;
	private Dialog detailDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loan_detail_report);
		setTitle("详细报告");
		mQueue = Volley.newRequestQueue(this);
		// Created in onCreate with no looper argument, so it is bound to the UI thread and
		// initView runs there from the message queue.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initView();
					break;
				}
			}
		};

		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.listView);
		// Inflated without a parent; setHeaderTextView looks up its ids inside this view.
		headerView = (LinearLayout) inflater.inflate(R.layout.loan_detail_report_header, null);
		LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.loan_detail_report_footer, null);
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);

		findViewById(R.id.cost_detail).setOnClickListener(this);
		findViewById(R.id.help_ll).setOnClickListener(this);
		findViewById(R.id.loan_feedback).setOnClickListener(this);
		// The loading view stays until the response or the error listener dismisses it.
		showLoadingView(true);
		getData();
	}

	private void initView() {
		if (mBean != null) {
			setHeaderTextView(R.id.cost, mBean.getCost());
			setHeaderTextView(R.id.acr, mBean.getAcr());
			// A null or empty rating text hides both the label and the value.
			if (StringUtils.isEmpty(mBean.getAcr_text())) {
				headerView.findViewById(R.id.acr_text_lable).setVisibility(View.GONE);
				headerView.findViewById(R.id.acr_text).setVisibility(View.GONE);
			} else {
				setHeaderTextView(R.id.acr_text, mBean.getAcr_text());
				// Only these two values choose a background; any other non-empty text keeps the
				// layout's default.
				if ("低价".equals(mBean.getAcr_text())) {
					headerView.findViewById(R.id.acr_text).setBackgroundResource(R.drawable.shape_text_orange_bg);
				} else if ("超值".equals(mBean.getAcr_text())) {
					headerView.findViewById(R.id.acr_text).setBackgroundResource(R.drawable.shape_text_red_bg);
				}
			}
			// Amounts get a unit suffix, e.g. d of "30000" shows "30000元" and t of "36" shows
			// "36期".
			setHeaderTextView(R.id.d_tv, mBean.getD() + "元");
			setHeaderTextView(R.id.c_tv, mBean.getC() + "元");
			setHeaderTextView(R.id.fv_tv, mBean.getFv() + "元");
			setHeaderTextView(R.id.t_tv, mBean.getT() + "期");
			setHeaderTextView(R.id.y_rate_tv, mBean.getY_rate());
			setHeaderTextView(R.id.loan_rate_tv, mBean.getLoan_rate());

			// A new adapter is set each time initView runs, reading dataList at draw time.
			dataList = mBean.getList();
			adapter = new LoanListAdapter();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loan_feedback:
				// report data not loaded yet
				if (mBean == null) {
					break;
				}
				((GlobalVariable) getApplication()).umengEvent(this, "FEEDBACK_LOANDISCOUNT_OPEN");
				Intent it = new Intent(this, LoanFeedBackQuestionListActivity.class);
				it.putExtra("list", (Serializable) mBean.getFeedback());
				// id and model_id are passed on unchanged from this activity's own intent.
				it.putExtra("id", getIntent().getStringExtra("id"));
				it.putExtra("model_id", getIntent().getStringExtra("model_id"));
				startActivity(it);
				break;
			case R.id.cost_detail:
				if (mBean == null) {
					break;
				}
				((GlobalVariable) getApplication()).umengEvent(this, "REPORT_COSTLIST_CLICK");
				showDetailListDialog("贷款总成本明细", "总计：", mBean.getCost(), mBean.getCost_detail());
				break;
			// The help text is fixed, so this case needs no mBean check.
			case R.id.help_ll:
				((GlobalVariable) getApplication()).umengEvent(this, "REPORT_LOANDISCOUNT_ACR");
				showHelpDialog();
				break;
		}
	}

	/**
	 * Six request parameters are copied from the launching intent's string extras; an extra that
	 * was not supplied is put as a null value.
	 */
	private void getData() {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("id", getIntent().getStringExtra("id"));
		parameter.put("model_id", getIntent().getStringExtra("model_id"));
		parameter.put("price", getIntent().getStringExtra("price"));
		parameter.put("t", getIntent().getStringExtra("t"));
		parameter.put("d", getIntent().getStringExtra("d"));
		parameter.put("fv", getIntent().getStringExtra("fv"));

		GsonRequest<LoanDetailReportBaseBean> gsonRequest = new GsonRequest<LoanDetailReportBaseBean>(this, 1,
		        ((GlobalVariable) getApplication()).getLoanDetailReportAPI(), LoanDetailReportBaseBean.class,
		        new Response.Listener<LoanDetailReportBaseBean>() {

			        @Override
			        public void onResponse(LoanDetailReportBaseBean bean) {
				        // The view is filled by posting a message rather than calling initView
				        // directly, so it runs on the handler's next loop.
				        mBean = bean.getData();
				        mHandler.sendEmptyMessage(INITVIEW);
				        dismissLoadingView();
			        }
		        }, new GsonErrorListener(this) {

			        @Override
			        public void onGsonErrorRespinse(VolleyError error) {
				        // On failure only the loading view is closed; mBean stays null, the list
				        // stays empty and the cost and feedback taps do nothing.
				        dismissLoadingView();
			        }
		        }, parameter);

		mQueue.add(gsonRequest);
	}

	/**
	 * Reads the outer dataList field on each call instead of holding its own copy.
	 */
	class LoanListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			if (dataList != null && dataList.get(position) != null) {
				PlanDetailBean bean = dataList.get(position);
				convertView = inflater.inflate(R.layout.loan_detail_report_item, null);
				TextView t_tv = (TextView) convertView.findViewById(R.id.t_tv);
				TextView t_lable_tv = (TextView) convertView.findViewById(R.id.t_lable_tv);
				// Row 0 is the first payment, so it gets its own label and no period suffix; e.g.
				// a later row with T "12" shows "12期" and "每期还款额".
				if (position == 0) {
					t_tv.setText(bean.getT());
					t_lable_tv.setText("实际首次支出");
				} else {
					t_tv.setText(bean.getT() + "期");
					t_lable_tv.setText("每期还款额");
				}
				TextView tm_n_tv = (TextView) convertView.findViewById(R.id.tm_n_tv);
				tm_n_tv.setText(bean.getTm_n());

				TextView d_detail_tv = (TextView) convertView.findViewById(R.id.d_detail_tv);
				// The tag stores the row position so the click listener can find its plan row.
				d_detail_tv.setTag(position);
				setDetailListOnClick(d_detail_tv);
			}
			return convertView;
		}

	}

	private void setHeaderTextView(int vid, String content) {
		((TextView) headerView.findViewById(vid)).setText(content);
	}

	private void setDetailListOnClick(TextView d_detail_tv) {
		d_detail_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row index comes back from the tag set in getView.
				int postion = (Integer) v.getTag();
				if (postion == 0) {
					((GlobalVariable) getApplication()).umengEvent(LoanDetailReportActivity.this, "REPORT_DOWNPAYMENTLIST_CLICK");
					showDetailListDialog("实际首次支出明细", "总计：", mBean.getList().get(postion).getTm_n(), mBean.getList().get(postion)
					        .getDetail());
				} else {
					// With a list of 4 rows, position 0 logs the down-payment event, positions 1
					// and 2 the monthly event, and position 3 the final-payment event.
					if (postion == mBean.getList().size() - 1) {
						((GlobalVariable) getApplication()).umengEvent(LoanDetailReportActivity.this, "REPORT_FINALLIST_CLICK");
					} else {
						((GlobalVariable) getApplication()).umengEvent(LoanDetailReportActivity.this, "REPORT_MONTHLIST_CLICK");
					}
					showDetailListDialog(mBean.getList().get(postion).getT() + "期 每期还款额明细", "每期还款额总计：", mBean.getList().get(postion)
					        .getTm_n(), mBean.getList().get(postion).getDetail());
				}

			}
		});
	}

	private void showHelpDialog() {
		String content = "为了方便的比较不同贷款方案的价格，我们采用“内部收益率法”，根据方案的利息、手续费、服务费等所有影响客户贷款支出的因素，核算出该方案的真实价格，并以（折算后）年化利率进行表示。该年化利率充分考虑了每一笔的贷款花费及其时间价值。<br/><font color='#ff7522'>一般来说，（折算后）年化利率较低的贷款方案，购车更划算。</font>";

		// Built lazily on first use; later calls only show the same dialog again.
		if (helpDialog == null) {
			helpDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			View view = LayoutInflater.from(this).inflate(R.layout.loan_acr_info_dialog_layout, null);
			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			content_tv.setText(Html.fromHtml(content));
			view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helpDialog.dismiss();
				}
			});
			helpDialog.setContentView(view);
		}
		helpDialog.show();
	}

	private void showDetailListDialog(String title, String sub_title, String money, List<DetailBean> dList) {
		// Any open detail dialog is closed and dropped first, so only one is shown at a time.
		if (detailDialog != null) {
			detailDialog.dismiss();
			detailDialog = null;
		}
		detailDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View view = LayoutInflater.from(this).inflate(R.layout.loan_detail_dialog_layout, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		title_tv.setText(title);
		TextView sub_title_tv = (TextView) view.findViewById(R.id.sub_title_tv);
		sub_title_tv.setText(sub_title);
		TextView money_tv = (TextView) view.findViewById(R.id.money_tv);
		// The total gets the same yuan suffix as the header amounts.
		money_tv.setText(money + "元");
		ListView detailListView = (ListView) view.findViewById(R.id.detail_listView);
		DetailListAdapter detailAdapter = new DetailListAdapter();
		detailAdapter.setDataList(dList);
		detailListView.setAdapter(detailAdapter);
		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailDialog.dismiss();
			}
		});
		detailDialog.setContentView(view);
		detailDialog.show();
	}

	/**
	 * Lists the text and money pairs of one cost breakdown inside the detail dialog.
	 */
	class DetailListAdapter extends BaseAdapter {
		private List<DetailBean> dList;

		/**
		 * Must be called before the adapter is attached, as showDetailListDialog does; a null list
		 * shows no rows.
		 */
		public void setDataList(List<DetailBean> list) {
			dList = list;
		}

		@Override
		public int getCount() {
			return dList != null ? dList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dList != null ? dList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (dList != null && dList.get(position) != null) {
				DetailBean bean = dList.get(position);
				convertView = inflater.inflate(R.layout.loan_detail_item, null);
				View top_line = convertView.findViewById(R.id.top_line);
				// Only the first row shows the top separator line.
				if (position == 0) {
					top_line.setVisibility(View.VISIBLE);
				} else {
					top_line.setVisibility(View.GONE);
				}
				TextView text_tv = (TextView) convertView.findViewById(R.id.text_tv);
				TextView money_tv = (TextView) convertView.findViewById(R.id.money_tv);
				text_tv.setText(bean.getText());
				money_tv.setText(bean.getMoney());
			}
			return convertView;
		}

	}

	/**
	 * Resume and pause report the screen's visibility to analytics as a matched pair.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}
}
