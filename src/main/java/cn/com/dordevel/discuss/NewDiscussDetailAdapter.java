/*
 * Renders a discussion detail screen as a list and turns taps on it into screen launches or server
 * requests. Each row is a HashMap whose "view_type" Integer, 0 to 5, picks the layout getView
 * inflates: the opening post, chosen car rows, the header over other cars, a suggested car, the
 * add or view-all bar, or a comment. Row 0 also carries discussion-wide values (discussion_id,
 * total_vote_cnt, add_car_button, other_car_cnt, comment_cnt) that other rows read, so it must be
 * present before any row is drawn. The request methods post through the shared queue and report to
 * the handler: 1000 before sending, 1001 on error, and 3000, 4000, 5000 or 5001 on success. The
 * context must be a NewDiscussDetailActivity, since launches with results and the API lookups cast
 * it to that class.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.NewDiscussDetailBaseBean;
import cn.com.dordevel.beans.NewDiscussDetailBean.DetailShare;
import cn.com.dordevel.beans.NewDiscussDetailVoteCarBaseBean;
import cn.com.dordevel.choosecar.ChooseBrandListActivity;
import cn.com.dordevel.choosecar.SeriesActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 新讨论详情适配器
 */
public class NewDiscussDetailAdapter extends BaseAdapter {

	/**
	 * Built once from the constructor's context and reused for every row layout.
	 */
	private LayoutInflater mInflater;
	/**
	 * Used for resources, launches and casts; click paths cast it to NewDiscussDetailActivity and
	 * loadImage casts it to Activity, so a plain Context throws ClassCastException there.
	 */
	private Context context;
	/**
	 * Receives the progress and result codes sent by ownCar, voteCar, priseComment and delComment;
	 * the adapter never refreshes itself, so redrawing after a result is left to whoever handles
	 * these messages.
	 */
	private Handler handler;
	/**
	 * Every request built in this adapter is added to this queue.
	 */
	private RequestQueue mQueue;
	/**
	 * Row maps in display order; starts empty, so getCount returns 0 until setData supplies rows.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	/**
	 * Passed to Util.checkAnony before each action that needs a signed-in user.
	 */
	private Intent intent;
	/**
	 * True when the viewer owns the discussion; switches the car rows, the header and the add bar
	 * between owner controls and visitor voting.
	 */
	private boolean is_host = false;

	/**
	 * Only stores the collaborators; rows arrive later through setData.
	 */
	public NewDiscussDetailAdapter(Context ctx, Handler handler,
			RequestQueue mQueue, Intent intent) {
		context = ctx;
		this.handler = handler;
		this.mQueue = mQueue;
		this.intent = intent;
		mInflater = LayoutInflater.from(ctx);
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
		// Ids are positions, so they stay stable only while the list keeps its order.
		return position;
	}

	/**
	 * Returns the live list, so edits made through it change what the adapter shows at the next
	 * redraw.
	 */
	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Keeps the given list itself rather than a copy, and does not call notifyDataSetChanged, so
	 * the caller triggers the redraw.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public boolean isIs_host() {
		return is_host;
	}

	public void setIs_host(boolean is_host) {
		this.is_host = is_host;
	}

	/**
	 * Builds every row from scratch: a new layout is inflated on each call and the passed
	 * convertView is replaced, so no state carries over between recycled rows. Values are unboxed
	 * straight from the map, so a missing Integer, Long or Boolean key throws
	 * NullPointerException, while strings are shown only when non-empty and otherwise leave the
	 * layout's default text. The position is copied into a final local so click listeners act on
	 * the row they were bound to.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		// A value outside 0 to 5 matches no case and the method returns the convertView it was
		// given, which may be null.
		final int view_type = (Integer) item.get("view_type");
		final int pos = position;
		switch (view_type) {
		// Opening post: author avatar and name, creation time, participant count and body text.
		case 0:
			convertView = mInflater.inflate(
					R.layout.new_discuss_detail_user_item, null);

			final ImageView user_avatar = (ImageView) convertView
					.findViewById(R.id.user_avatar);
			// 加载用户头像
			if (StringUtils.isNotEmpty((String) item.get("user_avatar"))) {
				loadImage((String) item.get("user_avatar"), user_avatar);
			}
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			// 用户名
			if (StringUtils.isNotEmpty((String) item.get("user_name"))) {
				user_name.setText((String) item.get("user_name"));
			}
			TextView create_time = (TextView) convertView
					.findViewById(R.id.create_time);
			// 讨论创建时间
			if (StringUtils.isNotEmpty((String) item.get("created_at"))) {
				create_time.setText((String) item.get("created_at"));
			}
			TextView discuss_count = (TextView) convertView
					.findViewById(R.id.discuss_count);
			// 讨论参与人数
			if ((Integer) item.get("in_user_cnt") != 0) {
				discuss_count.setText(item.get("in_user_cnt") + "人参与");
			}
			TextView discuss_info = (TextView) convertView
					.findViewById(R.id.discuss_info);
			// 讨论内容
			if (StringUtils.isNotEmpty((String) item.get("content"))) {
				discuss_info.setText((String) item.get("content"));
			}

			break;
		// A car the owner has chosen; tapping the row opens that series screen.
		case 1:
			convertView = mInflater.inflate(
					R.layout.new_discuss_detail_car_item, null);
			RelativeLayout vote_car_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_car_layout);
			vote_car_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, SeriesActivity.class);
					// The series screen gets its id and name from this row's map.
					it.putExtra("series_id", (String) item.get("series_id"));
					it.putExtra("series_name", (String) item.get("series_name"));
					context.startActivity(it);
					((GlobalVariable) context.getApplicationContext())
							.umengEvent(context, "CAR_OPEN");
				}
			});
			TextView series_name = (TextView) convertView
					.findViewById(R.id.series_name);
			// 车系名称
			if (StringUtils.isNotEmpty((String) item.get("series_name"))) {
				series_name.setText((String) item.get("series_name"));
			}
			TextView series_model_name = (TextView) convertView
					.findViewById(R.id.series_model_name);
			// 车型名称
			if (StringUtils.isNotEmpty((String) item.get("model_name"))) {
				series_model_name.setText((String) item.get("model_name"));
			}
			// Series name is blue while a vote is still possible and gray once it is not.
			if ((Boolean) item.get("can_vote")) {
				series_name.setTextColor(context.getResources().getColor(
						R.color.blue_color));
			} else {
				series_name.setTextColor(context.getResources().getColor(
						R.color.gray_color1));
			}

			TextView series_model_price = (TextView) convertView
					.findViewById(R.id.series_model_price);
			// 车型说明
			if (StringUtils.isNotEmpty((String) item.get("model_drive_desc"))) {
				series_model_price
						.setText((String) item.get("model_drive_desc"));
			}

			// A car off sale overrides the drive description set just above, so this check must
			// stay after it.
			if (!(Boolean) item.get("model_on_sale")) {
				series_model_price.setText("已停售");
			}

			TextView vote_cnt = (TextView) convertView
					.findViewById(R.id.vote_cnt);
			// 当前车型的票数
			vote_cnt.setText((Integer) item.get("vote_up_cnt") + "票");

			ProgressBar vote_progressBar = (ProgressBar) convertView
					.findViewById(R.id.vote_progressBar);
			// The bar scale is the discussion-wide vote total kept in row 0; with a total of 10
			// and 4 votes here the bar is 40% full.
			vote_progressBar.setMax((Integer) data.get(0).get(
					"total_vote_cnt"));

			TextView vote_btn = (TextView) convertView
					.findViewById(R.id.vote_btn);

			// Owner view: the primary progress shows app_vote_up_cnt and the secondary shows
			// vote_up_cnt behind it, and the button withdraws the car instead of voting.
			if (is_host) {
				vote_progressBar.setProgress((Integer) item
						.get("app_vote_up_cnt"));
				vote_progressBar.setSecondaryProgress((Integer) item
						.get("vote_up_cnt"));
				// 取消中意按钮
				vote_btn.setText("取消中意");
				// The withdraw button uses a different background, smaller text and gray color
				// than the vote button.
				vote_btn.setBackgroundResource(R.drawable.vote_btn_change_selector);
				vote_btn.setTextSize(12);
				vote_btn.setTextColor(context.getResources().getColor(
						R.color.gray_color1));
				vote_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.checkAnony(context, intent,
								"立即登录，买车讨论畅所欲言", true)) {
							// Status "0" withdraws this car; status "1" comes from the owner's
							// button on suggested cars in case 3.
							ownCar(pos, "0");
							((GlobalVariable) context.getApplicationContext())
									.umengEvent(context, "DISCUSS_DETAIL_UNLIKE");
						}
					}
				});
			} else {
				// Visitor view: one progress layer only, and the button is disabled once can_vote
				// is false, so this row cannot send a second vote.
				vote_progressBar.setProgress((Integer) item.get("vote_up_cnt"));

				// 投票按钮
				vote_btn.setEnabled((Boolean) item.get("can_vote"));
				vote_btn.setBackgroundResource(R.drawable.vote_btn_selector);
				vote_btn.setTextSize(16);
				vote_btn.setTextColor(context.getResources().getColor(
						R.color.white));
				if ((Boolean) item.get("can_vote")) {
					vote_btn.setText("投票");
				} else {
					vote_btn.setText("已投票");
				}
				vote_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.checkAnony(context, intent,
								"立即登录，买车讨论畅所欲言", true)) {
							voteCar(pos);
							((GlobalVariable) context.getApplicationContext())
									.umengEvent(context, "DISCUSS_DETAIL_VOTE");
						}
					}
				});
			}

			break;
		// Header above the other suggested cars; owner-only controls are hidden for visitors.
		case 2:
			convertView = mInflater.inflate(
					R.layout.new_discuss_detail_other_header, null);

			RelativeLayout owner_add_car_layout = (RelativeLayout) convertView
					.findViewById(R.id.owner_add_car_layout);
			if (is_host) {
				owner_add_car_layout.setVisibility(View.VISIBLE);
				ImageView owner_add_car_img = (ImageView) convertView
						.findViewById(R.id.owner_add_car_img);
				TextView owner_add_car_text = (TextView) convertView
						.findViewById(R.id.owner_add_car_text);

				// add_car_button in row 0 decides whether the owner may add more cars; when false
				// the layout is disabled and greyed, and a disabled view ignores taps.
				if ((Boolean) data.get(0).get("add_car_button")) {
					owner_add_car_layout.setEnabled(true);
					owner_add_car_img.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.add_car));
					owner_add_car_text.setTextColor(context.getResources()
							.getColor(R.color.orange_color));
				} else {
					owner_add_car_layout.setEnabled(false);
					owner_add_car_img.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.add_car_unabled));
					owner_add_car_text.setTextColor(context.getResources()
							.getColor(R.color.gray_color5));
				}
				owner_add_car_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.checkAnony(context, intent,
								"立即登录，买车讨论畅所欲言", true)) {
							// Request code 300 returns the chosen brand to
							// NewDiscussDetailActivity.
							Intent it = new Intent(context,
									ChooseBrandListActivity.class);
							((NewDiscussDetailActivity) context)
									.startActivityForResult(it, 300);
							((GlobalVariable) context.getApplicationContext())
									.umengEvent(context,
											"DISCUSS_DETAIL_FAVORITE");
						}
					}
				});

				// Share data for this header row; both listeners below read it, so it must be
				// present whenever is_host is true.
				final DetailShare wx_share = (DetailShare) item.get("wx_share");
				View invitationLayout = convertView
						.findViewById(R.id.ll_invitationLayout);
				invitationLayout.setVisibility(View.VISIBLE);

				convertView.findViewById(R.id.tv_invitation).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Inviting friends to vote needs at least two chosen cars:
								// own_cars_size 2 opens the share dialog, while 1 only shows a
								// toast.
								if ((Integer) item.get("own_cars_size") > 1) {
									ShareDialog shareDialog = new ShareDialog(
											context, 5);
									shareDialog
											.setShareContent(wx_share.getUrl(),
													null, wx_share.getDes(),
													wx_share.getTitle());
									shareDialog.show();
									((GlobalVariable) context
											.getApplicationContext())
											.umengEvent(context,
													"INVITE_FRIEND_CLICK");
								} else {
									Toast.makeText(context,
											"中意车型至少要有两辆才可以发起投票喔",
											Toast.LENGTH_SHORT).show();
								}

							}
						});

				convertView.findViewById(R.id.tv_see).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the friends' vote web page, passing the share url, title
								// and description plus the two flags HomeWebView reads.
								Intent wapIntent = new Intent(context,
										HomeWebView.class);
								wapIntent.putExtra("url",
										wx_share.getApp_url());
								wapIntent.putExtra("title", wx_share.getTitle());
								wapIntent.putExtra("content",
										wx_share.getDes());
								wapIntent.putExtra("shareUrl", wx_share.getUrl());
								wapIntent.putExtra("share_flg", false);
								wapIntent.putExtra("isFriensVote", true);
								context.startActivity(wapIntent);
								((GlobalVariable) context.getApplicationContext())
										.umengEvent(context,
												"VIEW_FRIENDS_VOTE");
							}
						});
			} else {

				owner_add_car_layout.setVisibility(View.GONE);

			}

			TextView other_votecnt = (TextView) convertView
					.findViewById(R.id.other_vote_cnt);
			TextView other_vote_no_data = (TextView) convertView
					.findViewById(R.id.other_vote_no_data);
			// other_car_cnt in row 0 decides whether the count label is visible.
			if ((Integer) data.get(0).get("other_car_cnt") > 0) {
				other_vote_no_data.setVisibility(View.GONE);
				other_votecnt.setVisibility(View.VISIBLE);
			} else {
				other_vote_no_data.setVisibility(View.GONE);
				other_votecnt.setVisibility(View.GONE);
			}
			break;
		// Another user's suggested car, reusing the car row layout with a selector background and
		// a single progress layer.
		case 3:
			convertView = mInflater.inflate(R.layout.new_discuss_detail_car_item, null);
			convertView.setBackgroundResource(R.drawable.default_layout_selector);
			RelativeLayout other_vote_car_layout = (RelativeLayout) convertView
					.findViewById(R.id.vote_car_layout);
			other_vote_car_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, SeriesActivity.class);
					it.putExtra("series_id", (String) item.get("series_id"));
					it.putExtra("series_name", (String) item.get("series_name"));
					context.startActivity(it);
					((GlobalVariable) context.getApplicationContext())
							.umengEvent(context, "CAR_OPEN");
				}
			});
			// 车系名称
			TextView other_series_name = (TextView) convertView
					.findViewById(R.id.series_name);
			if (StringUtils.isNotEmpty((String) item.get("series_name"))) {
				other_series_name.setText((String) item.get("series_name"));
			}
			if ((Boolean) item.get("can_vote")) {
				other_series_name.setTextColor(context.getResources().getColor(
						R.color.blue_color));
			} else {
				other_series_name.setTextColor(context.getResources().getColor(
						R.color.gray_color1));
			}
			// 车型名称
			TextView other_series_model_name = (TextView) convertView
					.findViewById(R.id.series_model_name);
			if (StringUtils.isNotEmpty((String) item.get("model_name"))) {
				other_series_model_name.setText((String) item
						.get("model_name"));
			}

			// 车型说明
			TextView other_series_model_price = (TextView) convertView
					.findViewById(R.id.series_model_price);
			if (StringUtils.isNotEmpty((String) item.get("model_drive_desc"))) {
				other_series_model_price.setText((String) item
						.get("model_drive_desc"));
			}

			if (!(Boolean) item.get("model_on_sale")) {
				other_series_model_price.setText("已停售");
			}

			// 投票数
			TextView other_vote_cnt = (TextView) convertView
					.findViewById(R.id.vote_cnt);
			other_vote_cnt.setText((Integer) item.get("vote_up_cnt") + "票");

			// 进度条
			ProgressBar other_vote_progressBar = (ProgressBar) convertView
					.findViewById(R.id.vote_progressBar);
			// Same scale as case 1: the row's votes are measured against row 0's total.
			other_vote_progressBar.setMax((Integer) data.get(0).get(
					"total_vote_cnt"));
			other_vote_progressBar.setProgress((Integer) item
					.get("vote_up_cnt"));

			// 投票按钮
			TextView other_vote_btn = (TextView) convertView
					.findViewById(R.id.vote_btn);
			// The owner can adopt this car with status "1" while row 0 still allows adding cars;
			// visitors vote on it exactly as in case 1.
			if (is_host) {
				other_vote_btn.setText("中意");
				// Enabled state follows row 0's add_car_button, not this row's can_vote.
				other_vote_btn.setEnabled((Boolean) data.get(0).get(
						"add_car_button"));
				other_vote_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.checkAnony(context, intent,
								"立即登录，买车讨论畅所欲言", true)) {
							ownCar(pos, "1");
							((GlobalVariable) context.getApplicationContext())
									.umengEvent(context, "DISCUSS_DETAIL_LIKE");
						}
					}
				});
			} else {
				// 投票按钮
				other_vote_btn.setEnabled((Boolean) item.get("can_vote"));
				if ((Boolean) item.get("can_vote")) {
					other_vote_btn.setText("投票");
				} else {
					other_vote_btn.setText("已投票");
				}
				other_vote_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.checkAnony(context, intent,
								"立即登录，买车讨论畅所欲言", true)) {
							voteCar(pos);
							((GlobalVariable) context.getApplicationContext())
									.umengEvent(context, "DISCUSS_DETAIL_VOTE");
						}
					}
				});
			}
			break;
		// Bar below the other cars: visitors get an add button, and both viewers get a view-all
		// link once more than three other cars exist.
		case 4:
			convertView = mInflater.inflate(R.layout.new_discuss_detail_other_add_car, null);
			RelativeLayout other_add_car_btn = (RelativeLayout) convertView.findViewById(R.id.other_add_car_btn);

			TextView other_all_btn = (TextView) convertView.findViewById(R.id.other_all_btn);
			View d_line = convertView.findViewById(R.id.d_line);
			if (is_host) {
				other_add_car_btn.setVisibility(View.GONE);
				// For the owner the divider shows only when there are other cars above it;
				// visitors always see it.
				if ((Integer) data.get(0).get("other_car_cnt") > 0) {
					d_line.setVisibility(View.VISIBLE);
				} else {
					d_line.setVisibility(View.GONE);
				}
				// With other_car_cnt 5 the link shows the view-all text with 5 in full-width
				// brackets; with 3 or fewer it is hidden.
				if ((Integer) data.get(0).get("other_car_cnt") > 3) {
					other_all_btn.setVisibility(View.VISIBLE);
					other_all_btn.setText("查看全部（"+ data.get(0).get("other_car_cnt") + "）");
				} else {
					other_all_btn.setVisibility(View.GONE);
				}
			} else {
				other_add_car_btn.setVisibility(View.VISIBLE);
				d_line.setVisibility(View.VISIBLE);
				if ((Integer) data.get(0).get("other_car_cnt") > 3) {
					other_all_btn.setVisibility(View.VISIBLE);
					other_all_btn.setText("查看全部（"+ data.get(0).get("other_car_cnt") + "）");
				} else {
					other_all_btn.setVisibility(View.GONE);
				}
			}

			// Set even when the owner's button is gone; a view with GONE visibility receives no
			// taps.
			other_add_car_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.checkAnony(context, intent,
							"立即登录，买车讨论畅所欲言", true)) {
						Intent it = new Intent(context,
								ChooseBrandListActivity.class);
						((NewDiscussDetailActivity) context)
								.startActivityForResult(it, 300);
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"DISCUSS_DETAIL_RECOMMEND");
					}
				}
			});
			// Request code 200; the full list receives the discussion id, owner flag and add
			// permission so it can offer the same actions.
			other_all_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,
							NewDiscussDetailAllAdviceActivity.class);
					it.putExtra("discussion_id",
							(String) data.get(0).get("discussion_id"));
					it.putExtra("is_host", is_host);
					it.putExtra("add_car_button", (Boolean) data.get(0)
							.get("add_car_button"));
					((NewDiscussDetailActivity) context).startActivityForResult(
							it, 200);
					if (is_host) {
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"DISCUSS_DETAIL_ALL_FAVORITE");
					} else {
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"DISCUSS_DETAIL_ALL_RECOMMEND");
					}
				}
			});
			TextView other_advise_no_data = (TextView) convertView
					.findViewById(R.id.other_advise_no_data);
			// When comment_cnt is 0 the empty hint shows, worded for the owner or for a visitor.
			if ((Integer) data.get(0).get("comment_cnt") > 0) {
				other_advise_no_data.setVisibility(View.GONE);
			} else {
				if (is_host) {
					other_advise_no_data.setText("还没有网友提供建议，邀请好友帮忙投票吧");
				} else {
					other_advise_no_data.setText("还没有网友建议，帮他参谋参谋");
				}
				other_advise_no_data.setVisibility(View.VISIBLE);
			}
			break;
		// Comment row: author, time, text, praise count, delete or reply, and an optional attached
		// car or quoted parent.
		case 5:
			convertView = mInflater.inflate(
					R.layout.new_discuss_detail_comment_item, null);
			ImageView comment_user_avatar = (ImageView) convertView
					.findViewById(R.id.comment_user_avatar);
			if (StringUtils.isNotEmpty((String) item.get("comment_user_avatar"))) {
				loadImage((String) item.get("comment_user_avatar"),
						comment_user_avatar);
			}

			LinearLayout comment_del_btn = (LinearLayout) convertView
					.findViewById(R.id.comment_del_btn);
			LinearLayout comment_reply_btn = (LinearLayout) convertView
					.findViewById(R.id.comment_reply_btn);
			// Own comments can be deleted but not replied to, so exactly one of the two buttons is
			// visible.
			if ((Boolean) item.get("comment_can_remove")) {
				comment_del_btn.setVisibility(View.VISIBLE);
				comment_reply_btn.setVisibility(View.GONE);
			} else {
				comment_del_btn.setVisibility(View.GONE);
				comment_reply_btn.setVisibility(View.VISIBLE);
			}
			comment_del_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Util.checkAnony(context, intent,
							"立即登录，买车讨论畅所欲言", true)) {
						delComment(pos);
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"DISCUSS_DETAIL_DELETE");
					}
				}
			});
			comment_reply_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Util.checkAnony(context, intent,
							"立即登录，买车讨论畅所欲言", true)) {
						Intent it = new Intent(context,
								NewDiscussSendComment.class);
						it.putExtra("discussion_id",
								(String) data.get(0).get("discussion_id"));
						// The reply target comes from this row, the discussion id from row 0;
						// request code 100 returns the result to the activity.
						it.putExtra("comment_id", (String) item.get("comment_id"));
						it.putExtra("comment_name",
								(String) item.get("comment_user_name"));
						// Extra comment state held by the activity is merged into the reply
						// request when present.
						if (((NewDiscussDetailActivity) context).getCmtIntent() != null) {
							it.putExtras(((NewDiscussDetailActivity) context).getCmtIntent());
						}
						((NewDiscussDetailActivity) context).startActivityForResult(it, 100);
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"DISCUSS_DETAIL_REPLY");
					}
				}
			});

			ImageView comment_prise_btn = (ImageView) convertView
					.findViewById(R.id.comment_prise_btn);
			// Disabled after a praise, since priseComment sets comment_can_vote to false on
			// success.
			comment_prise_btn.setEnabled((Boolean) item
					.get("comment_can_vote"));
			comment_prise_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Util.checkAnony(context, intent,
							"立即登录，买车讨论畅所欲言", true)) {
						priseComment(pos);
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context, "DISCUSS_DETAIL_PRAISE");
					}
				}
			});

			TextView comment_prise_cnt = (TextView) convertView
					.findViewById(R.id.comment_prise_cnt);
			// Gray while praise is still possible, orange once it has been given.
			if ((Boolean) item.get("comment_can_vote")) {
				comment_prise_cnt.setTextColor(context.getResources().getColor(
						R.color.gray_color2));
			} else {
				comment_prise_cnt.setTextColor(context.getResources().getColor(
						R.color.orange_color));
			}

			// A count of zero shows an empty label rather than 0.
			if ((Integer) item.get("comment_vote_up_cnt") == 0) {
				comment_prise_cnt.setText("");
			} else {
				comment_prise_cnt.setText((Integer) item
						.get("comment_vote_up_cnt") + "");
			}

			TextView comment_user_name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			if (StringUtils.isNotEmpty((String) item.get("comment_user_name"))) {
				comment_user_name.setText((String) item
						.get("comment_user_name"));
			}
			TextView comment_create_time = (TextView) convertView
					.findViewById(R.id.comment_create_time);
			// 评论创建时间
			if (0 != (Long) item.get("comment_create_at")) {
				comment_create_time.setText(Util.getCreateTime(String
						.valueOf((Long) item.get("comment_create_at"))));
			}

			TextView comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			if (StringUtils.isNotEmpty((String) item.get("comment_content"))) {
				comment_content.setText((String) item.get("comment_content"));
			}

			// Every optional section starts hidden and comment_type turns one on: 1 shows the
			// attached car, 2 a quoted parent, 3 a quoted parent with its car; other values show
			// none.
			RelativeLayout recomment_layout = (RelativeLayout) convertView
					.findViewById(R.id.recomment_layout);
			recomment_layout.setVisibility(View.GONE);

			LinearLayout recomment_car_layout = (LinearLayout) convertView
					.findViewById(R.id.recomment_car_layout);
			recomment_car_layout.setVisibility(View.GONE);

			TextView recomment_name_content = (TextView) convertView
					.findViewById(R.id.recomment_name_content);

			// 车型评论view
			RelativeLayout comment_car_layout = (RelativeLayout) convertView
					.findViewById(R.id.comment_car_layout);
			comment_car_layout.setVisibility(View.GONE);
			switch ((Integer) item.get("comment_type")) {
			case 1:
				comment_car_layout.setVisibility(View.VISIBLE);
				TextView comment_car_series_name = (TextView) convertView
						.findViewById(R.id.comment_car_series_name);
				if (StringUtils.isNotEmpty((String) item
						.get("comment_series_name"))) {
					comment_car_series_name.setText((String) item
							.get("comment_series_name"));
				}
				TextView comment_car_model_name = (TextView) convertView
						.findViewById(R.id.comment_car_model_name);
				if (StringUtils.isNotEmpty((String) item
						.get("comment_model_name"))) {
					comment_car_model_name.setText((String) item
							.get("comment_model_name"));
				}
				TextView comment_car_model_price = (TextView) convertView
						.findViewById(R.id.comment_car_model_price);
				if (StringUtils.isNotEmpty((String) item
						.get("comment_model_drive_desc"))) {
					comment_car_model_price.setText((String) item
							.get("comment_model_drive_desc"));
				}

				if (!(Boolean) item.get("comment_model_on_sale")) {
					comment_car_model_price.setText("已停售");
				}

				break;
			case 2:
				recomment_layout.setVisibility(View.VISIBLE);

				if ((Boolean) item.get("comment_parent_removed")) {
					recomment_name_content.setText("该评论已被删除");
				} else {
					recomment_name_content.setText((String) item
							.get("comment_parent_user_name")
							+ "："
							+ (String) item.get("comment_parent_content"));
					// Colors the parent's name plus the one-character colon; for a three-letter
					// name the end value is 4.
					Util.modifyForeColorBySpannable(
							recomment_name_content,
							0,
							((String) item.get("comment_parent_user_name"))
									.length() + 1,
							context.getResources().getColor(
									R.color.gray_color1));
				}
				break;
			case 3:
				recomment_layout.setVisibility(View.VISIBLE);
				// A removed parent shows only the removed notice and keeps its car section hidden.
				if ((Boolean) item.get("comment_parent_removed")) {
					recomment_name_content.setText("该评论已被删除");
				} else {
					recomment_name_content.setText((String) item
							.get("comment_parent_user_name")
							+ "："
							+ (String) item.get("comment_parent_content"));
					Util.modifyForeColorBySpannable(
							recomment_name_content,
							0,
							((String) item.get("comment_parent_user_name"))
									.length() + 1,
							context.getResources().getColor(
									R.color.gray_color1));
					recomment_car_layout.setVisibility(View.VISIBLE);
					TextView recomment_car_series_name = (TextView) convertView
							.findViewById(R.id.recomment_car_series_name);
					if (StringUtils.isNotEmpty((String) item
							.get("comment_parent_series_name"))) {
						recomment_car_series_name.setText((String) item
								.get("comment_parent_series_name"));
					}
					TextView recomment_car_model_name = (TextView) convertView
							.findViewById(R.id.recomment_car_model_name);
					if (StringUtils.isNotEmpty((String) item
							.get("comment_parent_model_name"))) {
						recomment_car_model_name.setText((String) item
								.get("comment_parent_model_name"));
					}
					TextView recomment_car_model_price = (TextView) convertView
							.findViewById(R.id.recomment_car_model_price);
					if (StringUtils.isNotEmpty((String) item
							.get("comment_parent_model_drive_desc"))) {
						recomment_car_model_price.setText((String) item
								.get("comment_parent_model_drive_desc"));
					}

					if (!(Boolean) item.get("comment_parent_model_on_sale")) {
						recomment_car_model_price.setText("已停售");
					}

				}
				break;
			}
			// Tapping anywhere on the row also replies, with the same request code 100 as the
			// reply button, but refuses the user's own comments with a toast.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.checkAnony(context, intent,
							"立即登录，买车讨论畅所欲言", true)) {
						if ((Boolean) item.get("comment_can_remove")) {
							Toast.makeText(context, "不能回复自己的评论",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent it = new Intent(context,
									NewDiscussSendComment.class);
							it.putExtra("discussion_id",
									(String) data.get(0).get("discussion_id"));
							it.putExtra("comment_id",
									(String) item.get("comment_id"));
							it.putExtra("comment_name",
									(String) item.get("comment_user_name"));
							if (((NewDiscussDetailActivity) context).getCmtIntent() != null) {
								it.putExtras(((NewDiscussDetailActivity) context).getCmtIntent());
							}
							((NewDiscussDetailActivity) context)
									.startActivityForResult(it, 100);
							((GlobalVariable) context.getApplicationContext())
									.umengEvent(context,
											"DISCUSS_DETAIL_REPLY");
						}
					}
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * 加载图片
	 */
	private void loadImage(String imageUrl, final ImageView imageView) {
		// Loads through the application's shared loader, tagged with this class name; the view is
		// made visible and filled only when the callback delivers a drawable.
		GlobalVariable global = (GlobalVariable) ((Activity) context)
				.getApplication();
		AsyncImageLoader asyncImageLoader = global.getAsyncImageLoader();
		asyncImageLoader.loadDrawable(imageUrl,
				getClass().getName(), new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * 添加或取消中意车型
	 */
	private void ownCar(final int position, String status) {
		// 1000 is sent before the request and 1001 on a network or parse error; the success code
		// differs per method.
		handler.sendEmptyMessage(1000);

		String url = ((GlobalVariable) ((NewDiscussDetailActivity) context)
				.getApplication()).getDiscussDetailOwnCarAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// discussion_id always comes from row 0, the car id from the tapped row.
		params.put("discussion_id", (String) data.get(0).get("discussion_id"));
		params.put("discussion_car_id",
				(String) data.get(position).get("discuss_car_id"));
		params.put("status", status);
		// Sent with method code 1 and the params as form fields; the response is parsed into
		// NewDiscussDetailBaseBean.
		GsonRequest<NewDiscussDetailBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailBaseBean>(
				context, 1, url, NewDiscussDetailBaseBean.class,
				new Response.Listener<NewDiscussDetailBaseBean>() {

					@Override
					public void onResponse(
							NewDiscussDetailBaseBean baseBean) {
						// No local values change here; the response data travels in message 3000
						// for the handler. A false result sends nothing after 1000.
						if (baseBean.isResult()) {
							Message msg = new Message();
							msg.what = 3000;
							msg.obj = baseBean.getData();
							handler.sendMessage(msg);
						}
					}
				}, new GsonErrorListener(context) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(1001);
					}
				}, params);

		mQueue.add(gsonRequest);

	}

	/**
	 * 车型投票
	 */
	private void voteCar(final int position) {
		handler.sendEmptyMessage(1000);

		String url = ((GlobalVariable) ((NewDiscussDetailActivity) context)
				.getApplication()).getDiscussDetailVoteCarAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("discussion_car_id",
				(String) data.get(position).get("discuss_car_id"));
		GsonRequest<NewDiscussDetailVoteCarBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailVoteCarBaseBean>(
				context, 1, url,
				NewDiscussDetailVoteCarBaseBean.class,
				new Response.Listener<NewDiscussDetailVoteCarBaseBean>() {

					@Override
					public void onResponse(
							NewDiscussDetailVoteCarBaseBean baseBean) {
						// Counts are updated locally before notifying: a total of 10 and this
						// car's 4 become 11 and 5, and can_vote false disables the button at the
						// next redraw. Message 4000 carries the response data.
						if (baseBean.isResult()) {
							data.get(0).put(
									"total_vote_cnt",
									(Integer) data.get(0)
											.get("total_vote_cnt") + 1);
							data.get(position).put(
									"vote_up_cnt",
									(Integer) data.get(position).get(
											"vote_up_cnt") + 1);
							data.get(position).put("can_vote", false);
							Message msg = new Message();
							msg.what = 4000;
							msg.obj = baseBean.getData();
							handler.sendMessage(msg);
						}
					}
				}, new GsonErrorListener(context) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(1001);

					}
				}, params);

		// The request runs asynchronously; listeners fire once the queue delivers a response.
		mQueue.add(gsonRequest);

	}

	/**
	 * 评论赞
	 */
	private void priseComment(final int position) {
		handler.sendEmptyMessage(1000);

		String url = ((GlobalVariable) ((NewDiscussDetailActivity) context)
				.getApplication()).getDiscussDetailVoteCommentAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The comment is identified by its comment_id, sent under the key id.
		params.put("id", (String) data.get(position).get("comment_id"));
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				context, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(
							BaseJsonBean baseBean) {
						if (baseBean.isResult()) {
							// Adds one praise locally and blocks another before sending 5000; a
							// count of 2 becomes 3.
							data.get(position)
									.put("comment_vote_up_cnt",
											(Integer) data
													.get(position)
													.get("comment_vote_up_cnt") + 1);
							data.get(position).put("comment_can_vote", false);
							handler.sendEmptyMessage(5000);
						}
					}
				}, new GsonErrorListener(context) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(1001);
					}
				}, params);

		mQueue.add(gsonRequest);

	}

	/**
	 * 删除评论
	 */
	private void delComment(final int position) {
		handler.sendEmptyMessage(1000);

		String url = ((GlobalVariable) ((NewDiscussDetailActivity) context)
				.getApplication()).getDiscussDetailRemoveCommentAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// Uses the same id key as priseComment, pointing at the tapped comment.
		params.put("id", (String) data.get(position).get("comment_id"));
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				context, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(
							BaseJsonBean baseBean) {
						// The row is not removed here; message 5001 carries the position in arg1
						// for the handler to act on.
						if (baseBean.isResult()) {
							Message msg = new Message();
							msg.what = 5001;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					}
				}, new GsonErrorListener(context) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(1001);
					}
				}, params);

		mQueue.add(gsonRequest);

	}

}
