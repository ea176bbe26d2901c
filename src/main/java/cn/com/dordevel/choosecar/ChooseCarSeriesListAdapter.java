/*
 * Renders the flattened series list for a PinnedSectionListView with two kinds of row: view_type 0
 * rows are sub-brand headers that the list keeps pinned, and view_type 1 rows show a series logo,
 * name and guide-price range. The owning activity supplies the list through setData and reads
 * positions back from the same list, so both see the same objects. Logos are fetched through the
 * application's AsyncImageLoader, which fills the image view when its callback fires.
 */
package cn.com.dordevel.choosecar;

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
import cn.com.dordevel.beans.CarSeriesTypeBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

/**
 * 选车-车系列表中间页面 adapter
 * 
 */
public class ChooseCarSeriesListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context = null;

    /**
     * Null until setData is called; getCount reports zero in the meantime.
     */
    private List<CarSeriesTypeBean> data = null;

    private LayoutInflater mInflater = null;

    public ChooseCarSeriesListAdapter(Context context){

        this.mInflater = LayoutInflater.from(context);

        this.context = context;
    }

    public int getCount(){
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position){
        return data.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // A new row is inflated on every call and convertView is never reused, so each image
        // callback writes into a view built for this position. Any view_type other than 0 or 1
        // returns convertView exactly as it was passed in.
        CarSeriesTypeBean item = data.get(position);

        int view_type = item.getView_type();

        switch (view_type) {
        case 0:
            convertView = mInflater.inflate(R.layout.choose_car_series_list_header, null);

            TextView car_subbrand_name = (TextView) convertView.findViewById(R.id.car_subbrand_name);

            car_subbrand_name.setText(item.getName());

            break;
        case 1:
            convertView = mInflater.inflate(R.layout.choose_car_series_list_item, null);

            ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);

            loadImage(item.getLogo(), car_logo);

            TextView car_name = (TextView) convertView.findViewById(R.id.car_name);

            TextView car_price = (TextView) convertView.findViewById(R.id.car_price);

            car_name.setText(item.getName());
            
            // Both prices go through Double.parseDouble, so a null or non-numeric min or max price
            // throws here; each is formatted by Util.formatNumber and the range is shown with the
            // 万 unit.
            car_price.setText("指导价："+Util.formatNumber(Double.parseDouble(item.getMin_price()), 2, 2) + "-"+ Util.formatNumber(Double.parseDouble(item.getMax_price()), 2, 2)+"万");
            
            break;
        default:
            break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position){
        // Returns view_type as is, so it must stay at 0 or 1 to fit the type count of 2 below.
        return data.get(position).getView_type();
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType){
        // Marks headers as the rows PinnedSectionListView keeps stuck at the top while scrolling.
        return viewType == 0;
    }

    public List<CarSeriesTypeBean> getData(){
        return data;
    }

    public void setData(List<CarSeriesTypeBean> data){
        this.data = data;
    }

    private void loadImage(final String url, final ImageView imageView){

        // The context must be an Activity whose application is GlobalVariable, or these casts
        // throw.
        GlobalVariable mGlobalVariable = (GlobalVariable) ((Activity) context).getApplication();

        mGlobalVariable.getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable){
                // The logo view is made visible only once a drawable has arrived.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });

    }

}
