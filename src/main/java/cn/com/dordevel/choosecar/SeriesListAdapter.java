/*
 * Builds the model list of a car series screen from a flat list in which Strings are pinned
 * section titles and every other item is a ModelBean. Each model row shows its name, a rating bar
 * for hot degree, drive way, transmission, guide price, dealer average price and market price with
 * a trend icon. A row tap asks the hosting SeriesActivity to open CarModelInfoActivity for that
 * model, and the row's optional buttons hand their link to SchemeCenterActivity. Headers and rows
 * share one list, so pinning and divider choices depend on item order.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.beans.GetSeriesBean;
import cn.com.dordevel.widget.PinnedSectionHeaderZoomListView;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesListAdapter extends BaseAdapter implements
        PinnedSectionHeaderZoomListView.PinnedSectionHeaderZoomListAdapter {
    private Context context;
    private List<Object> data;

    public SeriesListAdapter(Context context, List<Object> list) {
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
        // The position is used as the id, so it is stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No view recycling: a fresh layout is inflated every time, so no earlier row's state can
        // leak into this one.
        Object item = data.get(position);
        View view;
        if (item instanceof String) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.series_list_item_title, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText((String) item);
        } else {
            final GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean bean = (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) item;
            view = LayoutInflater.from(context).inflate(
                    R.layout.series_list_item, null);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(bean.getName());

            RatingBar hot_degree_rb = (RatingBar) view
                    .findViewById(R.id.hot_degree_rb);
            // The hot degree value goes straight to the RatingBar, so its range is whatever that
            // widget accepts.
            hot_degree_rb.setRating(bean.getHot_degree());

            TextView drive_way = (TextView) view.findViewById(R.id.drive_way);
            // Unlike the follow list, drive way and transmission are set without a blank check, so
            // an empty value leaves an empty field.
            drive_way.setText(bean.getDrive_way());

            TextView transmission = (TextView) view
                    .findViewById(R.id.transmission);
            transmission.setText(bean.getTransmission());

            TextView guide_price_tv = (TextView) view
                    .findViewById(R.id.guide_price_tv);
            // Guide price is always shown, e.g. "官方指导价：15.8万元" for "15.8", even when the value is
            // empty.
            guide_price_tv.setText("官方指导价：" + bean.getPrice() + "万元");

            TextView price = (TextView) view.findViewById(R.id.price);
            // The server's own placeholder "暂无" is treated like an empty value, so the label never
            // reads "暂无万元".
            if (StringUtils.isEmpty(bean.getDealer_avg_price())
                    || "暂无".equals(bean.getDealer_avg_price())) {
                price.setText("经销商均价：暂无");
            } else {
                price.setText("经销商均价：" + bean.getDealer_avg_price() + "万元");
            }

            TextView market_price = (TextView) view
                    .findViewById(R.id.market_price);
            // A missing market price shows "暂无" in gray at 12, and a present one shows the value
            // with "万" in orange at 16, so the row's emphasis follows data availability.
            if (StringUtils.isEmpty(bean.getMarket_price())
                    || "暂无".equals(bean.getMarket_price())) {
                market_price.setText("暂无");
                market_price.setTextColor(context.getResources().getColor(
                        R.color.gray_color3));
                market_price.setTextSize(12);
            } else {
                market_price.setText(bean.getMarket_price() + "万");
                market_price.setTextColor(context.getResources().getColor(
                        R.color.orange_color));
                market_price.setTextSize(16);
            }

            ImageView tv_PriceMark = (ImageView) view
                    .findViewById(R.id.tv_PriceMark);
            // mark 1, 2 and 3 pick the up, down and neutral icons; any other value sets no
            // background, leaving the icon as the layout defines it.
            if (bean.getMark() == 1) {
                tv_PriceMark.setBackgroundResource(R.drawable.market_price_up);
            } else if (bean.getMark() == 2) {
                tv_PriceMark.setBackgroundResource(R.drawable.market_price_down);
            } else if (bean.getMark() == 3) {
                tv_PriceMark.setBackgroundResource(R.drawable.market_price_n);
            }

            View divider_line = view.findViewById(R.id.divider_line);
            // Rows followed by a section title drop their divider; the final row always keeps it.
            if (position + 1 < data.size()) {
                Object nextItem = data.get(position + 1);
                if (nextItem instanceof String) {
                    divider_line.setVisibility(View.GONE);
                }
            } else {
                divider_line.setVisibility(View.VISIBLE);
            }

            // Opening the detail screen goes through SeriesActivity, so this adapter only works
            // when its context is that activity; the model id and current follow flag travel as
            // extras.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, CarModelInfoActivity.class);
                    it.putExtra("model_id", bean.getId());
                    it.putExtra("isFollow", bean.isIs_follow());
                    ((SeriesActivity) context).startCarModelInfoActivity(it);

                    ((GlobalVariable) context.getApplicationContext())
                            .umengEvent(context, "MOTORCYCLE_TYPE_CLICK");
                }
            });

            final AutoWeightItemHorizontalListView mAutoWeightItemHorizontalListView
                    = (AutoWeightItemHorizontalListView) view
                    .findViewById(R.id.horizontallistview);
            // The button strip is shown only when the model has a non-empty button list; otherwise
            // it is GONE so rows without buttons take less height.
            if (bean != null && bean.getBtn_list() != null
                    && !bean.getBtn_list().isEmpty()) {

                // The strip's own adapter is given the horizontal list view as well as the button
                // beans.
                final SeriesAutoWeightItemArrayAdapter adapter = new SeriesAutoWeightItemArrayAdapter(
                        context, bean.getBtn_list(), mAutoWeightItemHorizontalListView);

                mAutoWeightItemHorizontalListView.setAdapter(adapter);
                mAutoWeightItemHorizontalListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                // Here position is the button index within this row's strip, not
                                // the list row, and each button supplies its own link and login
                                // flag to startScheme.
                                SchemeCenterActivity.startScheme(context, adapter.getItem(position).getLinkUrl(), adapter.getItem(position).isLogin());
                            }
                        });
                mAutoWeightItemHorizontalListView.setVisibility(View.VISIBLE);
            } else {
                mAutoWeightItemHorizontalListView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only view type 1, the String titles, stays pinned at the top while scrolling.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        return item instanceof String ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for model rows and 1 for titles.
        return 2;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged afterwards.
     */
    public void updateDataList(List<Object> mdata) {
        data = mdata;
    }
}
