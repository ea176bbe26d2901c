/*
 * Renders the server-backed model list for ChooseCarModelsListOnLineActivity. Type 0 entries are
 * volume headers, which PinnedSectionListView pins, and type 1 entries are models showing name,
 * drive way, transmission and price in 万. The activity owns the list and adds to it after the
 * request completes.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.OpenedModelTypeBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

public class ChooseCarModelsListOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private List<OpenedModelTypeBean> data = null;

	private LayoutInflater mInflater = null;

	public ChooseCarModelsListOnLineAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is zero until setData is called, which lets the list attach before the
		// download finishes.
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

	/**
	 * Each call inflates a new view for the entry's type. A type other than 0 or 1 returns
	 * convertView untouched, which may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenedModelTypeBean item = data.get(position);
		int view_type = item.getView_type();
		switch (view_type) {
		case 0:
			convertView = mInflater.inflate(R.layout.choose_car_models_list_header, null);
			TextView type_name = (TextView) convertView.findViewById(R.id.car_models_type_name);
			// Group headers show the volume string; in the offline adapter, headers show the
			// engine instead.
			type_name.setText(item.getVolume());
			break;
		case 1:
			convertView = mInflater.inflate(R.layout.choose_car_models_list_item, null);
			TextView model_name = (TextView) convertView.findViewById(R.id.car_type_name);
			TextView model_price = (TextView) convertView.findViewById(R.id.car_type_price);
			model_name.setText(item.getName());
			// The price line joins drive way, two spaces, the transmission, and the price
			// formatted by Util.formatNumber with the same arguments as the offline adapter.
			model_price.setText(item.getDrive_way() + "  " + item.getTransmission() + " 指导价：" + Util.formatNumber(item.getPrice(), 2, 2) + "万");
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
		// The count of 2 holds only while every entry's type is 0 or 1.
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}

	public List<OpenedModelTypeBean> getData() {
		return data;
	}

	/**
	 * The list is kept by reference, so entries the activity adds later are seen here once
	 * notifyDataSetChanged runs.
	 */
	public void setData(List<OpenedModelTypeBean> data) {
		this.data = data;
	}

}
