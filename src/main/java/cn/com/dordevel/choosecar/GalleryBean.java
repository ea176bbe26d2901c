/*
 * Plain holder with no logic of its own: each getter returns the reference its setter last stored,
 * or null before that, and nothing is checked or copied on the way in or out.
 */
package cn.com.dordevel.choosecar;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import cn.com.dordevel.widget.photoview.PhotoView;

/**
 * 图片浏览页一张图片的加载状态，由适配器通过 handler 交给页面显示
 */
public class GalleryBean {

	private String url;
	private PhotoView photoView;
	private ProgressBar progressBar;
	/**
	 * Null until a setter stores one, so a reader should check it before drawing into the photo
	 * view.
	 */
	private Drawable drawable;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public PhotoView getPhotoView() {
		return photoView;
	}
	public void setPhotoView(PhotoView photoView) {
		this.photoView = photoView;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
