package cn.com.dordevel.widget.loopingviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that wraps around: after the last page comes the first and before the first the last.
 * The caller's adapter of n pages is shown as n + 2 inner pages, a copy of the last page first and a
 * copy of the first page last; on landing on a copy the pager jumps to the page it copies. Outside,
 * positions are the caller's: getCurrentItem, setCurrentItem, getAdapter and the page listeners all
 * speak real positions. A fragment adapter gets the inner position in getItem and maps it with
 * toRealPosition(position, getCount()) itself.
 */
public class LoopViewPager extends ViewPager {
	private PagerAdapter mAdapter;
	private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
	private OnPageChangeListener mListener;

	private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			for (OnPageChangeListener listener : listeners()) {
				listener.onPageScrolled(toRealPosition(position, realCount()), positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			for (OnPageChangeListener listener : listeners()) {
				listener.onPageSelected(toRealPosition(position, realCount()));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			int inner = LoopViewPager.super.getCurrentItem();
			if (state == SCROLL_STATE_IDLE && realCount() > 0) {
				if (inner == 0) {
					LoopViewPager.super.setCurrentItem(realCount(), false);
				} else if (inner == realCount() + 1) {
					LoopViewPager.super.setCurrentItem(1, false);
				}
			}
			for (OnPageChangeListener listener : listeners()) {
				listener.onPageScrollStateChanged(state);
			}
		}
	};

	/** The caller's notifyDataSetChanged, passed on to the adapter the pager itself watches. */
	private final DataSetObserver mRealObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			LoopViewPager.super.getAdapter().notifyDataSetChanged();
		}
	};

	public LoopViewPager(Context context) {
		super(context);
		super.addOnPageChangeListener(mInnerListener);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.addOnPageChangeListener(mInnerListener);
	}

	/** Inner position to the caller's: 0 -> count - 1, 1 -> 0, ..., count + 1 -> 0. */
	public static int toRealPosition(int position, int count) {
		if (count <= 0) {
			return 0;
		}
		return ((position - 1) % count + count) % count;
	}

	private int realCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private List<OnPageChangeListener> listeners() {
		List<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>(mListeners);
		if (mListener != null) {
			all.add(mListener);
		}
		return all;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mRealObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mRealObserver);
		}
		super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
		super.setCurrentItem(1, false);
	}

	@Override
	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public int getCurrentItem() {
		return toRealPosition(super.getCurrentItem(), realCount());
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = realCount();
		int current = super.getCurrentItem();
		int target = item + 1;
		// From the last page to the first, or back, the short way through a copy.
		if (count > 1 && item == 0 && current == count) {
			target = count + 1;
		} else if (count > 1 && item == count - 1 && current == 1) {
			target = 0;
		}
		super.setCurrentItem(target, smoothScroll);
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/** The caller's adapter seen as count + 2 pages. */
	private static class LoopAdapter extends PagerAdapter {
		private final PagerAdapter mReal;

		LoopAdapter(PagerAdapter real) {
			mReal = real;
		}

		private int inner(int position) {
			boolean fragments = mReal instanceof FragmentPagerAdapter || mReal instanceof FragmentStatePagerAdapter;
			return fragments ? position : toRealPosition(position, mReal.getCount());
		}

		@Override
		public int getCount() {
			return mReal.getCount() == 0 ? 0 : mReal.getCount() + 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mReal.instantiateItem(container, inner(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mReal.destroyItem(container, inner(position), object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mReal.setPrimaryItem(container, inner(position), object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mReal.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mReal.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(android.view.View view, Object object) {
			return mReal.isViewFromObject(view, object);
		}
	}
}
