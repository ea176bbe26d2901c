/*
 * Supplies rows for a pinned-section list of car series. Each bean's view type picks the row: type
 * 0 is a header row showing a brand name, and type 1 is an item row showing a logo and a name.
 * Callers hand the list in through setData, and the count stays zero until they do. Header rows
 * report themselves as pinned, which lets the list keep the current brand header on screen. Logos
 * load asynchronously through the application-wide image loader, and its callback sets the
 * drawable on the image view captured for that row.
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
import cn.com.dordevel.beans.ChooseMycarSeriesTypeBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

/**
 * 选择车型车系适配器
 * 
 * @ClassName: ChooseMyCarSeriesListAdapter
 * 
 */
public class ChooseMyCarSeriesListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context context = null;
	/**
	 * Stays null until setData is called, so getCount returns 0 before then. getItem, getView and
	 * getItemViewType index it directly and must not run earlier.
	 */
	private List<ChooseMycarSeriesTypeBean> data = null;
	private LayoutInflater mInflater = null;

	public ChooseMyCarSeriesListAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh layout is inflated on every call and convertView is not reused. A view type other
	 * than 0 or 1 falls to default and returns whatever convertView was passed in.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseMycarSeriesTypeBean bean = data.get(position);
		int type = bean.getView_type();
		switch (type) {
		case 0://品牌
			convertView = mInflater.inflate(R.layout.choose_mycar_series_list_header, null);
			TextView car_subbrand_name = (TextView) convertView
					.findViewById(R.id.car_subbrand_name);
			car_subbrand_name.setText(bean.getBrandName());
			break;
		case 1:
			convertView = mInflater.inflate(R.layout.choose_mycar_series_list_item, null);
			final ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);// 车的标志
			// The logo arrives later through the loader callback. If several loads for this image
			// view finish, whichever callback runs last sets the drawable.
			loadImage(bean.getPic(), car_logo);
			TextView car_name = (TextView) convertView.findViewById(R.id.car_name);// 车的型号
			car_name.setText(bean.getName());
			break;
		default:
			break;

		}
		return convertView;
	}

	
	@Override
	public int getItemViewType(int position) {
		ChooseMycarSeriesTypeBean bean = data.get(position);
		return bean.getView_type();
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, because the list expects view types
		// from 0 to this count minus one. Adding a third row kind means raising this number.
		return 2;
	}

	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}

	public List<ChooseMycarSeriesTypeBean> getData() {
		return data;
	}

	public void setData(List<ChooseMycarSeriesTypeBean> data) {
		this.data = data;
	}

	/**
	 * The context given to the constructor must be an Activity whose application is
	 * GlobalVariable, otherwise these casts throw ClassCastException. The adapter's class name is
	 * passed to the loader along with the URL.
	 */
	private void loadImage(String url, final ImageView imageView) {
		final GlobalVariable application = (GlobalVariable) ((Activity) context)
				.getApplication();
		application.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

}
