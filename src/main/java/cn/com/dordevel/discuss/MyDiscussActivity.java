/*
 * Builds a two-tab screen in which a ViewPager, a RadioGroup and an underline indicator are tied
 * together by FragmentTabPager. Both tabs show DiscussListFragment and differ only in the int
 * "type" argument each one receives.
 */
package cn.com.dordevel.discuss;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.widget.FragmentTabPager;
import cn.com.dordevel.widget.viewpageindicator.UnderlinePageIndicator;

/**
 * 我的动态
 * 
 */
public class MyDiscussActivity extends BaseFragmentActivity {

	private ViewPager vp;
	private RadioGroup rg;
	private UnderlinePageIndicator mIndicator;

	private FragmentTabPager mFragmentTabPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_discuss_list);
		setTitle("我的动态");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		this.setSlidingMenu(false);

		// init must run after setContentView, because it looks up views that belong to the
		// my_discuss_list layout.
		init();
	}

	private void init() {
		vp = (ViewPager) this.findViewById(R.id.vp);
		mIndicator = (UnderlinePageIndicator) this.findViewById(R.id.indicator);
		mIndicator.setSelectedColor(getResources().getColor(
				R.color.orange_color));
		rg = (RadioGroup) this.findViewById(R.id.rg);

		// The pager helper needs the pager, the radio group and the indicator before any tab is
		// added. Tabs are then added in the order below, type 2 first and type 3 second.
		mFragmentTabPager = new FragmentTabPager(this, vp, rg, mIndicator);

		// Each tab gets its own Bundle, so the two fragment instances never share arguments.
		Bundle b1 = new Bundle();
		b1.putInt("type", 2);
		mFragmentTabPager.addTab(DiscussListFragment.class, b1);

		Bundle b2 = new Bundle();
		b2.putInt("type", 3);
		mFragmentTabPager.addTab(DiscussListFragment.class, b2);
	}
}
