/*
 * Supplies the maintenance-item grid. It holds a list of item beans and draws each as an icon plus
 * a name, choosing the icon from the bean's require and checked flags. getData returns the
 * internal list itself, so the activity reads selections from it and changes checked flags in
 * place.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.KeepCarItemBean;

import java.util.ArrayList;
import java.util.List;

public class KeepCarAddAdapter extends BaseAdapter {

	private List<KeepCarItemBean> data = new ArrayList<KeepCarItemBean>();
	private Context context;

	public KeepCarAddAdapter(Context context, List<KeepCarItemBean> data) {
		this.context = context;
		setData(data);
	}

	/**
	 * Replaces the whole contents; a null list leaves the adapter empty. The caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<KeepCarItemBean> data) {
		clearData();
		addData(data);
	}

	public List<KeepCarItemBean> getData() {
		return data;
	}

	public void addData(List<KeepCarItemBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		data.clear();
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
		// The position serves as the id, and the activity's onItemClick depends on this to index
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row and stores its holder as the view tag; the activity reads that tag to
		// update the icon on click.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.keep_car_add_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.keepcar_item_image);
			holder.itemText = (TextView) convertView.findViewById(R.id.keepcar_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KeepCarItemBean itemBean = (KeepCarItemBean) getItem(position);
		if (itemBean != null) {
			// Mandatory items always show a fixed icon. Optional items show the same checked and
			// unchecked drawables that onItemClick switches between.
			if(itemBean.isRequire()){
				holder.itemImage.setImageResource(R.drawable.my_car_ok_btn);
			}else{
				if (itemBean.isChecked()) {
					holder.itemImage.setImageResource(R.drawable.cancel_order_p);
				} else {
					holder.itemImage.setImageResource(R.drawable.cancel_order_n);
				}
			}
			
			holder.itemText.setText(itemBean.getName());
		}
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView itemImage;
		public TextView itemText;
	}

}
