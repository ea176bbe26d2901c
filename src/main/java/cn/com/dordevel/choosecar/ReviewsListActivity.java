/*
 * Shows a paged list of reviews for the car series whose id arrives in the launching intent, and
 * opens a tapped review's page in a web view. onCreate wires the list, a footer for loading more
 * and a Handler, then shows a progress dialog and requests the first page. getDataFromServer posts
 * the request, and its callbacks report back through Handler messages, which refresh the adapter
 * and footer on the main thread. The fields isConnectingFlag, isDataEnd and lasttime are shared
 * between the listeners, the response callbacks and the handler: the first keeps requests from
 * overlapping, and later pages continue from the server's lasttime cursor.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.ReviewsListBaseBean;
import cn.com.dordevel.beans.ReviewsListBaseBean.ReviewsBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.share.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评测列表
 */
public class ReviewsListActivity extends SubPageFragmentActivity {

	private static final String LOGTAG = "ReviewsListActivity:";
	/**
	 * Message codes handled by the Handler built in onCreate: INITVIEW and HTTP_ERROR end the
	 * first load, LOAD_MORE starts a further page, and the last two end that page.
	 */
	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;
	private static final int LOAD_MORE = 1004;
	private static final int LOAD_MORE_SUCCESS = 1005;
	private static final int LOAD_MORE_ERROR = 1006;
	/** 上拉加载视图的进度 */
	private ProgressBar mFooterViewProgress;
	/** 上拉加载视图的文字 */
	private TextView mFooterViewText;
	private CustomProgressDialog customProgressDialog = null;
	private ListView listView = null;
	private ReviewsListAdapter adapter = null;
	private List<ReviewsBean> dataList = null;
	private TextView noDataView = null;
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	/**
	 * True from the moment a request is built until the handler processes its result or error; the
	 * footer click, the scroll listener and addMoreData all check it so that a second request is
	 * not started meanwhile.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * Set once a page comes back with fewer than limit items, or empty; while true the footer is
	 * hidden and scrolling no longer asks for more.
	 */
	private boolean isDataEnd = false;
	
	private Handler handler = null;
	private LayoutInflater inflater = null;
	/**
	 * Page size sent to the server and also the threshold for isDataEnd: with 30, a reply of 18
	 * items marks the end, while a reply of exactly 30 does not.
	 */
	private int limit = 30;
	/**
	 * Cursor copied from each reply and sent as lasttime on later page requests; the first load
	 * sends 0 instead.
	 */
	private long lasttime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviews_list);
		getActionBar().setTitle("相关评测");
		noDataView = (TextView) findViewById(R.id.noDataView);
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.listView);
		dataList = new ArrayList<ReviewsBean>();
		adapter = new ReviewsListAdapter();

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		// Stays hidden until the first onScroll call decides from isDataEnd whether more pages
		// exist.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isConnectingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});
		// The footer is added before setAdapter, so the list wraps the adapter and the footer row
		// counts in totalItemCount.
		listView.addFooterView(mFooterView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads only when scrolling stops with the last row in view: first 5, visible
					// 10, total 15 gives 15 == 15 and starts a request.
					if (!isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag) {
						handler.sendEmptyMessage(LOAD_MORE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row reports id -1, so taps on it are ignored here; the footer's text
				// has its own click listener.
				if (id != -1) {
					Intent it = new Intent(ReviewsListActivity.this, HomeWebView.class);
					it.putExtra("title", "评测内容");
					it.putExtra("url", dataList.get(position).getWap_url());
					it.putExtra("content", dataList.get(position).getTitle());
					it.putExtra("share_type", ShareDialog.VISIBILITY_ALL);
					it.putExtra("share_flg", true);
					startActivity(it);
					((GlobalVariable) getApplication()).umengEvent(ReviewsListActivity.this, "LIST_CLICK");
				}
			}
		});

		// Callbacks and listeners only post message codes, and this handler does the view updates;
		// it is created before getDataFromServer(0) below so that the first reply has a target.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					adapter.notifyDataSetChanged();
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
					// dismissDialog also drops the dialog reference, so a later showDialog builds
					// a fresh one.
					dismissDialog();
					isConnectingFlag = false;
					break;
				case HTTP_ERROR:
					dismissDialog();
					isConnectingFlag = false;
					break;
				case LOAD_MORE:
					addMoreData();
					break;
				case LOAD_MORE_SUCCESS:
					// Restores the footer from the loading state set in addMoreData.
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
					// 根据是否还有更多数据来更新底部控件
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MORE_ERROR:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
					break;
				}
			}
		};
		showDialog();
		getDataFromServer(0);
	}

	/** action_type: 0 为首次加载, 1 为加载更多 */
	private void getDataFromServer(final int action_type) {
		// Marked busy before the request is queued; only the handler clears it again, on success
		// or on error.
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getReviewsAPI();
		final HashMap<String, String> params = new HashMap<String, String>();
		// A first load restarts from cursor 0, so no earlier page is skipped.
		if (action_type == 0) {
			params.put("lasttime", "0");
		} else {
			params.put("lasttime", String.valueOf(lasttime));
		}
		params.put("series_id", getIntent().getStringExtra("series_id"));
		params.put("limit", String.valueOf(limit));
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 为 POST 请求
		GsonRequest<ReviewsListBaseBean> gosnRequest = new GsonRequest<ReviewsListBaseBean>(this, 1, url, ReviewsListBaseBean.class, new Response.Listener<ReviewsListBaseBean>() {

			@Override
			public void onResponse(ReviewsListBaseBean baseBean) {
				// The cursor is updated before the list, so the next LOAD_MORE asks for the items
				// after this page.
				lasttime = baseBean.getData().getLasttime();
				if (action_type == 0) {
					// The first page replaces the whole list, which may leave it null; the
					// adapter's null checks cover that case.
					dataList = baseBean.getData().getList();
					if (dataList == null || dataList.size() < limit) {
						isDataEnd = true;
					} else {
						isDataEnd = false;
					}
				} else {
					List<ReviewsBean> result = baseBean.getData().getList();
					// A null or empty further page adds nothing and ends paging.
					if (result != null && !result.isEmpty()) {
						dataList.addAll(result);
						if (result.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
					} else {
						isDataEnd = true;
					}
				}
				// The message chosen fits the first load (empty-view toggle and dialog) or a
				// further page (footer reset).
				if (action_type == 0) {
					handler.sendEmptyMessage(INITVIEW);
				} else {
					handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
				}
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// Errors follow the same split, so the busy flag is cleared and either the dialog
				// or the footer spinner stops.
				if (action_type == 0) {
					handler.sendEmptyMessage(HTTP_ERROR);
				} else {
					handler.sendEmptyMessage(LOAD_MORE_ERROR);
				}
				FileUtil.saveLog(LOGTAG + "getDataFromServer" + "|onGsonErrorRespinse");
			}
		}, params);
		mQueue.add(gosnRequest);
	}

	private void addMoreData() {
		// Checked again because a LOAD_MORE message may already be queued when another request
		// starts.
		if (!isConnectingFlag) {
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getDataFromServer(1);
		}
	}

	/**
	 * Reads dataList directly, so each notifyDataSetChanged from the handler shows the list as the
	 * response callback left it.
	 */
	class ReviewsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts zero when the first reply supplied no list.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; only the footer gets -1, which the item click
			// listener relies on.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (dataList != null && dataList.get(position) != null) {
				ReviewsBean bean = dataList.get(position);
				// A fresh row is inflated for each call, and the image is requested anew for it.
				convertView = inflater.inflate(R.layout.reviews_list_item, null);
				ImageView carLogo = (ImageView) convertView.findViewById(R.id.carLogo);
				loadImage(bean.getSrc(), carLogo);

				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(bean.getTitle());

				TextView source = (TextView) convertView.findViewById(R.id.source);
				source.setText(bean.getSource());

				TextView date = (TextView) convertView.findViewById(R.id.date);
				// The publish time is passed as text, with the pattern yyyy-MM-dd, to the shared
				// date helper.
				date.setText(Util.changeDate(String.valueOf(bean.getPublish_at()), "yyyy-MM-dd"));
			}
			return convertView;
		}
	}

	/**
	 * Requests the image through the application's shared loader, tagged with this class name; the
	 * callback fills and shows the view once the drawable is ready.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	private void showDialog() {
		// The dialog is built lazily because dismissDialog nulls it after each load.
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(false);
		}
		customProgressDialog.show();
	}

	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same teardown as dismissDialog, so a dialog that is still showing is closed along with
		// the activity.
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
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
