package cn.com.dordevel.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over plain strings: the spinner shows the chosen string, its drop-down one row
 * per string.
 */
public class SharedSpinnerAdapter extends ArrayAdapter<String> {

	public SharedSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
