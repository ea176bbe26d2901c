/*
 * Keeps one TextView per page in a horizontal LinearLayout inside this scroll view, rebuilt by
 * notifyDataSetChanged from the pager's adapter. Selection runs through select, which marks one
 * tab selected, turning its text orange through a ColorStateList, and scrolls it to the centre. A
 * tab click goes to the pager, whose onPageSelected callback comes back into select. Every page
 * callback is relayed to the listener set by setOnPageChangeListener.
 */
package cn.com.dordevel.widget.viewpageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sideways-scrolling row of tabs, one per page, titled by the adapter's getPageTitle (and its
 * icon when the adapter is an IconPagerAdapter). Tapping a tab shows its page; the current page's
 * tab is selected and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		// Needs setViewPager first; with no adapter the row is left empty.
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		// 12dp at the sides and half that above and below each title.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		// State sets are tried in order, so a selected tab takes the first colour and the empty
		// set catches every other tab.
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xFFFF6600, 0xFF666666 });
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setTextColor(colors);
			// The icon goes left of the title, and only when the adapter supplies a non-zero
			// resource id.
			if (adapter instanceof IconPagerAdapter && ((IconPagerAdapter) adapter).getIconResId(i) != 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only moves the pager; the tab highlight follows through onPageSelected.
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Highlights the pager's current page once the new tabs exist.
		select(mViewPager.getCurrentItem());
	}

	private void select(int item) {
		// An item outside the tab range leaves every tab unselected.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			final View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Posted so the tab's position is read later rather than during this call, when
				// freshly added tabs may not be laid out yet.
				post(new Runnable() {
					@Override
					public void run() {
						// Centres the tab: in a 400 px view, a tab at left 500 and 100 wide
						// scrolls to 500 - (400 - 100) / 2 = 350, which puts it at 150 to 250 on
						// screen.
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		// The tabs are built at once from the new pager's adapter.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Selects the tab directly rather than waiting for the pager's callback.
		select(item);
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
		select(position);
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
