/*
 * Pager adapter that builds one zoomable photo page for each URL in a list it shares with the
 * gallery activity. Each page shows the loader's SD-card copy at once if there is one; otherwise
 * it waits for an asynchronous download. Each page view is tagged with category plus position so
 * the activity can find it. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * discards and rebuilds all attached pages. Load events reach the activity's handler as messages:
 * 3 when a load starts, 0 with the drawable on success, 6 on failure, and 5 when a photo is
 * tapped.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.photoview.PhotoView;
import cn.com.dordevel.widget.photoview.PhotoViewAttacher;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCarPicGalleryAdapter extends PagerAdapter{
	
	private Context mContext;
	private List<String> data = new ArrayList<String>();
	private Drawable cacheImage;
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private int mCurrentCategory;
	HoldView holdv = null;
	private Handler handlerM;
	/**
	 * A one-shot switch: the no-argument loadImage sets it, and the next build of page 0 starts a
	 * download and clears it.
	 */
	private boolean flag;
	private AsyncImageLoader asyncImageLoader;
	
	static class HoldView {
		public PhotoView holdPhotoView;
		public ProgressBar holdProgressBar;
	}
	
	private int mIndex;

	public NewCarPicGalleryAdapter(Context context, List<String> paths,Handler handler) {
		this.mContext = context;
		if (paths != null) {
			this.data = paths;
		}
		
		handlerM = handler;
		asyncImageLoader = new AsyncImageLoader(mContext);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public void setCurrentIndex(int index) {
		mIndex = index;
	}
	

	
	@Override
	public View instantiateItem(ViewGroup arg0, final int position) {
		FileUtil.saveLog("instantiateItem position is "+position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.imgView);
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				Message msg = new Message();
				msg.what = 5;
				handlerM.sendMessage(msg);
			}
		});
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoad);
		// findLoadDrawable ignores its view arguments and only asks the loader for a copy already
		// on the SD card, so no message is sent for this path.
		final Drawable draw = findLoadDrawable(data.get(position),photoView,progressBar);
		if (draw != null) {
			photoView.setImageDrawable(draw);
		}
		if (flag) {
			if (position == 0) {
				loadImage(data.get(position), position,photoView,progressBar);
				flag = false;
			}
		}
		
		// Example: category 2, position 5 gives the tag "25", the same string the activity builds
		// from category_index and index.
		view.setTag(mCurrentCategory + "" + position);
		arg0.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		arg0.removeView((View) arg2);
	}

	public Drawable findLoadDrawable(final String imageUrl, PhotoView imageView,
			ProgressBar progressBar) {
		return asyncImageLoader.getJPGForSd(imageUrl);
	}

	/**
	 * 异步加载图片，通过handler通知加载进度和结果
	 * @param url
	 * @param position
	 * @param imageView
	 * @param progressBar
	 */
	public void loadImage(final String url,final int position,final PhotoView imageView, final ProgressBar progressBar) {
		final GalleryBean bean = new GalleryBean();
		
		bean.setUrl(url);
		FileUtil.saveLog("loading img..... position is "+position);
		Message msg = new Message();
		msg.what = 3;
		bean.setPhotoView(imageView);
		bean.setProgressBar(progressBar);
		msg.obj = bean;
		handlerM.sendMessage(msg);
		try {
			asyncImageLoader.loadDrawable(url,
					new AsyncImageLoader.GalleryImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable) {
							// The position check drops results for pages that no longer exist, for
							// example after a switch to a category with fewer pictures.
							if (position < data.size()) {
								if (imageDrawable == null) {
									Message msg = new Message();
									msg.what = 6;
									bean.setProgressBar(progressBar);
									msg.obj = bean;
									
									handlerM.sendMessage(msg);
								} else {
									FileUtil.saveLog("img loaded position is "+position);
									Message msg = new Message();
									msg.what = 0;
									bean.setPhotoView(imageView);
									bean.setProgressBar(progressBar);
									bean.setDrawable(imageDrawable);
									msg.obj = bean;
									
									handlerM.sendMessage(msg);
								}
							}
						}
					}, new AsyncImageLoader.GalleryImageProgressCallback() {

						@Override
						public void progressed(int progress) {
							// Progress goes straight to the bar instead of through handler code 1.
							progressBar.setProgress(progress);
						}
					});
		} catch (Throwable e) {
			e.printStackTrace();
			Message ms = new Message();
			ms.what = 6;
			bean.setProgressBar(progressBar);
			ms.obj = bean;
			handlerM.sendMessage(ms);
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	
	public void loadImage() {
		flag = true;
	}
	
	public void setmCurrentCategory(int mCurrentCategory) {
		this.mCurrentCategory = mCurrentCategory;
	}
}
