/*
 * Renders the flattened series list as two row kinds, chosen by each bean's view_type: sub-brand
 * headers, reported as pinned to PinnedSectionListView, and series rows with name, price and a
 * logo fetched asynchronously. The row list is the activity's own list, set by reference. The
 * application's AsyncImageLoader fills each logo once its drawable arrives.
 */
package cn.com.dordevel.bargain;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.OpenedSeriesTypeBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

public class BargainChooseCarSeriesOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Must be an Activity, because loadImage casts it to reach the application object.
     */
    private Context context = null;
    private List<OpenedSeriesTypeBean> data = null;
    private LayoutInflater mInflater = null;

    public BargainChooseCarSeriesOnLineAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        // Zero until setData is called.
        return (data != null ? data.size() : 0);
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int id) {
        // Positions double as row ids.
        return id;
    }

    /**
     * Each call inflates a fresh row and ignores convertView. View types other than 0 and 1 return
     * convertView as passed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        OpenedSeriesTypeBean item = data.get(position);

        int view_type = item.getView_type();
        switch (view_type) {
            case 0:
                convertView = mInflater.inflate(R.layout.choose_car_series_list_header, null);
                TextView car_subbrand_name = (TextView) convertView.findViewById(R.id.car_subbrand_name);
                car_subbrand_name.setText(item.getBrandName());
                break;

            case 1:
                convertView = mInflater.inflate(R.layout.choose_car_series_list_item, null);
                ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);
                // Starts the download now; the image is set later by the callback in loadImage.
                loadImage(item.getPic(), car_logo);
                TextView car_name = (TextView) convertView.findViewById(R.id.car_name);
                TextView car_price = (TextView) convertView.findViewById(R.id.car_price);
                car_name.setText(item.getName());
                // Price is shown exactly as the string stored in the bean.
                car_price.setText(item.getPrice());
                break;
        }
        return convertView;
    }

    public int getItemViewType(int position) {
        // Must be 0 or 1 to fit the type count of 2 declared below.
        return data.get(position).getView_type();
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return (viewType == 0);
    }

    public List<OpenedSeriesTypeBean> getData() {
        return data;
    }

    public void setData(List<OpenedSeriesTypeBean> data) {
        // Keeps the caller's list, not a copy, so rows added by the activity show after
        // notifyDataSetChanged.
        this.data = data;
    }

    private void loadImage(String url, final ImageView imageView) {
        // The loader comes from the application object rather than being created per row.
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();

        // 下载车系相应的图标
        asyncImageLoader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }
}
