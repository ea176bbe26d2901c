/*
 * Fills the list rows of one inquiry page, one row per seller or dealer reply. The owning fragment
 * supplies the reply list with setData and the model's reference price with setCar_old_price
 * before attaching the adapter. Each row shows the replier's avatar, star badge and name, the
 * quoted price, and the difference from the reference price as a drop or a rise. It also shows an
 * optional call button and the first and follow-up offer texts. The context must be an Activity,
 * because the call handler and loadImage cast it to one.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.QuotedPriceHistoryBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SeriesQuotedHistoryAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by setData, which keeps the caller's list rather than copying it; row
	 * indexes here match indexes in that list.
	 */
	private List<QuotedPriceHistoryBean> data = new ArrayList<QuotedPriceHistoryBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Reference price each reply is compared against; when left at 0, every positive reply price
	 * is shown as a rise.
	 */
	private double car_old_price = 0;

	public SeriesQuotedHistoryAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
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
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's default visibility and text color. That is why the red color below
		// never needs resetting.
		View view = inflater.inflate(
				R.layout.series_quoted_history_page_item, null);
		final QuotedPriceHistoryBean item = data.get(position);
		RoundImageView avatar = (RoundImageView) view
				.findViewById(R.id.sale_avatar);
		ImageView vip = (ImageView) view.findViewById(R.id.sale_vip);
		TextView sale_name = (TextView) view.findViewById(R.id.sale_name);
		TextView car_price = (TextView) view.findViewById(R.id.car_price);
		RelativeLayout phone_layout = (RelativeLayout) view
				.findViewById(R.id.call_phone_layout);
		TextView create_time = (TextView) view.findViewById(R.id.create_time);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView content = (TextView) view.findViewById(R.id.content);
		LinearLayout additional_layout = (LinearLayout) view
				.findViewById(R.id.additional_layout);
		TextView additional_content = (TextView) view
				.findViewById(R.id.additional_content);

		// With no avatar URL the layout's default image stays and the avatar gets no click
		// handler. Otherwise a placeholder chosen by reply type is shown (type 1 gets the sales
		// logo, any other type the dealer avatar), and the asynchronous load replaces it later.
		if (StringUtils.isNotEmpty(item.getReply_user_avatar())) {
			if (1 == item.getReply_type()) {
				avatar.setImageDrawable(context.getResources().getDrawable(
						R.drawable.default_sale_logo_n));
			} else {
				avatar.setImageDrawable(context.getResources().getDrawable(
						R.drawable.default_dealer_avatar_n));
			}
			loadImage(item.getReply_user_avatar(), avatar);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SalerHomeActivity.class);
					intent.putExtra("sales_id", item.getReply_user_id());
					context.startActivity(intent);
				}
			});
		}

		if (item.isReply_user_is_star()) {
			vip.setVisibility(View.VISIBLE);
		} else {
			vip.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(item.getReply_user_name())) {
			sale_name.setVisibility(View.VISIBLE);
			sale_name.setText(item.getReply_user_name());
		} else {
			sale_name.setVisibility(View.GONE);
		}

		// The reply price appears to be in units of ten thousand, since the formatted number is
		// suffixed with 万.
		car_price.setText(Util.formatNumber(item.getReply_price(), 2, 2) + "万");

		// The call button appears only when a phone number exists. The click builds a tracking map
		// whose term and object_type depend on reply type: 1 gives sales/user, anything else
		// dealer/dealer. The map is passed with the number and the Activity's Intent to callFun.
		if (StringUtils.isNotEmpty(item.getPhone())) {
			phone_layout.setVisibility(View.VISIBLE);
			phone_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("source", "ask_history");
					if (1 == item.getReply_type()) {
						tempMap.put("term", "sales");
						tempMap.put("object_type", "user");
						tempMap.put("object_id", item.getReply_user_id());
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"ENQUIRYHISTORY_CALL_CLICK");
					} else {
						tempMap.put("term", "dealer");
						tempMap.put("object_type", "dealer");
						tempMap.put("object_id", item.getReply_user_id());
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context,
										"ENQUIRYHISTORY_STORE_CALL_CLICK");
					}
					((GlobalVariable) context.getApplicationContext())
							.callFun(context, item.getPhone(), tempMap,
									((Activity) context).getIntent());
				}
			});
		} else {
			phone_layout.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(item.getFirst_time())) {
			create_time.setVisibility(View.VISIBLE);
			create_time.setText(Util.getCreateTime(item.getFirst_time()));
		} else {
			create_time.setVisibility(View.GONE);
		}
		// BigDecimal.compareTo returns -1, 0 or 1. Example: reference 20.5 and reply 19.8 gives 1,
		// so the row reads 降 plus the formatted 0.7. Reference 20 and reply 21.3 gives -1, so the
		// row reads 涨 plus the absolute difference 1.3 and turns the text red. Equal prices give
		// the fixed 降 0万.
		String price = "";
		BigDecimal old_price = new BigDecimal(car_old_price);
		BigDecimal reply_price = new BigDecimal(item.getReply_price());
		if (old_price.compareTo(reply_price) == 1) {
			price = "降 "
					+ Util.formatNumber(car_old_price - item.getReply_price(),
							2, 2) + "万";
		} else if (old_price.compareTo(reply_price) == 0) {
			price = "降 0万";
		} else {
			price = "涨 "
					+ Util.formatNumber(
							Math.abs(car_old_price - item.getReply_price()), 2,
							2) + "万";
			description.setTextColor(context.getResources().getColor(
					R.color.red_color));
		}

		description.setText(price);

		if (StringUtils.isNotEmpty(item.getFirst_content())) {
			content.setVisibility(View.VISIBLE);
			content.setText(item.getFirst_content());
		} else {
			// An empty first offer keeps the view visible and shows a fixed placeholder text
			// instead of hiding it.
			content.setText("暂无其他优惠");
		}

		// A follow-up is shown only when its time is non-empty and not the literal "0"; the text
		// is the formatted time, 追加：, then the follow-up content.
		if (StringUtils.isNotEmpty(item.getSecond_time())
				&& !"0".equals(item.getSecond_time())) {
			additional_layout.setVisibility(View.VISIBLE);
			additional_content.setText(Util.getCreateTime(item
					.getSecond_time()) + "追加：" + item.getSecond_content());
		} else {
			additional_layout.setVisibility(View.GONE);
		}
		return view;
	}

	public List<QuotedPriceHistoryBean> getData() {
		return data;
	}

	public void setData(List<QuotedPriceHistoryBean> data) {
		this.data = data;
	}

	public double getCar_old_price() {
		return car_old_price;
	}

	public void setCar_old_price(double car_old_price) {
		this.car_old_price = car_old_price;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imagePath
	 * @param imageView
	 */
	private void loadImage(String imagePath, final ImageView imageView) {
		((GlobalVariable) ((Activity) context).getApplication())
				.getAsyncImageLoader().loadDrawable(imagePath,
						getClass().getName(), new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}

						});
	}
}
