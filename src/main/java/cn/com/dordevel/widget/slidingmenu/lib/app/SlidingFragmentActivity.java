/*
 * Builds the SlidingMenu in onCreate. In onPostCreate it moves the first child of either the
 * window's decor view or its content frame into the menu's content layer, then puts the menu in
 * that child's place. The other methods pass straight to the SlidingMenu, so setBehindContentView
 * works only after super.onCreate has run.
 */
package cn.com.dordevel.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dordevel.widget.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑菜单的FragmentActivity。onCreate中须调用setBehindContentView；onPostCreate时把页面内容
 * （setSlidingActionBarEnabled(true)时连同ActionBar）移入SlidingMenu的上层。
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The decor view's first child holds the ActionBar as well as the content, so choosing it
		// makes the ActionBar slide with the page.
		ViewGroup host = slidingActionBarEnabled ? (ViewGroup) getWindow().getDecorView()
				: (ViewGroup) findViewById(android.R.id.content);
		View content = host.getChildAt(0);
		if (content != null) {
			host.removeView(content);
			slidingMenu.setContent(content);
		}
		// Index 0 puts the menu where the moved child was.
		host.addView(slidingMenu, 0);
	}

	public void setBehindContentView(int layoutResID) {
		// Inflating with a null root drops the layout root's layout_ attributes; the LayoutParams
		// overload can set them instead.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** 只有一个菜单，同showMenu */
	public void showSecondaryMenu() {
		slidingMenu.showMenu();
	}

	/** 须在onPostCreate之前调用 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}
}
