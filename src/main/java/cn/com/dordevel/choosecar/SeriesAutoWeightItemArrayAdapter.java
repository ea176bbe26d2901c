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
 * 按权重分配宽度的按钮列表Adapter
 * 
 */
public class SeriesAutoWeightItemArrayAdapter extends ArrayAdapter<AutoWeightItemDataBean>
{
    private LayoutInflater                        mInflater;
    private AutoWeightItemHorizontalListView mAutoLinkBtnHorizontalListView;
    private Context mContext;

    /**
     * The horizontal list view is kept only to turn item weights into pixel widths.
     */
    public SeriesAutoWeightItemArrayAdapter(Context context, List<AutoWeightItemDataBean> values,AutoWeightItemHorizontalListView autoLinkBtnHorizontalListView)
    {
        super(context, R.layout.series_auto_weight_btn_view, values);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAutoLinkBtnHorizontalListView = autoLinkBtnHorizontalListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        Holder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null)
        {
            // Inflated against parent without attaching, so btn_layout gets layout params. The
            // width step below reads and changes those params.
            convertView = mInflater.inflate(R.layout.series_auto_weight_btn_view, parent, false);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new Holder();
            holder.btn_layout = (LinearLayout)convertView.findViewById(R.id.btn_layout);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.text = (TextView)convertView.findViewById(R.id.text);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        }
        else
        {
            // Get the ViewHolder back to get fast access to the views.
            holder = (Holder)convertView.getTag();
        }
        
        // 宽度自适应
        ViewGroup.LayoutParams linearParams = holder.btn_layout.getLayoutParams();
        // Width is set on every bind from the item's weight. A recycled row would otherwise keep
        // the width of its previous item.
        linearParams.width = mAutoLinkBtnHorizontalListView.getWeightWidth(getItem(position).getWeight());
        holder.btn_layout.setLayoutParams(linearParams);
        
        // Bind the data efficiently with the holder.
        holder.btn_layout.setBackgroundDrawable(Util.buildBackgroundDrawable(getContext(), getItem(position).getBackgroundColor(), getItem(position).getStrokeColor()));
        holder.text.setText(getItem(position).getText());
        // The text colour must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise
        // it throws IllegalArgumentException.
        holder.text.setTextColor(Color.parseColor(getItem(position).getTextColor()));
        if(StringUtils.isNotBlank(getItem(position).getIconUrl()))
        {
            loadImage(getItem(position).getIconUrl(), getItem(position).getIconMd5(), holder.icon);
        }
        else
        {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 异步加载图片
     * 
     * @param url
     * @param md5
     * @param imageView
     */
    private void loadImage(String url, String md5, final ImageView imageView)
    {
        ((GlobalVariable)mContext.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), md5, new AsyncImageLoader.ImageCallback()
        {
            @Override
            public void imageLoaded(Drawable imageDrawable)
            {
                imageView.setImageDrawable(imageDrawable);
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class Holder
    {
        public LinearLayout btn_layout;
        public ImageView icon;
        public TextView   text;
    }
}
