/*
 * Adapter over one flat list that mixes engine header rows (view type 0) with model rows (view
 * type 1) showing year, name, drive way, gear count and guide price. It tells
 * PinnedSectionListView that type 0 rows are the ones that pin. Its data is set from outside with
 * setData, and getCount reports 0 until that happens.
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

import java.util.List;

public class CarModelsTypeListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private List<CarModelsTypeBean> data = null;
	private LayoutInflater mInflater = null;

	public CarModelsTypeListAdapter(Context context) {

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
		// The row's bean chooses the layout: type 0 shows only the engine, and type 1 shows the
		// model details.
		CarModelsTypeBean item = data.get(position);
		int view_type = item.getView_type();

		switch (view_type) {

		case 0://viewtype为0时，显示分组

			convertView = mInflater.inflate(
					R.layout.car_models_type_list_header, null);

			TextView type_name = (TextView) convertView
					.findViewById(R.id.car_models_type_name);
			type_name.setText(item.getEngine());

			break;
		case 1:

			convertView = mInflater.inflate(R.layout.car_models_type_list_item,
					null);
			TextView checkbox = (TextView) convertView
					.findViewById(R.id.car_checkbox);
			// The checked state is shown through the view's enabled state, not a separate checked
			// flag.
			checkbox.setEnabled(item.isChecked());
			

			TextView model_name = (TextView) convertView
					.findViewById(R.id.car_type_name);
			TextView model_price = (TextView) convertView
					.findViewById(R.id.car_type_price);
			
			model_name.setText(item.getYear() + "款  " + item.getName());
			// The price is formatted by Util.formatNumber and shown with the 万 unit suffix.
			model_price.setText(item.getDrive_way() + "  " + item.getSpeed()
					+ "挡  " + "指导价：" + Util.formatNumber(item.getPrice(), 2, 2) + "万");
			break;

		default:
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
		// Must cover every value getItemViewType returns; the beans use 0 and 1, the same two
		// cases getView handles.
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only engine headers stick to the top while scrolling.
		return viewType == 0;
	}

	public List<CarModelsTypeBean> getData() {
		return data;
	}

	public void setData(List<CarModelsTypeBean> data) {
		this.data = data;
	}

}
