/*
 * Shows car series that match a filter string passed in the intent, loading them ten at a time
 * from the local database. Messages to a main-thread handler drive each step: a query or load-more
 * message starts GetDataTask, which reads the next page at an offset equal to the rows the adapter
 * already holds and posts back either the first-page or the append message. A load-more request
 * comes from a tap on the footer text or from scrolling to the end of the list, and isMoreingFlag
 * blocks a second load while one runs. A page shorter than ten marks the end, hides the load-more
 * footer and shows a footer that opens a discussion page.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;

import java.util.ArrayList;

public class ChooseCarByRequirementResultActivity extends
		SubPageFragmentActivity {

	private final static String LOGTAG = "RequirementResultActivity:";

	/**
	 * The handler pairs these codes: QUERY starts the first load and QUERY_INIT shows it, while
	 * ADDMORE_DATA starts a further page and ADDMORE_DATA_SHOW appends it.
	 */
	private static final int REQUIREMENT_QUERY = 1;
	private static final int REQUIREMENT_ADDMORE_DATA = 2;
	private static final int REQUIREMENT_QUERY_INIT = 3;
	private static final int REQUIREMENT_ADDMORE_DATA_SHOW = 4;

	/**
	 * Page size for each database query; a page with fewer rows than this is taken as the last
	 * one.
	 */
	private static final int max_count = 10;

	private ListView resultLV;
	private TextView discussTV;
	/**
	 * True while a page load is running; set in the handler before GetDataTask starts and cleared
	 * when its result is shown.
	 */
	private boolean isMoreingFlag = false;

	private ChooseCarByRequirementResultAdapter adapter;

	private String requirementString = "";

	private LinearLayout mFooterView;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	private RelativeLayout mFooterViewLayout;
	private LinearLayout mResultFooterLayout;

	private LinearLayout mResultFooterView;

	private ArrayList<CarSeriesBean> mData = null;

	private Handler handler = null;

	/**
	 * Set once a short or null page arrives; after that, scrolling no longer requests pages and
	 * the load-more footer stays hidden.
	 */
	private boolean isDataEnd = false;
	/**
	 * 0 for the first page and 1 for an appended page; GetDataTask reads it to choose which
	 * message to post back.
	 */
	private int action = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecar_requirement_result);
		setSlidingMenu(false);
		setTitle("筛选结果");

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		requirementString = getIntent()
				.getStringExtra("requirementString");
		FileUtil.saveLog(LOGTAG + "onCreate()|requirementString:"
				+ requirementString);

		initView();

		adapter = new ChooseCarByRequirementResultAdapter(this);
		resultLV.setAdapter(adapter);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (REQUIREMENT_QUERY == msg.what) {
					action = 0;
					isMoreingFlag = true;
					new GetDataTask().execute();
				}

				if (REQUIREMENT_QUERY_INIT == msg.what) {
					isMoreingFlag = false;
					// With null data nothing changes here, and the footers keep their earlier
					// state.
					if (mData != null) {
						// For example, 7 matching series give a 7-row page, which is under 10, so
						// the list ends after the first load.
						if (mData.size() < max_count) {
							isDataEnd = true;
							mResultFooterLayout.setVisibility(View.VISIBLE);
							mFooterViewLayout.setVisibility(View.GONE);
						}
						adapter.setData(mData);
						adapter.notifyDataSetChanged();
					}
				}

				if (REQUIREMENT_ADDMORE_DATA == msg.what) {
					action = 1;
					isMoreingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_refreshing_label);
					new GetDataTask().execute();
				}

				if (REQUIREMENT_ADDMORE_DATA_SHOW == msg.what) {
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					if (mData != null) {
						if (mData.size() < max_count) {
							isDataEnd = true;
							mResultFooterLayout.setVisibility(View.VISIBLE);
							mFooterViewLayout.setVisibility(View.GONE);
						}
						// Appends to the adapter's list: with 23 results, pages at offsets 0, 10
						// and 20 return 10, 10 and 3 rows, and the 3-row page ends the list.
						ArrayList<CarSeriesBean> dataL = adapter.getData();
						if (dataL == null)
							dataL = new ArrayList<CarSeriesBean>();
						dataL.addAll(mData);
						adapter.setData(dataL);
						adapter.notifyDataSetChanged();
					} else {
						// A null page ends the list the same way a short one does.
						isDataEnd = true;
						mResultFooterLayout.setVisibility(View.VISIBLE);
						mFooterViewLayout.setVisibility(View.GONE);
					}
				}

				super.handleMessage(msg);
			}
		};

		handler.sendEmptyMessage(REQUIREMENT_QUERY);
	}

	private void initView() {
		resultLV = (ListView) findViewById(R.id.resultLV);

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewProgress.setVisibility(View.GONE);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

		mFooterViewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMoreingFlag) {
					handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA);
				}
			}
		});

		resultLV.addFooterView(mFooterView);
		resultLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			// lastItemCount is one past the last visible position; when it equals totalItemCount,
			// which counts both footers, the list is scrolled to its end.
			int lastItemCount = 0, totalItemCount = 0;

			// Loads the next page once scrolling stops at the end of the list
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isDataEnd && lastItemCount == totalItemCount
						&& !isMoreingFlag) {
					handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Recomputed on every scroll, so the load-more footer shows while more pages may
				// exist and hides once the end is reached.
				if (isDataEnd)
					mFooterViewLayout.setVisibility(View.GONE);
				else
					mFooterViewLayout.setVisibility(View.VISIBLE);
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		resultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Footer rows report id -1 and are ignored. No header is added, so position equals
				// the index in the adapter's data list.
				if (-1l != id) {
					ArrayList<CarSeriesBean> dList = adapter.getData();
					CarSeriesBean bean = dList.get(position);
					Intent it = new Intent(ChooseCarByRequirementResultActivity.this,
							SeriesActivity.class);
					it.putExtra("series_id", bean.getId());
					it.putExtra("series_name", bean.getName());
					startActivity(it);
					((GlobalVariable) getApplication()).umengEvent(
							ChooseCarByRequirementResultActivity.this, "CAR_OPEN");
					((GlobalVariable) getApplication()).umengEvent(
							ChooseCarByRequirementResultActivity.this,
							"CHOOSECAR_RESULT_AUTOOPEN");
				}
			}
		});

		// Added after the load-more footer and kept hidden until the list ends.
		mResultFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.requirement_result_footer, null);

		mResultFooterLayout = (LinearLayout) mResultFooterView
				.findViewById(R.id.result_footer_layout);
		mResultFooterLayout.setVisibility(View.GONE);
		discussTV = (TextView) mResultFooterView.findViewById(R.id.discussTV);
		discussTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The discussion page opens only when Util.checkAnony returns true for this
				// activity and its intent.
				if (Util.checkAnony(
						ChooseCarByRequirementResultActivity.this, getIntent(), "立即登录，买车讨论畅所欲言",
						true)) {
					Intent intent = new Intent(ChooseCarByRequirementResultActivity.this,
							InitiateDiscussionActivity.class);
					startActivity(intent);
				}
			}
		});
		resultLV.addFooterView(mResultFooterView);
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The offset is the number of rows already shown, so each query continues where the
			// last page stopped; on the first query the adapter has no data and the offset is 0.
			int offset = 0;
			if (adapter.getData() != null)
				offset = adapter.getData().size();
			// The query runs on the background thread and hands its result over through mData,
			// which the handler reads after the message below arrives.
			mData = DBHelper.getInstance(ChooseCarByRequirementResultActivity.this)
					.getRequirementResultSeries(requirementString, max_count,
							offset);

			if (action == 1)
				handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA_SHOW);
			else
				handler.sendEmptyMessage(REQUIREMENT_QUERY_INIT);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}
}
