/*
 * Feeds an expandable list in which each group is a city and its children are either that city's
 * sales consultants or, when it has none, its dealers. Group and child lookups, counts and views
 * all read the same list set through setData. They pick the sales list whenever it is non-empty
 * and the dealer list otherwise, so child counts and child rows agree. Group rows carry edit and
 * delete buttons that call back into the hosting InquiryCityActivity; delete changes the shared
 * list in place and then redraws. Consultant avatars are fetched through the application's
 * AsyncImageLoader.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.InquiryCityBaseBean.CityBean;
import cn.com.dordevel.beans.InquiryCityBaseBean.DealerBean;
import cn.com.dordevel.beans.InquiryCityBaseBean.SalesBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.widget.RoundImageView;

import java.util.List;

public class InquiryCityAdapter extends BaseExpandableListAdapter {

	private Context context = null;

	/**
	 * City groups shown by the list; getData returns this same reference, so deletions made from a
	 * group row are visible to whoever holds it.
	 */
	private List<CityBean> dataList = null;

	private LayoutInflater inflater = null;

	/**
	 * The context is later cast to InquiryCityActivity for button callbacks and to Activity for
	 * the image loader, so it must be that activity.
	 */
	public InquiryCityAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the caller must notify the adapter for the list to redraw.
	 */
	public void setData(List<CityBean> newList) {
		this.dataList = newList;
	}

	public List<CityBean> getData() {
		return dataList;
	}

	/**
	 * Uses the same sales-over-dealers choice as getChildrenCount; returns null with no data or
	 * when both lists are empty.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (dataList != null && dataList.size() > 0) {
			List<SalesBean> sales = dataList.get(groupPosition).getSales();
			List<DealerBean> dealers = dataList.get(groupPosition).getDealers();
			if (sales != null && !sales.isEmpty())
				return sales.get(childPosition);
			else if (dealers != null && !dealers.isEmpty())
				return dealers.get(childPosition);
		}
		return null;
	}

	/**
	 * Child and group ids are simply their positions within the current data.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (dataList != null && dataList.size() > 0) {
			// A group position past the end yields zero children instead of an exception.
			if (groupPosition <= dataList.size() - 1) {
				List<SalesBean> sales = dataList.get(groupPosition).getSales();
				List<DealerBean> dealers = dataList.get(groupPosition)
						.getDealers();
				if (sales != null && !sales.isEmpty())
					return sales.size();
				else if (dealers != null && !dealers.isEmpty())
					return dealers.size();
			}

		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (dataList != null && dataList.size() > 0) {
			return dataList.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		// 将分好组的数据返回
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * A new row layout is inflated on every call rather than reusing convertView; with no data or
	 * both lists empty, the incoming convertView is returned unchanged.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 子view更新
		if (dataList != null && dataList.size() > 0) {
			List<SalesBean> sales = dataList.get(groupPosition).getSales();
			List<DealerBean> dealers = dataList.get(groupPosition).getDealers();
			if (sales != null && !sales.isEmpty()) {
				convertView = inflater.inflate(R.layout.inquiry_city_child, null);
				String avatarUrl = sales.get(childPosition).getAvatar();
				String saleName = sales.get(childPosition).getName();
				String distanceDes = sales.get(childPosition).getDistance();
				float satisfaction = sales.get(childPosition)
						.getSatisfaction();
				String dealer_category = sales.get(childPosition).getCategory();
				String dealer_name = sales.get(childPosition).getCompany();
				RoundImageView avatar = (RoundImageView) convertView
						.findViewById(R.id.sale_avatar_iv);
				loadImage(avatarUrl, avatar);
				ImageView vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
				if(sales.get(childPosition).isIs_star())
				{
					vipIcon.setVisibility(View.VISIBLE);
				}else{
					vipIcon.setVisibility(View.GONE);
				}
				TextView sale_name_tv = (TextView) convertView
						.findViewById(R.id.sale_name_tv);
				sale_name_tv.setText(saleName);
				TextView distance_tv = (TextView) convertView
						.findViewById(R.id.distance_tv);
				// Skips the label for a missing, empty or zero distance; for "3.5" the text
				// becomes 距离3.5km.
				if (distanceDes != null && !"".equals(distanceDes) && !"0.0".equals(distanceDes))
					distance_tv.setText("距离" + distanceDes + "km");
				RatingBar satisfaction_rb = (RatingBar) convertView
						.findViewById(R.id.satisfaction_ratingbar);
				satisfaction_rb.setRating(satisfaction);
				TextView dealer_category_tv = (TextView) convertView
						.findViewById(R.id.dealer_category_tv);
				dealer_category_tv.setText(dealer_category);
				TextView dealer_name_tv = (TextView) convertView
						.findViewById(R.id.dealer_name_tv);
				dealer_name_tv.setText(dealer_name);
				View childItemDividerLine = convertView
						.findViewById(R.id.childItemDividerLine);
				// Hides the divider only under the first city's last child when more than one city
				// exists; with two cities, group 0's last child has no divider while group 1's
				// last child keeps its divider.
				if (isLastChild && dataList.size() != 1
						&& groupPosition == 0) {
					childItemDividerLine.setVisibility(View.GONE);
				}
			} else if (dealers != null && !dealers.isEmpty()) {
				// Dealer-only rows use a smaller layout with no avatar, rating or VIP icon.
				convertView = inflater.inflate(
						R.layout.inquiry_city_child_s, null);
				String dealer_name = dealers.get(childPosition).getCompany();
				String dealer_category = dealers.get(childPosition).getCategory();
				String distanceStr = dealers.get(childPosition).getDistance();
				TextView dealer_name_tv = (TextView) convertView
						.findViewById(R.id.dealer_name_tv);
				dealer_name_tv.setText(dealer_name);
				TextView dealer_category_tv = (TextView) convertView
						.findViewById(R.id.dealer_category_tv);
				dealer_category_tv.setText(dealer_category);
				TextView distance_tv = (TextView) convertView
						.findViewById(R.id.distance_tv);
				if (distanceStr != null && !"".equals(distanceStr) && !"0.0".equals(distanceStr))
					distance_tv.setText("距离" + distanceStr + "km");
				View childItemDividerLine = convertView
						.findViewById(R.id.childItemDividerLine);
				if (isLastChild && dataList.size() != 1
						&& groupPosition == 0) {
					childItemDividerLine.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Builds the city header, wires its edit and delete buttons, and on every call asks the
	 * activity to show its add-city button. Unlike the other lookups it does not check dataList
	 * for null before indexing.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final CityBean bean = dataList.get(groupPosition);
		convertView = inflater.inflate(R.layout.inquiry_city_group, null);
		TextView cityTv = (TextView) convertView.findViewById(R.id.city_tv);
		TextView askDesTv = (TextView) convertView
				.findViewById(R.id.ask_des_tv);
		LinearLayout deleteBtn = (LinearLayout) convertView
				.findViewById(R.id.deleteBtn);
		LinearLayout editBtn = (LinearLayout) convertView
				.findViewById(R.id.editBtn);
		ImageView deleteIv = (ImageView) convertView
				.findViewById(R.id.deleteIv);

		cityTv.setText(bean.getCity());
		List<SalesBean> sales = bean.getSales();
		if (sales != null && !sales.isEmpty()) {
			// 当有至少一个顾问时
			askDesTv.setText(bean.getAsk_des() + "位销售顾问");
		} else {
			// 没有顾问时，显示只有几家店询价
			askDesTv.setText(bean.getAsk_des() + "家4S销售店");
		}

		// Editing passes the city id back to the activity rather than changing the list here.
		editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((InquiryCityActivity) context).editCity(bean.getCity_id());
			}
		});
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// groupPosition is the value captured when this header was drawn;
				// notifyDataSetChanged rebuilds every header, so each listener is recreated with
				// its current position, and the activity is then told the city set changed.
				dataList.remove(groupPosition);
				notifyDataSetChanged();
				((InquiryCityActivity) context).setResultData(true);
			}
		});
		// With a single city the delete button is disabled and shown with the greyed icon, so this
		// button can never empty the list.
		if (dataList.size() < 2) {
			deleteBtn.setEnabled(false);
			deleteIv.setBackgroundResource(R.drawable.undelete_city_icon);
		} else {
			deleteBtn.setEnabled(true);
			deleteIv.setBackgroundResource(R.drawable.delete_city_icon);
		}
		((InquiryCityActivity) context).showAddCityBtn();
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/* 根据图片的网络地址，异步加载图片 */
	private void loadImage(String url, final ImageView imageView) {

		/* 得到异步加载mode */

		AsyncImageLoader imageLoader = ((GlobalVariable) ((Activity) context)
				.getApplication()).getAsyncImageLoader();

		/* 回调函数 */
		ImageCallback callback = new ImageCallback() {

			// Runs when the loader delivers the drawable; it reveals the view before setting the
			// image. Requests are tagged with this adapter's class name.
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE); // 设置图片可显示
				imageView.setImageDrawable(imageDrawable);
			}
		};

		/* 开启异步加载 */
		imageLoader.loadDrawable(url, this.getClass()
				.getName(), callback);

	}

}
