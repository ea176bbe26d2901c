/*
 * Binds each row map built by MyCashActivity to a my_cash_item view that shows the description,
 * the signed amount and the date. Rows arrive only through setData, which must be called before
 * getCount or getView.
 */
package cn.com.dordevel.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MyCashAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> data;

	private Context context;

	public MyCashAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
		// Kept so that getView can look up colour resources.
		this.context = context;
	}

	@Override
	public int getCount() {

		// Needs setData to have run first; the count leaves out the list's header and footer.
		return data.size();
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
		HashMap<String, Object> item = data.get(position);
		// Inflates a new row on every call instead of reusing convertView.
		convertView = mInflater.inflate(R.layout.my_cash_item, null);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		// An empty description or date leaves the layout's own text in place.
		if (StringUtils.isNotEmpty((String) item.get("desc"))) {
			content.setText((String) item.get("desc"));
		}

		TextView change_cnt = (TextView) convertView
				.findViewById(R.id.change_cnt);

		// A sign of 1 gives "+ " in orange; any other value gives "- " in green; for example, sign
		// 0 with change 3.0 shows a minus, the formatted amount and 元.
		if (1 == (Integer) item.get("sign")) {
			change_cnt.setText(
					"+ " + Util.formatNumber((Double) item.get("change"), 2, 2)
							+ "元");
			change_cnt.setTextColor(context.getResources().getColor(
					R.color.orange_color));
		} else {
			change_cnt.setText(
					"- " + Util.formatNumber((Double) item.get("change"), 2, 2)
							+ "元");
			change_cnt.setTextColor(context.getResources().getColor(
					R.color.green_color));
		}

		TextView created_time = (TextView) convertView
				.findViewById(R.id.created_time);
		if (StringUtils.isNotEmpty((String) item.get("date"))) {
			created_time.setText((String) item.get("date"));
		}

		return convertView;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		// Keeps the caller's list itself, so the activity can append to it and then call
		// notifyDataSetChanged.
		this.data = data;
	}
}
