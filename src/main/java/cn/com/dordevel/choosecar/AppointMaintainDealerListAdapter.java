/*
 * List adapter that shows one row per dealer, with star and service badges, name, price or a
 * no-cooperation note, address, distance and business hours. Rows are recycled, and a ViewHolder
 * is stored in each view's tag. The adapter itself is the click listener for every row's appoint
 * text. During binding the row position is stored as that view's tag, and onClick reads it back to
 * find the dealer and pass it to AppointMaintainDealerListActivity.handlerAppointDealer.
 */
package cn.com.dordevel.choosecar;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.AppointMaintainDealerBean;
import cn.com.dordevel.util.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppointMaintainDealerListAdapter extends BaseAdapter
		implements
			View.OnClickListener {
	public static final String TAG = AppointMaintainDealerListAdapter.class
			.getSimpleName();

	/**
	 * Owned backing list; setData and addData copy into it, and getData exposes it directly.
	 */
	private List<AppointMaintainDealerBean> data = new ArrayList<AppointMaintainDealerBean>();

	private AppointMaintainDealerListActivity activity;

	public AppointMaintainDealerListAdapter(
			AppointMaintainDealerListActivity activity,
			List<AppointMaintainDealerBean> data) {
		this.activity = activity;
		setData(data);
	}

	/**
	 * Clears the list and then copies the new items in, so null leaves it empty; the caller must
	 * call notifyDataSetChanged, as the activity does after setData.
	 */
	public void setData(List<AppointMaintainDealerBean> data) {
		clearData();
		addData(data);
	}

	public List<AppointMaintainDealerBean> getData() {
		return this.data;
	}

	public void addData(List<AppointMaintainDealerBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		this.data.clear();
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
		ViewHolder holder;
		// Child views are looked up only once for each newly inflated row, and recycled rows reuse
		// the holder from the tag. Every field below is therefore set on both branches of each
		// condition, so a recycled row does not show an earlier dealer's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.appoint_maintain_dealer_list_item, parent, false);
			holder = new ViewHolder();
			holder.starImage = (ImageView) convertView
					.findViewById(R.id.dealer_is_star_image);
			holder.serviceImage = (ImageView) convertView
					.findViewById(R.id.dealer_is_service_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.dealer_name_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.dealer_price_text);
			holder.addressText = (TextView) convertView
					.findViewById(R.id.dealer_address_text);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.dealer_distance_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.dealer_time_text);
			holder.appointText = (TextView) convertView
					.findViewById(R.id.dealer_appoint_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppointMaintainDealerBean dealerBean = (AppointMaintainDealerBean) getItem(position);
		if (dealerBean != null) {
			// Both badges are set to VISIBLE or GONE explicitly for the recycling reason above.
			if (dealerBean.isIs_star()) {
				holder.starImage.setVisibility(View.VISIBLE);
			} else {
				holder.starImage.setVisibility(View.GONE);
			}
			if (dealerBean.isIs_service()) {
				holder.serviceImage.setVisibility(View.VISIBLE);
			} else {
				holder.serviceImage.setVisibility(View.GONE);
			}
			holder.nameText.setText(dealerBean.getName());
			// Only a cooperation value of 1 shows the price as a "￥" amount, e.g. price 200 gives
			// "￥200"; any other value shows the gray placeholder text instead.
			if (1 == dealerBean.getCooperation()) {
				configPriceText(holder.priceText,
						String.valueOf(dealerBean.getPrice()));
			} else {
				holder.priceText.setTextColor(activity.getResources()
						.getColor(R.color.gray_color3));
				holder.priceText.setText("暂无合作");
			}
			holder.addressText.setText(dealerBean.getAddress());
			configDistanceText(holder.distanceText, dealerBean.getDistance());
			// isNotEmpty is false for null or "", so hours appear only when both halves are
			// present, e.g. "08:30" and "17:30" are joined as "08:30 - 17:30" after the label;
			// otherwise the placeholder is shown.
			if (StringUtils.isNotEmpty(dealerBean.getAm_hours())
					&& StringUtils.isNotEmpty(dealerBean.getPm_hours())) {
				holder.timeText.setText("营业时间：" + dealerBean.getAm_hours()
						+ " - " + dealerBean.getPm_hours());
			} else {
				holder.timeText.setText("营业时间：暂无");
			}

			// The position is tagged again on every bind, because a recycled view may still carry
			// an older position.
			holder.appointText.setTag(position);
			holder.appointText.setOnClickListener(this);
		}
		return convertView;
	}

	private void configPriceText(TextView priceText, String price) {
		final List<Object> unitStyleList = new ArrayList<Object>();
		unitStyleList.add(new AbsoluteSizeSpan(16, true));
		unitStyleList.add(new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.orange_color)));

		final List<Object> priceStyleList = new ArrayList<Object>();
		// The amount is drawn at 22 and the sign at 16, both in orange_color.
		priceStyleList.add(new AbsoluteSizeSpan(22, true));
		priceStyleList.add(new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.orange_color)));

		final SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle("￥", unitStyleList);
		spannableBuilder.addSpanStyle(price, priceStyleList);

		priceText.setText(spannableBuilder.build());
	}

	/**
	 * The label is gray at 14 and the value is orange at 14; the distance is used as given with
	 * "KM" appended, e.g. "3.2" becomes "3.2KM".
	 */
	private void configDistanceText(TextView distanceText, String distance) {
		final List<Object> unitStyleList = new ArrayList<Object>();
		unitStyleList.add(new AbsoluteSizeSpan(14, true));
		unitStyleList.add(new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.gray_color2)));

		final List<Object> distanceStyleList = new ArrayList<Object>();
		distanceStyleList.add(new AbsoluteSizeSpan(14, true));
		distanceStyleList.add(new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.orange_color)));

		final SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle("距离 ", unitStyleList);
		spannableBuilder.addSpanStyle(distance + "KM", distanceStyleList);

		distanceText.setText(spannableBuilder.build());
	}

	private void onAppointClick(View view) {
		// Reads the position that getView stored as this view's tag; a view without an Integer tag
		// would fail this cast.
		int position = (Integer) view.getTag();
		final AppointMaintainDealerBean dealerBean = (AppointMaintainDealerBean) getItem(position);
		activity.handlerAppointDealer(dealerBean);
	}

	@Override
	public void onClick(final View view) {
		// Dispatches on the view id; in this adapter only the appoint text is given this listener.
		switch (view.getId()) {
			case R.id.dealer_appoint_text :
				onAppointClick(view);
				break;

			default :
				break;
		}
	}

	/**
	 * Holds a row's child views so findViewById runs only once for each inflated row.
	 */
	private class ViewHolder {
		public ImageView starImage;
		public ImageView serviceImage;
		public TextView nameText;
		public TextView priceText;
		public TextView addressText;
		public TextView distanceText;
		public TextView timeText;
		public TextView appointText;
	}
}
