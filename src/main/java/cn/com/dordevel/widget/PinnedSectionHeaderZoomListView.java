/*
 * Lets a header view grow when a list that already shows its first row is dragged further down,
 * and shrinks it back when the finger lifts. overScrollBy catches the downward over-scroll,
 * remembers the view's first height and raises its layout height by half the drag, capped at
 * mZoomRatio times that height. onTouchEvent animates the height back to the remembered value on
 * release. Nothing zooms until setParallaxView has been called.
 */
package cn.com.dordevel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * PinnedSectionListView whose header view (the parallax view) grows when the list, already at its
 * top, is pulled further down, up to zoomRatio times its height, and springs back on release.
 */
public class PinnedSectionHeaderZoomListView extends PinnedSectionListView {

	public interface PinnedSectionHeaderZoomListAdapter extends PinnedSectionListAdapter {
	}

	private View mParallaxView;
	private int mOriginalHeight;
	/**
	 * Cap as a multiple of the original height: with 1.5, a 200 px header grows to at most 300 px.
	 */
	private double mZoomRatio = 1.5;

	public PinnedSectionHeaderZoomListView(Context context) {
		super(context);
	}

	public PinnedSectionHeaderZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxView(View view) {
		mParallaxView = view;
		// Cleared so the new view's height is read afresh on its first pull.
		mOriginalHeight = 0;
	}

	public void setZoomRatio(double zoomRatio) {
		mZoomRatio = zoomRatio;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY is a downward drag past the top; over-scroll not caused by touch, such
		// as a fling, is left to the list.
		if (mParallaxView != null && isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
			if (mOriginalHeight == 0) {
				mOriginalHeight = mParallaxView.getHeight();
			}
			// Half the drag is added, so a 40 px pull (deltaY -40) adds 20 px; with a 200 px
			// original and ratio 1.5, the height stops at 300.
			int height = Math.min(mParallaxView.getHeight() - deltaY / 2, (int) (mOriginalHeight * mZoomRatio));
			setParallaxHeight(height);
			// The list's own over-scroll handling is skipped for this step.
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mParallaxView != null
				&& mOriginalHeight > 0 && mParallaxView.getHeight() > mOriginalHeight) {
			// The spring-back runs on both up and cancel, from the current height to the
			// remembered one.
			ValueAnimator animator = ValueAnimator.ofInt(mParallaxView.getHeight(), mOriginalHeight);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setParallaxHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
		return super.onTouchEvent(ev);
	}

	private void setParallaxHeight(int height) {
		ViewGroup.LayoutParams lp = mParallaxView.getLayoutParams();
		lp.height = height;
		mParallaxView.setLayoutParams(lp);
	}
}
