/*
 * Binds garage car beans to list rows using two row layouts, picked by the activity's action-mode
 * flag: a normal row with the series picture and registration month, and a selection row with a
 * check icon. The adapter owns one list; setData refills it and getData exposes it directly, so
 * the activity can remove rows from it in place. Item ids are the positions, which the activity
 * uses as indexes.
 */
package cn.com.dordevel.choosecar;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.GarageBaseBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *车库适配器。
 */
public class GarageAdapter extends BaseAdapter {
	
	/**
	 * Used as the context for inflation and resources, and read on every getView for the current
	 * mode.
	 */
	private GarageActivity activity;
	/**
	 * Never null. setData copies the given elements into this list rather than keeping the
	 * caller's list.
	 */
	private List<GarageBaseBean.GarageDataBean> data = new ArrayList<GarageBaseBean.GarageDataBean>();

	public GarageAdapter(GarageActivity activity, List<GarageBaseBean.GarageDataBean> data) {
		this.activity = activity;
		setData(data);
	}

	/**
	 * 设置列表数据.
	 */
	public void setData(List<GarageBaseBean.GarageDataBean> data) {
		// Clearing first makes setData a full replacement; a null argument leaves the list empty.
		clearData();
		addData(data);
	}

	/**
	 * Returns the live list, not a copy; changes show after notifyDataSetChanged.
	 */
	public List<GarageBaseBean.GarageDataBean> getData() {
		return this.data;
	}
	/**
	 * 添加列表数据.
	 */
	public void addData(List<GarageBaseBean.GarageDataBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	/**
	 * 清除列表数据.
	 */
	public void clearData() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for positions outside the list; the activity filters out the footer id -1 before
		// calling.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so GarageActivity can cast it back to an index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because the mode is read on each call, notifyDataSetChanged after a mode switch redraws
		// every visible row in the new layout.
		return activity.isActionMode() ? getActionView(position, convertView, parent)
				: getNormalView(position, convertView, parent);
	}

	public View getNormalView(int position, View convertView, ViewGroup parent) {
		NormalViewHolder holder;
		// A recycled view is reused only when its holder is of this type; a row left over from
		// action mode is inflated afresh.
		if (convertView != null && convertView.getTag() instanceof NormalViewHolder) {
			holder = (NormalViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.garage_list_item_layout, parent, false);
			holder = new NormalViewHolder();
			holder.modelImage = (ImageView) convertView.findViewById(R.id.garage_item_model_image);
			holder.seriesText = (TextView) convertView.findViewById(R.id.garage_item_series_text);
			holder.licenseText = (TextView) convertView.findViewById(R.id.garage_item_license_text);
			holder.modelText = (TextView) convertView.findViewById(R.id.garage_item_model_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.garage_item_date_text);
			convertView.setTag(holder);
		}
		GarageBaseBean.GarageDataBean dataBean = (GarageBaseBean.GarageDataBean) getItem(position);
		if (dataBean != null) {
			GarageBaseBean.SeriesBean series = dataBean.getSeries();
			GarageBaseBean.ModelBean model = dataBean.getModel();
			// The picture comes from the series, not the model.
			loadImage(series.getPic(), holder.modelImage);
			holder.seriesText.setText(series.getName());

			// A set license is shown uppercased in orange; a blank one shows a prompt in gray.
			if (StringUtils.isNotBlank(dataBean.getLicense())) {
				holder.licenseText.setText(StringUtils.upperCase(dataBean.getLicense()));
				holder.licenseText.setTextColor(activity.getResources().getColor(R.color.orange_color));
			} else {
				holder.licenseText.setText("需完善车牌信息");
				holder.licenseText.setTextColor(activity.getResources().getColor(R.color.gray_color3));
			}

			holder.modelText.setText(model.getFull_name());
			// The month is parsed with the pattern yyyy-MM and shown as year plus unpadded month.
			// A blank month clears the text, so a recycled row shows no stale date.
			if (StringUtils.isNotBlank(dataBean.getMonth())) {
				holder.dateText.setText("上牌日期："
						+ Util.getDateTimeStr(
								Util.getDateTime(dataBean.getMonth(), "yyyy-MM"), "yyyy年M月"));
			} else {
				holder.dateText.setText("");
			}
		}

		return convertView;
	}

	/**
	 * 编辑状态的视图。
	 */
	private View getActionView(int position, View convertView,
			ViewGroup parent) {
		ActionViewHolder holder;
		if (convertView != null
				&& convertView.getTag() instanceof ActionViewHolder) {
			holder = (ActionViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.garage_list_item_action_layout, parent, false);
			holder = new ActionViewHolder();
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.garage_item_check_image);
			holder.seriesText = (TextView) convertView
					.findViewById(R.id.garage_item_series_text);
			holder.modelText = (TextView) convertView
					.findViewById(R.id.garage_item_model_text);
			holder.licenseText = (TextView) convertView
					.findViewById(R.id.garage_item_license_text);
			convertView.setTag(holder);
		}
		GarageBaseBean.GarageDataBean dataBean = (GarageBaseBean.GarageDataBean) getItem(position);
		if (dataBean != null) {
			GarageBaseBean.SeriesBean series = dataBean.getSeries();
			GarageBaseBean.ModelBean model = dataBean.getModel();
			// The icon follows the bean's checked flag, which GarageActivity flips on each tap.
			if (dataBean.isChecked()) {
				holder.checkImage.setImageResource(R.drawable.ic_checked);
			} else {
				holder.checkImage.setImageResource(R.drawable.ic_unchecked);
			}
			holder.seriesText.setText(series.getName());
			holder.modelText.setText(model.getFull_name());
			if (StringUtils.isNotBlank(dataBean.getLicense())) {
				holder.licenseText.setText(StringUtils.upperCase(dataBean
						.getLicense()));
				holder.licenseText.setTextColor(activity.getResources().getColor(R.color.orange_color));
			} else {
				holder.licenseText.setText("需完善车牌信息");
				holder.licenseText.setTextColor(activity.getResources().getColor(R.color.gray_color3));
			}
		}
		return convertView;
	}

	/**
	 * Loads the series picture asynchronously. The callback writes into the ImageView it was
	 * given, unless that view has since been bound to another picture.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		// The URL stored as the tag marks which picture this view currently expects; the callback
		// compares against it.
		imageView.setTag(url);
		((GlobalVariable) activity.getApplicationContext())
		.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						Object tag = imageView.getTag();
						if (url == null ? tag != null : !url.equals(tag)) {
							return;
						}
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/** 普通状态的布局. */
	private class NormalViewHolder {
		public ImageView modelImage;
		public TextView seriesText;
		public TextView licenseText;
		public TextView modelText;
		public TextView dateText;
	}

	/** 编辑状态的布局. */
	private class ActionViewHolder {
		public ImageView checkImage;
		public TextView seriesText;
		public TextView modelText;
		public TextView licenseText;
	}
}
