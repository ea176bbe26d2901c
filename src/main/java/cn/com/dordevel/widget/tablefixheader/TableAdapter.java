/*
 * Contract for a two-dimensional table adapter: row and column counts, per-row heights and
 * per-column widths, cell views reused by view type, and data-change observers.
 */
package cn.com.dordevel.widget.tablefixheader;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
	/**
	 * Returned by getItemViewType for a cell whose view is not recycled by type.
	 */
	public final static int IGNORE_ITEM_VIEW_TYPE = -1;

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);

	public int getRowCount();

	public int getColumnCount();

	/**
	 * 需要实现cell复用
	 */
	public View getView(int row, int column, View convertView, ViewGroup parent);

	public int getHeight(int row);

	public int getWidth(int column);

	/**
	 * type值为0，1，2，3...。忽略的单元格返回 {@link #IGNORE_ITEM_VIEW_TYPE}
	 */
	public int getItemViewType(int row, int column);

	/**
	 * 返回使用不同布局(类型)的总数量
	 */
	public int getViewTypeCount();
}
