/*
 * Hosts two swipeable tabs for choosing a car, by brand and by requirement, built on a ViewPager
 * driven by FragmentTabPager together with a RadioGroup and an underline indicator. Tab switches
 * and the search menu action each send an analytics event through GlobalVariable. The search
 * action opens QueryCarSeriesActivity, and the umeng pause/resume hooks follow the activity
 * lifecycle.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.widget.FragmentTabPager;
import cn.com.dordevel.widget.viewpageindicator.UnderlinePageIndicator;

public class ChooseCarCenterActivity extends BaseFragmentActivity {

	private ViewPager vp;
	private RadioGroup tabsView;
	private FragmentTabPager mFragmentTabPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecar_center_layout);
		setTitle("选车中心");
		setSlidingMenu(false);
		vp = (ViewPager) findViewById(R.id.ptr_viewpager);
		// A limit of 1 keeps the neighbouring page alive, and with exactly two tabs that means
		// both fragments stay in memory.
		vp.setOffscreenPageLimit(1);
		tabsView = (RadioGroup) findViewById(R.id.tabsview);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setSelectedColor(getResources().getColor(R.color.orange_color));
		// FragmentTabPager links the pager, the radio buttons and the indicator, so all three must
		// be looked up before this point.
		mFragmentTabPager = new FragmentTabPager(this, vp, tabsView, indicator);
		Bundle bundle = new Bundle();
		bundle.putString("name", "Tab 1");
		// Tabs take their positions in the order they are added: the brand fragment is page 0 and
		// the requirement fragment is page 1.
		mFragmentTabPager.addTab(ChooseCarByBrandFragment.class, bundle);
		Bundle bundle1 = new Bundle();
		bundle1.putString("name", "Tab 2");
		mFragmentTabPager.addTab(ChooseCarByRequirementFragment.class, bundle1);
		// The callback ignores the selected index and logs the same event for every switch.
		mFragmentTabPager.setOnPageSelectedCallBack("ChooseCarCenterActivity", new FragmentTabPager.OnPageSelectedCallBack() {

			@Override
			public void onSelected(int s) {
				((GlobalVariable) getApplication()).umengEvent(ChooseCarCenterActivity.this, "CENTER_TAB_SWITCH");
			}
		});

	}

	/**
	 * The umeng pause here and the resume below bracket each visible period of the activity for
	 * session tracking.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_car_search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the search item is handled here; every other item falls through to the superclass,
		// whose result is returned.
		if (R.id.menu_search == item.getItemId()) {
			((GlobalVariable) getApplication()).umengEvent(this, "CENTER_SEARCH");
			Intent intent = new Intent(this, QueryCarSeriesActivity.class);
			startActivity(intent);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
