/*
 * Binds AutoWeightItemDataBean entries to inflated button rows of a weighted horizontal list. Each
 * row's width is asked from the owning AutoWeightItemHorizontalListView, which turns the item's
 * weight into pixels of the width it recorded at its last layout, so widths are 0 until that list
 * has been laid out. Rows get a rounded background built from the item's colour strings, and an
 * icon is fetched through the application's shared async image loader, whose callback shows the
 * ImageView when the drawable arrives. Recycled rows keep their child views in a Holder stored as
 * the row's tag.
 */
package cn.com.dordevel.widget.horizontallistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AutoWeightItemArrayAdapter extends ArrayAdapter<AutoWeightItemDataBean> {

	/**
	 * Owning list that converts each item's weight into a pixel width; it must be the list this
	 * adapter is attached to, or widths follow the wrong layout.
	 */
	private AutoWeightItemHorizontalListView mAutoLinkBtnHorizontalListView;
	private LayoutInflater mInflater;
	private Context mContext;

	public AutoWeightItemArrayAdapter(Context context, List<AutoWeightItemDataBean> values,
			AutoWeightItemHorizontalListView autoLinkBtnHorizontalListView) {
		super(context, R.layout.auto_weight_btn_view, values);
		mContext = context;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAutoLinkBtnHorizontalListView = autoLinkBtnHorizontalListView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only new rows are inflated and looked up; recycled rows reuse the Holder saved in their
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.auto_weight_btn_view, parent, false);
			holder = new Holder();
			holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The width is rewritten on every bind because a recycled row may carry another item's
		// width.
		ViewGroup.LayoutParams linearParams = holder.btn_layout.getLayoutParams();
		// With usableWidth 600 and weight sum 100, an item of weight 25 gets 600 * 25 / 100 = 150
		// px.
		linearParams.width = mAutoLinkBtnHorizontalListView.getWeightWidth(getItem(position).getWeight());
		holder.btn_layout.setLayoutParams(linearParams);
		holder.btn_layout.setBackgroundDrawable(buildBackgroundDrawable(getItem(position).getBackgroundColor(), getItem(
				position).getStrokeColor()));
		holder.text.setText(getItem(position).getText());
		// Color.parseColor throws on a string it cannot read, which fails the whole bind.
		holder.text.setTextColor(Color.parseColor(getItem(position).getTextColor()));

		// With a blank or null URL no load starts, and the icon view keeps the visibility and
		// drawable it already had, including those left by a recycled row.
		if (StringUtils.isNotBlank(getItem(position).getIconUrl())) {
			loadImage(getItem(position).getIconUrl(), getItem(position).getIconMd5(), holder.icon);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class Holder {
		public LinearLayout btn_layout;
		public ImageView icon;
		public TextView text;
	}

	/**
	 * Builds a new drawable per call, with a 2 dp corner radius converted to pixels through
	 * Util.dipTopx and the screen density; the 1 dp border is added only when strokeColor is
	 * non-blank.
	 */
	private GradientDrawable buildBackgroundDrawable(String backgroundColor, String strokeColor) {
		int roundRadius = Util.dipTopx(2,
				getContext().getResources().getDisplayMetrics().density);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(backgroundColor));
		gd.setCornerRadius(roundRadius);
		if (StringUtils.isNotBlank(strokeColor)) {
			gd.setStroke(Util.dipTopx(1,
					getContext().getResources().getDisplayMetrics().density), Color.parseColor(strokeColor));
		}
		return gd;
	}

	/**
	 * Passes this class name and the md5 to the application's AsyncImageLoader; the application
	 * context must be a GlobalVariable or the cast throws.
	 */
	private void loadImage(String url, String md5, final ImageView imageView) {
		((GlobalVariable) mContext.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), md5, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

}
