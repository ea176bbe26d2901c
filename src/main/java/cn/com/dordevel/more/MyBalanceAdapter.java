/*
 * Renders balance flow rows from the map list supplied by setData, showing a description, a signed
 * amount coloured by direction and a date. getView inflates a new row on every call rather than
 * reusing convertView.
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

public class MyBalanceAdapter extends BaseAdapter{
	/**
	 * Null until setData is called; getCount, getItem and getView all read it.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater mInflater;
	private Context context; 
	
	public MyBalanceAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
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
		View view = mInflater.inflate(R.layout.my_balance_item, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		// A null or empty description leaves the layout's default text in place; the date below is
		// handled the same way.
		if(StringUtils.isNotEmpty((String)item.get("desc"))){
			content.setText((String)item.get("desc"));
		}
		TextView change_cnt = (TextView) view.findViewById(R.id.change_cnt);
		// A sign of 1 gives "+" in orange; any other value gives "-" in green. The amount is
		// formatted by Util.formatNumber with the arguments 2, 2 in both cases.
		if(1==(Integer)item.get("sign")) { 
			change_cnt.setText("+ "+ Util.formatNumber((Double)item.get("change"), 2, 2) +"元");
			change_cnt.setTextColor(context.getResources().getColor(R.color.orange_color));
		} else {
			change_cnt.setText("- "+ Util.formatNumber((Double)item.get("change"), 2, 2) +"元");
			change_cnt.setTextColor(context.getResources().getColor(R.color.green_color));
		}
		
		TextView created_time = (TextView) view.findViewById(R.id.created_time);
		if(StringUtils.isNotEmpty((String)item.get("date"))){
			created_time.setText((String)item.get("date"));
		}
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		// Keeps the caller's list reference, so rows the activity appends to that list show after
		// notifyDataSetChanged.
		this.data = data;
	}

}
