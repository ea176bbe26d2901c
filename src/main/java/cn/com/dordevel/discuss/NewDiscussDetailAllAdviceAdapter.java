/*
 * Draws each recommended car row from a map of fields: series, model, drive description or a
 * stop-sale label, vote count, and a progress bar scaled to the total number of votes. Its button
 * works in one of two modes. For the host it calls ownCar, and for everyone else it calls
 * otherCar. Both calls pass a login check first, post 1000, and send a POST. On success they
 * change the row list in place and post 4000 to the activity's handler, and on error they post
 * 4001. The activity must set the row list, total, flags and discussion_id before the list is
 * shown.
 */
package cn.com.dordevel.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.NewDiscussDetailBaseBean;
import cn.com.dordevel.beans.NewDiscussDetailVoteCarBaseBean;
import cn.com.dordevel.choosecar.SeriesActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewDiscussDetailAllAdviceAdapter extends BaseAdapter {

	/**
	 * Replaced through setData. The list is shared with the activity, and ownCar and otherCar
	 * change it directly.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private Handler handler;
	private RequestQueue mQueue;
	private String discussion_id;
	private Context context;
	private Intent intent;
	private LayoutInflater mInflater;
	/**
	 * Used as the progress-bar maximum. After a successful vote it is raised locally, so the bars
	 * stay in proportion without a fetch.
	 */
	private int total_vote_cnt = 0;
	private boolean is_host = false;
	private boolean add_car_button = false;

	public NewDiscussDetailAllAdviceAdapter(Context context, Handler handler,
			RequestQueue mQueue, Intent intent) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		this.mQueue = mQueue;
		this.intent = intent;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row and its position are captured as finals for the click listeners below.
		final HashMap<String, Object> item = data.get(position);
		final int pos = position;

		convertView = mInflater.inflate(R.layout.new_discuss_detail_car_item,
				null);
		RelativeLayout vote_car_layout = (RelativeLayout) convertView
				.findViewById(R.id.vote_car_layout);
		// A tap on the whole row opens the series page with that row's series_id and series_name.
		vote_car_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, SeriesActivity.class);
				it.putExtra("series_id", (String) item.get("series_id"));
				it.putExtra("series_name", (String) item.get("series_name"));
				context.startActivity(it);
				((GlobalVariable) context.getApplicationContext()).umengEvent(
						context, "RECOMMEND_ITEM");
				((GlobalVariable) context.getApplicationContext()).umengEvent(
						context, "CAR_OPEN");
			}
		});
		TextView series_name = (TextView) convertView
				.findViewById(R.id.series_name);
		// Text is set only when the value is non-empty, otherwise the layout's default text stays.
		if (StringUtils.isNotEmpty((String) item.get("series_name"))) {
			series_name.setText((String) item.get("series_name"));
		}
		TextView series_model_name = (TextView) convertView
				.findViewById(R.id.series_model_name);
		if (StringUtils.isNotEmpty((String) item.get("model_name"))) {
			series_model_name.setText((String) item.get("model_name"));
		}
		TextView series_model_price = (TextView) convertView
				.findViewById(R.id.series_model_price);
		if (StringUtils.isNotEmpty((String) item.get("model_drive_desc"))) {
			series_model_price.setText((String) item.get("model_drive_desc"));
		}
		// A car no longer on sale shows the stop-sale label in the same TextView, replacing the
		// drive description. The unboxing requires model_on_sale to be present.
		if (!(Boolean) item.get("model_on_sale")) {
			series_model_price.setText("已停售");
		}

		TextView vote_cnt = (TextView) convertView.findViewById(R.id.vote_cnt);
		vote_cnt.setText((Integer) item.get("vote_up_cnt") + "票");

		ProgressBar vote_progressBar = (ProgressBar) convertView
				.findViewById(R.id.vote_progressBar);
		// For example, with a total of 20 and a row count of 5, the bar is a quarter full.
		vote_progressBar.setMax(total_vote_cnt);
		vote_progressBar.setProgress((Integer) item.get("vote_up_cnt"));

		TextView vote_btn = (TextView) convertView.findViewById(R.id.vote_btn);
		// For the host, the button is enabled only by the screen-wide add_car_button flag. For
		// voters it follows the row's own can_vote value.
		if (is_host) {
			vote_btn.setText("中意");
			vote_btn.setEnabled(add_car_button);
			vote_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action runs only if Util.checkAnony returns true, and the stats event is
					// logged after the request has been queued.
					if (Util.checkAnony(
							context,
							intent,
							"立即登录，买车讨论畅所欲言", true)) {
						ownCar(pos);
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context, "RECOMMEND_LIKE");
					}
				}
			});
		} else {
			vote_btn.setEnabled((Boolean) item.get("can_vote"));
			if ((Boolean) item.get("can_vote")) {
				vote_btn.setText("投票");
			} else {
				vote_btn.setText("已投票");
			}
			vote_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.checkAnony(
							context,
							intent,
							"立即登录，买车讨论畅所欲言", true)) {
						otherCar(pos);
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context, "RECOMMEND_VOTE");
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Sends the discussion id, the row's car id and status "1". A true result removes the row at
	 * the captured position before posting 4000.
	 */
	private void ownCar(final int position) {
		handler.sendEmptyMessage(1000);
		// The cast requires the context to be a NewDiscussDetailAllAdviceActivity.
		String url = ((GlobalVariable) ((NewDiscussDetailAllAdviceActivity) context)
				.getApplication()).getDiscussDetailOwnCarAPI();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("discussion_id", discussion_id);
		params.put("discussion_car_id",
				(String) data.get(position).get("discuss_car_id"));
		params.put("status", "1");

		GsonRequest<NewDiscussDetailBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailBaseBean>(
				context, Request.Method.POST, url,
				NewDiscussDetailBaseBean.class,
				new Response.Listener<NewDiscussDetailBaseBean>() {
					// 传回结果是符合响应格式的处理
					@Override
					public void onResponse(NewDiscussDetailBaseBean r) {
						if (r.isResult()) {
							// After the removal, message 4000 makes the activity redraw the list,
							// and for the host it closes the screen once the list is empty.
							data.remove(position);
							handler.sendEmptyMessage(4000);
						}
					}
				}, new GsonErrorListener(context) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(4001);
					}
				}, params);

		mQueue.add(gsonRequest);
	}

	/**
	 * Sends only the row's car id. A true result updates the row in place instead of fetching
	 * again.
	 */
	private void otherCar(final int position) {
		handler.sendEmptyMessage(1000);
		String url = ((GlobalVariable) ((NewDiscussDetailAllAdviceActivity) context)
				.getApplication()).getDiscussDetailVoteCarAPI();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("discussion_car_id",
				(String) data.get(position).get("discuss_car_id"));

		GsonRequest<NewDiscussDetailVoteCarBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailVoteCarBaseBean>(
				context, Request.Method.POST, url,
				NewDiscussDetailVoteCarBaseBean.class,
				new Response.Listener<NewDiscussDetailVoteCarBaseBean>() {
					// 传回结果是符合响应格式的处理
					@Override
					public void onResponse(NewDiscussDetailVoteCarBaseBean r) {
						if (r.isResult()) {
							// Setting can_vote to false disables the button on redraw. The count
							// then rises by one, for example from 3 to 4, and the total rises with
							// it, for example from 10 to 11.
							data.get(position).put("can_vote", false);
							data.get(position)
									.put("vote_up_cnt",
											(Integer) data.get(position).get(
													"vote_up_cnt") + 1);
							total_vote_cnt++;
							handler.sendEmptyMessage(4000);
						}
					}
				}, new GsonErrorListener(context) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(4001);
					}
				}, params);

		mQueue.add(gsonRequest);
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * The activity calls this and the other setters on every refresh, before setAdapter.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public int getTotal_vote_cnt() {
		return total_vote_cnt;
	}

	public void setTotal_vote_cnt(int total_vote_cnt) {
		this.total_vote_cnt = total_vote_cnt;
	}

	public boolean isIs_host() {
		return is_host;
	}

	public void setIs_host(boolean is_host) {
		this.is_host = is_host;
	}

	public boolean isAdd_car_button() {
		return add_car_button;
	}

	public void setAdd_car_button(boolean add_car_button) {
		this.add_car_button = add_car_button;
	}

	public String getDiscussion_id() {
		return discussion_id;
	}

	public void setDiscussion_id(String discussion_id) {
		this.discussion_id = discussion_id;
	}

}
