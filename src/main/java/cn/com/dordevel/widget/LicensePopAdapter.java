/*
 * Shows each string of the given array as one row of the platform's simple one-line item layout,
 * with the text centred in its cell.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 车牌简称网格的适配器，每个简称一个居中的格子。
 */
public class LicensePopAdapter extends ArrayAdapter<String> {

	public LicensePopAdapter(Context context, String[] licenses) {
		super(context, android.R.layout.simple_list_item_1, licenses);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because the platform's simple_list_item_1 layout is a single TextView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
