/*
 * Indicator bound to a ViewPager that hears its page changes, can start at a given position, and
 * forwards changes to another listener.
 */
package cn.com.dordevel.widget.viewpageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();
    void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
