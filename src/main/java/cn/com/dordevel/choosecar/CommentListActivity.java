/*
 * Shows the comments for one item, identified by the id and type extras, in a paged list with
 * swipe-to-refresh and load-on-scroll. A bottom popup lets the user post a new comment. The init,
 * refresh and load requests go to the same comment-list URL, and each gets a
 * RequestSuccessListener and a RequestErrorListener that dispatch back on the request kind. Every
 * request carries TAG so onDestroy can cancel them together. pageSerial, isLoading and hasData
 * hold the paging state. A load asks for pageSerial + 1 and advances it only on success, while
 * init and refresh reset it to 1. Posting a comment returns the new count as the result and then
 * refreshes.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CommentListBean;
import cn.com.dordevel.beans.ReputationCommentBaseBean;
import cn.com.dordevel.util.ScreenExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 评论列表
 * 
 * @ClassName: CommentListActivity
 * 
 */
public class CommentListActivity extends BaseFragmentActivity implements
		View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {

	/** 类型 ：买车-1 用车-2 */
	public static final String TYPE_BUY_CAR = "1";
	public static final String TYPE_USER_CAR = "2";

	/**
	 * Intent extra keys read in initData. Their values are sent unchanged as the id and type
	 * request parameters.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	/**
	 * Also the tag set on every request, so the single cancelAll in onDestroy drops all
	 * outstanding ones.
	 */
	public static final String TAG = CommentListActivity.class.getSimpleName();

	/** 默认页码 */
	private static final int DEFAULT_PAGE_SERIAL = 1;
	/** 默认每页记录数 */
	private static final int DEFAULT_RECORD_COUNT = 20;

	/** 初始化数据 */
	private static final int REQUEST_TYPE_INIT = 0;
	/** 刷新数据 */
	private static final int REQUEST_TYPE_REFRESH = 1;
	/** 加载数据 */
	private static final int REQUEST_TYPE_LOAD = 2;

	/** 初始化数据 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	/** 刷新数据 */
	private static final int MESSAGE_EXECUTE_REFRESH = 1001;
	/** 加载数据 */
	private static final int MESSAGE_EXECUTE_LOAD = 1002;
	/** 添加评论 */
	private static final int MESSAGE_EXECUTE_ADD_COMMENT = 1003;

	/**
	 * A HandlerExt that maps the MESSAGE_EXECUTE codes onto the execute methods. onDestroy removes
	 * any messages still queued.
	 */
	private Handler handler;
	private RequestQueue requestQueue;

	private TextView cancelText;
	private TextView sendText;
	private EditText contentEdit;
	/**
	 * Inflated once in initView and reused as the content of the popup window, which is built
	 * lazily. The listeners on its cancel and send texts are attached only once.
	 */
	private View popupView;
	private PopupWindow popupWindow;

	private ListView listView;
	private CommentListAdapter adapter;
	/**
	 * Attached to the list as its footer. Its visibility follows the total count in assignView,
	 * and its text follows isLoading, hasData and isAuto in assignFooterView.
	 */
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private View footerLayout;
	private View replyLayout;
	private SwipeRefreshLayout refreshLayout;
	private TextView emptyText;

	/** 页码 */
	private int pageSerial = DEFAULT_PAGE_SERIAL;
	/** 是否自动加载 */
	private boolean isAuto = true;
	/** 是否正在加载 */
	private boolean isLoading = false;
	/** 是否有更多数据 */
	private boolean hasData = false;

	private String id;
	private String type;
	/**
	 * The data part of the most recent successful response, whether from init, refresh or load.
	 */
	private CommentListBean.CommentDataBean dataBean;
	/** 当前加载更多请求 */
	private GsonRequest<CommentListBean> loadRequest;

	/**
	 * The handler and request queue are created before initView, because initView ends in
	 * executeInit, which enqueues on requestQueue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new HandlerExt(this);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.comment_list_layout);
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling by TAG before super keeps late responses from reaching the views of a
		// destroyed activity. Clearing the handler drops queued messages for the same reason.
		requestQueue.cancelAll(TAG);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 * 
	 * @return void
	 */
	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra(KEY_ID);
		type = intent.getStringExtra(KEY_TYPE);
	}

	/**
	 * 赋值数据
	 * 
	 * @param dataBean
	 * @return void
	 */
	private void assignData(CommentListBean.CommentDataBean dataBean) {
		// hasData becomes true only when the page came back full. With a limit of 20, a page of 20
		// items sets it true so another load may run, while a page of 7 sets it false. A null list
		// leaves hasData as it was.
		this.dataBean = dataBean;

		List<CommentListBean.CommentItemBean> itemList = dataBean.getList();
		if (itemList != null) {
			if (itemList.size() < DEFAULT_RECORD_COUNT) {
				hasData = false;
			} else {
				hasData = true;
			}
		}
	}

	/**
	 * 初始化加载界面
	 * 
	 * @return void
	 */
	private void initView() {
		setTitle("全部评论");

		popupView = LayoutInflater.from(this).inflate(
				R.layout.comment_list_reply_pupop_layout, null);
		cancelText = (TextView) popupView
				.findViewById(R.id.comment_reply_cancel_text);
		sendText = (TextView) popupView
				.findViewById(R.id.comment_reply_send_text);
		contentEdit = (EditText) popupView
				.findViewById(R.id.comment_reply_content_edit);
		cancelText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		contentEdit.addTextChangedListener(this);

		// 底部视图
		footerView = LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		// Hidden until assignView finds a positive total count.
		footerView.setVisibility(View.GONE);
		footerLayout = footerView.findViewById(R.id.footer_layout);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		// 点击加载更多
		if (!isAuto) {
			footerLayout.setOnClickListener(this);
		}
		replyLayout = findViewById(R.id.comment_reply_layout);
		replyLayout.setOnClickListener(this);

		emptyText = (TextView) findViewById(R.id.comment_empty_text);
		// 下拉刷新布局
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.orange_color);
		refreshLayout.setOnRefreshListener(this);

		adapter = new CommentListAdapter(this, null);
		listView = (ListView) findViewById(R.id.comment_listview);
		// The footer is added before setAdapter. On older platform versions, addFooterView had to
		// come before setAdapter.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		// Runs the first page request right away, so the id and type from initData must already be
		// set.
		executeInit();
	}

	/**
	 * 赋值加载界面
	 * 
	 * @return void
	 */
	private void assignView(CommentListBean.CommentDataBean dataBean, int type) {
		// getCnt is the total the server reports, and it is shown in the title. At zero the footer
		// is hidden, so no end-of-list text appears under an empty list.
		if (dataBean.getCnt() > 0) {
			setTitle("全部评论"+"（"+dataBean.getCnt()+"）");
			footerView.setVisibility(View.VISIBLE);
		} else {
			setTitle("全部评论");
			footerView.setVisibility(View.GONE);
		}

		List<CommentListBean.CommentItemBean> data = dataBean.getList();
		switch (type) {
		// Init falls through to refresh. Both replace the adapter contents and switch between the
		// empty text and the list, while load only appends.
		case REQUEST_TYPE_INIT:
			// 刷新模式
		case REQUEST_TYPE_REFRESH:
			if (data == null || data.isEmpty()) {
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		// 加载模式
		case REQUEST_TYPE_LOAD:
			adapter.addData(data);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 赋值底部数据
	 * 
	 * @return void
	 */
	private void assignFooterView() {
		// Reads isLoading, hasData and isAuto, so callers update those flags first. While loading,
		// auto mode shows only the spinner and click mode shows a refreshing label. When idle with
		// more pages, auto mode shows nothing and click mode shows a tap-to-load label. Otherwise
		// it shows that there is nothing more.
		if (isLoading) {
			if (isAuto) {
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setVisibility(View.GONE);
			} else {
				footerProgress.setVisibility(View.GONE);
				footerText.setVisibility(View.VISIBLE);
				footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			}
		} else {
			if (hasData && isAuto) {
				footerProgress.setVisibility(View.GONE);
				footerText.setVisibility(View.GONE);
			} else if (hasData && !isAuto) {
				footerProgress.setVisibility(View.GONE);
				footerText.setVisibility(View.VISIBLE);
				footerText.setText(R.string.pull_to_refresh_footer_label);
			} else {
				footerProgress.setVisibility(View.GONE);
				footerText.setVisibility(View.VISIBLE);
				footerText.setText("没有更多了");
			}
		}
	}

	/**
	 * 初始时加载
	 * 
	 * @return void
	 */
	private void executeInit() {
		// 显示加载动画
		showLoadingView(false);

		String url = ((GlobalVariable) getApplication()).getCommentListAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		params.put("page", String.valueOf(DEFAULT_PAGE_SERIAL));
		params.put("limit", String.valueOf(DEFAULT_RECORD_COUNT));

		// The request kind given to both listeners decides which success or error method runs when
		// the response arrives.
		GsonRequest<CommentListBean> gsonRequest = new GsonRequest<CommentListBean>(
				this, 1, url, CommentListBean.class,
				new RequestSuccessListener(REQUEST_TYPE_INIT),
				new RequestErrorListener(this, REQUEST_TYPE_INIT), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * 初始时请求成功
	 * 
	 * @param bean
	 * @return void
	 */
	private void initSuccess(CommentListBean bean) {
		// The list is back at page 1. assignData must run before assignFooterView, because the
		// footer reads the hasData that assignData sets.
		pageSerial = DEFAULT_PAGE_SERIAL;
		CommentListBean.CommentDataBean dataBean = bean.getData();
		assignData(dataBean);
		assignView(dataBean, REQUEST_TYPE_INIT);
		assignFooterView();

		// 消失加载动画
		dismissLoadingView();
	}

	/**
	 * 初始时请求失败
	 * 
	 * @param error
	 * @return void
	 */
	private void initError(VolleyError error) {
		// 消失加载动画
		dismissLoadingView();
	}

	/**
	 * 刷新
	 * 
	 * @return void
	 */
	private void executeRefresh() {
		pageSerial = DEFAULT_PAGE_SERIAL;
		// A load-more still in flight is cancelled, so its page cannot be appended after this
		// refresh replaces the list. isLoading is reset so later loads are allowed again.
		if (isLoading && loadRequest != null) {
			loadRequest.cancel();
			isLoading = false;
			assignFooterView();
		}
		// Set here and not left to the swipe gesture, because addCommentSuccess also starts a
		// refresh.
		refreshLayout.setRefreshing(true);

		String url = ((GlobalVariable) getApplication()).getCommentListAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		params.put("page", String.valueOf(DEFAULT_PAGE_SERIAL));
		params.put("limit", String.valueOf(DEFAULT_RECORD_COUNT));

		GsonRequest<CommentListBean> gsonRequest = new GsonRequest<CommentListBean>(
				this, 1, url, CommentListBean.class,
				new RequestSuccessListener(REQUEST_TYPE_REFRESH),
				new RequestErrorListener(this, REQUEST_TYPE_REFRESH), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * 刷新时请求成功
	 * 
	 * @param bean
	 * @return void
	 */
	private void refreshSuccess(CommentListBean bean) {
		// Resets paging the same way initSuccess does, so the next load asks for page 2.
		pageSerial = DEFAULT_PAGE_SERIAL;
		CommentListBean.CommentDataBean dataBean = bean.getData();
		assignData(dataBean);
		assignView(dataBean, REQUEST_TYPE_REFRESH);
		assignFooterView();

		// 取消Loading动画
		refreshLayout.setRefreshing(false);
	}

	/**
	 * 刷新时请求失败
	 * 
	 * @param error
	 * @return void
	 */
	private void refreshError(VolleyError error) {
		// 取消Loading动画
		refreshLayout.setRefreshing(false);
	}

	/**
	 * 加载
	 * 
	 * @return void
	 */
	private void executeLoad() {
		// Does nothing when the last page came back short. It also does nothing while another load
		// is in flight, since each idle scroll at the end calls this. isLoading is cleared again
		// in loadSuccess, loadError and executeRefresh.
		if (!hasData) {
			return;
		}
		if (isLoading) {
			return;
		} else {
			isLoading = true;
			assignFooterView();
		}

		String url = ((GlobalVariable) getApplication()).getCommentListAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		// Asks for the page after the last one received. Just after init this requests page 2, and
		// a success then moves pageSerial to 2.
		params.put("page", String.valueOf(pageSerial + 1));
		params.put("limit", String.valueOf(DEFAULT_RECORD_COUNT));

		GsonRequest<CommentListBean> gsonRequest = new GsonRequest<CommentListBean>(
				this, 1, url, CommentListBean.class,
				new RequestSuccessListener(REQUEST_TYPE_LOAD),
				new RequestErrorListener(this, REQUEST_TYPE_LOAD), params);
		gsonRequest.setTag(TAG);
		// Kept so executeRefresh can cancel it if a refresh starts while it is pending.
		loadRequest = gsonRequest;
		requestQueue.add(gsonRequest);
	}

	/**
	 * 加载更多时请求成功
	 * 
	 * @param bean
	 * @return void
	 */
	private void loadSuccess(CommentListBean bean) {
		// Advanced only on success, so after a failed load the next attempt asks for the same page
		// again.
		pageSerial = pageSerial + 1;
		isLoading = false;

		CommentListBean.CommentDataBean dataBean = bean.getData();
		assignData(dataBean);
		assignView(dataBean, REQUEST_TYPE_LOAD);
		assignFooterView();
	}

	/**
	 * 加载更多时请求失败
	 * 
	 * @param error
	 * @return void
	 */
	private void loadError(VolleyError error) {
		// Only the flag is cleared, so hasData and pageSerial stay as they were and scrolling to
		// the end retries the load.
		isLoading = false;
		assignFooterView();
	}

	/**
	 * 添加评论
	 * 
	 * @return void
	 */
	private void executeAddComment(String content) {
		// 显示加载动画
		showLoadingView(false);

		String url = ((GlobalVariable) getApplication()).getAddReputationCommentAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		// Trimmed before sending. The send button is disabled by afterTextChanged while the text
		// is blank.
		params.put("content", StringUtils.trim(content));

		GsonRequest<ReputationCommentBaseBean> gsonRequest = new GsonRequest<ReputationCommentBaseBean>(
				this, 1, url, ReputationCommentBaseBean.class,
				new AddCommentSuccessListener(), new AddCommentErrorListener(
						this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * 添加评论时请求成功
	 * 
	 * @param bean
	 * @return void
	 */
	private void addCommentSuccess(ReputationCommentBaseBean bean) {
		bean.getData();
		dismissPopupWindow();
		dismissLoadingView();
		Intent intent=new Intent();
		// Hands the updated review count back to the caller under the "cnt" extra with RESULT_OK.
		// The refresh then reloads page 1 so the new comment appears.
		intent.putExtra("cnt", bean.getData().getReview_cnt());
		setResult(RESULT_OK,intent);
		executeRefresh();
	}

	/**
	 * 添加评论时请求失败
	 * 
	 * @param error
	 * @return void
	 */
	private void addCommentError(VolleyError error) {
		// 消失加载动画
		dismissLoadingView();
	}

	/**
	 * 显示回复弹窗
	 * 
	 * @return void
	 */
	private void showPopupWindow(View parentView) {
		// The popup spans the full screen width and is a fixed 162 dp tall. These values are
		// applied only when the window is first built.
		int width = ScreenExtUtils.getScreenWidthPx(this);
		int height = ScreenExtUtils.dpToPxInt(this, 162.0F);
		// Built once and reused. Being focusable with INPUT_METHOD_NEEDED lets the edit text take
		// keyboard input, and outside touches dismiss the popup.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(width);
			popupWindow.setHeight(height);
			popupWindow.setContentView(popupView);
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					getResources().getColor(R.color.transparent)));
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}

		contentEdit.requestFocus();
		// Clearing the text fires afterTextChanged, which disables send until something non-blank
		// is typed.
		contentEdit.setText("");
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM
				| Gravity.LEFT, 0, 0);
		changeInputMethod();
	}

	/**
	 * 取消显示对话框
	 * 
	 * @return void
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 打开输入法
	 * 
	 * @return void
	 */
	private void changeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the keyboard's current state rather than forcing it open. It is
		// only called when the input method manager reports itself active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 关闭输入法
	 * 
	 * @return void
	 */
	private void closeInputMethod() {
		View view = getCurrentFocus();
		// With nothing focused there is no window token to hide the keyboard from, so the call is
		// skipped.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 取消按钮
	 * 
	 * @return void
	 */
	private void onCancelClick() {
		dismissPopupWindow();
	}

	/**
	 * 发送按钮
	 * 
	 * @return void
	 */
	private void onSendClick() {
		String content = contentEdit.getText().toString();
		executeAddComment(content);
	}

	/**
	 * 当button为查看更多
	 * 
	 * @return void
	 */
	private void onFooterClick() {
		if (!isAuto) {
			executeLoad();
		}
	}

	/**
	 * 回复
	 * 
	 * @return void
	 */
	private void onReplyClick() {
		// The reply popup opens only when Util.checkAnony returns true for this activity and its
		// intent.
		boolean check=Util.checkAnony(this, getIntent());
		if(check){
			showPopupWindow(replyLayout);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_layout:
			onFooterClick();
			break;
		case R.id.comment_reply_layout: // 回复
			onReplyClick();
			break;
		case R.id.comment_reply_cancel_text:
			onCancelClick();
			break;
		case R.id.comment_reply_send_text:
			onSendClick();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as blank, so the send button stays disabled for it.
		if (StringUtils.isBlank(s.toString())) {
			sendText.setEnabled(false);
		} else {
			sendText.setEnabled(true);
		}
	}

	@Override
	public void onRefresh() {
		executeRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isAuto) {
			// 停止滚动
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 最后一项可见时加载更多
				if (listView.getLastVisiblePosition() + 1 == listView.getCount()) {
					// getCount includes the footer, so this fires when the footer row is visible
					// after scrolling stops. executeLoad itself skips the call when there are no
					// more pages or a load is already running.
					executeLoad();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/** 请求成功处理 */
	private class RequestSuccessListener implements
			Response.Listener<CommentListBean> {

		/**
		 * One of the REQUEST_TYPE values, fixed when the request is built.
		 */
		private int type;

		public RequestSuccessListener(int type) {
			this.type = type;
		}

		@Override
		public void onResponse(CommentListBean bean) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initSuccess(bean);
				break;
			case REQUEST_TYPE_REFRESH:
				refreshSuccess(bean);
				break;
			case REQUEST_TYPE_LOAD:
				loadSuccess(bean);
				break;
			}
		}
	}

	/** 请求失败处理 */
	private class RequestErrorListener extends GsonErrorListener {

		private int type;

		public RequestErrorListener(Context context, int type) {
			super(context);
			this.type = type;
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initError(error);
				break;
			case REQUEST_TYPE_REFRESH:
				refreshError(error);
				break;
			case REQUEST_TYPE_LOAD:
				loadError(error);
				break;
			}
		}
	}

	/** 发表评论请求成功处理 */
	private class AddCommentSuccessListener implements
			Response.Listener<ReputationCommentBaseBean> {

		@Override
		public void onResponse(ReputationCommentBaseBean bean) {
			addCommentSuccess(bean);
		}
	}

	/** 发表评论请求失败处理 */
	private class AddCommentErrorListener extends GsonErrorListener {

		public AddCommentErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			addCommentError(error);
		}
	}

	/** 自定义Handler,避免内存泄露 */
	public static class HandlerExt extends Handler {

		/**
		 * Holds the activity weakly, so pending messages don't keep it alive. handleMessage does
		 * nothing once it has been collected.
		 */
		private WeakReference<CommentListActivity> weakReference;

		public HandlerExt(CommentListActivity activity) {
			this.weakReference = new WeakReference<CommentListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CommentListActivity mActivity = weakReference.get();
			if (mActivity == null) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_EXECUTE_INIT:
				mActivity.executeInit();
				break;
			case MESSAGE_EXECUTE_REFRESH:
				mActivity.executeRefresh();
				break;
			case MESSAGE_EXECUTE_LOAD:
				mActivity.executeLoad();
				break;
			case MESSAGE_EXECUTE_ADD_COMMENT:
				// The add-comment message carries the text under the "content" key of its data
				// bundle.
				Bundle bundle = msg.getData();
				String content = bundle.getString("content");
				mActivity.executeAddComment(content);
				break;
			}
		}
	}
}
