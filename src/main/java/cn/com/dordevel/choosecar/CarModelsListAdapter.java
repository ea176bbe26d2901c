/*
 * Adapter for the brand's series list, holding a flat list in which each entry carries its own
 * view type. Type 0 entries are sub-brand headers, which PinnedSectionListView keeps pinned at the
 * top. Type 1 entries are series rows showing a logo, a name and a guide price range. Logos are
 * fetched asynchronously through the application's image loader.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarSeriesTypeBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

public class CarModelsListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context context = null;
	private List<CarSeriesTypeBean> data = null;
	private LayoutInflater mInflater = null;

	public CarModelsListAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns 0 until setData is called, so the adapter can be queried before the database
		// load finishes.
		return data != null ? data.size() : 0;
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
		// A fresh view is inflated on every call and the passed convertView is replaced, so each
		// row's layout matches its own type.
		final CarSeriesTypeBean item = data.get(position);
		final int view_type = item.getView_type();
		ImageView car_logo;
		TextView car_name;
		TextView car_price;
		TextView car_subbrand_name;
		switch (view_type) {
			case 0:
				convertView = mInflater.inflate(R.layout.car_models_list_header, null);
				car_subbrand_name = (TextView) convertView.findViewById(R.id.car_subbrand_name);
				car_subbrand_name.setText(item.getName());
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.car_models_list_item, null);
				car_logo = (ImageView) convertView.findViewById(R.id.car_logo);
				loadImage(item.getLogo(), car_logo);
				car_name = (TextView) convertView.findViewById(R.id.car_name);
				car_price = (TextView) convertView.findViewById(R.id.car_price);
				car_name.setText(item.getName());
				// Both price bounds must parse as doubles; a null or non-numeric value makes
				// Double.parseDouble throw. The range is shown followed by 万, the ten-thousand
				// unit.
				car_price.setText("指导价：" + Util.formatNumber(Double.parseDouble(item.getMin_price()), 2, 2) + "-"
						+ Util.formatNumber(Double.parseDouble(item.getMax_price()), 2, 2) + "万");
				break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).getView_type();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only sub-brand headers stay pinned while scrolling.
		return viewType == 0;
	}

	public List<CarSeriesTypeBean> getData() {
		return data;
	}

	public void setData(List<CarSeriesTypeBean> data) {
		this.data = data;
	}

	/**
	 * The context must be an Activity whose application is GlobalVariable. The callback makes the
	 * ImageView visible and sets the loaded drawable on it.
	 */
	private void loadImage(String url, final ImageView imageView) {

		((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});

	}

}
