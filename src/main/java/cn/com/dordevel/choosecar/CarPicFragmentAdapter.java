/*
 * Pager adapter that gives each image path its own CarPicFragment page and the same indicator icon
 * for every page. The constructor keeps the caller's path list and adds one icon per path, so icon
 * indices line up with page positions.
 */
package cn.com.dordevel.choosecar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.dordevel.R;
import cn.com.dordevel.widget.viewpageindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarPicFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	private List<String> mPaths = new ArrayList<String>();
	private List<Integer> mIcons = new ArrayList<Integer>();

	public CarPicFragmentAdapter(FragmentManager fm, List<String> paths) {
		super(fm);
		mPaths = paths;
		for (int i = 0; i < paths.size(); i++) {
			mIcons.add(R.drawable.point_icon_selector);
		}
	}

	@Override
	public int getIconResId(int index) {
		return mIcons.get(index);
	}

	@Override
	public Fragment getItem(int position) {

		return CarPicFragment.newInstance(mPaths.get(position));
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

}
