/*
 * Fetches the user-related entries from the endpoint given by getWithMeAPI in pages of 30,
 * flattens each bean into a HashMap row and shows the rows through WithMeAdapter. Every network
 * result and most UI changes go through one Handler keyed by message codes: 1000 loads more, 1500
 * starts a full refresh, 2000/2001 end a refresh with success or failure, and 3000/3001 end a
 * load-more. isLoadingFlag keeps requests from overlapping, and isDataEnd stops paging once a page
 * comes back short. After each successful load the rows are saved to withMe.ser, and init restores
 * them before deciding whether to hit the network.
 */
package cn.com.dordevel.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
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
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.WithMeBaseBean;
import cn.com.dordevel.beans.WithMeListBean;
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
import java.util.List;

public class WithMeActivity extends SubPageFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener, Serializable {

	private static final long serialVersionUID = 4472193860923269353L;
	private Handler handler;

	private LinearLayout mFooterView;

	private RelativeLayout mFooterViewLayout;

	private ProgressBar mFooterViewProgress;

	private TextView mFooterViewText;

	/**
	 * Set true whenever a request starts and cleared in each of the four result cases (2000, 2001,
	 * 3000, 3001); the footer click, the scroll check and onRefresh all test it, so at most one of
	 * their requests runs at a time.
	 */
	private boolean isLoadingFlag = false;

	/**
	 * True once a response holds fewer than 30 rows; it hides the footer and blocks
	 * scroll-triggered paging, and it is persisted with the cache so a restored list keeps its end
	 * state.
	 */
	private boolean isDataEnd = false;

	private ListView mListView;
	
	private TextView nodataview;
	
	private ImageView add_discuss_btn;

	private RequestQueue mQueue;

	private WithMeAdapter adapter;
	
	private SwipeRefreshLayout mPullToRefreshLayout;

	/**
	 * Holds only the latest response page; getAdapterData converts it, so it must be assigned
	 * before message 2000 or 3000 is sent.
	 */
	private List<WithMeListBean> withMeList = new ArrayList<WithMeListBean>();

	/**
	 * item data
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.with_me_view);
		init();
	}

	/**
	 * Order matters here: the adapter and handler are created and the list view and footer are set
	 * up before unSerializable runs, because restoring the cache calls adapter.setData and
	 * mListView.setAdapter.
	 */
	private void init() {
		setTitle("与我相关");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		mQueue = Volley.newRequestQueue(this);
		adapter = new WithMeAdapter(this);
		// A Handler built without a Looper binds to the thread running onCreate, so every
		// sendEmptyMessage call below queues its case on that thread, where the views live.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Starts a load-more: the footer shows progress and its text is disabled so it
				// can't be clicked again mid-request.
				case 1000:
					isLoadingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				case 1500:
					mPullToRefreshLayout.setRefreshing(true);
					isLoadingFlag = true;
					getDataFromServer();
					break;
				// A full refresh replaces every row with the fresh page. The cache is written and
				// the pushed discussion count is cleared only when the page is non-empty; an empty
				// page disables the list and shows the no-data view instead.
				case 2000:
					mPullToRefreshLayout.setRefreshing(false);
					adapterData = getAdapterData();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					if(adapterData.size() != 0){
						serializable();
						mListView.setEnabled(true);
						nodataview.setVisibility(View.GONE);
						// 清空源数据推送条数
						((GlobalVariable) getApplication()).setDiscussions_cnt(0);
					}else{
						mListView.setEnabled(false);
						nodataview.setVisibility(View.VISIBLE);
					}
					isLoadingFlag = false;
					break;
				// On a failed refresh the rows already shown are kept; only the spinner and the
				// loading flag are reset.
				case 2001:
					mPullToRefreshLayout.setRefreshing(false);
					isLoadingFlag = false;
					break;
				// Appends the new page to the existing rows. For example, 30 shown rows plus a
				// 12-row page give 42 rows, and since 12 < 30 isDataEnd is true, so the footer is
				// hidden.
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
					adapterData.addAll(getAdapterData());
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
					serializable();
					break;
				// On a failed load-more the rows stay as they were and the footer goes back to its
				// idle label, so the user can try again.
				case 3001:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isLoadingFlag = false;
					break;
				default:
					break;
				}
			}
		};

		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.withMePullToRefreshLayout);
		mPullToRefreshLayout.setColorScheme(R.color.orange_color);
		mPullToRefreshLayout.setOnRefreshListener(this);
		
		nodataview = (TextView) findViewById(R.id.withme_nodata);
		nodataview.setVisibility(View.GONE);
		
		add_discuss_btn = (ImageView) findViewById(R.id.withme_add_discuss_btn);
		add_discuss_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only when Util.checkAnony passes is the discussion editor opened; its result
				// comes back through onActivityResult.
				if (Util.checkAnony(WithMeActivity.this, getIntent(),
						"立即登录，买车讨论畅所欲言", true)) {
					Intent intent = new Intent(WithMeActivity.this, InitiateDiscussionActivity.class);
					WithMeActivity.this.startActivityForResult(intent, 0);
					((GlobalVariable)getApplication()).umengEvent(WithMeActivity.this, "DISCUSS_ADD_DISCUSS");
				}
				
			}
		});
		
		mListView = (ListView) findViewById(R.id.with_me_list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Since getItemId returns the position, id indexes adapterData directly; a footer
				// click arrives with a negative id and is skipped. A row opens its discussion only
				// if it has a discussion block (the key is absent otherwise) and that discussion
				// isn't marked removed.
				if((int)id>=0&&adapterData.get((int)id).get("block_discussion_removed")!=null
						&&!(Boolean)adapterData.get((int)id).get("block_discussion_removed")){
					Intent it = new Intent(WithMeActivity.this,DiscussDetailActivity.class);
					it.putExtra("discussion_id", (String)adapterData.get((int) id).get("block_discussion_id"));
					startActivity(it);
				}
			}
		});

		// listview's footer
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// Hidden until onScroll first runs and finds more pages may exist.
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
		// Added before setAdapter is first called (in unSerializable or case 2000), as ListView
		// expects footers to be added first.
		mListView.addFooterView(mFooterView);

		/*
		 * add setOnScrollListener let listview can pull up getting data
		 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			/* last visible item number */
			int lastItemCount = 0;

			/* listview's number of items */
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Pages in only when scrolling stops with the last item, the footer, in view. For
				// example, with 30 rows plus the footer, totalItemCount is 31; first visible 25
				// and 6 visible give lastItemCount 31, which matches and sends 1000.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isDataEnd && lastItemCount == totalItemCount
						&& !isLoadingFlag) {
					handler.sendEmptyMessage(1000);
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
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		/**
		 * if serializable's cache has data,loading cache,otherwise loading data
		 * from network;
		 */
		if (!unSerializable()) {
			handler.sendEmptyMessage(1500);
		} else {
			if(adapterData.size() == 0){
				nodataview.setVisibility(View.VISIBLE);
			}
			// 更新源数据
			if(((GlobalVariable) getApplication()).getDiscussions_cnt() != 0){
				handler.sendEmptyMessage(1500);
			}
		}
	}

	/**
	 * Requests the first page: a 30-row limit and no lastid cursor. The response only stores the
	 * page and sets isDataEnd; all view work happens in case 2000 or 2001.
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getWithMeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "30");
		GsonRequest<WithMeBaseBean> gsonRequest = new GsonRequest<WithMeBaseBean>(
				this, 1, url, WithMeBaseBean.class,
				new Response.Listener<WithMeBaseBean>() {

					@Override
					public void onResponse(WithMeBaseBean baseBean) {

						withMeList = baseBean.getData();

						// A full page of 30 means more may follow; anything shorter, including an
						// empty page, ends paging.
						if (withMeList.size() < 30) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						handler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Requests the page after the last shown row, whose "id" is sent as lastid, so adapterData
	 * must hold at least one row when this runs.
	 */
	private void addMoreData() {
		String url = ((GlobalVariable) getApplication()).getWithMeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "30");
		params.put("lastid", (String) adapterData.get(adapterData.size() - 1)
				.get("id"));
		GsonRequest<WithMeBaseBean> gsonRequest = new GsonRequest<WithMeBaseBean>(
				this, 1, url, WithMeBaseBean.class,
				new Response.Listener<WithMeBaseBean>() {

					@Override
					public void onResponse(WithMeBaseBean baseBean) {
						withMeList = baseBean.getData();

						if (withMeList.size() < 30) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						handler.sendEmptyMessage(3000);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Flattens withMeList into one map per bean. The discussion, model, series and comment blocks
	 * add their keys only when present, so a missing key (read as null) is how WithMeAdapter and
	 * the item click listener tell which sections a row has. Each bean is expected to have a
	 * non-null user and block.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {

		ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
		for (WithMeListBean bean : withMeList) {

			HashMap<String, Object> tempMap = new HashMap<String, Object>();

			// 用来做分页的
			tempMap.put("id", bean.getId());
			tempMap.put("title", bean.getTitle());
			tempMap.put("type", bean.getType());
			tempMap.put("time", bean.getTime());
			tempMap.put("created_at", bean.getCreated_at());

			// user

			// 用户id
			tempMap.put("user_id", bean.getUser().getId());
			// 用户名
			tempMap.put("user_name", bean.getUser().getName());
			// 用户真实名
			tempMap.put("user_real_name", bean.getUser().getReal_name());
			// 用户头像
			tempMap.put("user_avatar", bean.getUser().getAvatar());

			// block
			if (bean.getBlock().getDiscussion() != null) {
				tempMap.put("block_discussion_id", bean.getBlock()
						.getDiscussion().getId());
				tempMap.put("block_discussion_content", bean.getBlock()
						.getDiscussion().getContent());
				tempMap.put("block_discussion_removed", bean.getBlock()
						.getDiscussion().isRemoved());
			}
			if (bean.getBlock().getModel() != null) {
				tempMap.put("block_model_id", bean.getBlock().getModel()
						.getId());
				tempMap.put("block_model_name", bean.getBlock().getModel()
						.getName());
				tempMap.put("block_model_year", bean.getBlock().getModel()
						.getYear());
				tempMap.put("block_model_full_name", bean.getBlock().getModel()
						.getFull_name());
			}
			if (bean.getBlock().getSeries() != null) {
				tempMap.put("block_series_name", bean.getBlock().getSeries()
						.getName());
				tempMap.put("block_series_pic", bean.getBlock().getSeries()
						.getPic());
			}
			if (bean.getBlock().getComment() != null) {
				tempMap.put("block_comment_id", bean.getBlock().getComment()
						.getId());
				tempMap.put("block_comment_content", bean.getBlock()
						.getComment().getContent());
				tempMap.put("block_comment_removed", bean.getBlock()
						.getComment().isRemoved());
				if (bean.getBlock().getComment().getUser() != null) {
					tempMap.put("block_comment_user_id", bean.getBlock()
							.getComment().getUser().getId());
					tempMap.put("block_comment_user_name", bean.getBlock()
							.getComment().getUser().getName());
					tempMap.put("block_comment_user_real_name", bean.getBlock()
							.getComment().getUser().getReal_name());
					tempMap.put("block_comment_user_avatar", bean.getBlock()
							.getComment().getUser().getAvatar());
				}
			}

			tempMaps.add(tempMap);
		}
		return tempMaps;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * save data of the adapter
	 */
	private boolean serializable() {
		try {
			String filename = "withMe.ser";
			Util.removeSerCache(getFilesDir());

			FileOutputStream fos = openFileOutput(filename,
					Context.MODE_PRIVATE);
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

	/**
	 * reads the cached adapter data
	 */
	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		FileInputStream fis = null;
		try {
			String filename = "withMe.ser";

			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);

			isDataEnd = oin.readBoolean();
			adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
			// The trailing boolean is read only to use up the record that serializable writes; its
			// value isn't used.
			oin.readBoolean();

			oin.close();
			fis.close();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			IOExtUtils.closeQuietly(fis);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK. Any result of OK starts a refresh, whatever the requestCode,
		// which shows a newly created discussion.
		if (-1 == resultCode) {
			mPullToRefreshLayout.setRefreshing(true);
			isLoadingFlag = true;
			getDataFromServer();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	
	/**
	 * Called by the swipe gesture. If a request is already running, the spinner is dismissed and
	 * nothing new is sent.
	 */
	@Override
	public void onRefresh() {
		if(isLoadingFlag){
			mPullToRefreshLayout.setRefreshing(false);
		}else{
			isLoadingFlag = true;
			getDataFromServer();
		}
	
	}
}
