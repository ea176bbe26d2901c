/*
 * Holds its own list of maintenance records and renders each one as a row with a month line and a
 * "name (distance km)" line, giving checked records a highlight background. setData clears and
 * refills that list rather than adopting the caller's list. getData exposes the same internal
 * list, so the activity can remove items in place and then call notifyDataSetChanged. Row views
 * are reused through a holder stored in the view's tag.
 */
package cn.com.dordevel.choosecar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.KeepCarBaseBean;
import cn.com.dordevel.beans.KeepCarBaseBean.KeepCarDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养记录列表适配器
 * 
 */
public class KeepCarListAdapter extends BaseAdapter {

    /** 当前Activity实例 */
    private KeepCarListActivity activity;
    /** 保养记录列表的数据 */
    private List<KeepCarBaseBean.KeepCarDataBean> data = new ArrayList<KeepCarBaseBean.KeepCarDataBean>();

    /**
     * 保养记录列表适配器构造方法
     * 
     * @param activity 当前Activity实例
     * @param data 保养记录列表的数据
     */
    public KeepCarListAdapter(KeepCarListActivity activity, List<KeepCarDataBean> data) {
        this.activity = activity;
        setData(data);
    }

    /**
     * 设置保养记录列表的数据
     * 
     * @param data 保养记录列表的数据
     */
    public void setData(List<KeepCarBaseBean.KeepCarDataBean> data) {
        // Clear-then-add turns setData into a copy; a null argument leaves the list empty.
        clearData();
        addData(data);
    }

    /**
     * 获取保养记录列表的数据
     * 
     * @return
     */
    public List<KeepCarDataBean> getData() {
        // Returns the live list, not a copy, so changes made by callers appear after
        // notifyDataSetChanged.
        return data;
    }

    /**
     * 添加保养记录列表的数据
     * 
     * @param data 保养记录列表的数据
     */
    public void addData(List<KeepCarBaseBean.KeepCarDataBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * 清空保养记录列表的数据
     */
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
        // The position doubles as the ID; the activity relies on this when it passes the click id
        // to getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // 加载子视图
        if (convertView == null) {
            // 子视图对象
            convertView = LayoutInflater.from(activity).inflate(R.layout.keep_car_list_item, parent,
                    false);

            // 子视图对象
            holder = new ViewHolder();
            holder.monthText = (TextView) convertView.findViewById(R.id.keepcar_item_month_text);
            holder.distanceText = (TextView) convertView.findViewById(R.id.keepcar_item_distance_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KeepCarDataBean dataBean = (KeepCarDataBean) getItem(position);

        if (dataBean != null) {
            holder.monthText.setText(dataBean.getMonth());
            // Example: name "Oil" and distance 5000 render as Oil（5000公里）, with full-width
            // brackets.
            holder.distanceText.setText(dataBean.getName() + "（" + dataBean.getDistance() + "公里"
                    + "）");

            // The background is set in both branches because a reused row may still carry the
            // previous record's colour.
            if (dataBean.isChecked()) {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.layout_default_color));
            } else {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }

        return convertView;
    }

    /**
     * 保养记录列表的子视图对象
     */
    private class ViewHolder {
        /** 里程数、保养项目 */
        public TextView distanceText;
        /** 月份 */
        public TextView monthText;
    }
}
