/*
 * Draws a copy of the nearest section row over the rows that scroll under it, so the current
 * section's row stays visible at the top. Every scroll notification reaches updatePinned. It looks
 * back from the first visible row for a section row, builds and lays out a view for it through the
 * adapter, and computes how far the next visible section row pushes that view up. dispatchDraw
 * then paints the view over the children. A data set observer on the adapter drops the cached
 * section position, so the view is rebuilt on the next scroll.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows (the view types the adapter calls pinned) stay at the top while the
 * rows of their section scroll under them; the next section row pushes the pinned one up and out.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Says which item view types are section rows; only rows of those types get pinned.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * The caller's scroll listener; the list keeps its own listener registered with the superclass
	 * and forwards every call to this one.
	 */
	private OnScrollListener mDelegate;
	private ListAdapter mObserved;
	private View mPinnedView;
	/**
	 * -1 means nothing is pinned or the cached view must be rebuilt.
	 */
	private int mPinnedPosition = -1;
	private int mPinnedTop;

	private final DataSetObserver mResetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only the position is cleared; the next updatePinned sees the mismatch and makes a
			// fresh view from the changed data.
			mPinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedPosition = -1;
		}
	};

	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegate != null) {
				mDelegate.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegate != null) {
				mDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// Runs after the caller's listener, on every scroll callback.
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered through super, so the override below, which only stores the caller's
		// listener, cannot replace it.
		super.setOnScrollListener(mScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mDelegate = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mObserved != null) {
			mObserved.unregisterDataSetObserver(mResetObserver);
		}
		mObserved = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mResetObserver);
		}
		// A view made by the old adapter must not be drawn for the new one.
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/** Whether the row at this list position (headers counted) is a section row. */
	private boolean isPinned(ListAdapter adapter, int position) {
		// With header or footer views the list wraps the adapter. Positions and view types come
		// from the wrapper, which gives headers a negative type, but the pinned question goes to
		// the wrapped adapter.
		ListAdapter inner = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		int type = adapter.getItemViewType(position);
		return inner instanceof PinnedSectionListAdapter && type >= 0
				&& ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
	}

	private void updatePinned(int first, int visible) {
		ListAdapter adapter = getAdapter();
		int section = -1;
		// Starts at the first visible row, clamped to the last item, and walks back to the nearest
		// section row; with no adapter the loop does not run.
		for (int i = Math.min(first, adapter == null ? -1 : adapter.getCount() - 1); i >= 0; i--) {
			if (isPinned(adapter, i)) {
				section = i;
				break;
			}
		}
		// Nothing is pinned when there is no section row at or above the first visible row, when
		// the list has no width yet, or when the section row is itself first and its top sits at
		// or below the top padding.
		if (section == -1 || getWidth() == 0 || (section == first && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop())) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			// A fresh view with no convertView, so the list's recycled rows are never shared with
			// the pinned copy.
			mPinnedView = adapter.getView(section, null, this);
			mPinnedPosition = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Width exactly the list's inner width; height at most the list's height.
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
		}
		mPinnedTop = 0;
		// Looks for the next section row on screen; its child index is its position minus first.
		for (int i = first + 1; i < first + visible && i < adapter.getCount(); i++) {
			if (isPinned(adapter, i) && getChildAt(i - first) != null) {
				int nextTop = getChildAt(i - first).getTop() - getPaddingTop();
				if (nextTop < mPinnedView.getHeight()) {
					// When that row's top comes within the pinned view's height, the pinned view
					// moves up by the overlap: a 48 px pinned view with the next row 30 px below
					// the top gives mPinnedTop = -18.
					mPinnedTop = nextTop - mPinnedView.getHeight();
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			// Drawn after the children so it covers them, and shifted by the padding and the
			// push-up offset; the clip keeps the drawing within the view's own bounds.
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedTop);
			canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
			drawChild(canvas, mPinnedView, getDrawingTime());
			canvas.restore();
		}
	}
}
