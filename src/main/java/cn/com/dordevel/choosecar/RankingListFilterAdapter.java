/*
 * Renders the level filter grid, showing each entry by name: a checked entry gets a filled orange
 * background with white text, and the others get a hollow gray background. The adapter keeps its
 * own list, refilled by setData, but getData returns that live list, which the activity changes in
 * place before calling notifyDataSetChanged. getItemId returns the position, which the activity's
 * click handler uses as the index.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.RankingBean;

import java.util.ArrayList;
import java.util.List;

public class RankingListFilterAdapter extends BaseAdapter {

    private List<RankingBean.RankingLevelSortBean> data = new ArrayList<RankingBean.RankingLevelSortBean>();
    private Context context;

    public RankingListFilterAdapter(Context context, List<RankingBean.RankingLevelSortBean> data) {
        this.context = context;
        setData(data);
    }

    /**
     * Clears before adding, so a null argument leaves the grid empty.
     */
    public void setData(List<RankingBean.RankingLevelSortBean> data) {
        clearData();
        addData(data);
    }

    public List<RankingBean.RankingLevelSortBean> getData() {
        return data;
    }

    public void addData(List<RankingBean.RankingLevelSortBean> data) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_filter_item_layout, parent, false);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.ranking_filter_item_layout);
            holder.itemText = (TextView) convertView.findViewById(R.id.ranking_filter_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RankingBean.RankingLevelSortBean bean = (RankingBean.RankingLevelSortBean) getItem(position);
        if (bean != null) {
            holder.itemText.setText(bean.getName());
            // Both branches set the background and the text color, so a recycled cell never keeps
            // the previous entry's checked look.
            if (bean.is_checked()) {
                holder.itemLayout.setBackgroundResource(R.drawable.shared_solid_orange_normal);
                holder.itemText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.shared_hollow_gray5_normal);
                holder.itemText.setTextColor(context.getResources().getColor(R.color.gray_color3));
            }
        }

        return convertView;
    }

    public class ViewHolder {
        private View itemLayout;
        private TextView itemText;
    }
}
