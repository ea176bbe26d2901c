/*
 * Backs a popup list of ranking sort options with its own list of RankingTypeSortBean entries.
 * Callers fill that list with setData or addData, and getView draws each entry as one text row.
 * The checked entry shows in orange and every other entry in gray.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.RankingBean.RankingTypeSortBean;

import java.util.ArrayList;
import java.util.List;

public class RankingListPopupAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps its own list: incoming entries are copied into it by addAll, so the
     * caller's list is not stored here.
     */
    private List<RankingTypeSortBean> data = new ArrayList<RankingTypeSortBean>();

    public RankingListPopupAdapter(Context context, List<RankingTypeSortBean> data) {
        super();
        this.context = context;
        setData(data);
    }

    /**
     * Replaces the contents instead of appending; passing null leaves the adapter empty because
     * addData ignores null.
     */
    public void setData(List<RankingTypeSortBean> data) {
        clearData();
        addData(data);
    }

    public List<RankingTypeSortBean> getData() {
        return data;
    }

    public void addData(List<RankingTypeSortBean> data) {
        if(data != null){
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
        // No bounds check: a position outside 0..getCount()-1 throws from ArrayList.get.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_popup_item_layout, parent,
                    false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.ranking_popup_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RankingTypeSortBean bean = (RankingTypeSortBean) getItem(position);

        if (bean != null) {
            holder.textView.setText(bean.getName());
            // The text size and color are set on every bind because a recycled row still has the
            // style of the entry it showed before.
            holder.textView.setTextSize(14f);
            if (bean.is_checked()) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.orange_color));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.gray_color1));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView textView;
    }
}
