/*
 * Renders the online series list for a PinnedSectionListView as pinned brand headers (view_type 0)
 * and series rows (view_type 1). Series rows show a picture, the name and the server's price text
 * unchanged. When fromHomeFLg is set, they may also show a hot marker and a promotion icon after
 * the name. The activity owns the list and hands it over through setData, and the adapter reads it
 * by position; pictures come from the application's AsyncImageLoader.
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
import cn.com.dordevel.beans.OpenedSeriesTypeBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.List;

/**
 * 选车-车系列表中间页面 adapter(车系在线展示列表)
 * 
 */
public class ChooseCarSeriesListOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context = null;

    private List<OpenedSeriesTypeBean> data = null;

    private LayoutInflater mInflater = null;
    
    /**
     * Enables the hot marker and the promotion icon; when false, series rows show only picture,
     * name and price.
     */
    private boolean fromHomeFLg = false;

    public ChooseCarSeriesListOnLineAdapter(Context context,boolean fromHomeFLg){

        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.fromHomeFLg = fromHomeFLg;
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

        // Every call inflates a new row instead of reusing convertView, so each row starts from
        // the layout's defaults; that is why hot_iv is only ever switched to VISIBLE here and
        // never hidden.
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

            ImageView hot_iv = (ImageView) convertView.findViewById(R.id.hot_iv);
            
            ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);

            loadImage(item.getPic(), car_logo);

            TextView car_name = (TextView) convertView.findViewById(R.id.car_name);

            TextView car_price = (TextView) convertView.findViewById(R.id.car_price);

            car_name.setText(item.getName());
            // The price string is shown exactly as the server sent it, with no parsing or
            // formatting.
            car_price.setText(item.getPrice());
            String spanString="    ";
            // Icon edge length in pixels, taken from 15 and the screen density through
            // Util.dipTopx, and used for both width and height.
            int pic_size= Util.dipTopx(15.0F, context.getResources().getDisplayMetrics().density);
            if(fromHomeFLg){//首页-选车的车系披露页面图片要显示
                if(item.isIs_hot()){
                    hot_iv.setVisibility(View.VISIBLE);
                }
                // For promotion rows the name is set again with four trailing spaces, and then
                // Util.addRightImageBySpannable2 attaches the promotion drawable to car_name at
                // the computed size.
                if(item.isIs_promotion()){
                    car_name.setText(item.getName()+spanString);
                    Util.addRightImageBySpannable2(car_name, context.getResources().getDrawable(R.drawable.series_prompt_icon),
                            pic_size, pic_size);
                }
            }
            break;
        default:
            break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position){
        // view_type is returned as is and must be 0 or 1 to fit getViewTypeCount.
        return data.get(position).getView_type();
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType){
        return viewType == 0;
    }

    public List<OpenedSeriesTypeBean> getData(){
        return data;
    }

    public void setData(List<OpenedSeriesTypeBean> data){
        this.data = data;
    }

    private void loadImage(final String url, final ImageView imageView){

        // Requires an Activity context whose application is GlobalVariable, or these casts throw.
        GlobalVariable mGlobalVariable = (GlobalVariable) ((Activity) context).getApplication();

        mGlobalVariable.getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable){
                // The picture view becomes visible only after a drawable is delivered.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });

    }
}
