/*
 * Renders the flattened model list as two row kinds, chosen by each bean's view_type: volume
 * headers, which are reported as pinned to PinnedSectionListView, and model rows showing name,
 * drive way, transmission and guide price. The list is held by reference as set by the activity,
 * so rows appear once the owner appends and calls notifyDataSetChanged.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.OpenedModelTypeBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

public class BargainChooseCarModelsOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private List<OpenedModelTypeBean> data = null;
    private LayoutInflater mInflater = null;

    public BargainChooseCarModelsOnLineAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // Returns 0 until setData has been called.
        return (data != null ? data.size() : 0);
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int id) {
        // Row ids are simply positions.
        return id;
    }

    /**
     * A new view is inflated on every call, so convertView is never reused. A view_type other than
     * 0 or 1 returns convertView untouched.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        OpenedModelTypeBean item = data.get(position);

        int view_type = item.getView_type();
        switch (view_type) {
            case 0:
                convertView = mInflater.inflate(R.layout.choose_car_models_list_header, null);

                TextView type_name = (TextView) convertView.findViewById(R.id.car_models_type_name);

                type_name.setText(item.getVolume());
                break;

            case 1:
                convertView = mInflater.inflate(R.layout.choose_car_models_list_item, null);

                TextView model_name = (TextView) convertView.findViewById(R.id.car_type_name);
                TextView model_price = (TextView) convertView.findViewById(R.id.car_type_price);

                model_name.setText(item.getName());
                // The line reads drive way, two spaces, transmission, then the guide price
                // formatted by Util.formatNumber with arguments 2 and 2, suffixed with 万.
                model_price.setText(item.getDrive_way() + "  " + item.getTransmission() + " 指导价：" + Util.formatNumber(item.getPrice(), 2, 2) + "万");
                break;
        }
        return convertView;
    }

    public int getItemViewType(int position) {
        // Must return 0 or 1 to stay within the type count of 2 below.
        return data.get(position).getView_type();
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only volume headers are reported as pinned.
        return (viewType == 0);
    }

    public List<OpenedModelTypeBean> getData() {
        return data;
    }

    public void setData(List<OpenedModelTypeBean> data) {
        // Stores the caller's list itself, so the activity's later appends show after
        // notifyDataSetChanged.
        this.data = data;
    }
}
