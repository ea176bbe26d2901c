/*
 * Shows one buyer review of a car model at a time and pages through the reviews by number.
 * onCreate reads page, cnt, model_id and type from the intent, builds the list with its header and
 * footer, then requests the page. The Volley callbacks store the result and post INITVIEW or
 * HTTP_ERROR to the handler, which redraws the screen on the UI thread. isConnectedFlg blocks
 * overlapping page loads until the handler clears it. A praise is shown at once and rolled back on
 * error, but only if the same review is still on screen.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BuyCarReputationBaseBean;
import cn.com.dordevel.beans.ReputationContentBean;
import cn.com.dordevel.beans.ReputationPraiseBaseBean;
import cn.com.dordevel.util.AsyncImageLoader;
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

/**
 * 买家口碑列表
 */
public class BuyCarReputationActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Message codes posted by the request callbacks; the handler clears isConnectedFlg for both of
	 * them.
	 */
	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;
	/**
	 * Shared by the comment list and the send-comment screen, so a result from either is handled
	 * the same way in onActivityResult.
	 */
	private static final int SEND_COMMENT_REQUEST_CODE = 11;
	private ListView listView = null;
	private ReputationListAdapter adapter = null;
	private ArrayList<ReputationContentBean> dataList = null;
	private LinearLayout mHeaderView = null;
	private LinearLayout mFooterView = null;
	private RequestQueue mQueue = null;
	/**
	 * 车型ID
	 */
	private String model_id;
	/**
	 * 当前页
	 */
	private int page;
	/**
	 * 总的口碑数量
	 * */
	private int cnt;
	/**
	 * 类型
	 * */
	private String type;
	/**
	 * The review on screen, replaced on each successful page load; null until the first response,
	 * and initViewsWithData returns early while it is null.
	 */
	private BuyCarReputationBaseBean.BuyCarReputationBean mData;
	private Handler handler = null;
	private LayoutInflater inflater = null;
	/**
	 * True while a page request is in flight; set in getDataFromServer and cleared only by the
	 * handler.
	 */
	private boolean isConnectedFlg = false;
	// 顶部点赞数量按钮
	private TextView praise_cnt_btn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_car_reputation_list);
		// Missing extras give page 0 and cnt 0, and getDataFromServer sends nothing for page 0;
		// with page 2 and cnt 5 the title reads "2篇/5篇".
		page = getIntent().getIntExtra("page", 0);
		cnt = getIntent().getIntExtra("cnt", 0);
		model_id = getIntent().getStringExtra("model_id");
		type = getIntent().getStringExtra("type");
		setTitle(page + "篇/" + cnt + "篇");
		inflater = LayoutInflater.from(this);
		mQueue = Volley.newRequestQueue(this);
		// Created on the main thread, so messages from the response callbacks are handled where
		// the views may be touched.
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
				}
			}
		};
		// The adapter, header and footer must exist before the request, because INITVIEW uses
		// them.
		initViews();
		showLoadingView(true);
		getDataFromServer(page);
	}

	/**
	 * 处理menu item点击事件
	 * 
	 * @param item
	 *            被点击的item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		if (R.id.menu_share == item.getItemId()) {
			// Sharing needs share data from the last response; without it the tap is consumed and
			// nothing is shown.
			if (null != mData && null != mData.getShare()) {
				ShareDialog shareDialog = new ShareDialog(this, 127);
				shareDialog.setShareContent(mData.getShare().getUrl(), "",
						mData.getShare().getDesc(), mData.getShare().getTitle());
				shareDialog.show();
			}
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * 分享按钮
	 * 
	 * @param menu
	 *            整个菜单
	 * @return
	 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	private void initViews() {
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.buy_car_reputation_header, null);
		mHeaderView.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listView);
		dataList = new ArrayList<ReputationContentBean>();
		adapter = new ReputationListAdapter();
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.buy_car_reputation_footer, null);
		mFooterView.setVisibility(View.GONE);
		// Header and footer are added before setAdapter, which older Android versions require;
		// both stay GONE until the first data arrives.
		listView.addHeaderView(mHeaderView);
		listView.addFooterView(mFooterView);
		setClick(mHeaderView.findViewById(R.id.up_next_btn));
		setClick(mFooterView.findViewById(R.id.up_btn));
		setClick(mFooterView.findViewById(R.id.next_btn));
		setClick(findViewById(R.id.comment_send_text));
		setClick(findViewById(R.id.comment_cnt_btn));
		setClick(findViewById(R.id.praise_cnt_btn));
		praise_cnt_btn = (TextView) findViewById(R.id.praise_cnt_btn);
		listView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the whole screen for the page in mData and sets the navigation controls from page
	 * and cnt.
	 */
	private void initViewsWithData() {
		if (null == mData) {
			return;
		}
		setTitle(page + "篇/" + cnt + "篇");
		// A fresh list on every page: text sections first, then one type-1 entry for each image,
		// carrying its small and big picture URLs. The adapter reads this field directly, so
		// notifyDataSetChanged below picks up the new list.
		dataList = new ArrayList<ReputationContentBean>();
		if (null != mData.getContent() && mData.getContent().size() > 0) {
			dataList.addAll(mData.getContent());
		}
		if (null != mData.getImages() && mData.getImages().size() > 0) {
			for (BuyCarReputationBaseBean.ImageBean image : mData.getImages()) {
				ReputationContentBean cBean = new ReputationContentBean();
				cBean.setSmallpic(image.getSmallpic());
				cBean.setBigpic(image.getBigpic());
				cBean.setType(1);
				dataList.add(cBean);
			}
		}
		// With cnt 1 or less both navigation areas are hidden; otherwise page 1 offers only
		// "next", pages between 1 and cnt offer both, and page == cnt offers only "previous" (with
		// cnt 3 and page 3 the header button is hidden and the footer shows up_btn alone).
		if (cnt <= 1) {
			gone(mHeaderView.findViewById(R.id.up_next_btn));
			gone(mFooterView.findViewById(R.id.footer_layout));
		} else {
			visible(mHeaderView.findViewById(R.id.up_next_btn));
			visible(mFooterView.findViewById(R.id.footer_layout));
			if (page == 1) {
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
				gone(mHeaderView.findViewById(R.id.up_next_btn));
				visible(mFooterView.findViewById(R.id.up_btn));
				gone(mFooterView.findViewById(R.id.next_btn));
			}
		}
		setTv(mHeaderView, R.id.user_name_tv, mData.getUser_name());
		setTv(mHeaderView, R.id.browse_cnt_tv, mData.getBrowse_cnt());
		setTv(mHeaderView, R.id.comment_cnt_tv, mData.getReview_cnt());
		setTv(mHeaderView, R.id.praise_cnt_tv, "" + mData.getLike_cnt());
		setTv(mHeaderView, R.id.city_tv, mData.getCity_name());
		setTv(mHeaderView, R.id.time_tv, mData.getDate());
		setTv(mHeaderView, R.id.price_tv, mData.getPrice() + "万元");
		setTv(mHeaderView, R.id.adventage_tv, mData.getMast_satisfaction());
		setTv(mHeaderView, R.id.shortcoming_tv, mData.getMast_dissatisfied());
		visible(mHeaderView);
		visible(mFooterView);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top after switching to another review.
		listView.setSelection(0);

		// The bottom bar repeats the header's comment and praise counts.
		setTv(R.id.comment_cnt_tv, mData.getReview_cnt());
		setTv(R.id.praise_cnt_tv, "" + mData.getLike_cnt());
		// can_zan decides whether the praise button can be pressed and which background it shows.
		if (mData.isCan_zan()) {
			praise_cnt_btn.setEnabled(true);
			praise_cnt_btn
					.setBackgroundResource(R.drawable.reputation_not_praise);
		} else {
			praise_cnt_btn.setEnabled(false);
			praise_cnt_btn
					.setBackgroundResource(R.drawable.reputation_praised_btn);
		}
		visible(findViewById(R.id.comment_send_layout));
	}

	/**
	 * Loads review c_page, but only while no request is in flight and when c_page is non-zero and
	 * not above cnt. From page 1, "previous" asks for page 0, and from the last page "next" asks
	 * for cnt + 1; both are dropped here.
	 */
	private void getDataFromServer(final int c_page) {
		if (isConnectedFlg) {
			return;
		}
		if (0 != c_page && c_page <= cnt) {
			isConnectedFlg = true;
			showLoadingView(true);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("model_id", model_id);
			params.put("page", String.valueOf(c_page));
			// 请求方式 1 为 POST
			GsonRequest<BuyCarReputationBaseBean> gsonRequest = new GsonRequest<BuyCarReputationBaseBean>(
					this,
					1, ((GlobalVariable) getApplication())
							.getBuyCarReputationAPI(),
					BuyCarReputationBaseBean.class,
					new Response.Listener<BuyCarReputationBaseBean>() {
						@Override
						public void onResponse(
								BuyCarReputationBaseBean response) {
							// page changes only on success, so a failed load keeps the current
							// review and page.
							mData = response.getData();
							page = c_page;
							handler.sendEmptyMessage(INITVIEW);
						}
					}, new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							// On error only the loading view and the in-flight flag are reset; the
							// screen stays as it was.
							handler.sendEmptyMessage(HTTP_ERROR);
						}
					}, params);
			mQueue.add(gsonRequest);
		}
	}

	/**
	 * 提交点赞
	 */
	private void submitPraise() {
		// Captures the review being praised, so the error callback can tell whether the user has
		// since moved to another page.
		final BuyCarReputationBaseBean.BuyCarReputationBean praised = mData;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mData.getId());
		params.put("type", type);
		GsonRequest<ReputationPraiseBaseBean> gsonRequest = new GsonRequest<ReputationPraiseBaseBean>(
				this,
				1, ((GlobalVariable) getApplication())
						.getPraiseReputationAPI(),
				ReputationPraiseBaseBean.class,
				new Response.Listener<ReputationPraiseBaseBean>() {
					// Success changes nothing; the count already raised in onClick stays on
					// screen.
					@Override
					public void onResponse(ReputationPraiseBaseBean response) {
					}
				}, new GsonErrorListener() {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The rollback applies only if this review is still shown. It restores the
						// text from like_cnt, which onClick never changed, and enables the button
						// again.
						if (praised != mData) {
							return;
						}
						setTv(R.id.praise_cnt_tv,
								String.valueOf(praised.getLike_cnt()));
						setTv(mHeaderView, R.id.praise_cnt_tv,
								String.valueOf(praised.getLike_cnt()));
						praise_cnt_btn.setEnabled(true);
						praise_cnt_btn
								.setBackgroundResource(R.drawable.reputation_not_praise);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * activity返回处理
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            intent数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects the new comment count as the "cnt" string extra, and writes it to mData, the
		// bottom bar and the header.
		if (requestCode == SEND_COMMENT_REQUEST_CODE
				&& resultCode == RESULT_OK) {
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
			// Bounds are checked in getDataFromServer, so edge pages need no check here.
			getDataFromServer(page - 1);
			break;
		case R.id.next_btn:
			getDataFromServer(page + 1);
			break;
		case R.id.up_next_btn:
			// Moves forward unless this is the last page; with page 3 of 3 it loads page 2.
			if (page < cnt) {
				getDataFromServer(page + 1);
			} else {
				getDataFromServer(page - 1);
			}
			break;
		case R.id.reputation_iv:
			Intent intent = new Intent(this, PicBrowerActivity.class);
			Bundle bundle = new Bundle();
			// Image rows tag their ImageView with the big picture URL in getView.
			bundle.putString("realUrl", (String) v.getTag());
			bundle.putBoolean("load_http_url", true);
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		case R.id.praise_cnt_btn:
			((GlobalVariable) getApplication()).umengEvent(this,
					"REPUTATION_LIKED_CLICK");
			// When Util.checkAnony returns false nothing more happens here.
			if (!Util.checkAnony(this, getIntent())) {
			} else if (mData.isCan_zan()) {
				// 点赞
				if (Util.isNetworkConnected(this)) {
					// Shows like_cnt + 1 before the server replies (10 becomes 11) and disables
					// the button before sending, so a second tap cannot submit again.
					setTv(R.id.praise_cnt_tv,
							String.valueOf(mData.getLike_cnt() + 1));
					setTv(mHeaderView, R.id.praise_cnt_tv,
							String.valueOf(mData.getLike_cnt() + 1));
					praise_cnt_btn.setEnabled(false);
					praise_cnt_btn
							.setBackgroundResource(R.drawable.reputation_praised_btn);
					praise_cnt_btn.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.praise_out));
					submitPraise();
				} else {
					MessageDialog msgDlg = new MessageDialog(this);
					// Shown when there is no network; no request is sent.
					msgDlg.showDialogMessage(2);
				}
			}
			break;
		case R.id.comment_cnt_btn:
			Intent mIntent = new Intent(this, CommentListActivity.class);
			mIntent.putExtra("id", mData.getId());
			// 口碑点评
			mIntent.putExtra("type", "1");
			this.startActivityForResult(mIntent, SEND_COMMENT_REQUEST_CODE);
			break;
		case R.id.comment_send_text:
			((GlobalVariable) getApplication()).umengEvent(this,
					"CAR_REPUTATION_COMMENT_CLICK");
			if (Util.checkAnony(this, getIntent())) {
				Intent sendIntent = new Intent(this,
						ReputationSendComment.class);
				sendIntent.putExtra("id", mData.getId());
				sendIntent.putExtra("type", type);
				this.startActivityForResult(sendIntent,
						SEND_COMMENT_REQUEST_CODE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the TextView inside the given view (used for the header); the overload below
	 * searches the activity layout.
	 */
	private void setTv(View v, int vid, String content) {
		TextView tv = (TextView) v.findViewById(vid);
		tv.setText(content);
	}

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
	 * Reads the activity's dataList field, so it always shows the latest page. Each call inflates
	 * a new row and does not reuse convertView.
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
			if (null != dataList && null != dataList.get(position)) {
				ReputationContentBean contentBean = dataList.get(position);
				// Type 0 is a text section with a rating and a score; type 1 is an image row.
				if (0 == contentBean.getType()) {
					convertView = inflater.inflate(
							R.layout.buy_car_reputation_item, null);
					setTv(convertView, R.id.name_tv, contentBean.getName());
					RatingBar rb = (RatingBar) convertView
							.findViewById(R.id.ratingbar);
					rb.setRating(contentBean.getScore());
					setTv(convertView, R.id.score_tv, contentBean.getScore()
							+ "分");
					setTv(convertView, R.id.desc_tv, contentBean.getDesc());
				} else if (1 == contentBean.getType()) {
					convertView = inflater.inflate(
							R.layout.buy_car_reputation_image_item, null);
					View divider = convertView.findViewById(R.id.divider_v);
					// The divider shows only on an image that follows a non-image row. With 3 text
					// sections and 2 images, only position 3 gets it.
					if (position > 0
							&& contentBean.getType() != dataList
									.get(position - 1).getType()) {
						visible(divider);
					} else {
						gone(divider);
					}
					ImageView iv = (ImageView) convertView
							.findViewById(R.id.reputation_iv);
					resetViewHeight(iv);
					loadImage(contentBean.getSmallpic(), iv);
					iv.setTag(contentBean.getBigpic());
					setClick(iv);
				}
			}
			return convertView;
		}

	}

	/**
	 * Scales the view to the screen width at a 704:412 ratio. The integer division truncates
	 * before Math.round, so a width of 1080 gives 444960 / 704 = 632. The view must have
	 * LinearLayout params.
	 */
	private void resetViewHeight(View view) {
		int newWidth = ((GlobalVariable) getApplication()).getScreenWidth();
		int newHeight = Math.round(newWidth * 412 / 704);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		lp.height = Math.round(newHeight);
		view.setLayoutParams(lp);
	}

	/**
	 * The view is made visible only when the drawable arrives; the activity's class name goes to
	 * the loader with each request.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
}
