/*
 * Backs an expandable list of maintenance items grouped by category: each group is an
 * AppointMaintainItemTypeBean, and its children are the beans in that group's getItems list. Group
 * and child lookups both go through getGroup, so a missing group yields zero children and a null
 * child. Group rows use one of two layouts chosen by the group's type, and the type-2 layout shows
 * an up or down arrow for the expanded state. Child rows show a check icon, the item name and the
 * promotion price as a spanned "￥" amount.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.AppointMaintainItemBean;
import cn.com.dordevel.beans.AppointMaintainItemTypeBean;
import cn.com.dordevel.util.SpannableBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppointMaintainAdapter extends BaseExpandableListAdapter {
	/**
	 * Owned list that the callers' lists are copied into; it is never replaced, so getData returns
	 * this live backing list.
	 */
	private List<AppointMaintainItemTypeBean> data = new ArrayList<AppointMaintainItemTypeBean>();
	private Context context;

	public AppointMaintainAdapter(Context context, List<AppointMaintainItemTypeBean> data) {
		this.context = context;
		setData(data);
	}

	/**
	 * Replaces the contents rather than the list reference, and a null argument leaves the adapter
	 * empty; callers still have to call notifyDataSetChanged for the view to refresh.
	 */
	public void setData(List<AppointMaintainItemTypeBean> data) {
		clearData();
		addData(data);
	}

	public List<AppointMaintainItemTypeBean> getData() {
		return this.data;
	}

	/**
	 * Appends in the given order; null is ignored and duplicates are kept.
	 */
	public void addData(List<AppointMaintainItemTypeBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		this.data.clear();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		AppointMaintainItemTypeBean tmpAppointMaintainItemTypeBean = (AppointMaintainItemTypeBean) getGroup(groupPosition);
		// A null group counts as having no children; a non-null group must have a non-null
		// getItems list.
		return tmpAppointMaintainItemTypeBean == null ? 0 : tmpAppointMaintainItemTypeBean.getItems().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		final AppointMaintainItemTypeBean tmpAppointMaintainItemTypeBean = (AppointMaintainItemTypeBean) getGroup(groupPosition);
		return tmpAppointMaintainItemTypeBean == null ? null : tmpAppointMaintainItemTypeBean.getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Each call inflates a new group view; the passed convertView is returned unchanged only
		// when the group is null or its type is neither 1 nor 2.
		final AppointMaintainItemTypeBean tmpAppointMaintainItemTypeBean = (AppointMaintainItemTypeBean) getGroup(groupPosition);
		if (tmpAppointMaintainItemTypeBean != null) {
			// Type 1 gets the recommend layout with no arrow; type 2 gets the optional layout,
			// whose arrow shows ic_arrow_up while the group is expanded and ic_arrow_down
			// otherwise.
			if (1 == tmpAppointMaintainItemTypeBean.getType()) {
				convertView = LayoutInflater.from(context).inflate(R.layout.appoint_maintain_listview_recommend_group, parent, false);
			} else if (2 == tmpAppointMaintainItemTypeBean.getType()) {
				convertView = LayoutInflater.from(context).inflate(R.layout.appoint_maintain_listview_optional_group, parent, false);
				final ImageView arrowImage = (ImageView) convertView.findViewById(R.id.maintain_group_arrow_image);
				if (isExpanded) {
					arrowImage.setBackgroundResource(R.drawable.ic_arrow_up);
				} else {
					arrowImage.setBackgroundResource(R.drawable.ic_arrow_down);
				}
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so no view state
		// carries over from another child.
		final View view = LayoutInflater.from(context).inflate(R.layout.appoint_maintain_listview_item, parent, false);
		final ImageView checkImage = (ImageView) view.findViewById(R.id.maintain_item_check_image);
		final TextView nameText = (TextView) view.findViewById(R.id.maintain_item_name_text);
		final TextView priceText = (TextView) view.findViewById(R.id.maintain_item_price_text);

		final AppointMaintainItemBean tmpAppointMaintainItemBean = (AppointMaintainItemBean) getChild(groupPosition, childPosition);
		if (tmpAppointMaintainItemBean != null) {
			// When the child is null, the row keeps the layout's defaults for the icon, name and
			// price.
			if (tmpAppointMaintainItemBean.isChecked()) {
				checkImage.setImageResource(R.drawable.ic_selected);
			} else {
				checkImage.setImageResource(R.drawable.ic_unselected);
			}
			nameText.setText(tmpAppointMaintainItemBean.getName());
			// The int promotion price is digit-grouped before styling, e.g. 12345 becomes "12,345"
			// in a locale that uses a comma separator.
			configPriceText(priceText, formatPrice(tmpAppointMaintainItemBean.getPromotion_price()));
		}
		return view;
	}

	private void configPriceText(TextView priceText, String price) {
		// The currency sign and the number get separate span lists so the sign is drawn at 16 and
		// the amount at 20, both in orange_color; the true flag makes the sizes
		// density-independent pixels.
		final List<Object> unitStyleList = new ArrayList<Object>();
		unitStyleList.add(new AbsoluteSizeSpan(16, true));
		unitStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_color)));

		final List<Object> priceStyleList = new ArrayList<Object>();
		priceStyleList.add(new AbsoluteSizeSpan(20, true));
		priceStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_color)));

		final SpannableBuilder spannableBuilder = new SpannableBuilder();
		// The order of the two addSpanStyle calls sets the order in the text, sign before amount.
		spannableBuilder.addSpanStyle("￥", unitStyleList);
		spannableBuilder.addSpanStyle(price, priceStyleList);

		priceText.setText(spannableBuilder.build());
	}

	private String formatPrice(int price) {
		// ",###" inserts a grouping separator every three digits and prints no fraction, e.g. 1500
		// gives "1,500" and 800 gives "800"; the separator comes from the default locale.
		final DecimalFormat df = new DecimalFormat(",###");
		return df.format(price);
	}
}
