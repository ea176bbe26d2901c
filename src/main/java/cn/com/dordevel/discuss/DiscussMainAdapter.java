/*
 * Renders a list of discussions held as maps with the keys user_avatar, user_name, in_user_cnt and
 * content, inflating each row from discuss_main_item. The caller supplies the list through
 * setData, which must happen before the list asks for its count, because getCount reads it
 * directly. Avatars load asynchronously through the application's shared image loader, whose
 * callback sets the drawable when it arrives.
 */
package cn.com.dordevel.discuss;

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
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class DiscussMainAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Held by reference; getData returns this same list, so the caller's changes show after the
     * list is redrawn.
     */
    private ArrayList<HashMap<String, Object>> data;

    /**
     * Must be an Activity, since loadImage casts it to reach the application object.
     */
    private Context context;

    public DiscussMainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.discuss_main_item, null);
        HashMap<String, Object> item = data.get(position);

        ImageView user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
        // Each text or image is set only when its value is present and non-empty; otherwise the
        // layout's default stays in place.
        if (StringUtils.isNotEmpty((String) item.get("user_avatar"))) {
            loadImage((String) item.get("user_avatar"), user_avatar);
        }

        TextView user_name = (TextView) view.findViewById(R.id.user_name);
        if (StringUtils.isNotEmpty((String) item.get("user_name"))) {
            user_name.setText((String) item.get("user_name"));
        }

        TextView discuss_count = (TextView) view.findViewById(R.id.discuss_count);
        // The count must be present as an Integer; zero leaves the layout text as it is, while 5
        // becomes 5人参与.
        if ((Integer) item.get("in_user_cnt") != 0) {
            discuss_count.setText((Integer) item.get("in_user_cnt") + "人参与");
        }

        TextView discuss_info = (TextView) view.findViewById(R.id.discuss_info);
        if (StringUtils.isNotEmpty((String) item.get("content"))) {
            discuss_info.setText((String) item.get("content"));
        }

        return view;
    }

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }

    private void loadImage(String picUrl, final ImageView imageView) {
        GlobalVariable globalapp = (GlobalVariable) ((Activity) context).getApplication();
        AsyncImageLoader asyncImageLoader = globalapp.getAsyncImageLoader();
        // Requests are tagged with this class's name, and the callback makes the view visible and
        // sets the drawable once it has loaded.
        asyncImageLoader.loadDrawable(picUrl, this.getClass().getName(),
                new AsyncImageLoader.ImageCallback() {
                    // 图片加载完成后显示
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }
}
