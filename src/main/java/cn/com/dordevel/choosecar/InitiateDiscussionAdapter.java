/*
 * Turns each attached car model into a row showing series, year plus model name, price and a
 * delete button. It reads straight from the list the activity passes in, so the activity's changes
 * appear after notifyDataSetChanged. Delete clicks go to the hosting InitiateDiscussionActivity,
 * with the row position stored as the tag.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.util.Util;

import java.util.List;

public class InitiateDiscussionAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<CarModelsIntentBean> mData = null;

    /**
     * The context must be an InitiateDiscussionActivity, because getView casts it to act as the
     * delete click listener.
     */
    public InitiateDiscussionAdapter(Context context, List<CarModelsIntentBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, and they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarModelsIntentBean bean = (CarModelsIntentBean) getItem(position);

        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.initiate_discussion_list_item, null);

        // 删除按钮
        LinearLayout delLayout = (LinearLayout) view
                .findViewById(R.id.ll_discusiontDel);
        delLayout.setOnClickListener((InitiateDiscussionActivity) mContext);
        // InitiateDiscussionActivity.onClick reads this position to remove the matching list
        // entry.
        delLayout.setTag(Integer.valueOf(position));

        // 车系
        TextView carSeriesView = (TextView) view.findViewById(R.id.tv_carSeries);
        carSeriesView.setText(bean.getSeriesName());
        
        // 车型
        TextView carModelView = (TextView) view.findViewById(R.id.tv_carModel);
        // The year is formatted through the car_year string resource, and the model name is
        // appended after it.
        carModelView.setText(mContext.getString(R.string.car_year,
                bean.getYear())
                + bean.getModelsName());
        
        // 价格
        TextView carPriceView = (TextView) view.findViewById(R.id.tv_carPrice);
        // The price is formatted by Util.formatNumber and followed by 万 (ten thousand).
        carPriceView.setText(Util.formatNumber(bean.getPrice(), 2, 2) + "万");
        
        return view;
    }
}
