/*
 * Backs a grid of car level choices, each shown as an icon above a label. A checked item shows its
 * selected icon in orange, and an unchecked one shows its normal icon in gray. Rows are recycled
 * through a ViewHolder stored in each view's tag.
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
import cn.com.dordevel.choosecar.ChooseCarActivity.ItemBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChooseCarLevelAdapter extends BaseAdapter {

	private List<ItemBean> data = new ArrayList<ItemBean>();

	private Context context;

	/**
	 * The list passed in becomes the adapter's own list, and the initializer above is discarded,
	 * so setData and clearData change the caller's list too.
	 */
	public ChooseCarLevelAdapter(Context context, List<ItemBean> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * setData clears first and then appends. If buyCars is the adapter's own list, the clear
	 * empties it before the copy and the result is empty.
	 */
	public void setData(List<ItemBean> buyCars) {
		clearData();
		addData(buyCars);
	}

	public List<ItemBean> getData() {
		return data;
	}

	public void addData(List<ItemBean> buyCars) {
		if (buyCars != null) {
			data.addAll(buyCars);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated only when there is none to reuse; otherwise its holder is read
		// back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_gridview_level_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.choose_item_image);
			holder.itemText = (TextView) convertView.findViewById(R.id.choose_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemBean itemBean = (ItemBean) getItem(position);
		// If the item is null or its text is blank, the holder is left as it is, so a reused view
		// keeps what it showed before.
		if (itemBean != null && StringUtils.isNotBlank(itemBean.getText())) {
			holder.itemText.setText(itemBean.getText());
			// The checked flag picks both the icon resource and the text color, so one flag drives
			// the whole selected look.
			if (itemBean.isChecked()) {
				holder.itemImage.setImageResource(itemBean.getSelectedResId());
				holder.itemText.setTextColor(context.getResources().getColor(R.color.orange_color));
			} else {
				holder.itemImage.setImageResource(itemBean.getNormalResId());
				holder.itemText.setTextColor(context.getResources().getColor(R.color.gray_color2));
			}
		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView itemImage;
		private TextView itemText;
	}

}
