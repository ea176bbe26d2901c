package cn.com.dordevel.choosecar;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.ContrastItemBean;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 对比车型列表。行类型见 ContrastItemBean：0-3 为车型行，4 为同车系标题，5 为推荐标题（带换一批）。
 */
public class ContrastCarListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_MODEL = 0;
    private static final int VIEW_TYPE_SECTION = 1;

    private List<ContrastItemBean> data = new ArrayList<ContrastItemBean>();
    private ContrastCarListActivity activity;

    public ContrastCarListAdapter(ContrastCarListActivity activity, List<ContrastItemBean> data) {
        this.activity = activity;
        setData(data);
    }

    public void setData(List<ContrastItemBean> data) {
        this.data.clear();
        addData(data);
    }

    public List<ContrastItemBean> getData() {
        return data;
    }

    public void addData(List<ContrastItemBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void insertItem(int position, ContrastItemBean itemBean) {
        this.data.add(position, itemBean);
    }

    public void removeItemList(List<ContrastItemBean> itemList) {
        this.data.removeAll(itemList);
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = data.get(position).get_type();
        return (ContrastItemBean.TYPE_SECTION_SERIES == type || ContrastItemBean.TYPE_SECTION_RECOMMEND == type)
                ? VIEW_TYPE_SECTION : VIEW_TYPE_MODEL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContrastItemBean bean = data.get(position);
        if (VIEW_TYPE_SECTION == getItemViewType(position)) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.contrast_list_section, null);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.contrast_section_title_text);
            titleText.setText(bean.get_title());
            TextView refreshText = (TextView) convertView.findViewById(R.id.contrast_section_refresh_text);
            if (ContrastItemBean.TYPE_SECTION_RECOMMEND == bean.get_type()) {
                refreshText.setVisibility(View.VISIBLE);
                refreshText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.sendRecommendRefreshMessage();
                    }
                });
            } else {
                refreshText.setVisibility(View.GONE);
            }
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.contrast_list_item, null);
            holder = new ViewHolder();
            holder.picImage = (ImageView) convertView.findViewById(R.id.contrast_item_pic_image);
            holder.seriesText = (TextView) convertView.findViewById(R.id.contrast_item_series_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.contrast_item_name_text);
            holder.priceText = (TextView) convertView.findViewById(R.id.contrast_item_price_text);
            holder.selectedCheck = (CheckBox) convertView.findViewById(R.id.contrast_item_selected_check);
            holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.contrast_item_delete_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadImage(bean.getPic(), holder.picImage);
        holder.seriesText.setText(bean.getSeries_name());
        holder.nameText.setText(bean.getYear() + "款 " + bean.getName());
        holder.priceText.setText("指导价：" + bean.getPrice() + "万");
        // 删除模式下显示删除勾选框，否则显示是否选中对比
        if (activity.getActionMode() != null) {
            holder.selectedCheck.setVisibility(View.GONE);
            holder.deleteCheck.setVisibility(View.VISIBLE);
            holder.deleteCheck.setChecked(bean.is_checked());
        } else {
            holder.deleteCheck.setVisibility(View.GONE);
            holder.selectedCheck.setVisibility(View.VISIBLE);
            holder.selectedCheck.setChecked(bean.is_selected());
        }
        return convertView;
    }

    private void loadImage(String url, final ImageView imageView) {
        imageView.setImageDrawable(null);
        final String requestUrl = url;
        imageView.setTag(requestUrl);
        GlobalVariable globalVariable = (GlobalVariable) activity.getApplication();
        globalVariable.getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                Object currentUrl = imageView.getTag();
                if (requestUrl == null ? currentUrl != null : !requestUrl.equals(currentUrl)) {
                    return;
                }
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    private class ViewHolder {
        public ImageView picImage;
        public TextView seriesText;
        public TextView nameText;
        public TextView priceText;
        public CheckBox selectedCheck;
        public CheckBox deleteCheck;
    }
}
