/*
 * Binds RelatedDiscussionBean items into discussion rows: avatar, user name, participant count and
 * content. The list is whatever setData was last given and is held by reference, so the owner can
 * append to it and then call notifyDataSetChanged. Avatars load through the application's
 * AsyncImageLoader, which sets the image when its callback fires.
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
import cn.com.dordevel.beans.RelatedDiscussionBaseBean.RelatedDiscussionBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;

public class RelatedDiscussionAdapter extends BaseAdapter {
    
    private Context context = null;
    /**
     * Null until setData is called. Every accessor treats both null and empty as having no items.
     */
    private ArrayList<RelatedDiscussionBean> dataList = null;
    private LayoutInflater mInflater = null;

    public RelatedDiscussionAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<RelatedDiscussionBean> dataList) {
        // Only the reference is stored, not a copy, so later changes to the caller's list show up
        // after notifyDataSetChanged.
        this.dataList = dataList;
    }
    
    public ArrayList<RelatedDiscussionBean> getData(){
        return dataList;
    }

    @Override
    public int getCount() {
        if (dataList != null && !dataList.isEmpty()) {
            return dataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataList != null && !dataList.isEmpty()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and a recycled convertView is not reused.
        if (dataList != null && !dataList.isEmpty()) {
            RelatedDiscussionBean bean = dataList.get(position);
            
            convertView = mInflater.inflate(R.layout.related_dicussion_item, null);
            
            RoundImageView avatar = (RoundImageView) convertView.findViewById(R.id.avatarIv);
            TextView name = (TextView) convertView.findViewById(R.id.nameTv);
            TextView count = (TextView) convertView.findViewById(R.id.countTv);
            TextView content = (TextView) convertView.findViewById(R.id.contentTv);
            // The user of each bean is read with no null check, so every item needs a user.
            this.loadImage(bean.getUser().getAvatar(), avatar);
            name.setText(bean.getUser().getName());
            count.setText(bean.getIn_user_cnt() + "人参与");
            content.setText(bean.getContent());

        }
        return convertView;
    }

    /**
     * The context must be an Activity, because it is cast to reach the application's image loader.
     * The adapter's class name is passed to loadDrawable together with the url.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader()
                .loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        // The image view is made visible only once the drawable has arrived.
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });

    }

}
