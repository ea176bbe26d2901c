/*
 * Binds car series search results into a list: the caller hands over a series list through
 * setData, and getView turns each entry into a row with a logo, a name and a price range in units
 * of 万. The logo is fetched through the application-wide AsyncImageLoader, whose callback shows
 * the image once it arrives.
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
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;

public class ChooseCarByRequirementResultAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CarSeriesBean> dataList;

	public ChooseCarByRequirementResultAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<CarSeriesBean> dataList) {
		this.dataList = dataList;
	}

	public ArrayList<CarSeriesBean> getData() {
		return this.dataList;
	}

	@Override
	public int getCount() {
		// A list that was never set reads as empty, so the list view can be attached before any
		// data arrives.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so nothing from a recycled view carries over between
		// positions.
		convertView = LayoutInflater.from(context).inflate(R.layout.choosecar_requirement_result_item, null);
		ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);
		TextView seriesNameTv = (TextView) convertView.findViewById(R.id.seriesNameTv);
		TextView priceTv = (TextView) convertView.findViewById(R.id.priceTv);
		CarSeriesBean bean = dataList.get(position);
		loadImage(bean.getLogo(), car_logo);
		seriesNameTv.setText(bean.getName());
		// Both price bounds pass through Util.formatNumber with the same two arguments, giving
		// text shaped like "指导价：min-max万".
		priceTv.setText(
				"指导价：" + Util.formatNumber(Double.valueOf(bean.getMin_price()), 2, 2) + "-" + Util.formatNumber(Double.valueOf(bean.getMax_price()), 2, 2) + "万");

		return convertView;
	}

	private void loadImage(String url, final ImageView imageView) {

		// The context given to the constructor must be an Activity whose Application is
		// GlobalVariable, or these casts throw.
		GlobalVariable gv = (GlobalVariable) ((Activity) context).getApplication();
		AsyncImageLoader asyncImageLoader = gv.getAsyncImageLoader();
		// The adapter's class name is passed along with the URL; the row's ImageView is made
		// visible and filled only when the callback fires.
		asyncImageLoader.loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);

			}
		});
	}
}
