/*
 * Adapts a list of QueryCarSeriesBean into rows showing the series name, brand, a min–max price
 * range in 万 and a logo. When a key is set through setKeyStr, the first case-insensitive match of
 * it in the name is coloured. Logos load asynchronously through the application's shared
 * AsyncImageLoader, and the callback fills the row's icon when the drawable arrives.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.QueryCarSeriesBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QueryCarSeriesAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is held by reference. getCount and getView read it directly, so callers change rows
	 * by changing this list.
	 */
	private List<QueryCarSeriesBean> data;
	private boolean isHistory;
	private String keyStr;

	public QueryCarSeriesAdapter(Context context, List<QueryCarSeriesBean> list) {
		mContext = context;
		data = list;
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
		// The row id is just the position, not an id taken from the bean.
		return position;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A fresh row is inflated on every call, and contentView is not used.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.query_car_series_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView brand_name = (TextView) view.findViewById(R.id.brand_name);
		TextView price = (TextView) view.findViewById(R.id.price);

		String nameStr = data.get(position).getName();
		// highlight the search key only when the name actually contains it
		if (!StringUtils.isEmpty(keyStr)
				&& nameStr.toUpperCase().indexOf(keyStr.toUpperCase()) >= 0) {
			// The span starts at the match index in the upper-cased name and ends key-length chars
			// later. For example, "Audi A4" with key "a4" matches at 5 and colours 5..7, "A4".
			SpannableStringBuilder builder = new SpannableStringBuilder(nameStr);
			builder.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.subscription_item_rim_color)), nameStr
					.toUpperCase().indexOf(keyStr.toUpperCase()), nameStr
					.toUpperCase().indexOf(keyStr.toUpperCase())
					+ keyStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			name.setText(builder);
		} else {
			name.setText(nameStr);
		}

		brand_name.setText(data.get(position).getBrand_name());
		// Each bound is parsed with Double.parseDouble, which throws NumberFormatException on
		// non-numeric text. The two formatted values are joined with "-" and the 万 suffix is
		// added.
		price.setText(Util.formatNumber(
				Double.parseDouble(data.get(position).getMin_price()), 2, 2)
				+ "-"
				+ Util.formatNumber(
						Double.parseDouble(data.get(position).getMax_price()),
						2, 2) + "万");
		ImageView icon = (ImageView) view.findViewById(R.id.history_icon);
		loadImage(data.get(position).getLogo(), icon);
		return view;
	}

	/**
	 * The loader is taken from the application context cast to GlobalVariable and is passed this
	 * class's name with the URL. The callback makes the icon visible only once a drawable is
	 * delivered.
	 */
	private void loadImage(String url, final ImageView imageView) {
		GlobalVariable appContext = (GlobalVariable) mContext
				.getApplicationContext();
		AsyncImageLoader asyncImageLoader = appContext.getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
}
