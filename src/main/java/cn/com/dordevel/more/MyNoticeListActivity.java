/*
 * Shows the user's notification list, fetched from the server in pages and backed by an on-disk
 * copy of the first page. onCreate wires the views, loads the cached copy with unSerializable,
 * then posts GETDATA so the handler starts a full reload through getDataFromServer. Network
 * callbacks report back only through handler messages, and those update the adapter, spinner and
 * footer. isConnectingFlag keeps at most one request in flight, and isDataEnd decides whether the
 * footer offers more. Tapping a row opens the discussion and marks it read, both in memory and in
 * the cache file.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyNoticeBaseBean;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的通知列表
 * 
 */
public class MyNoticeListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static final String LOGTAG = "MyNoticeListActivity:";
	/**
	 * Message codes for the handler: GETDATA and INITVIEW drive a full reload, HTTP_ERROR ends a
	 * failed reload, and the LOAD_MORE codes drive paging.
	 */
	private static final int GETDATA = 0x00003E9;
	private static final int INITVIEW = 0x00003EA;
	private static final int HTTP_ERROR = 0x00003EB;
	private static final int LOAD_MORE = 0x00003EC;
	private static final int LOAD_MORE_SUCCESS = 0x00003ED;
	private static final int LOAD_MORE_ERROR = 0x00003EE;
	

	// 通知列表
	private ListView listView = null;
	// 适配器
	private MyNoticeListAdapter adapter = null;

	// 数据集合
	private List<MyNoticeBaseBean.MyNoticeBean> dataList = null;
	// 没有数据时显示
	private TextView noDataView = null;

	/**
	 * Footer row added below the list, with a progress bar and a tappable label that doubles as
	 * the "load more" trigger.
	 */
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;

	// 标志位,当前是否正在下载数据
	private boolean isConnectingFlag = false;
	// 标志位 记录数据是否到底
	private boolean isDataEnd = false;
	/**
	 * The listeners set up earlier in onCreate read this field when their events fire, which
	 * happens after onCreate has assigned it.
	 */
	private Handler handler = null;

	// 布局填充器
	private LayoutInflater inflater = null;



	// 每页加载多少数据
	private int limit = 30;

	// 缓存文件名
	private String filename = "myNoticeList.ser";
	private SwipeRefreshLayout mRefreshLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice_list);

		getActionBar().setTitle("通知");

		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.orange_color);
		mRefreshLayout.setOnRefreshListener(this);

		// 因内容为空时显示
		noDataView = (TextView) findViewById(R.id.noDataView);

		// 布局填充器
		inflater = LayoutInflater.from(this);
		// ListView控件
		listView = (ListView) findViewById(R.id.noticeListView);

		// 数据列表
		dataList = new ArrayList<MyNoticeBaseBean.MyNoticeBean>();

		// 适配器
		adapter = new MyNoticeListAdapter();

		// 加载更多
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		// Hidden until the first onScroll call picks its visibility from isDataEnd.
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);

		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is running, so a second page request cannot
				// overlap the first.
				if (isConnectingFlag == false) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});

		listView.addFooterView(mFooterView);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Values saved by onScroll so onScrollStateChanged can check them once scrolling
			// stops.
			int lastItemCount = 0, totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// The footer counts toward the total, so a list of 30 rows plus the footer is
					// at its end when first 0 + visible 31 equals total 31.
					if (isDataEnd == false && lastItemCount == totalItemCount && !isConnectingFlag) {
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

				this.lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The footer row reports id -1, so taps on it are skipped. Other ids equal the
				// position because getItemId returns it, and with no header views the position
				// indexes dataList directly.
				if (id != -1) {
					((GlobalVariable) getApplication()).umengEvent(MyNoticeListActivity.this,"NOTIFICATION_ITEM");
					MyNoticeBaseBean.MyNoticeBean bean = dataList.get(position);
					String discussion_id = bean.getDiscussion_id();
					Intent it = new Intent(MyNoticeListActivity.this, NewDiscussDetailActivity.class);
					it.putExtra("discussion_id", discussion_id);
					it.putExtra("position", bean.getPosition());
					startActivity(it);
					bean.setRead(true);
					adapter.notifyDataSetChanged();

					// Also marks the item as read in the cache file, so the flag survives the next
					// start, which shows the cached data first.
					updateCacheDataReadFlg(dataList.get(position).getId());
				}

			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case GETDATA:
					// Shows the pull-to-refresh spinner while the first page loads.
					mRefreshLayout.setRefreshing(true);
					getDataFromServer(0);
					break;

				case INITVIEW:
					adapter.notifyDataSetChanged();
					// Clears the in-flight flag only after the new list is on screen.
					isConnectingFlag = false;
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					break;
				case HTTP_ERROR:
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
					isConnectingFlag = false;
					break;
				case LOAD_MORE:
					addMoreData();
					break;
				case LOAD_MORE_SUCCESS:
					adapter.notifyDataSetChanged();
					isConnectingFlag = false;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					break;
				case LOAD_MORE_ERROR:
					isConnectingFlag = false;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					break;
				default:
					break;
				}
			}

		};
		// Restoring the cache before requesting lets the cached notices show while the fetch runs.
		// If no cache file exists, the empty list from above remains.
		unSerializable();
		handler.sendEmptyMessage(GETDATA);
	}

	@Override
	protected void onPause() {
		((GlobalVariable)getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// While a request is running, a pull gesture just stops its own spinner instead of
		// starting a second request.
		if (!isConnectingFlag) {
			getDataFromServer(0);
		} else {
			if (mRefreshLayout.isRefreshing()) {
				mRefreshLayout.setRefreshing(false);
			}
		}

	}

	/**
	 * action_type 0 reloads from the start. Any other value asks for the page after the last
	 * loaded item. The flag set here is cleared only by the handler messages sent from the
	 * callbacks. Each call builds a new request queue.
	 */
	private void getDataFromServer(final int action_type) {
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getWithMeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		if (action_type == 0) {
			// A null parameter map means no lastid is sent, so the server returns the first page.
			params = null;
		} else {
			// With an empty list the map stays empty, so paging sends no lastid.
			if (dataList != null && !dataList.isEmpty()) {
				String lastid = dataList.get(dataList.size() - 1).getId();
				params.put("lastid", lastid);
			}
		}
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<MyNoticeBaseBean> gosnRequest = new GsonRequest<MyNoticeBaseBean>(this, Method.POST, url, MyNoticeBaseBean.class, new Response.Listener<MyNoticeBaseBean>() {

			@Override
			public void onResponse(MyNoticeBaseBean baseBean) {
					if (action_type == 0) {
						((GlobalVariable)getApplication()).setDiscussions_cnt(0);
						// The server list replaces the current list, including any cached items,
						// and a null result becomes an empty list.
						dataList = baseBean.getData();
						if (dataList == null) {
							dataList = new ArrayList<MyNoticeBaseBean.MyNoticeBean>();
						}
						// For example, a reload returning 12 items sets isDataEnd, so onScroll
						// hides the footer.
						if (dataList.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
					} else {
						List<MyNoticeBaseBean.MyNoticeBean> result = baseBean.getData();
						// A null or empty page ends paging. A non-empty page is appended and ends
						// paging only if it is shorter than limit.
						if (result != null && !result.isEmpty()) {
							dataList.addAll(baseBean.getData());
							if (result.size() < limit) {
								isDataEnd = true;
							} else {
								isDataEnd = false;
							}
						} else {
							isDataEnd = true;
						}
					}
					if (action_type == 0) {
						handler.sendEmptyMessage(INITVIEW);
						if (dataList != null && dataList.size() > 0) {
							// Only full reloads rewrite the cache, and only when non-empty, so an
							// empty reply keeps the old file. If the server sends more than limit
							// items, only the first 30 are stored.
							if (dataList.size() <= limit) {
								serializable(dataList);
							} else {
								List<MyNoticeBaseBean.MyNoticeBean> tempList = new ArrayList<MyNoticeBaseBean.MyNoticeBean>();
								for (int i = 0; i < limit; i++) {
									tempList.add(dataList.get(i));
								}
								serializable(tempList);
							}
						}
					} else {
						handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
					}
			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				
				// Each failure path sends the message that clears isConnectingFlag, so later
				// refreshes and page loads are not blocked.
				if (action_type == 0) {
					handler.sendEmptyMessage(HTTP_ERROR);
				} else {
					handler.sendEmptyMessage(LOAD_MORE_ERROR);
				}
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
			}
		}, params);
		mQueue.add(gosnRequest);
	}


	private void addMoreData() {

			// Switches the footer to its loading state and disables the label until
			// LOAD_MORE_SUCCESS or LOAD_MORE_ERROR re-enables it.
			if (!isConnectingFlag) {
				mFooterViewProgress.setVisibility(View.VISIBLE);
				mFooterViewText.setEnabled(false);
				mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);

				getDataFromServer(1);
			}
	}

	/**
	 * The image is set in a callback, so the view is updated whenever the loader delivers the
	 * drawable. The activity's class name is passed to loadDrawable alongside the URL.
	 */
	private void loadImage(String url, final ImageView imageView) {

		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});

	}

	// 通知列表数据适配器
	class MyNoticeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's dataList field each time, so swapping the list and then calling
			// notifyDataSetChanged is enough to refresh the rows.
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

			if (dataList != null && dataList.get(position) != null) {

				MyNoticeBaseBean.MyNoticeBean bean = dataList.get(position);

				// A new row is inflated on every call, so the recycled convertView is not reused.
				convertView = inflater.inflate(R.layout.my_notice_item, null);
				MyNoticeBaseBean.MyNoticeUserBean userBean = bean.getUser();

				TextView readIv = (TextView) convertView.findViewById(R.id.readIv);
				// The unread marker is shown only while the bean's read flag is false. onItemClick
				// sets that flag.
				if (bean.isRead()) {
					readIv.setVisibility(View.GONE);
				} else {
					readIv.setVisibility(View.VISIBLE);
				}

				ImageView avatar = (ImageView) convertView.findViewById(R.id.avatarIv);

				loadImage(userBean.getAvatar(), avatar);

				TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
				nameTv.setText(userBean.getName());

				TextView timeTv = (TextView) convertView.findViewById(R.id.timeTv);
				timeTv.setText(bean.getTime_desc());

				TextView title_detail = (TextView) convertView.findViewById(R.id.title_detail);
				title_detail.setText(bean.getTitle_detail());

				TextView discussion_content = (TextView) convertView.findViewById(R.id.discussion_content);
				discussion_content.setText(bean.getDiscussion_content());

			}

			return convertView;
		}
	}

	/**
	 * Overwrites the private cache file with the whole list and returns true only if writing and
	 * closing succeed. Any exception is printed and gives false. ObjectOutputStream requires the
	 * list elements to be Serializable.
	 */
	private boolean serializable(List<MyNoticeBaseBean.MyNoticeBean> dataList) {
		boolean z = false;
		try {
			FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(dataList);
			os.flush();
			os.close();
			fos.close();
			z = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return z;
	}

	/**
	 * Replaces dataList with the cached list and refreshes the adapter. A missing or unreadable
	 * file, as on first launch, throws, is caught and returns false, leaving dataList unchanged.
	 */
	private boolean unSerializable() {
		boolean z = false;
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			dataList = (ArrayList<MyNoticeBaseBean.MyNoticeBean>) oin.readObject();
			oin.close();
			fis.close();
			adapter.notifyDataSetChanged();
			z = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			IOExtUtils.closeQuietly(fis);
		}
		return z;
	}

	/**
	 * Loads the cached list, sets the read flag on the first item whose id matches, and rewrites
	 * the file only on a match. Items not in the cache, such as those from later pages, leave the
	 * file untouched. Any read failure is printed and ignored.
	 */
	private void updateCacheDataReadFlg(String current_id) {
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			ArrayList<MyNoticeBaseBean.MyNoticeBean> dList = (ArrayList<MyNoticeBaseBean.MyNoticeBean>) oin.readObject();
			oin.close();
			fis.close();
			boolean needUpdate = false;
			if (dList != null && !dList.isEmpty()) {
				for (MyNoticeBaseBean.MyNoticeBean bean : dList) {
					// getId is called on each cached bean, so current_id may be null without
					// failing here.
					if (bean.getId().equals(current_id)) {
						bean.setRead(true);
						needUpdate = true;
						break;
					}
				}
				if (needUpdate) {
					serializable(dList);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			IOExtUtils.closeQuietly(fis);
		}
	}

}
