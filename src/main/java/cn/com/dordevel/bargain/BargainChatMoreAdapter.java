/*
 * Backs the chat room's more-panel grid with the adapter's own copy of MoreItemData items. Each
 * cell is drawn from an icon resource and a title, and cell views are reused through a holder
 * stored in the view's tag.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.data.MoreItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the chat room's more panel: each cell shows an item's icon and title. The item
 * id is the position, so BargainChatMoreFragment can look the item up again.
 */
public class BargainChatMoreAdapter extends BaseAdapter {
    public static final String TAG = BargainChatMoreAdapter.class
            .getSimpleName();

    private Context context;
    /**
     * Owned by the adapter; setData refills this list rather than keeping the caller's list, so
     * later changes to that list do not reach the grid.
     */
    private List<MoreItemData> data = new ArrayList<MoreItemData>();

    public BargainChatMoreAdapter(Context context, List<MoreItemData> data) {
        this.context = context;
        setData(data);
    }

    /**
     * Replaces the items and redraws the grid.
     */
    public void setData(List<MoreItemData> data) {
        this.data.clear();
        // A null list empties the grid instead of throwing.
        if (data != null) {
            this.data.addAll(data);
        }
        // Makes the attached grid query getCount and getView again with the new items.
        notifyDataSetChanged();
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
        ViewHolder holder = null;
        // A new cell is inflated only when the grid offers no recycled view. Recycled views carry
        // their holder as the tag, so findViewById runs once per cell view rather than on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bargain_chat_more_gridview_item_layout, null);
            holder = new ViewHolder();
            holder.itemImage = (ImageView) convertView
                    .findViewById(R.id.more_item_image);
            holder.itemTitle = (TextView) convertView
                    .findViewById(R.id.more_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position is always below getCount, so the lookup stays inside the copied list.
        MoreItemData itemData = data.get(position);
        holder.itemImage.setImageResource(itemData.getResId());
        holder.itemTitle.setText(itemData.getTitle());

        return convertView;
    }

    /**
     * Holds the icon and title views of one cell, so binding does not search the view tree again.
     */
    private class ViewHolder {
        public ImageView itemImage;
        public TextView itemTitle;
    }
}
