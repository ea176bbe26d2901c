package cn.com.dordevel.choosecar;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarParametersBean;
import cn.com.dordevel.widget.tablefixheader.BaseTableAdapter;

/**
 * 车型对比表格，与 CarConfigTableAdapter 相同，只是表头为“车系,车型”，分两行显示
 */
public class ContrastCarTableAdapter extends BaseTableAdapter {

	private Context mContext = null;
	private SparseArray<Object> mdatas = null;
	private CarParametersBean mBean = null;

	public ContrastCarTableAdapter(Context context, CarParametersBean bean) {
		this.mContext = context;
		this.mBean = bean;
		this.mdatas = bean.getParameterData(true);
	}

	@Override
	public int getRowCount() {
		return ((SparseArray<Object>) mdatas.get(-1)).size() - 1;
	}

	@Override
	public int getColumnCount() {
		return mdatas.size() - 1;
	}

	public void setData(SparseArray<Object> data) {
		mdatas = data;
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		final int type = getItemViewType(row, column);
		switch (type) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_first_header, null);
				if (getColumnCount() > 1) {
					convertView.setOnClickListener((ContrastCarActivity) mContext);
				} else {
					convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_color5));
					convertView.setEnabled(false);
					TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
					textView.setText("隐藏相同项");
					return convertView;
				}
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_category, null);
				break;
			case 2:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.table_param_first_row, null);
				break;
			case 3:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_first_column, null);
				break;
			case 4:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.table_common_cell, null);
				break;
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
		String text = (String) ((SparseArray) mdatas.valueAt(column + 1)).valueAt(row + 1);
		if (type == 2 && text != null) {
			// 表头为“车系,车型”，车系与车型分两行
			text = text.replaceFirst(",", "\n");
		}
		textView.setText(text);
		return convertView;
	}

	@Override
	public int getWidth(int column) {
		return column == -1 ? (int) (92 * mContext.getResources().getDisplayMetrics().density) : (int) (120 * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getHeight(int row) {
		return row == -1 ? (int) (90 * mContext.getResources().getDisplayMetrics().density) : (mBean
				.isCategory(((SparseArray) mdatas.get(-1)).keyAt(row + 1)) ? (int) (30 * mContext.getResources()
				.getDisplayMetrics().density) : (int) (48 * mContext.getResources().getDisplayMetrics().density));
	}

	@Override
	public int getItemViewType(int row, int column) {
		return (row == -1 && column == -1) ? 0 : (mBean
				.isCategory(((SparseArray) mdatas.valueAt(column + 1)).keyAt(row + 1)) ? 1 : ((row == -1 && column != -1) ? 2
				: ((row != -1 && column == -1) ? 3 : 4)));
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

}
