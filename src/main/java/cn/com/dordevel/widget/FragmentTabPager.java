package cn.com.dordevel.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.dordevel.widget.viewpageindicator.PageIndicator;

/**
 * One fragment page per radio button of the group, in the order of addTab and of the radio buttons.
 * Checking a radio button shows its page; selecting a page checks its radio button and calls every
 * registered OnPageSelectedCallBack.
 */
public class FragmentTabPager extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {
	private final Context mContext;
	private final ViewPager mViewPager;
	private final RadioGroup mRadioGroup;
	private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
	private final List<Bundle> mArgs = new ArrayList<Bundle>();
	private final Map<String, OnPageSelectedCallBack> mCallBacks = new LinkedHashMap<String, OnPageSelectedCallBack>();

	public interface OnPageSelectedCallBack {
		void onSelected(int position);
	}

	public FragmentTabPager(FragmentActivity activity, ViewPager pager, RadioGroup group) {
		this(activity, pager, group, null);
	}

	public FragmentTabPager(FragmentActivity activity, ViewPager pager, RadioGroup group, PageIndicator indicator) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mViewPager = pager;
		mRadioGroup = group;
		pager.setAdapter(this);
		pager.addOnPageChangeListener(this);
		group.setOnCheckedChangeListener(this);
		if (indicator != null) {
			indicator.setViewPager(pager);
		}
	}

	public void addTab(Class<?> clss, Bundle args) {
		mClasses.add(clss);
		mArgs.add(args);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/** One callback per key: registering again under the same key replaces it. */
	public void setOnPageSelectedCallBack(String key, OnPageSelectedCallBack callBack) {
		mCallBacks.put(key, callBack);
	}

	@Override
	public void onPageSelected(int position) {
		List<RadioButton> radios = radios(mRadioGroup, new ArrayList<RadioButton>());
		if (position >= 0 && position < radios.size()) {
			mRadioGroup.check(radios.get(position).getId());
		}
		for (OnPageSelectedCallBack callBack : new ArrayList<OnPageSelectedCallBack>(mCallBacks.values())) {
			callBack.onSelected(position);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup.check also reports the button it unchecks, so only a checked button counts.
		List<RadioButton> radios = radios(group, new ArrayList<RadioButton>());
		for (int i = 0; i < radios.size() && i < getCount(); i++) {
			if (radios.get(i).getId() == checkedId && radios.get(i).isChecked() && mViewPager.getCurrentItem() != i) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** The radio buttons under the group, in layout order (they may sit inside nested layouts). */
	private static List<RadioButton> radios(ViewGroup group, List<RadioButton> out) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				out.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				radios((ViewGroup) child, out);
			}
		}
		return out;
	}
}
