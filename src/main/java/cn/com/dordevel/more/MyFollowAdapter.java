/*
 * Turns each followed-item bean into a list row showing an async-loaded logo, title, source,
 * optional price, date and an unread badge. It holds the caller's list by reference, so it shows
 * the activity's changes after notifyDataSetChanged.
 */
package cn.com.dordevel.more;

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
import cn.com.dordevel.beans.MyFollowBean;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyFollowAdapter extends BaseAdapter{

    private Context context = null;

    private List<MyFollowBean.MyFollowItem> datas = null;

    private LayoutInflater inflater = null;

    public MyFollowAdapter(Context context,List<MyFollowBean.MyFollowItem> datas){
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; MyFollowActivity uses it to index its list on click.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFollowBean.MyFollowItem bean = datas.get(position);
        // Each call inflates a fresh row, so the price visibility set below never carries over
        // from another item.
        View view = inflater.inflate(R.layout.myfollow_list_item, null);
        ImageView carLogo = (ImageView)view.findViewById(R.id.carLogo);
        loadImage(bean.getDetail().getPic(), carLogo);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(bean.getDetail().getTitle());
        TextView desc = (TextView)view.findViewById(R.id.desc);
        // Only types 6 and 7 show a description; other rows blank it.
        if(bean.getType()==6||bean.getType()==7){
            desc.setText(bean.getDetail().getDesc());
        }else{
            desc.setText("");
        }
        TextView source = (TextView)view.findViewById(R.id.source);
        source.setText(bean.getDetail().getLeft_sub_title());
        String priceTemp =  bean.getDetail().getLeft_colored_sub_title();
        // The price view is made visible only for a non-blank value; otherwise it keeps the
        // layout's default.
        if(StringUtils.isNotBlank(priceTemp)){
            TextView price = (TextView)view.findViewById(R.id.price);
            price.setText(priceTemp);
            price.setVisibility(View.VISIBLE);
        }
        TextView date = (TextView)view.findViewById(R.id.date);
        date.setText(bean.getDetail().getRight_sub_title());
        TextView isRead = (TextView)view.findViewById(R.id.is_read);
        // An is_read of 0 shows the unread badge; MyFollowActivity sets it to 1 when the row is
        // tapped.
        if(bean.getIs_read()==0){
            isRead.setVisibility(View.VISIBLE);
        }else{
            isRead.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Fetches through the app-wide async loader, keyed by this adapter's class name; the callback
     * makes the view visible and then sets the drawable.
     */
    private void loadImage(String url,final ImageView imageView) {
        ((GlobalVariable)context.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

}
