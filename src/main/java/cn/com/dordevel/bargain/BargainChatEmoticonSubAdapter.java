/*
 * Grid adapter for one page of emoticons. getView reuses row views through a ViewHolder, then
 * chooses the image source by packet. The bundled default packet reads the asset named after the
 * item id, and other packets read the disk cache keyed by item id. Either path falls back to an
 * asynchronous download of the item URL. The URL is stored as the image view's tag, so a download
 * that finishes late only updates a view that still shows that item.
 */
package cn.com.dordevel.bargain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.data.EmoticonItemData;
import cn.com.dordevel.data.EmoticonPacketData;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.DiskLruCacheHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonSubAdapter extends BaseAdapter {
    public static final String TAG = BargainChatEmoticonSubAdapter.class
            .getSimpleName();

    private BargainChatEmoticonSubFragment fragment;
    private EmoticonPacketData packetData;
    private List<EmoticonItemData> data = new ArrayList<EmoticonItemData>();

    public BargainChatEmoticonSubAdapter(
            BargainChatEmoticonSubFragment fragment,
            EmoticonPacketData packetData, List<EmoticonItemData> data) {
        this.fragment = fragment;
        this.packetData = packetData;
        setData(data);
    }

    public void setData(List<EmoticonItemData> data) {
        clearData();
        addData(data);
    }

    public List<EmoticonItemData> getData() {
        return data;
    }

    public void addData(List<EmoticonItemData> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        data.clear();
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

    /**
     * Builds the asset path from the packet folder, the item id and the suffix. A missing asset is
     * logged and returns null, which sends the caller to the URL fallback.
     */
    private Bitmap getDefaultPacketEmoticon(String id) {
        Bitmap bitmap = null;
        try {
            String emotionPath = BargainChatEmoticonFragment.DEFAULT_PACKET_NAME
                    + File.separator
                    + id
                    + BargainChatEmoticonFragment.DEFAULT_SUFFIX;
            InputStream inputStream = fragment.getBaseContext().getResources()
                    .getAssets().open(emotionPath);
            // The stream is closed even if decoding throws.
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Assets come first; a null bitmap falls back to downloading the item's URL.
     */
    private void configDefaultPacket(ViewHolder holder, EmoticonItemData itemData) {
        Bitmap bitmap = getDefaultPacketEmoticon(itemData.getId());
        if (bitmap != null) {
            holder.itemImage.setImageBitmap(bitmap);
        } else {
            loadImage(itemData.getUrl(), holder.itemImage);
        }
    }

    /**
     * The cache is keyed by item id; a cache miss, or a null from loadBitmap, falls back to the
     * URL.
     */
    private void configOtherPacket(ViewHolder holder, EmoticonItemData itemData) {
        Bitmap bitmap = null;
        DiskLruCacheHelper emoticonCacheHelper = fragment
                .getEmoticonCacheHelper();
        if (emoticonCacheHelper.hasCache(itemData.getId())) {
            bitmap = emoticonCacheHelper.loadBitmap(itemData.getId());
        }
        if (bitmap != null) {
            holder.itemImage.setImageBitmap(bitmap);
        } else {
            loadImage(itemData.getUrl(), holder.itemImage);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflated with a null parent, so the root layout params from the item XML are not
        // applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getBaseContext())
                    .inflate(
                            R.layout.bargain_chat_emoticon_sub_gridview_item_layout,
                            null);
            holder = new ViewHolder();
            holder.itemImage = (ImageView) convertView
                    .findViewById(R.id.emoticon_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmoticonItemData itemData = (EmoticonItemData) getItem(position);
        if (packetData != null && itemData != null) {
            // Clears the previous URL, so a download still pending for this recycled view fails
            // the tag check and cannot replace the image set below.
            holder.itemImage.setTag(null);
            // Only a packet whose id equals the default packet name reads from assets; every other
            // packet goes through the disk cache.
            if (BargainChatEmoticonFragment.DEFAULT_PACKET_NAME
                    .equals(packetData.getId())) {
                configDefaultPacket(holder, itemData);
            } else {
                configOtherPacket(holder, itemData);
            }
        }

        return convertView;
    }

    /**
     * imageLoaded compares against the tag written here, so the last loadImage call for a view
     * wins.
     */
    private void loadImage(final String url, final ImageView imageView) {
        imageView.setTag(url);
        GlobalVariable globalVariable = (GlobalVariable) fragment
                .getBaseActivity().getApplication();
        AsyncImageLoader asyncImageLoader = globalVariable.getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, TAG,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        // Drops the result if the view has since been bound to another item or its
                        // tag cleared; a null URL never shows an image.
                        if (url == null || !url.equals(imageView.getTag())) {
                            return;
                        }
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }

    private class ViewHolder {
        public ImageView itemImage;
    }
}
