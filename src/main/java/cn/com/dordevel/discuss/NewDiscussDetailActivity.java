/*
 * Shows one discussion as a single list. The detail is fetched by POST using the discussion_id
 * from the starting intent, then setDetail flattens it into rows of plain maps keyed by
 * "view_type" and hands them to NewDiscussDetailAdapter. The adapter is given this activity's
 * Handler, request queue and intent, and the handler applies its message codes either by editing
 * rows in place or by rebuilding them. Row 0 holds the discussion-wide counters, so most updates
 * patch that one map instead of fetching again. Comments are written in NewDiscussSendComment
 * under request code 100, and an unsent draft coming back from it is merged into the next compose
 * intent.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.NewDiscussDetailBaseBean;
import cn.com.dordevel.beans.NewDiscussDetailBean;
import cn.com.dordevel.beans.NewDiscussDetailBean.DetailComment;
import cn.com.dordevel.beans.NewDiscussDetailBean.DetailVoteCar;
import cn.com.dordevel.beans.NewDiscussDetailVoteCarBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讨论详情：楼主与内容、楼主中意车型、网友推荐车型（最多3个）、评论，行数据交给NewDiscussDetailAdapter
 */
public class NewDiscussDetailActivity extends BaseFragmentActivity {

	/**
	 * Comes from the "discussion_id" extra and is sent with the fetch request and with every
	 * compose intent.
	 */
	private String discussion_id;
	private ListView mListView;
	private NewDiscussDetailAdapter adapter;
	/**
	 * One queue is shared with the adapter, so the tag cancel in onDestroy covers only requests
	 * tagged with this class name.
	 */
	private RequestQueue mQueue;
	private Handler handler;
	/** 未发送的评论草稿（last_comment_id、last_content），再次打开评论框时带回 */
	private Intent cmtIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_discuss_detail_view);
		setTitle("讨论详情");

		discussion_id = getIntent().getStringExtra("discussion_id");
		// The queue must exist before the adapter is built, because it is passed to the adapter's
		// constructor.
		mQueue = Volley.newRequestQueue(this);

		// 1000 显示加载框，1001 请求失败，3000 中意车型变化（obj为新的详情），4000 投票成功，5000 评论点赞，5001 删除评论（arg1为行号）
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					showLoadingView(false);
					break;
				case 1001:
					dismissLoadingView();
					break;
				case 3000:
					dismissLoadingView();
					setDetail((NewDiscussDetailBean) msg.obj);
					break;
				case 4000:
					dismissLoadingView();
					NewDiscussDetailVoteCarBean voteBean = (NewDiscussDetailVoteCarBean) msg.obj;
					// Vote results only update the counters stored on row 0, so no row is rebuilt
					// and no refetch happens. A null bean or an empty list still triggers a
					// refresh.
					if (voteBean != null && adapter.getData().size() > 0) {
						HashMap<String, Object> first = adapter.getData().get(0);
						first.put("total_vote_cnt", voteBean.getTotal_vote_cnt());
						first.put("in_user_cnt", voteBean.getIn_user_cnt());
						first.put("add_car_button", voteBean.isAdd_car_button());
					}
					adapter.notifyDataSetChanged();
					break;
				case 5000:
					dismissLoadingView();
					adapter.notifyDataSetChanged();
					break;
				case 5001:
					dismissLoadingView();
					List<HashMap<String, Object>> rows = adapter.getData();
					// arg1 is an index into the flattened rows, not into the comment list. With 2
					// own cars and 1 other car, rows are 0 detail, 1–2 own cars, 3 header, 4 other
					// car, 5 footer, so the first comment is row 6. An out-of-range index leaves
					// the rows unchanged.
					if (msg.arg1 < rows.size()) {
						rows.remove(msg.arg1);
						// comment_cnt was stored as a boxed int in setDetail, so this cast and
						// unboxing work. The count is kept in step with the removed row.
						rows.get(0).put("comment_cnt", (Integer) rows.get(0).get("comment_cnt") - 1);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};

		mListView = (ListView) findViewById(R.id.discuss_detail_list);
		// The adapter receives the handler so it can post the codes above, and it receives the
		// starting intent as it is.
		adapter = new NewDiscussDetailAdapter(this, handler, mQueue, getIntent());
		mListView.setAdapter(adapter);

		// 底部“给个建议”：不带车型的建议
		findViewById(R.id.send_comment_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The compose screen opens only when Util.checkAnony returns true for the current
				// intent.
				if (Util.checkAnony(NewDiscussDetailActivity.this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
					Intent it = new Intent(NewDiscussDetailActivity.this, NewDiscussSendComment.class);
					it.putExtra("discussion_id", discussion_id);
					if (cmtIntent != null) {
						// Draft extras are copied after discussion_id, so any key present in both
						// keeps the draft's value.
						it.putExtras(cmtIntent);
					}
					// Request code 100 sends the result to the comment branch of onActivityResult.
					startActivityForResult(it, 100);
				}
			}
		});

		// The first load happens only here. Later reloads come from onActivityResult.
		getDataFromServer();
	}

	/**
	 * 评论草稿，没有时为null
	 */
	public Intent getCmtIntent() {
		return cmtIntent;
	}

	private void getDataFromServer() {
		// The loading view shows until either the success listener or the error listener dismisses
		// it.
		showLoadingView(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("discussion_id", discussion_id);
		GsonRequest<NewDiscussDetailBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailBaseBean>(this,
				Request.Method.POST, ((GlobalVariable) getApplication()).getDiscussDetailAPI(),
				NewDiscussDetailBaseBean.class, new Response.Listener<NewDiscussDetailBaseBean>() {
					@Override
					public void onResponse(NewDiscussDetailBaseBean bean) {
						dismissLoadingView();
						// A null data payload is ignored by setDetail, so the list keeps its
						// previous rows.
						setDetail(bean.getData());
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		// The tag must match the one used in onDestroy, or pending requests would outlive the
		// activity.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * 由详情生成列表行（view_type 0~5）并刷新
	 */
	private void setDetail(NewDiscussDetailBean bean) {
		// A null bean leaves the adapter's current data untouched.
		if (bean == null) {
			return;
		}
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Missing lists become empty lists, so the loops below always run safely and the header
		// and footer rows are still added.
		List<DetailVoteCar> ownCars = bean.getOwn_cars() != null ? bean.getOwn_cars() : new ArrayList<DetailVoteCar>();
		List<DetailVoteCar> otherCars = bean.getOther_cars() != null ? bean.getOther_cars() : new ArrayList<DetailVoteCar>();
		List<DetailComment> comments = bean.getComments() != null ? bean.getComments() : new ArrayList<DetailComment>();

		// 楼主和讨论内容，同时存放整个讨论的状态
		HashMap<String, Object> first = new HashMap<String, Object>();
		first.put("view_type", 0);
		first.put("discussion_id", discussion_id);
		first.put("user_avatar", bean.getUser() != null ? bean.getUser().getAvatar() : null);
		first.put("user_name", bean.getUser() != null ? bean.getUser().getName() : null);
		first.put("created_at", bean.getCreated_at());
		first.put("in_user_cnt", bean.getIn_user_cnt());
		first.put("content", bean.getContent());
		first.put("total_vote_cnt", bean.getTotal_vote_cnt());
		first.put("add_car_button", bean.isAdd_car_button());
		first.put("other_car_cnt", bean.getOther_car_cnt());
		// The count is taken from the comments actually received. Deleting a comment through code
		// 5001 decrements it.
		first.put("comment_cnt", comments.size());
		rows.add(first);

		// 楼主中意车型
		for (DetailVoteCar car : ownCars) {
			rows.add(carRow(1, car));
		}

		// 网友推荐车型的标题
		HashMap<String, Object> header = new HashMap<String, Object>();
		header.put("view_type", 2);
		header.put("wx_share", bean.getWx_share());
		// The header row also records how many own-car rows come before it.
		header.put("own_cars_size", ownCars.size());
		rows.add(header);

		// 网友推荐车型，最多3个
		for (int i = 0; i < otherCars.size() && i < 3; i++) {
			rows.add(carRow(3, otherCars.get(i)));
		}

		// 推荐车型、查看全部
		HashMap<String, Object> footer = new HashMap<String, Object>();
		footer.put("view_type", 4);
		rows.add(footer);

		// 评论
		for (DetailComment comment : comments) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view_type", 5);
			row.put("comment_id", comment.getId());
			row.put("comment_type", comment.getComment_type());
			row.put("comment_user_name", comment.getUser() != null ? comment.getUser().getName() : null);
			row.put("comment_user_avatar", comment.getUser() != null ? comment.getUser().getAvatar() : null);
			row.put("comment_content", comment.getContent());
			row.put("comment_create_at", comment.getCreate_at());
			row.put("comment_can_vote", comment.isCan_vote());
			row.put("comment_can_remove", comment.isCan_remove());
			row.put("comment_vote_up_cnt", comment.getVote_up_cnt());
			putCar(row, "comment_", comment.getCar());
			DetailComment parent = comment.getParent();
			// This is true both when there is no parent and when the parent is marked removed.
			row.put("comment_parent_removed", parent == null || parent.isRemoved());
			row.put("comment_parent_user_name", parent != null && parent.getUser() != null ? parent.getUser().getName() : "");
			row.put("comment_parent_content", parent != null ? parent.getContent() : null);
			putCar(row, "comment_parent_", parent != null ? parent.getCar() : null);
			rows.add(row);
		}

		// The host flag is set before the data, and both are in place before the single refresh.
		adapter.setIs_host(bean.isHost());
		adapter.setData(rows);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The car must not be null, because its id is read directly.
	 */
	private HashMap<String, Object> carRow(int viewType, DetailVoteCar car) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("view_type", viewType);
		row.put("discuss_car_id", car.getId());
		row.put("series_id", car.getSeries() != null ? car.getSeries().getId() : null);
		row.put("can_vote", car.isCan_vote());
		row.put("vote_up_cnt", car.getVote_up_cnt());
		row.put("app_vote_up_cnt", car.getApp_vote_up_cnt());
		putCar(row, "", car);
		return row;
	}

	/** 车系、车型名称、说明和是否在售，键名带前缀 */
	private void putCar(HashMap<String, Object> row, String prefix, DetailVoteCar car) {
		row.put(prefix + "series_name", car != null && car.getSeries() != null ? car.getSeries().getName() : null);
		row.put(prefix + "model_name", car != null && car.getModel() != null ? car.getModel().getName() : null);
		row.put(prefix + "model_drive_desc", car != null && car.getModel() != null ? car.getModel().getDrive_desc() : null);
		// Availability defaults to true when either the car or its model is missing, so only an
		// explicit false marks a model as off sale.
		row.put(prefix + "model_on_sale", car == null || car.getModel() == null || car.getModel().isOn_sale());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100: // 评论、回复
			if (resultCode == Activity.RESULT_OK) {
				// A successful send drops any saved draft.
				cmtIntent = null;
				// The compose screen may return an updated detail. Rows are rebuilt from it when
				// present; otherwise the detail is fetched again.
				NewDiscussDetailBean detailBean = data != null ? (NewDiscussDetailBean) data.getSerializableExtra("detailBean") : null;
				if (detailBean != null) {
					setDetail(detailBean);
				} else {
					getDataFromServer();
				}
			} else if (data != null) {
				// Any non-OK result that carries data is kept as the draft and replaces the
				// earlier one.
				cmtIntent = data;
			}
			break;
		case 200: // 全部推荐车型里有变化
			if (resultCode == Activity.RESULT_OK) {
				// A change to the recommended cars is reloaded from the server, because the result
				// carries no data.
				getDataFromServer();
			}
			break;
		case 300: // 选好了车型，写推荐理由
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The chosen model is forwarded to the compose screen. Its result comes back under
				// code 100, so it follows the same draft and refresh rules.
				CarModelsIntentBean model = (CarModelsIntentBean) data.getSerializableExtra("result");
				if (model != null) {
					Intent it = new Intent(this, NewDiscussSendComment.class);
					it.putExtra("discussion_id", discussion_id);
					it.putExtra("model", model);
					if (cmtIntent != null) {
						it.putExtras(cmtIntent);
					}
					startActivityForResult(it, 100);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Requests are cancelled before the activity goes away, so no response reaches a destroyed
		// screen.
		mQueue.cancelAll(getClass().getName());
		dismissLoadingView();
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
}
