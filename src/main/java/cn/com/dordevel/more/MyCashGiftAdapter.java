/*
 * Renders each gift-cash change as a list row from the list of maps handed in by setData. Each map
 * supplies desc, date, change and sign, and the sign picks the prefix and colour of the amount.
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

public class MyCashGiftAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so an owner that appends to this list and calls
	 * notifyDataSetChanged updates the rows; stays null until setData is called.
	 */
	private ArrayList<HashMap<String, Object>> data;

	private LayoutInflater mInflater;

	private Context context;

	public MyCashGiftAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Rows have no stable key, so the position serves as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = data.get(position);

		// Inflates a fresh row on every call and ignores convertView.
		View view = mInflater.inflate(R.layout.my_cash_gift_item, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		// An empty or missing description leaves the layout's default text in place.
		if (StringUtils.isNotEmpty((String) item.get("desc"))) {
			content.setText((String) item.get("desc"));
		}
		TextView change_cnt = (TextView) view.findViewById(R.id.change_cnt);
		// The sign value must be an Integer and change a Double, or the casts throw; sign 1 shows
		// an orange "+ " amount, any other value a green "- " amount.
		if (1 == (Integer) item.get("sign")) {
			change_cnt.setText("+ " + Util.formatNumber((Double) item.get("change"), 2, 2) + "元");
			change_cnt.setTextColor(context.getResources().getColor(R.color.orange_color));
		} else {
			change_cnt.setText("- " + Util.formatNumber((Double) item.get("change"), 2, 2) + "元");
			change_cnt.setTextColor(context.getResources().getColor(R.color.green_color));
		}
		TextView created_time = (TextView) view.findViewById(R.id.created_time);
		// As with the description, an empty date keeps the layout's default text.
		if (StringUtils.isNotEmpty((String) item.get("date"))) {
			created_time.setText((String) item.get("date"));
		}

		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
}
