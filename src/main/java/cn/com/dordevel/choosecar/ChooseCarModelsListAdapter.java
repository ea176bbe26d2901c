/*
 * Renders the flattened model list from ChooseCarModelsListActivity. Entries of type 0 are engine
 * headers, which PinnedSectionListView keeps pinned at the top, and entries of type 1 are models.
 * Models whose ids appear in defaultIds are drawn greyed out on a translucent background.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsTypeBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarModelsListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private List<CarModelsTypeBean> data = null;

	private LayoutInflater mInflater = null;

	private ArrayList<String> defaultIds = null;

	private Context context = null;

	public ChooseCarModelsListAdapter(Context context, ArrayList<String> defaultIds) {
		this.context = context;
		this.defaultIds = defaultIds;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		// Each call inflates a fresh view chosen by the entry's type. For any type other than 0 or
		// 1, the incoming convertView is returned unchanged.
		CarModelsTypeBean item = data.get(position);
		int view_type = item.getView_type();
		switch (view_type) {
		case 0:
			convertView = mInflater.inflate(R.layout.choose_car_models_list_header, null);
			TextView type_name = (TextView) convertView.findViewById(R.id.car_models_type_name);
			type_name.setText(item.getEngine());
			break;
		case 1:
			convertView = mInflater.inflate(R.layout.choose_car_models_list_item, null);
			TextView model_name = (TextView) convertView.findViewById(R.id.car_type_name);
			TextView model_price = (TextView) convertView.findViewById(R.id.car_type_price);
			// The model line reads as year + "款  " + name. The price line joins drive way, speed +
			// "挡", transmission and the formatted price in 万.
			model_name.setText(item.getYear() + "款  " + item.getName());
			model_price.setText(item.getDrive_way() + " " + " " + item.getSpeed() + "挡" +item.getTransmission()+" 指导价："
					+ Util.formatNumber(item.getPrice(), 2, 2) + "万");
			// This matches the click check in the activity, so rows drawn grey are the same rows
			// that ignore taps.
			if (defaultIds != null && defaultIds.contains(item.getId())) {
				convertView.setBackgroundResource(R.drawable.translucent_background);
				model_name.setTextColor(context.getResources().getColor(R.color.gray_color3));
				model_price.setTextColor(context.getResources().getColor(R.color.gray_color3));
			}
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
		// The count of 2 holds only while every view type is 0 or 1, since ListView requires each
		// type to be below this count.
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only engine headers stick to the top while the list scrolls.
		return viewType == 0;
	}

	public List<CarModelsTypeBean> getData() {
		return data;
	}

	/**
	 * The list is stored by reference and no notify call is made, so the caller must set data
	 * before attaching the adapter or notify afterwards.
	 */
	public void setData(List<CarModelsTypeBean> data) {
		this.data = data;
	}

}
