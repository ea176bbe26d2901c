/*
 * Reads the page count from the ViewPager's adapter on every measure and draw, and the current
 * page from page-change callbacks. It draws the circles centred in the padded area, with centres
 * three radii apart, which leaves a one-radius gap between circles. The indicator registers itself
 * on the pager and relays every callback to the one listener set by setOnPageChangeListener.
 */
package cn.com.dordevel.widget.viewpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One circle per page in a row (or a column), the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	/**
	 * Any value other than LinearLayout.HORIZONTAL lays the circles out vertically.
	 */
	private int mOrientation = LinearLayout.HORIZONTAL;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mPagePaint.setColor(0x80FFFFFF);
		mFillPaint.setColor(0xFFFFFFFF);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(0xFFDDDDDD);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
	}

	public void setPageColor(int color) {
		mPagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		mStrokePaint.setStrokeWidth(width);
		invalidate();
	}

	/** LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	private int getCount() {
		// No pager or no adapter means zero pages, so onMeasure sizes only the padding plus one
		// circle's breadth and onDraw draws nothing.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Diameters plus one-radius gaps, plus a pixel: four pages at radius 6 give 4 * 12 + 3 * 6
		// + 1 = 67.
		int along = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		// One diameter plus the outline's stroke width and a pixel.
		int across = (int) (2 * mRadius + mStrokePaint.getStrokeWidth() + 1);
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		setMeasuredDimension(
				resolveSize((horizontal ? along : across) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((horizontal ? across : along) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		float length = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
		// The row of circles spans (3 * count - 1) radii and is centred, and start is the first
		// centre. With width 100, no padding, four pages and radius 6, the row is 66 wide, start
		// is (100 - 66) / 2 + 6 = 23, and the centres fall at 23, 41, 59 and 77.
		float start = (horizontal ? getPaddingLeft() : getPaddingTop()) + (length - (count * 3 - 1) * mRadius) / 2 + mRadius;
		float across = horizontal ? (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f
				: (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		for (int i = 0; i < count; i++) {
			float along = start + i * 3 * mRadius;
			float cx = horizontal ? along : across;
			float cy = horizontal ? across : along;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
			// A new Paint has stroke width 0, so no outline is drawn until setStrokeWidth gives
			// one.
			if (mStrokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
			}
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			// Detaching from the old pager stops its callbacks from moving this indicator.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// The new pager may have a different page count, which changes the measured size.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager first, since the pager is called directly.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a page selection moves the filled circle; scrolling between pages does not.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
