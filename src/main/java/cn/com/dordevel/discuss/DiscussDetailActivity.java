/*
 * Loads a discussion by id and turns it into flat row maps for the adapter. It posts comments,
 * replies and car recommendations, and reloads the whole detail after each post. The adapter is
 * given the queue, handler, intent and input box; it works with this class through the handler
 * codes listed where the handler is created and through the public reply_cmt and comment_id
 * fields. The send button reads those fields to choose between the add-comment and reply APIs.
 * Each request shows the loading view, which is hidden on error, when the detail loads, or through
 * handler codes 4001, 5000 and 6000.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.DiscussDetailBaseBean;
import cn.com.dordevel.beans.DiscussDetailBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 讨论详情（旧版）：楼主与内容、车型投票、添加车型、评论，行数据交给DiscussDetailAdapter
 */
public class DiscussDetailActivity extends BaseFragmentActivity {

	/** 是否在回复评论，由适配器设置 */
	public boolean reply_cmt = false;
	/** 回复的评论id，由适配器设置 */
	public String comment_id = null;

	/**
	 * Sent with every load and post, so all requests target the same discussion.
	 */
	private String discussion_id;
	private DiscussDetailAdapter adapter;
	private PinnedSectionListView mListView;
	private EditText send_comment_text;
	private RequestQueue mQueue;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_detail_view);
		setTitle("讨论详情");

		discussion_id = getIntent().getStringExtra("discussion_id");
		mQueue = Volley.newRequestQueue(this);

		// 4000 显示加载框，4001 请求失败，5000 刷新列表，6000 投票完成，7000 选中要回复的评论（arg1为行号）
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4000:
					showLoadingView(false);
					break;
				case 4001:
					dismissLoadingView();
					break;
				case 5000:
				case 6000:
					dismissLoadingView();
					// 5000 and 6000 both hide the loading view and redraw the rows the adapter
					// already holds.
					adapter.notifyDataSetChanged();
					break;
				case 7000:
					// arg1 is the list position to scroll to; the input then takes focus and the
					// keyboard opens for the reply.
					mListView.setSelection(msg.arg1);
					send_comment_text.requestFocus();
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(send_comment_text, 0);
					break;
				}
			}
		};

		send_comment_text = (EditText) findViewById(R.id.send_comment_text);
		mListView = (PinnedSectionListView) findViewById(R.id.discuss_detail_list);
		// The adapter is created before getDataFromServer so setDetail has a target for the rows.
		adapter = new DiscussDetailAdapter(this, mQueue, handler, getIntent(), send_comment_text);
		mListView.setAdapter(adapter);

		findViewById(R.id.send_comment_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = send_comment_text.getText().toString().trim();
				// Blank content or a failed Util.checkAnony sends nothing; the content is trimmed
				// first.
				if (StringUtils.isNotBlank(content) && Util.checkAnony(DiscussDetailActivity.this, getIntent())) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("discussion_id", discussion_id);
					params.put("content", content);
					String url;
					// The adapter sets reply_cmt. Only replies carry comment_id and go to the
					// reply API.
					if (reply_cmt) {
						params.put("comment_id", comment_id);
						url = ((GlobalVariable) getApplication()).getDiscussDetailReplyCommentAPI();
					} else {
						url = ((GlobalVariable) getApplication()).getDiscussDetailAddCommentAPI();
					}
					post(url, params);
				}
			}
		});

		getDataFromServer();
	}

	private void getDataFromServer() {
		showLoadingView(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("discussion_id", discussion_id);
		GsonRequest<DiscussDetailBaseBean> gsonRequest = new GsonRequest<DiscussDetailBaseBean>(this,
				Request.Method.POST, ((GlobalVariable) getApplication()).getDiscussDetailAPI(),
				DiscussDetailBaseBean.class, new Response.Listener<DiscussDetailBaseBean>() {
					@Override
					public void onResponse(DiscussDetailBaseBean bean) {
						dismissLoadingView();
						setDetail(bean.getData());
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * 发评论、回复或推荐车型，成功后清空输入框并重新读取详情
	 */
	private void post(String url, Map<String, String> params) {
		showLoadingView(false);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url,
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						// Success resets the reply state and the input box. The loading view is
						// not hidden here: getDataFromServer shows it again and hides it when the
						// detail arrives.
						reply_cmt = false;
						comment_id = null;
						send_comment_text.setText("");
						send_comment_text.setHint("说点儿什么吧…");
						getDataFromServer();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * 由详情生成列表行：0 楼主，1 车型，2 添加车型，3 评论
	 */
	private void setDetail(DiscussDetailBean bean) {
		if (bean == null) {
			return;
		}
		// Null lists become empty ones, so row building and the counts work with zero cars or
		// comments.
		List<DiscussDetailBean.CarVoteBean> cars = bean.getCars() != null ? bean.getCars() : new ArrayList<DiscussDetailBean.CarVoteBean>();
		List<DiscussDetailBean.CommentVoteBean> comments = bean.getComments() != null ? bean.getComments() : new ArrayList<DiscussDetailBean.CommentVoteBean>();
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> first = new HashMap<String, Object>();
		first.put("view_type", 0);
		first.put("user_avatar", bean.getUser() != null ? bean.getUser().getAvatar() : null);
		first.put("user_name", bean.getUser() != null ? bean.getUser().getName() : null);
		first.put("in_user_cnt", bean.getIn_user_cnt());
		first.put("content", bean.getContent());
		first.put("total_vote_cnt", bean.getTotal_vote_cnt());
		first.put("car_can_vote", bean.isCar_can_vote());
		// True only when the author exists and their id equals the current uid.
		first.put("is_own_user", bean.getUser() != null
				&& StringUtils.equals(bean.getUser().getId(), ((GlobalVariable) getApplication()).getUid()));
		first.put("cars_size", cars.size());
		rows.add(first);

		int ownCnt = 0;
		for (DiscussDetailBean.CarVoteBean car : cars) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view_type", 1);
			row.put("car_id", car.getId());
			row.put("car_series_id", car.getSeries() != null ? car.getSeries().getId() : null);
			row.put("car_series_name", car.getSeries() != null ? car.getSeries().getName() : null);
			row.put("car_is_own", car.isIs_own());
			row.put("car_model_name", car.getModel() != null ? car.getModel().getName() : null);
			row.put("car_model_price", car.getModel() != null ? car.getModel().getPrice() : null);
			// Counts as on sale when the model is missing.
			row.put("car_model_on_sale", car.getModel() == null || car.getModel().isOn_sale());
			row.put("car_can_vote", car.isCan_vote());
			row.put("car_vote_up_cnt", car.getVote_up_cnt());
			rows.add(row);
			if (car.isIs_own()) {
				ownCnt++;
			}
		}

		// The add-car row is always present between the cars and the comments. For example, 2 cars
		// and 3 comments give 7 rows: header at 0, cars at 1–2, add-car at 3 and comments at 4–6.
		HashMap<String, Object> addCar = new HashMap<String, Object>();
		addCar.put("view_type", 2);
		addCar.put("comments_size", comments.size());
		rows.add(addCar);

		for (DiscussDetailBean.CommentVoteBean comment : comments) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view_type", 3);
			row.put("comment_id", comment.getId());
			row.put("comment_user_avatar", comment.getUser() != null ? comment.getUser().getAvatar() : null);
			row.put("comment_user_name", comment.getUser() != null ? comment.getUser().getName() : null);
			// Filled only for a comment whose parent and parent user are both present; otherwise
			// null.
			row.put("comment_parent_user_name", comment.getParent() != null && comment.getParent().getUser() != null
					? comment.getParent().getUser().getName() : null);
			row.put("comment_create_at", comment.getCreate_at());
			row.put("comment_vote_up_cnt", comment.getVote_up_cnt());
			row.put("comment_can_vote", comment.isCan_vote());
			row.put("comment_can_remove", comment.isCan_remove());
			row.put("comment_content", comment.getContent());
			rows.add(row);
		}

		// For example, 3 cars with 1 marked as own give an own count of 1 and an other count of 2.
		adapter.setAddOwnCarCnt(ownCnt);
		adapter.setAddOtherCarCnt(cars.size() - ownCnt);
		adapter.setData(rows);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选车返回：把选中的车型作为推荐发给该讨论
		if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
			CarModelsIntentBean model = (CarModelsIntentBean) data.getSerializableExtra("result");
			if (model != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("discussion_id", discussion_id);
				// The pick is posted as a comment with empty content and the chosen model_id, then
				// the detail reloads like any other post.
				params.put("content", "");
				params.put("model_id", model.getModelsId());
				post(((GlobalVariable) getApplication()).getDiscussDetailAddCommentAPI(), params);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the tagged requests and hides the loading view before the activity is destroyed.
		mQueue.cancelAll(getClass().getName());
		dismissLoadingView();
		super.onDestroy();
	}
}
