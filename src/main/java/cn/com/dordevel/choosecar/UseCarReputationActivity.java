/*
 * Shows one used-car reputation article at a time out of a numbered series for a model, loads it
 * over HTTP, and lets the user step between articles, like it, comment on it and share it.
 * onCreate reads page, cnt, model_id and type from the Intent and starts the first load with
 * getDataFromServer. The response listener stores the result in mData and sets page, then posts
 * INITVIEW to the Handler, which calls initViewsWithData and clears the in-flight flag.
 * Previous/next clicks reuse the same load path. Like and comment actions read mData, so they
 * assume a load has already succeeded.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.ReputationContentBean;
import cn.com.dordevel.beans.ReputationPraiseBaseBean;
import cn.com.dordevel.beans.UseCarReputationBaseBean;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.PicBrowerActivity;
import cn.com.dordevel.widget.share.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class UseCarReputationActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final static int INITVIEW = 1002;
	private final static int HTTP_ERROR = 1003;
	/**
	 * Used for both the comment list and the send-comment screen, so a RESULT_OK from either one
	 * updates the shown comment count.
	 */
	private final static int SEND_COMMENT_REQUEST_CODE = 11;
	private ListView listView = null;
	private ReputationListAdapter adapter = null;
	/**
	 * The adapter reads this field on every call, so pointing it at a new list and notifying the
	 * adapter is enough to refresh the rows.
	 */
	private ArrayList<ReputationContentBean> dataList = null;
	private LinearLayout mHeaderView = null; // 顶部视图显示
	private LinearLayout mFooterView = null; // 底部视图显示
	private RequestQueue mQueue = null;
	private Handler handler = null;
	private LayoutInflater inflater = null;
	/**
	 * The last successfully loaded article; it is replaced as a new object on each response, which
	 * submitPraise relies on to tell whether the user has moved on.
	 */
	private UseCarReputationBaseBean.UseCarReputationBean mData;
	private boolean isConnectedFlg = false; // 是否正在联网请求的标志
	/**
	 * page is 1-based and counts from 1 to cnt; it only changes when a load succeeds, so a failed
	 * request leaves the current article and buttons unchanged.
	 */
	private int page, cnt;
	private String model_id;
	private String type;
	private TextView praise_cnt_btn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_car_reputation_list);

		page = getIntent().getIntExtra("page", 0);
		cnt = getIntent().getIntExtra("cnt", 0);
		model_id = getIntent().getStringExtra("model_id");
		type = getIntent().getStringExtra("type");
		this.setTitle(page + "篇/" + cnt + "篇");
		inflater = LayoutInflater.from(this);
		mQueue = Volley.newRequestQueue(this);
		// Network callbacks post message codes here, so view updates and the reset of
		// isConnectedFlg happen in handleMessage rather than inside the request listeners.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initViewsWithData();
					dismissLoadingView();
					isConnectedFlg = false;
					break;

				case HTTP_ERROR:
					dismissLoadingView();
					isConnectedFlg = false;
					break;
				default:
					break;
				}
			}
		};
		initViews();
		showLoadingView(true);
		getDataFromServer(page);
	}

	/**
	 * The header and footer stay GONE until the first data arrives, so the list does not show
	 * empty navigation or stats.
	 */
	private void initViews() {
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.use_car_reputation_header, null);
		mHeaderView.setVisibility(View.GONE);
		listView = (ListView) this.findViewById(R.id.listView);
		dataList = new ArrayList<ReputationContentBean>();
		adapter = new ReputationListAdapter();
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.buy_car_reputation_footer, null);
		mFooterView.setVisibility(View.GONE);
		listView.addHeaderView(mHeaderView);
		listView.addFooterView(mFooterView);

		setClick(mHeaderView.findViewById(R.id.up_next_btn));
		setClick(mFooterView.findViewById(R.id.up_btn));
		setClick(mFooterView.findViewById(R.id.next_btn));
		setClick(this.findViewById(R.id.comment_send_text));
		setClick(this.findViewById(R.id.comment_cnt_btn));
		setClick(this.findViewById(R.id.praise_cnt_btn));

		praise_cnt_btn = (TextView) findViewById(R.id.praise_cnt_btn);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (R.id.menu_share == itemId) {
			result = true;
			// The item is still reported as handled before any article has loaded, so the share
			// tap is quietly ignored.
			if (mData == null || mData.getShare() == null) {
				return result;
			}
			ShareDialog shareDialog = new ShareDialog(this, 127);

			shareDialog.setShareContent(mData.getShare().getUrl(), "", mData
					.getShare().getDesc(), mData.getShare().getTitle());
			shareDialog.show();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Rebuilds the rows and the header, footer and bottom-bar state from mData after each
	 * successful load.
	 */
	private void initViewsWithData() {
		if (mData == null) {
			return;
		}
		this.setTitle(page + "篇/" + cnt + "篇");
		dataList = new ArrayList<ReputationContentBean>();
		if (mData.getContent() != null && mData.getContent().size() > 0) {
			dataList.addAll(mData.getContent());
		}
		// Chooses the navigation layout from page and cnt. With cnt=5: at page 1 the header says
		// next and the footer shows only next; at pages 2 to 4 the footer shows both buttons; at
		// page 5 the header says previous and the footer shows only up. With cnt of 1 or less,
		// both navigation areas are hidden.
		if (cnt <= 1) {
			gone(mHeaderView.findViewById(R.id.up_next_btn));
			gone(mFooterView.findViewById(R.id.footer_layout));
		} else {
			visible(mHeaderView.findViewById(R.id.up_next_btn));
			visible(mFooterView.findViewById(R.id.footer_layout));
			if (1 == page) {
				visible(mHeaderView.findViewById(R.id.next_icon));
				gone(mHeaderView.findViewById(R.id.up_icon));
				setTv(mHeaderView, R.id.up_next_tv, "下一篇");
				gone(mFooterView.findViewById(R.id.up_btn));
				visible(mFooterView.findViewById(R.id.next_btn));
			} else if (1 < page && page < cnt) {
				visible(mHeaderView.findViewById(R.id.next_icon));
				gone(mHeaderView.findViewById(R.id.up_icon));
				setTv(mHeaderView, R.id.up_next_tv, "下一篇");
				visible(mFooterView.findViewById(R.id.up_btn));
				visible(mFooterView.findViewById(R.id.next_btn));
			} else if (page == cnt) {
				gone(mHeaderView.findViewById(R.id.next_icon));
				visible(mHeaderView.findViewById(R.id.up_icon));
				setTv(mHeaderView, R.id.up_next_tv, "上一篇");
				visible(mHeaderView.findViewById(R.id.up_next_btn));
				visible(mFooterView.findViewById(R.id.up_btn));
				gone(mFooterView.findViewById(R.id.next_btn));
			}
		}

		setTv(mHeaderView, R.id.user_name_tv, mData.getUser_name());
		setTv(mHeaderView, R.id.browse_cnt_tv, mData.getBrowse_cnt());
		setTv(mHeaderView, R.id.comment_cnt_tv, mData.getReview_cnt());
		setTv(mHeaderView, R.id.praise_cnt_tv, "" + mData.getLike_cnt());
		if (StringUtils.isBlank(mData.getMileage())) {
			setTv(mHeaderView, R.id.mileage_tv, "暂无");
		} else {
			setTv(mHeaderView, R.id.mileage_tv, mData.getMileage() + "KM");
		}

		if (StringUtils.isBlank(mData.getAverage_oil())) {
			setTv(mHeaderView, R.id.oil_tv, "暂无");
		} else {
			setTv(mHeaderView, R.id.oil_tv, mData.getAverage_oil() + "L");
		}
		// Joins the two maintenance counts with two spaces. Free "2" and toll "1" give "免费保养*2
		// 收费保养*1", toll "1" alone gives "收费保养*1", and if neither is set the text is "暂无".
		String maintenance_content = "";
		if (StringUtils.isNotBlank(mData.getFree_maintenance_cnt())) {
			maintenance_content += "免费保养*" + mData.getFree_maintenance_cnt();
		}
		if (StringUtils.isNotBlank(mData.getToll_maintenance_cnt())) {
			if (StringUtils.isNotBlank(maintenance_content)) {
				maintenance_content += "  收费保养*"
						+ mData.getToll_maintenance_cnt();
			} else {
				maintenance_content += "收费保养*"
						+ mData.getToll_maintenance_cnt();
			}
		}
		if (StringUtils.isNotBlank(maintenance_content)) {
			setTv(mHeaderView, R.id.maintenance_tv, maintenance_content);
		} else {
			setTv(mHeaderView, R.id.maintenance_tv, "暂无");
		}
		TextView cost_tv = (TextView) mHeaderView.findViewById(R.id.cost_tv);
		if (StringUtils.isBlank(mData.getTotal_cost())) {
			cost_tv.setText("暂无");
			cost_tv.setTextColor(getResources().getColor(R.color.gray_color3));
		} else {
			cost_tv.setText(mData.getTotal_cost() + "元");
			cost_tv.setTextColor(getResources().getColor(R.color.orange_color));
		}

		visible(mHeaderView);
		visible(mFooterView);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top so that a newly loaded article starts at its header.
		listView.setSelection(0);

		setTv(R.id.comment_cnt_tv, mData.getReview_cnt());
		setTv(R.id.praise_cnt_tv, "" + mData.getLike_cnt());
		// Sets the like button from the server's can_zan flag. A like shown but not yet confirmed
		// is not kept after a reload.
		if (mData.isCan_zan()) {
			praise_cnt_btn.setEnabled(true);
			praise_cnt_btn.setBackgroundResource(R.drawable.reputation_not_praise);
		} else {
			praise_cnt_btn.setEnabled(false);
			praise_cnt_btn.setBackgroundResource(R.drawable.reputation_praised_btn);
		}
		visible(findViewById(R.id.comment_send_layout));
	}

	private void getDataFromServer(final int c_page) {
		// Ignores the call while a request is running, and for page 0 or past cnt. That way
		// onClick can pass page-1 or page+1 without checking bounds. For example, page 1 minus 1
		// gives 0, which is dropped.
		if (isConnectedFlg || c_page == 0 || c_page > cnt) {
			return;
		}
		isConnectedFlg = true;
		showLoadingView(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model_id", model_id);
		params.put("page", String.valueOf(c_page));
		GsonRequest<UseCarReputationBaseBean> gsonRequest = new GsonRequest<UseCarReputationBaseBean>(
				this, 1,
				((GlobalVariable) getApplication()).getUserCarReputationAPI(),
				UseCarReputationBaseBean.class,
				new Response.Listener<UseCarReputationBaseBean>() {
					@Override
					public void onResponse(
							UseCarReputationBaseBean response) {
						mData = response.getData();
						// The page is committed from the captured c_page only here, on success, so
						// the title and navigation always match the article in mData.
						page = c_page;
						handler.sendEmptyMessage(INITVIEW);
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
					}

				}, params);
		mQueue.add(gsonRequest);
	}

	private void submitPraise() {
		// Captures the article being liked, so that an error arriving after the user has loaded
		// another article does not change the new article's display.
		final UseCarReputationBaseBean.UseCarReputationBean praised = mData;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mData.getId());
		params.put("type", type);
		GsonRequest<ReputationPraiseBaseBean> gsonRequest = new GsonRequest<ReputationPraiseBaseBean>(
				this, 1,
				((GlobalVariable) getApplication()).getPraiseReputationAPI(),
				ReputationPraiseBaseBean.class,
				new Response.Listener<ReputationPraiseBaseBean>() {
					// A successful like needs no work, because onClick already showed the
					// increased count and the disabled button.
					@Override
					public void onResponse(
							ReputationPraiseBaseBean response) {

					}

				}, new GsonErrorListener() {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Rolls back the early display to mData's original like count, which was
						// never incremented, and re-enables the button. This happens only if the
						// same article is still shown.
						if (praised == mData) {
							setTv(R.id.praise_cnt_tv, "" + mData.getLike_cnt());
							setTv(mHeaderView, R.id.praise_cnt_tv, "" + mData.getLike_cnt());
							praise_cnt_btn.setEnabled(true);
							praise_cnt_btn.setBackgroundResource(R.drawable.reputation_not_praise);
						}
					}

				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SEND_COMMENT_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// The comment screens return the new total under "cnt". It is written into mData too,
			// so the stored article matches what is displayed.
			String result = data.getStringExtra("cnt");
			mData.setReview_cnt(result);
			setTv(R.id.comment_cnt_tv, result);
			setTv(mHeaderView, R.id.comment_cnt_tv, result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_btn:
			getDataFromServer(page - 1);
			break;
		case R.id.next_btn:
			getDataFromServer(page + 1);
			break;
		// Matches the header label set in initViewsWithData: it goes next on every page except the
		// last, where it goes back one.
		case R.id.up_next_btn:
			if (page < cnt) {
				getDataFromServer(page + 1);
			} else {
				getDataFromServer(page - 1);
			}
			break;
		case R.id.reputation_iv:
			Intent intent4 = new Intent(this, PicBrowerActivity.class);
			Bundle bundle4 = new Bundle();
			// The clicked view's tag is expected to hold the image URL, which is passed on as
			// "realUrl".
			bundle4.putString("realUrl", (String) v.getTag());
			bundle4.putBoolean("load_http_url", true);
			intent4.putExtras(bundle4);
			startActivity(intent4);
			break;
		case R.id.praise_cnt_btn:
			((GlobalVariable)getApplication()).umengEvent(this, "REPUTATION_LIKED_CLICK");
			// Likes are allowed only when Util.checkAnony passes and the current article still
			// allows liking. With no network, a message dialog is shown instead of the early
			// update.
			if (Util.checkAnony(UseCarReputationActivity.this, getIntent()) && mData.isCan_zan()) {
				boolean checkNetworkResult = Util
						.isNetworkConnected(UseCarReputationActivity.this);
				if (checkNetworkResult) {
					// Updates the screen before the request returns by showing like_cnt+1 in both
					// the bottom bar and the header, then disabling the button. A count of 12
					// shows as 13 until submitPraise's error handler restores 12.
					setTv(R.id.praise_cnt_tv,
							String.valueOf(mData.getLike_cnt() + 1));
					setTv(mHeaderView, R.id.praise_cnt_tv,
							String.valueOf(mData.getLike_cnt() + 1));
					praise_cnt_btn.setEnabled(false);
					praise_cnt_btn.setBackgroundResource(R.drawable.reputation_praised_btn);
					praise_cnt_btn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.praise_out));
					submitPraise();
				} else {
					new MessageDialog(UseCarReputationActivity.this)
							.showDialogMessage(2);
				}
			}
			break;
		case R.id.comment_cnt_btn:
			intent4 = new Intent(this, CommentListActivity.class);
			intent4.putExtra("id", mData.getId());
			// The comment list is opened with a fixed type of "2", while the send-comment screen
			// below gets the type from the Intent.
			intent4.putExtra("type", "2");
			startActivityForResult(intent4, SEND_COMMENT_REQUEST_CODE);
			break;

		case R.id.comment_send_text:
			((GlobalVariable)getApplication()).umengEvent(this, "CAR_REPUTATION_COMMENT_CLICK");
			if (Util.checkAnony(UseCarReputationActivity.this, getIntent())) {
				intent4 = new Intent(this, ReputationSendComment.class);
				intent4.putExtra("id", mData.getId());
				intent4.putExtra("type", type);
				startActivityForResult(intent4, SEND_COMMENT_REQUEST_CODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the id inside the given view. This is how the header, footer and row views, which
	 * have their own copies of some ids, are set separately from the activity layout.
	 */
	private void setTv(View v, int vid, String content) {
		TextView tv = (TextView) v.findViewById(vid);
		tv.setText(content);
	}

	/**
	 * Looks up the id in the activity's own layout, such as the bottom comment and praise bar.
	 */
	private void setTv(int vid, String content) {
		TextView tv = (TextView) findViewById(vid);
		tv.setText(content);
	}

	private void setClick(View view) {
		view.setOnClickListener(this);
	}

	private void visible(View view) {
		view.setVisibility(View.VISIBLE);
	}

	private void gone(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Shows each content entry of the current article as a row with its name and description,
	 * between the list's header and footer.
	 */
	class ReputationListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
				ReputationContentBean contentBean = dataList.get(position);
				convertView = inflater.inflate(
						R.layout.use_car_reputation_item, null);
				setTv(convertView, R.id.name_tv, contentBean.getName());
				setTv(convertView, R.id.desc_tv, contentBean.getDesc());
			}
			return convertView;
		}

	}

}
