/*
 * Supplies a page count and an icon resource ID for each page index.
 */
package cn.com.dordevel.widget.viewpageindicator;

public interface IconPagerAdapter {
    int getCount();
    int getIconResId(int index);
}
