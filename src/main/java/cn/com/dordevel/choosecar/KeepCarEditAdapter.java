/*
 * Supplies the maintenance-item grid of the edit screen: it keeps its own list of KeepCarItemBean
 * and draws each as an icon plus the item name. Required items show a fixed icon, while optional
 * ones show one of two icons following isChecked, which the activity toggles on click. getItemId
 * returns the position, so the activity uses the click id as a list index.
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

public class KeepCarEditAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never null: setData and addData copy into this list instead of replacing it, and a null
     * input is ignored.
     */
    private List<KeepCarItemBean> data = new ArrayList<KeepCarItemBean>();

    public KeepCarEditAdapter(Context context, List<KeepCarItemBean> data) {
        this.context = context;

        setData(data);
    }

    /**
     * Replaces the contents; callers still need notifyDataSetChanged to redraw.
     */
    public void setData(List<KeepCarItemBean> data) {
        clearData();
        addData(data);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<KeepCarItemBean> getData() {
        return data;
    }

    public void addData(List<KeepCarItemBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        this.data.clear();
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
        KeepCarEditAdapter.ViewHolder holder;

        // Inflates the row and caches its two child views on first use; recycled rows reuse the
        // cached ViewHolder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.keep_car_add_gridview_item, parent, false);
            holder = new ViewHolder();
            holder.itemImage = (ImageView) convertView.findViewById(R.id.keepcar_item_image);
            holder.itemText = (TextView) convertView.findViewById(R.id.keepcar_item_text);
            convertView.setTag(holder);
        } else {
            holder = (KeepCarEditAdapter.ViewHolder) convertView.getTag();
        }

        KeepCarItemBean itemBean = (KeepCarItemBean) getItem(position);
        if (itemBean != null) {
            if (itemBean.isRequire()) {
                holder.itemImage.setImageResource(R.drawable.my_car_ok_btn);
            } else {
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

    /**
     * The activity reads itemImage through the row tag to change the icon on click.
     */
    public class ViewHolder {
        public ImageView itemImage;
        public TextView itemText;
    }
}
