/*
 * Keeps registered observers in one DataSetObservable and leaves all table data methods to
 * subclasses.
 */
package cn.com.dordevel.widget.tablefixheader;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * TableAdapter with the observer bookkeeping: notifyDataSetChanged makes the table redraw its cells.
 */
public abstract class BaseTableAdapter implements TableAdapter {
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Calls onChanged on every registered observer; a TableFixHeaders showing this adapter then
	 * rebuilds all its cells.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
}
