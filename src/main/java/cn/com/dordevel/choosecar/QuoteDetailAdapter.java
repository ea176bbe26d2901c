/*
 * Builds the rows of a quote detail list from a list of maps, where each map's "itemType" value
 * picks the row layout to inflate and the init method that fills it. getView reads the map at the
 * position and inflates a fresh layout for that type. It then passes the whole map, or one value
 * from it, to the matching init method. Most rows send their click or rating callbacks to the
 * context, so the context must be a QuoteDetailActivity that implements those listener interfaces.
 * Its application context must be a GlobalVariable, which supplies analytics events, phone calls
 * and image loading.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.QuoteDetailBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QuoteDetailAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Each map must hold "itemType" with a QuoteDetailItemType; the other keys it needs depend on
	 * that type, as read by the init methods below.
	 */
	private List<Map<String, Object>> mData = null;
	private LayoutInflater mInflater = null;

	/**
	 * Each constant maps to one layout in getView; preferentialTitle and preferentialItem inflate
	 * their layouts but their init methods set nothing on them.
	 */
	public enum QuoteDetailItemType {
		model, replyPirce, replyContent, addtionContent, calculator, preferentialTitle, preferentialItem, satisfaction, company, report, loanScheme
		// 车型项，报价信息项，报价内容项，追加项，购车计算项，优惠信息标题，优惠信息项，满意度项，公司介绍项，举报项，贷款方案
	};

	public QuoteDetailAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id names a slot in the list, not a
		// particular row's data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = mData.get(position);
		// A map without "itemType" yields null here, and switching on a null enum throws
		// NullPointerException.
		QuoteDetailItemType type = (QuoteDetailItemType) map.get("itemType");
		switch (type) {
		case model:
			// The passed convertView is always replaced, so each call builds a new view rather
			// than reusing a recycled one.
			convertView = mInflater.inflate(R.layout.quote_detail_model_item_layout, null);
			initModelView(convertView, (String) map.get("model_des"));
			break;
		case replyPirce:
			convertView = mInflater.inflate(R.layout.quote_detail_user_item_layout, null);
			initReplyPriceView(convertView, map);
			break;
		case replyContent:
			convertView = mInflater.inflate(R.layout.quote_detail_askprice_item_layout, null);
			initReplyContentView(convertView, map);
			break;
		case addtionContent:
			convertView = mInflater.inflate(R.layout.quote_detail_addtionask_item_layout, null);
			initAddtionContentView(convertView, map);
			break;
		case calculator:
			convertView = mInflater.inflate(R.layout.quote_detail_calculator_item_layout, null);
			initCalculatorView(convertView, map);
			break;
		case preferentialTitle:
			convertView = mInflater.inflate(R.layout.quote_detail_preferential_title_item_layout, null);
			initPreferentialTitleView(convertView, map);
			break;
		case preferentialItem:
			convertView = mInflater.inflate(R.layout.quote_detail_preferential_item_layout, null);
			initPreferentialItemView(convertView, map);
			break;
		case satisfaction:
			convertView = mInflater.inflate(R.layout.quote_detail_satisfaction_item_layout, null);
			initSatisfactionView(convertView, map);
			break;
		case company:
			convertView = mInflater.inflate(R.layout.quote_detail_company_item_layout, null);
			initCompanyView(convertView, (QuoteDetailBean.Dealer) map.get("dealer"));
			break;
		case report:
			convertView = mInflater.inflate(R.layout.quote_detail_report_item_layout, null);
			initReportView(convertView);
			break;
		case loanScheme:
			convertView = mInflater.inflate(R.layout.quote_detail_loan_item_layout, null);
			// The "project" list of loan plans is rendered into the ll_loanLayout container of the
			// inflated row.
			initLoanScheme((LinearLayout) convertView.findViewById(R.id.ll_loanLayout), (List<QuoteDetailBean.ProjectBean>) map.get("project"));
			break;
		}
		return convertView;
	}

	private void initModelView(View view, String model_des) {
		TextView textView = (TextView) view.findViewById(R.id.tv_model);
		textView.setText(model_des);
	}

	private void initReplyPriceView(View view, Map<String, Object> data) {
		final QuoteDetailBean.User user = (QuoteDetailBean.User) data.get("user");
		RoundImageView avatarView = (RoundImageView) view.findViewById(R.id.avatarIV);
		View call_phone_layout = view.findViewById(R.id.call_phone_layout);
		TextView phone = (TextView) view.findViewById(R.id.phone);
		// Type 1 shows avatar, badge and contact button; any other value hides the avatar and
		// contact button, and a missing "type" fails on unboxing.
		if ((Integer) data.get("type") == 1) {
			loadImage(user.getAvatar(), avatarView);
			view.findViewById(R.id.vipTV).setVisibility(View.VISIBLE);
			// The service badge wins over the star badge; with neither flag set, the badge view is
			// hidden.
			if (user.isIs_service()) {
				view.findViewById(R.id.vipTV).setBackgroundResource(R.drawable.is_service_icon);
			} else{
				if(user.isIs_star()){
				    view.findViewById(R.id.vipTV).setBackgroundResource(R.drawable.vip_icon);
				}else{
					view.findViewById(R.id.vipTV).setVisibility(View.GONE);
				}
			}
			
			// The contact button appears only when the phone is non-blank; the listener captures
			// the final user to build the call parameters.
			if (StringUtils.isNotBlank(user.getPhone())) {
				call_phone_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("source", "quotations");
						tempMap.put("term", "sales");
						tempMap.put("object_type", "user");
						tempMap.put("object_id", user.getUser_id());
						((GlobalVariable) mContext.getApplicationContext()).umengEvent(mContext, "INQUIRY_CONTACT");
						((GlobalVariable) mContext.getApplicationContext()).callFun(mContext, user.getPhone(), tempMap, ((Activity) mContext).getIntent());
					}
				});
				// Only gender "2" chooses the 她 wording; any other value, null included, gets 他.
				if (StringUtils.equals("2", user.getGender())) {
					phone.setText("与她联系");
				} else {
					phone.setText("与他联系");
				}
				call_phone_layout.setVisibility(View.VISIBLE);
			} else {
				call_phone_layout.setVisibility(View.GONE);
			}
		} else {
			avatarView.setVisibility(View.GONE);
			call_phone_layout.setVisibility(View.GONE);
		}
		TextView userNameView = (TextView) view.findViewById(R.id.tv_userName);
		userNameView.setText(user.getUser_name());
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		timeView.setText(Util.getCreateTime((String) data.get("first_time")));
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		priceView.setText((String) data.get("price") + "万");
		String tempStr;
		// "droped" must be present: true labels the difference 节省 (saved), false 上涨 (risen), so a
		// drop of "1.2" reads 节省1.2万.
		if ((Boolean) data.get("droped")) {
			tempStr = "节省";
		} else {
			tempStr = "上涨";
		}
		TextView difPriceView = (TextView) view.findViewById(R.id.tv_diffPrice);
		difPriceView.setText(tempStr + (String) data.get("dif_price") + "万");
		TextView expireTimeView = (TextView) view.findViewById(R.id.tv_expireTime);
		expireTimeView.setText((String) data.get("reply_overtime") + "前有效");
	}

	private void initReplyContentView(View view, Map<String, Object> data) {
		TextView firstContentView = (TextView) view.findViewById(R.id.tv_content);
		// containsKey is the test, so a key mapped to null still shows the view, with empty text.
		if (data.containsKey("first_content")) {
			firstContentView.setText((String) data.get("first_content"));
			firstContentView.setVisibility(View.VISIBLE);
		} else {
			firstContentView.setVisibility(View.GONE);
		}

		if (data.containsKey("sales_terms")) {
			List<String> sales_terms = (List<String>) data.get("sales_terms");
			GridLayout gridLayout = (GridLayout) view.findViewById(R.id.gl_content);
			gridLayout.setColumnCount(4);
			// Rows are size / 4 + 1, so 7 terms give 2 rows and 8 terms give 3, one more than
			// needed.
			gridLayout.setRowCount(sales_terms.size() / 4 + 1);
			int width = mContext.getResources().getDisplayMetrics().widthPixels - Util.dipTopx(16, mContext.getResources().getDisplayMetrics().density) * 2;
			// If dipTopx(16, ...) gives 48 and dipTopx(5, ...) gives 15 on a 1080px screen, each
			// cell is (1080 - 96 - 45) / 4 = 234 after integer division, leaving room for three
			// 5dp gaps.
			width = (width - Util.dipTopx(5, mContext.getResources().getDisplayMetrics().density) * 3) / 4;
			for (int i = 0; i < sales_terms.size(); i++) {
				TextView tempView = new TextView(mContext);
				tempView.setText(sales_terms.get(i));
				tempView.setBackgroundResource(R.drawable.quoted_price_detail_table_item_bg);
				tempView.setGravity(Gravity.CENTER);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				// Terms fill left to right, four per row: i = 5 goes to row 1, column 1.
				params.columnSpec = GridLayout.spec(i % 4, 1);
				params.rowSpec = GridLayout.spec(i / 4, 1);
				params.width = width;
				params.height = mContext.getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_height);
				params.rightMargin = Util.dipTopx(5, mContext.getResources().getDisplayMetrics().density);
				params.bottomMargin = Util.dipTopx(5, mContext.getResources().getDisplayMetrics().density);
				gridLayout.addView(tempView, params);
			}
			// Without "sales_terms" the grid keeps whatever visibility the layout gives it.
			gridLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initAddtionContentView(View view, Map<String, Object> data) {
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		// The time text is suffixed with 追加： so it reads as the lead-in to the follow-up content
		// below it.
		timeView.setText(Util.getCreateTime((String) data.get("second_time")) + "追加：");
		TextView secondContentView = (TextView) view.findViewById(R.id.tv_content);
		secondContentView.setText((String) data.get("second_content"));
	}

	private void initCalculatorView(View view, Map<String, Object> data) {
		// The whole calculator row forwards its click to the activity.
		view.setOnClickListener((QuoteDetailActivity) mContext);
	}

	private void initPreferentialTitleView(View view, Map<String, Object> data) {

	}

	private void initPreferentialItemView(View view, Map<String, Object> data) {

	}

	private void initSatisfactionView(View view, Map<String, Object> data) {
		int rating = (Integer) data.get("satisfaction");
		RatingBar scoreRB = (RatingBar) view.findViewById(R.id.scoreRB);
		// The rating is set before the listener is attached, so filling in the stored value does
		// not fire the activity's change callback.
		scoreRB.setRating(rating);
		scoreRB.setOnRatingBarChangeListener((QuoteDetailActivity) mContext);
	}

	private void initCompanyView(View view, QuoteDetailBean.Dealer dealer) {
		ImageView star_icon = (ImageView) view.findViewById(R.id.star_icon);
		if (dealer.isIs_star()) {
			star_icon.setVisibility(View.VISIBLE);
		} else {
			star_icon.setVisibility(View.GONE);
		}
		ImageView service_icon = (ImageView) view.findViewById(R.id.service_icon);
		if (dealer.isIs_service()) {
			service_icon.setVisibility(View.VISIBLE);
		} else {
			service_icon.setVisibility(View.GONE);
		}
		TextView companyView = (TextView) view.findViewById(R.id.tv_companyName);
		companyView.setText(dealer.getName());
		TextView addressView = (TextView) view.findViewById(R.id.tv_companyAddress);
		addressView.setText(dealer.getAddress());
		RelativeLayout companyLayout = (RelativeLayout) view.findViewById(R.id.ll_companyLayout);
		// The dealer rides on the view's tag so the activity's click handler can tell which dealer
		// was tapped.
		companyLayout.setTag(dealer);
		companyLayout.setOnClickListener((QuoteDetailActivity) mContext);
	}

	private void initReportView(View view) {
		TextView reportView = (TextView) view.findViewById(R.id.tv_report);
		reportView.setOnClickListener((QuoteDetailActivity) mContext);
	}

	private void initLoanScheme(LinearLayout view, final List<QuoteDetailBean.ProjectBean> projects) {
		// size is the last index, so the loop is inclusive; an empty list gives -1, adds nothing
		// and hides the more button.
		int size = projects.size() - 1;
		final List<View> views = new ArrayList<View>();
		for (int i = 0; i <= size; i++) {
			View itemView = initLoanSchemeItem(projects.get(i));
			// Inserting at childCount - 1 keeps the container's existing last child after all plan
			// rows; in an empty container the index is -1, which appends.
			view.addView(itemView, view.getChildCount() - 1);
			// Only the first plan stays visible; the rest are hidden and kept so the button can
			// toggle them.
			if (i > 0) {
				itemView.setVisibility(View.GONE);
				views.add(itemView);
			}
		}
		TextView moreBtn = (TextView) view.findViewById(R.id.more_btn);
		// The toggle appears only with two or more plans.
		if (size > 0) {
			moreBtn.setVisibility(View.VISIBLE);
			moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GlobalVariable) mContext.getApplicationContext()).umengEvent(mContext, "OFFER_LOANDISCOUNT_FOLD");
					// A tag of true means the extra plans are folded; it is set to true below
					// before any click can arrive, so the unboxing always finds a value.
					if ((Boolean) v.getTag()) {
						changeViewStatus(views, true);
						v.setTag(false);
						((TextView) v).setText("收起");
					} else {
						changeViewStatus(views, false);
						v.setTag(true);
						((TextView) v).setText("更多");
					}
				}
			});
			moreBtn.setTag(true);
		} else {
			moreBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets every given view visible when b is true and gone otherwise.
	 */
	private void changeViewStatus(List<View> views, boolean b) {
		for (View view : views) {
			view.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}

	private View initLoanSchemeItem(QuoteDetailBean.ProjectBean bean) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.quote_detail_loanscheme_item_layout, null);
		TextView titleView = (TextView) view.findViewById(R.id.loan_title);
		titleView.setText(bean.getTitle());
		// Only 超值 and 低价, compared ignoring case, show a mark; other values leave the mark view as
		// the layout defines it.
		if (StringUtils.isNotBlank(bean.getAcr())) {
			TextView markView = (TextView) view.findViewById(R.id.mark);
			if ("超值".equalsIgnoreCase(bean.getAcr())) {
				markView.setBackgroundResource(R.drawable.supervalue);
				markView.setVisibility(View.VISIBLE);
			} else if ("低价".equalsIgnoreCase(bean.getAcr())) {
				markView.setBackgroundResource(R.drawable.lowprice);
				markView.setVisibility(View.VISIBLE);
			}
		}
		List<QuoteDetailBean.ProjectTagBean> tags = bean.getTags();
		if (tags != null && !tags.isEmpty()) {
			int tagsSize = tags.size() - 1;
			for (int i = 0; i <= tagsSize; i++) {
				// Tag views are found by name, tv_tag1, tv_tag2 and so on, so tags beyond the last
				// such id in the layout are dropped.
				int id = mContext.getResources().getIdentifier("tv_tag" + (i + 1), "id", mContext.getPackageName());
				// getIdentifier returns 0 when no such id exists
				if (id == 0) {
					break;
				}
				QuoteDetailBean.ProjectTagBean tag = tags.get(i);
				TextView tagView = (TextView) view.findViewById(id);
				tagView.setText(tag.getText());
				// Type 1 gets the green background and type 2 the blue one; other types keep the
				// layout's background.
				switch (tag.getType()) {
				case 1:
					tagView.setBackgroundResource(R.drawable.loanscheme_tag_green);
					break;
				case 2:
					tagView.setBackgroundResource(R.drawable.loanscheme_tag_blue);
					break;
				}
			}
		}
		TextView priceView = (TextView) view.findViewById(R.id.price);
		priceView.setText(bean.getMin_d());
		// The plan id is stored as the tag for the activity's click handler.
		view.setTag(bean.getId());
		view.setOnClickListener((QuoteDetailActivity) mContext);
		return view;
	}

	/**
	 * Hands the url to the application's shared async loader; the callback reveals the image view
	 * and sets the drawable once it arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) mContext.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}

		});
	}
}
