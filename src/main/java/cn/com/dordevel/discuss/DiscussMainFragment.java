/*
 * Shows a server-fed list of discussions with a header row that carries an unread-count badge and
 * a footer row for loading the next page. Network callbacks store each page in mainList and post a
 * numeric code to the Handler built in init, which turns mainList into row maps, replaces or
 * extends adapterData, updates the views and caches the list to a file. On start the cached list
 * is restored first and the server is only queried when that restore fails. The flags
 * isLoadingFlag and isDataEnd are shared by every listener to stop overlapping requests and paging
 * past the last page.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.DiscussMainBaseBean;
import cn.com.dordevel.beans.DiscussMainBean;
import cn.com.dordevel.choosecar.InitiateDiscussionActivity;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DiscussMainFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, Serializable {

	private static final long serialVersionUID = -8969155177326410304L;
	private SwipeRefreshLayout mPullToRefreshLayout = null;
	private ListView mListView;
	private TextView nodataview;
	private ImageView add_discuss_btn;
	private RelativeLayout with_me;
	private TextView with_me_count;

	private RequestQueue mQueue = null;

	/**
	 * True while a refresh or page request is in flight; the refresh gesture, the footer click and
	 * the scroll listener all check it, while broadcasts and activity results set it without
	 * checking.
	 */
	private boolean isLoadingFlag = false;
	private DiscussMainAdapter adapter;
	/**
	 * Holds only the page from the latest response; getAdapterData reads it after the response
	 * callback has replaced it, so the two must run in that order.
	 */
	private List<DiscussMainBean> mainList = new ArrayList<DiscussMainBean>();
	/**
	 * Rows shown by the adapter, one map per discussion; a refresh replaces it, a loaded page is
	 * appended to it, and its last row's "time" is the paging cursor.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	private Handler handler;
	private LinearLayout mFooterView;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	private RelativeLayout mFooterViewLayout;
	/**
	 * Set when a response returns fewer than 30 items, which hides the footer and stops automatic
	 * paging.
	 */
	private boolean isDataEnd = false;

	private JpushReceiver jpush_receiver = new JpushReceiver();

	class JpushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast asking for a list refresh reloads the first page; any other broadcast
			// only redraws the badge from the application-wide count.
			if (intent.getBooleanExtra("needRefreshList", false)) {
				mPullToRefreshLayout.setRefreshing(true);
				isLoadingFlag = true;
				getDataFromServer();
			} else {
				int with_me_cnt = ((GlobalVariable) getActivity()
						.getApplication()).getDiscussions_cnt();
				if (with_me_cnt > 0) {
					with_me_count.setVisibility(View.VISIBLE);
					// Counts of 1 to 99 are shown as the number and 100 or more as "99+"; for
					// example 150 becomes "99+", and 0 hides the badge.
					if (100 > with_me_cnt) {
						with_me_count.setText("" + with_me_cnt);
					} else {
						with_me_count.setText("99+");
					}
				} else {
					with_me_count.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discuss_main_view, container,
				false);
		mPullToRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.discussPullToRefreshLayout);
		mPullToRefreshLayout.setColorScheme(R.color.orange_color);
		mPullToRefreshLayout.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Needs the activity's views to exist, which is why it runs from onActivityCreated; it
	 * registers the broadcast receiver, builds the handler and the list's header and footer, then
	 * restores or fetches data.
	 */
	private void init() {
		IntentFilter ift = new IntentFilter("jpush_message_broadcast");
		getActivity().registerReceiver(jpush_receiver, ift);

		adapter = new DiscussMainAdapter(getActivity());
		mQueue = Volley.newRequestQueue(getActivity());
		// Codes: 1500 starts a first-page refresh, 1000 starts loading the next page, 2000 and
		// 2001 end a refresh with success or failure, 3000 and 3001 end a page load with success
		// or failure.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1500:
					mPullToRefreshLayout.setRefreshing(true);
					isLoadingFlag = true;
					getDataFromServer();
					break;
				case 1000:
					isLoadingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				case 2000:
					mPullToRefreshLayout.setRefreshing(false);
					// A refresh replaces every row, so earlier pages are dropped and paging
					// restarts from the new last row.
					adapterData = getAdapterData();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					// The cache is rewritten only when rows exist, so an empty response leaves the
					// previous cache file in place.
					if (adapterData.size() != 0) {
						serializable();
						mListView.setEnabled(true);
						nodataview.setVisibility(View.GONE);
						with_me.setVisibility(View.VISIBLE);
					} else {
						mListView.setEnabled(false);
						nodataview.setVisibility(View.VISIBLE);
						with_me.setVisibility(View.GONE);
					}
					isLoadingFlag = false;
					break;
				case 2001:
					mPullToRefreshLayout.setRefreshing(false);
					isLoadingFlag = false;
					break;
				case 3000:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					// Appends the new page to the existing rows, unlike code 2000, so the list
					// keeps its scroll position after notifyDataSetChanged.
					adapterData.addAll(getAdapterData());
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
					serializable();
					break;
				case 3001:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					break;
				}
			}
		};
		nodataview = (TextView) getActivity().findViewById(R.id.discuss_nodata);
		nodataview.setVisibility(View.GONE);
		with_me = (RelativeLayout) getActivity().findViewById(R.id.with_me);

		// The header is inflated here and added to the list below, so the badge and its click
		// handler live on the list's header row.
		with_me = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.discuss_main_header, null);

		with_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), WithMeActivity.class);
				startActivity(it);
				((GlobalVariable) getActivity().getApplication()).umengEvent(
						getActivity(), "DISCUSS_ME");
			}
		});

		with_me_count = (TextView) with_me.findViewById(R.id.with_me_count);

		int with_me_cnt = ((GlobalVariable) getActivity().getApplication())
				.getDiscussions_cnt();
		if (with_me_cnt > 0) {
			with_me_count.setVisibility(View.VISIBLE);
			if (100 > with_me_cnt) {
				with_me_count.setText("" + with_me_cnt);
			} else {
				with_me_count.setText("99+");
			}
		} else {
			with_me_count.setVisibility(View.GONE);
		}

		add_discuss_btn = (ImageView) getActivity().findViewById(
				R.id.add_discuss_btn);
		add_discuss_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the compose screen when the check returns true; the request code 0
				// result comes back to onActivityResult, which reloads the list.
				if (Util.checkAnony(getActivity(), getActivity().getIntent())) {// 匿名用户
					Intent intent = new Intent(getActivity(),
							InitiateDiscussionActivity.class);
					startActivityForResult(intent, 0);
					((GlobalVariable) getActivity().getApplication()).umengEvent(
							getActivity(), "DISCUSS_ADD_DISCUSS");
				}
			}
		});
		mListView = (ListView) getActivity().findViewById(R.id.discuss_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows report id -1 through the list's header wrapper, so this
				// check skips them before id is used as an index into adapterData.
				if (((int) id) >= 0) {
					Intent it = new Intent(getActivity(),
							DiscussDetailActivity.class);
					it.putExtra("discussion_id",
							(String) adapterData.get((int) id).get("id"));
					startActivity(it);
					((GlobalVariable) getActivity().getApplication()).umengEvent(
							getActivity(), "DISCUSS_ITEM");
				}
			}
		});

		// Starts hidden; the scroll listener shows it on the first scroll unless the last page has
		// been reached.
		mFooterView = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					handler.sendEmptyMessage(1000);
				}
			}
		});

		// Header and footer must be added before the adapter is set, which happens later in
		// unSerializable or on code 2000.
		mListView.addHeaderView(with_me);
		mListView.addFooterView(mFooterView);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only when the list stops at its very bottom: for 40 rows with 8
					// visible from index 32, lastItemCount is 40 and equals totalItemCount.
					if (!isDataEnd && lastItemCount == totalItemCount
							&& !isLoadingFlag) {
						handler.sendEmptyMessage(1000);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}

				// totalItemCount here includes the header and footer rows, and so does
				// lastItemCount, so the comparison stays consistent.
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;

			}
		});
		// A successful cache restore skips the network; the user must pull to refresh to get newer
		// data.
		if (!unSerializable()) {
			handler.sendEmptyMessage(1500);
		} else {
			if (adapterData.size() == 0) {
				nodataview.setVisibility(View.VISIBLE);
				with_me.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Requests the first page of 30 items with no cursor; responses only post codes 2000 or 2001,
	 * and the view work happens on the handler.
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) getActivity().getApplication())
				.getDiscussListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "30");
		GsonRequest<DiscussMainBaseBean> gsonRequest = new GsonRequest<DiscussMainBaseBean>(
				getActivity(), 1, url,
				DiscussMainBaseBean.class,
				new Response.Listener<DiscussMainBaseBean>() {
					@Override
					public void onResponse(DiscussMainBaseBean baseBean) {
						mainList = baseBean.getData();
						// A short page marks the end: 30 items may have more after them, 29 or
						// fewer do not.
						if (mainList.size() < 30) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						handler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(getActivity()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Relies on adapterData holding at least one row, since the last row's "time" is sent as the
	 * lasttime cursor for the next 30 items.
	 */
	private void addMoreData() {
		String url = ((GlobalVariable) getActivity().getApplication())
				.getDiscussListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "30");
		params.put("lasttime", (String) adapterData.get(adapterData.size() - 1)
				.get("time"));
		GsonRequest<DiscussMainBaseBean> gsonRequest = new GsonRequest<DiscussMainBaseBean>(
				getActivity(), 1, url,
				DiscussMainBaseBean.class,
				new Response.Listener<DiscussMainBaseBean>() {
					@Override
					public void onResponse(DiscussMainBaseBean baseBean) {
						mainList = baseBean.getData();
						if (mainList.size() < 30) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						handler.sendEmptyMessage(3000);
					}
				}, new GsonErrorListener(getActivity()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Flattens each bean in mainList into a map with the keys the adapter and the click and paging
	 * code read, keeping the server's order.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
		Iterator<DiscussMainBean> iterator = mainList.iterator();
		while (iterator.hasNext()) {
			DiscussMainBean bean = iterator.next();
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("id", bean.getId());
			tempMap.put("content", bean.getContent());
			tempMap.put("in_user_cnt", bean.getIn_user_cnt());
			tempMap.put("time", bean.getTime());
			tempMap.put("user_id", bean.getUser().getId());
			tempMap.put("user_name", bean.getUser().getName());
			tempMap.put("user_avatar", bean.getUser().getAvatar());
			tempMaps.add(tempMap);
		}
		return tempMaps;
	}

	/**
	 * Writes isDataEnd, then the adapter's row list, then a trailing true; unSerializable reads
	 * the same three values in this order, so both must change together.
	 */
	private boolean serializable() {
		try {
			String filename = "discussMain.ser";
			// Existing cache files in the app's files directory are cleared before the new file is
			// written.
			Util.removeSerCache(getActivity().getFilesDir());
			FileOutputStream fos = getActivity()
					.openFileOutput(filename, Activity.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeBoolean(isDataEnd);
			os.writeObject(adapter.getData());
			os.writeBoolean(true);
			os.flush();
			os.close();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		FileInputStream fis = null;
		ObjectInputStream oin = null;
		try {
			String filename = "discussMain.ser";
			fis = getActivity()
					.openFileInput(filename);
			oin = new ObjectInputStream(fis);
			isDataEnd = oin.readBoolean();
			// A missing file, a read error or a class mismatch lands in the catch, returns false,
			// and makes init fetch from the server.
			adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
			oin.readBoolean();
			oin.close();
			fis.close();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Closing the object stream also closes the file stream under it, so only one of the
			// two needs closing here.
			IOExtUtils.closeQuietly(oin != null ? oin : fis);
		}
		return true;
	}

	/**
	 * Ignores a pull while another request runs, only stopping the spinner so it does not stay
	 * shown.
	 */
	@Override
	public void onRefresh() {
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshing(false);
		} else {
			isLoadingFlag = true;
			getDataFromServer();
		}
	}

	/**
	 * Any RESULT_OK, including from the compose screen started with request code 0, reloads the
	 * first page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Activity.RESULT_OK == resultCode) {
			mPullToRefreshLayout.setRefreshing(true);
			isLoadingFlag = true;
			getDataFromServer();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in init.
		if (jpush_receiver != null) {
			getActivity().unregisterReceiver(jpush_receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		((GlobalVariable) getActivity().getApplication())
				.umengOnPageEnd("DiscussMainFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		((GlobalVariable) getActivity().getApplication())
				.umengOnPageStart("DiscussMainFragment");
		super.onResume();
	}
}
