/*
 * Turns a flat list of section-title Strings and ModelBean rows into the checkable list of the
 * follow screen. A String becomes a pinned header (view type 1), and every other item is cast to
 * ModelBean and shown with a checkbox, name, drive way, transmission and guide price. A row tap
 * calls back into SeriesFollowActivity.changeFollowCar with the row position; that method changes
 * the shared list and asks for a redraw, which repaints the checkbox from the bean's follow flag.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.GetSeriesBean;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesFollowAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    /**
     * The same list object the activity edits, so flag changes made there appear here without
     * copying.
     */
    private List<Object> data;

    public SeriesFollowAdapter(Context context, List<Object> list) {
        this.context = context;
        data = list;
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
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new layout, header or row.
        Object item = data.get(position);
        View view;
        if (item instanceof String) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.series_list_item_title, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText((String) item);
        } else {
            // Any item that is not a String is cast straight to ModelBean, so the list may hold
            // only these two kinds.
            GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean bean = (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) item;
            view = LayoutInflater.from(context).inflate(
                    R.layout.series_follow_list_item, null);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checked);
            checkBox.setChecked(bean.isIs_follow());

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(bean.getName());

            TextView drive_way = (TextView) view.findViewById(R.id.drive_way);
            // Blank or missing drive way and transmission values hide their TextView instead of
            // showing an empty field.
            if (StringUtils.isNotBlank(bean.getDrive_way())) {
                drive_way.setText(bean.getDrive_way());
            } else {
                drive_way.setVisibility(View.GONE);
            }

            TextView transmission = (TextView) view
                    .findViewById(R.id.transmission);
            if (StringUtils.isNotBlank(bean.getTransmission())) {
                transmission.setText(bean.getTransmission());
            } else {
                transmission.setVisibility(View.GONE);
            }

            TextView price = (TextView) view.findViewById(R.id.price);
            // With a price of "12.5" the label reads "指导价：12.5万"; a blank price shows the no-quote
            // text instead.
            if (StringUtils.isNotBlank(bean.getPrice())) {
                price.setText("指导价：" + bean.getPrice() + "万");
            } else {
                price.setText("暂无报价");
            }

            View divider_line = view.findViewById(R.id.divider_line);
            // A row followed by a section title hides its divider so the line doesn't run into the
            // header; the last row always shows it.
            if (position + 1 < data.size()) {
                Object nextItem = data.get(position + 1);
                if (nextItem instanceof String) {
                    divider_line.setVisibility(View.GONE);
                }
            } else {
                divider_line.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SeriesFollowActivity) context).changeFollowCar(position);
                }
            });
        }
        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Must agree with getItemViewType: only type 1, the String titles, are pinned.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        return item instanceof String ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for model rows and 1 for titles, matching getItemViewType.
        return 2;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
     * show it.
     */
    public void updateDataList(List<Object> mdata) {
        data = mdata;
    }
}
