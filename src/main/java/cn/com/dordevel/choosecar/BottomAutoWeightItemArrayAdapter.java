/*
 * Binds each AutoWeightItemDataBean to a row inflated from bottom_auto_weight_btn_view, for
 * display in an AutoWeightItemHorizontalListView. The list view passed in turns each item's weight
 * into a pixel width, so row widths depend on that view's state when the row is bound. Rows are
 * recycled through a Holder kept in the view tag. Icons arrive later through the application's
 * shared AsyncImageLoader.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 底部自动加权Item的ArrayAdapter
 */
public class BottomAutoWeightItemArrayAdapter extends ArrayAdapter<AutoWeightItemDataBean> {
    /** 上下文 */
    private Context mContext;
    /** 视图填充器 */
    private LayoutInflater mInflater;
    /** 自动加权Item列表 */
    private AutoWeightItemHorizontalListView mAutoLinkBtnHorizontalListView;

    public BottomAutoWeightItemArrayAdapter(Context context, List<AutoWeightItemDataBean> values,
            AutoWeightItemHorizontalListView autoLinkBtnHorizontalListView) {
        super(context, R.layout.bottom_auto_weight_btn_view, values);
        mContext = context;
        mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAutoLinkBtnHorizontalListView = autoLinkBtnHorizontalListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means there is no recycled row, so one is inflated with attachToRoot
        // false, because the list adds it itself; its children are cached in a Holder stored in
        // the tag. Otherwise the Holder in the tag is reused.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.bottom_auto_weight_btn_view, parent, false);
            holder = new Holder();
            holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ViewGroup.LayoutParams linearParams = holder.btn_layout.getLayoutParams(); 
        // The width comes from the list view's getWeightWidth for this item's weight; the existing
        // layout params are changed and then set again so the new width takes effect.
        linearParams.width = mAutoLinkBtnHorizontalListView.getWeightWidth(getItem(position).getWeight());
        holder.btn_layout.setLayoutParams(linearParams);
        // The background is built by Util from the item's fill and stroke colour strings.
        holder.btn_layout.setBackgroundDrawable(Util.buildBackgroundDrawable(getContext(),
                getItem(position).getBackgroundColor(), getItem(position).getStrokeColor()));
        holder.text.setText(getItem(position).getText());
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // text colour must be a valid colour string such as #RRGGBB.
        holder.text.setTextColor(Color.parseColor(getItem(position).getTextColor()));
        // An icon load is started only for a non-blank URL.
        if (StringUtils.isNotBlank(getItem(position).getIconUrl())) {
            loadImage(getItem(position).getIconUrl(), getItem(position).getIconMd5(), holder.icon);
        }
        return convertView;
    }
    
    /**
     * 
     * 加载图片
     * 
     * @param url
     */
    private void loadImage(String url, String md5, final ImageView imageView) {
        GlobalVariable mApplication = (GlobalVariable) mContext.getApplicationContext();
        // The adapter's class name is passed along with the URL and MD5. The callback sets the
        // drawable and makes the ImageView visible once the image is ready.
        mApplication.getAsyncImageLoader().loadDrawable(url, this.getClass()
                .getName(), md5, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {

                imageView.setImageDrawable(imageDrawable);
                imageView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 存放列表项控件句柄
     */
    private static class Holder {
        public LinearLayout btn_layout;
        public TextView text;
        public ImageView icon;
    }
}
