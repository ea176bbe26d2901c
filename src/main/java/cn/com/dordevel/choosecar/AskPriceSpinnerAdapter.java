/*
 * Supplies the rows of a drop-down Spinner from the select list of a DemandByTypeSpinner, using
 * that list for the count, the items and the row text; item ids are simply positions.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarAskBean;

/**
 * 询底价模块下拉菜单Spinner的adapter
 * 
 */
public class AskPriceSpinnerAdapter extends BaseAdapter {
	private Context mContext = null;
	
	private CarAskBean.DemandByTypeSpinner mSpinnerData = null;

	public AskPriceSpinnerAdapter(Context context,
			CarAskBean.DemandByTypeSpinner data) {
		mSpinnerData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mSpinnerData.getSelect_list().size();
	}

	@Override
	public Object getItem(int position) {
		return mSpinnerData.getSelect_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Builds a new TextView on every call and ignores convertView, so each row is styled from
		// scratch here.
		TextView text = new TextView(mContext);
		// Row height is 35 dp converted to pixels, e.g. 70 px at density 2.0, and the width fills
		// the parent.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (mContext.getResources()
						.getDisplayMetrics().density * 35));
		text.setLayoutParams(lp);
		text.setTextSize(14);
		text.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
		// Left padding is 8 dp, e.g. 16 px at density 2.0; the other sides have none.
		text.setPadding(
				(int) (mContext.getResources().getDisplayMetrics().density * 8),
				0, 0, 0);
		text.setGravity(android.view.Gravity.CENTER_VERTICAL);
		text.setText(mSpinnerData
				.getSelect_list().get(position).getValue());

		return text;

	}

}
