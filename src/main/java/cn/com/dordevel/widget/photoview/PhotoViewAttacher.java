/*
 * Drives an ImageView's picture through one matrix built from two. mBaseMatrix fits the drawable
 * centred in the padded view, mSuppMatrix holds the user's zoom and drag, and apply() composes
 * them into mDrawMatrix and sets it on the view. The constructor switches the view to matrix
 * scaling and takes over its touches and layout changes. Pinch and double-tap go through zoomTo,
 * which keeps the zoom between 1 and 3. Drags move the picture only while it is zoomed, and tap()
 * reports a confirmed single tap. update() resets both matrices and runs again whenever the view's
 * size changes.
 */
package cn.com.dordevel.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView's picture zoomable: it is fitted to the view, pinched or double-tapped up to
 * three times larger and dragged while zoomed. A single tap on the picture reports where on it
 * (0..1 of its width and height), a tap beside it reports the view position.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/**
	 * Upper zoom bound, relative to the fitted size.
	 */
	private static final float MAX_SCALE = 3f;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Zoom and pan applied on top of the fit; getScale reports its x scale.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * The last matrix sent to the view; tap reads it to find where the picture is drawn.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The view uses setImageMatrix only with the MATRIX scale type.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		Context context = imageView.getContext();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous scale event, so multiplying
				// gives the new absolute zoom: at 2 with a factor of 1.1, the target is 2.2.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At the fitted size the picture does not move.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any zoom above 1 goes back to the fit; otherwise the picture zooms to 2
				// about the tap point.
				zoomTo(getScale() > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// This matrix only gets equal x and y scales and translations, so the x scale alone gives
		// the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Fits the current picture to the view again, unzoomed. */
	public void update() {
		Drawable drawable = mImageView.getDrawable();
		int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int height = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		// With no drawable of real size, or before the view has a size, the base matrix stays at
		// identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		apply();
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale));
		if (target == 1f) {
			// Resetting at 1 also drops any pan, so the picture lands exactly back in its fitted
			// place.
			mSuppMatrix.reset();
		} else {
			// postScale is relative, so the factor is target over current: from 2 to 3 it is 1.5,
			// and a request for 4 is cut to 3, which also gives 1.5.
			float factor = target / getScale();
			mSuppMatrix.postScale(factor, factor, focusX, focusY);
		}
		apply();
	}

	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		// Base first, then supp, so the zoom and pan act in view coordinates on the already fitted
		// picture.
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private void tap(float x, float y) {
		Drawable drawable = mImageView.getDrawable();
		if (mPhotoTapListener != null && drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// Maps the picture's bounds to where it is drawn, so the tap becomes a fraction: a tap
			// 50 px right of the left edge of a picture drawn 200 px wide gives x = 0.25.
			mDrawMatrix.mapRect(rect);
			if (rect.contains(x, y)) {
				mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
				return;
			}
		}
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, x, y);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While zoomed in, a drag moves the picture rather than the pager around it.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consuming the touch keeps the whole event stream coming to both detectors.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a size change refits the picture; moving the view keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
