/*
 * Declares what an Activity hosting a sliding menu offers: behind views from a layout ID or View,
 * access to the SlidingMenu, toggling and showing content or menus, and a sliding action bar.
 */
package cn.com.dordevel.widget.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import cn.com.dordevel.widget.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {
    
    public void setBehindContentView(int layoutResID);
    
    public void setBehindContentView(View view);
    
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
    
    public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
