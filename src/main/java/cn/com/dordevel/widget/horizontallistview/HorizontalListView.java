/*
 * Lays out every adapter item side by side in one row and scrolls that row horizontally. onLayout
 * creates all item views at once when the data or size changes. Every layout then measures them,
 * clamps the scroll offset mOffsetX to the content width, and places them from the left padding
 * minus that offset. The gesture detector sees every touch after normal dispatch; it shifts
 * mOffsetX on drags, asks for a new layout, and turns taps into item clicks. dispatchDraw paints
 * the divider drawable into the gap after each item except the last.
 */
package cn.com.dordevel.widget.horizontallistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.com.dordevel.R;

/**
 * The adapter's items in one row, left to right, dividerWidth apart (with android:divider drawn in
 * the gaps). A row wider than the view scrolls sideways with the finger; a tap on an item calls the
 * item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/**
	 * Observed through mObserver while it is set.
	 */
	protected ListAdapter mAdapter;
	private final int mDividerWidth;
	private final Drawable mDivider;
	private final GestureDetector mGestureDetector;
	/**
	 * How many pixels the row is scrolled left; onLayout keeps it between 0 and the content width
	 * minus the visible width.
	 */
	private int mOffsetX;
	/**
	 * Set when the adapter or its data changes; while it is set, onLayout rebuilds all item views.
	 */
	private boolean mDataChanged;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The divider drawable and the gap width come from the view's XML attributes; the width
		// defaults to 0, which means no gap and no divider.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report the scrolls and taps
				// that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the items left; the next layout clamps the value.
				mOffsetX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect hit = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position, since onLayout adds one
						// child per item, in order.
						performItemClick(getChildAt(i), i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public int getDividerWidth() {
		return mDividerWidth;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to its beginning.
		mOffsetX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		// Rebuilt on a size change too: item widths may depend on the list's width.
		if (mDataChanged || changed) {
			// Every item gets a new view with no convertView; nothing is recycled.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Views without layout params get a wrap-content width and full height.
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
			mDataChanged = false;
		}
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getLayoutParams().width;
			// A fixed width from the layout params is used exactly; otherwise the item takes its
			// natural width. The height is always the inner height.
			child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// Dividers count only between items: three items 100 px wide with an 8 px gap make 316
			// px.
			contentWidth += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		// With 316 px of content in a 200 px view, the offset stays in 0..116; when the content is
		// narrower, the upper bound is negative and max makes it 0.
		mOffsetX = Math.max(0, Math.min(mOffsetX, contentWidth - visibleWidth));
		int x = getPaddingLeft() - mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider != null && mDividerWidth > 0) {
			for (int i = 0; i + 1 < getChildCount(); i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom());
				mDivider.draw(canvas);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it, so a drag that starts on a
		// clickable item still scrolls.
		return mGestureDetector.onTouchEvent(ev) || handled;
	}
}
