/*
 * Feeds a TableFixHeaders grid from a SparseArray of columns. In that array, the entry at key -1
 * is the row-label column, and position 0 inside every column is the header row. Row -1 and column
 * -1 are the fixed headers, so every lookup adds 1 to reach the data. getItemViewType picks one of
 * five layouts, and getWidth and getHeight size cells in dp scaled by screen density.
 */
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

public class CarConfigTableAdapter extends BaseTableAdapter {

	private Context mContext = null;
	private SparseArray<Object> mdatas = null;
	private CarParametersBean mBean = null;

	public CarConfigTableAdapter(Context context, CarParametersBean bean) {
		this.mContext = context;
		this.mBean = bean;
		// This is the default table until CarConfigActivity calls setData with a filtered or
		// hidden variant.
		this.mdatas = bean.getParameterData(false);
	}

	@Override
	public int getRowCount() {
		// The label column has one entry per row plus the header entry, hence the -1.
		return ((SparseArray<Object>) mdatas.get(-1)).size() - 1;
	}

	@Override
	public int getColumnCount() {
		// The label column is excluded, so this is the number of model columns.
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
				// Tapping the corner toggles hidden rows in CarConfigActivity, so the context must
				// be that activity. With only one model column, there is nothing to compare, so
				// the cell is grayed, disabled and given a fixed label.
				if (getColumnCount() > 1) {
					convertView.setOnClickListener((CarConfigActivity) mContext);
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
		// For example, row 0 and column 0 read valueAt(1) of the columns, then valueAt(1) inside
		// that column, skipping both the label column and the header entry.
		textView.setText((CharSequence) ((SparseArray) mdatas.valueAt(column + 1)).valueAt(row + 1));
		return convertView;
	}

	@Override
	public int getWidth(int column) {
		// The label column is 92dp wide and each model column is 120dp.
		return column == -1 ? (int) (92 * mContext.getResources().getDisplayMetrics().density) : (int) (120 * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getHeight(int row) {
		// The header row is 90dp, category rows are 30dp and other rows are 48dp. A category row
		// is detected by the label column's key at row+1.
		return row == -1 ? (int) (90 * mContext.getResources().getDisplayMetrics().density) : (mBean
				.isCategory(((SparseArray) mdatas.get(-1)).keyAt(row + 1)) ? (int) (30 * mContext.getResources()
				.getDisplayMetrics().density) : (int) (48 * mContext.getResources().getDisplayMetrics().density));
	}

	@Override
	public int getItemViewType(int row, int column) {
		// The corner is checked first. After that, the category check wins over the header-row,
		// label-column and plain-cell types, so a category row always uses layout 1.
		return (row == -1 && column == -1) ? 0 : (mBean
				.isCategory(((SparseArray) mdatas.valueAt(column + 1)).keyAt(row + 1)) ? 1 : ((row == -1 && column != -1) ? 2
				: ((row != -1 && column == -1) ? 3 : 4)));
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

}
