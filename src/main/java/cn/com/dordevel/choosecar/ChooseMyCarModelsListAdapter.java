package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.ChooseMyCarModelTypeBean;

import java.util.List;

/**
 * 选择我的车：车型列表适配器，0 年款标题，1 车型
 */
public class ChooseMyCarModelsListAdapter extends BaseAdapter {

	private List<ChooseMyCarModelTypeBean> data = null;
	private LayoutInflater mInflater = null;

	public ChooseMyCarModelsListAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseMyCarModelTypeBean bean = data.get(position);
		if (bean.getView_type() == 0) {// 年款
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.choose_mycar_series_list_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.car_subbrand_name)).setText(bean.getYear());
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getFull_name());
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

	public void setData(List<ChooseMyCarModelTypeBean> data) {
		this.data = data;
	}
}
