/*
 * Supplies thumbnail ImageViews for a Gallery from a list of image URLs, sizing each to 105 by 79
 * density-independent units. The selected position gets a white background and the others black,
 * so the one-unit padding appears as a coloured border. Each view shows a placeholder first and
 * then loads its image through the application's AsyncImageLoader. The URL stored in the view's
 * tag lets the load callback skip images for a view that has since been reused for another
 * position.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 方案列表适配器（图片流）
 * 
 */ 
public class SmallGalleryAdapter extends BaseAdapter {

	private List<String> data = new ArrayList<String>();
	private Context mContext;
	/**
	 * Starts at 0, so the first item is highlighted until setSelectItem is called.
	 */
	private int selectItem;
	
	public SmallGalleryAdapter(Context mContext, List<String> paths) {
		this.mContext = mContext;
		// A null list keeps the empty list, so getCount returns 0.
		if (paths != null) {
			this.data = paths;
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;

	}
	
	public void setSelectItem(int selectItem) {
		// Redraws only when the selection actually changes.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	HoldView holdv = null;

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Recycled views keep their holder under tag_first, so only a new view needs a holder
		// made.
		if (convertView == null) {
			iv = new ImageView(mContext);
			holdv = new HoldView();
			holdv.item = iv;
			iv.setTag(R.id.tag_first, holdv);
		} else {
			holdv = (HoldView) convertView.getTag(R.id.tag_first);
			iv = holdv.item;
		}

		float density = ((GlobalVariable)((Activity)mContext).getApplication()).getDensity();
		// e.g. at density 2.0 the view is 210 by 158 pixels with 2-pixel padding.
		int itemWidth = (int)(105.0f * density);
		int itemHeight = (int)(79.0f * density);
		iv.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
		iv.setPadding((int)(1.0f * density), (int)(1.0f * density), (int)(1.0f * density), (int)(1.0f * density));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The placeholder is reset because a recycled view would otherwise keep its previous
		// picture until the new one loads.
		iv.setImageResource(R.drawable.loading_pic);
		if (position == selectItem) {
			iv.setBackgroundColor(0xffffffff);
		} else {
			iv.setBackgroundColor(0xff000000);
		}
		String url = data.get(position);
		// Set before loading so the callback can compare it with the URL it was started for.
		iv.setTag(R.id.tag_second, url);
		loadImage(url, iv);
		return iv;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView) {
		
		AsyncImageLoader imageLoader = ((GlobalVariable)((Activity)mContext).getApplication()).getAsyncImageLoader();
		imageLoader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						// If the view was rebound to another URL while loading, the finished image
						// is dropped.
						if (url.equals(imageView.getTag(R.id.tag_second).toString())) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
	}

	static class HoldView {
		public ImageView item;
	}
}
