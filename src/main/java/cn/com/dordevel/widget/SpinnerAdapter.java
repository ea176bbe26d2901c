/*
 * Supplies a spinner's rows from the select list of one Demand. The count and items are read from
 * that list on each call. Each getView builds a new TextView, without reusing convertView, that is
 * 35 dp tall with 10 dp left padding, size 16 text centered vertically, and the item's value; the
 * item id is its position.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.beans.CarModelQuotedPriceBean;

/**
 * @description spinner下拉选项适配器
 */

public class SpinnerAdapter extends BaseAdapter {
	private CarModelQuotedPriceBean.Demand mDemand = null;
	private Context mContext = null;
	/**
	 * The Demand and its select list must be non-null, since every adapter method dereferences
	 * them.
	 */
	public SpinnerAdapter(Context pContext, CarModelQuotedPriceBean.Demand pDemand){
		mDemand = pDemand;
		mContext = pContext;
	}
	@Override
	public int getCount() {
		return mDemand.getSelect_list().size();
	}

	@Override
	public Object getItem(int position) {
		return mDemand.getSelect_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView t = new TextView(mContext);
		// Density times 35 converts 35 dp to pixels; for example, at density 2 the row height is
		// 70 px.
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(mContext.getResources().getDisplayMetrics().density * 35));
		t.setLayoutParams(p);
		t.setTextSize(16);
		t.setPadding((int)(mContext.getResources().getDisplayMetrics().density * 10), 0, 0, 0);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setText(mDemand.getSelect_list().get(position).getValue());
		return t;
	}

}
