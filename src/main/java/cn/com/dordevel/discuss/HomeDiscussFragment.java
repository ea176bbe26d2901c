/*
 * Hosts two DiscussListFragment pages, created with arguments 0 and 1, in a ViewPager and keeps
 * the pager and a two-button RadioGroup in step in both directions. A radio check moves the pager,
 * and a page swipe checks the matching radio button, with each path logging an analytics event
 * only when the visible page actually changes. The add button opens the compose screen for
 * signed-in users, and pause and resume report page analytics.
 */
package cn.com.dordevel.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.choosecar.InitiateDiscussionActivity;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HomeDiscussFragment extends Fragment{
    private View view;
    private ViewPager vp;
    private DiscussListFragment fragment0;
    private DiscussListFragment fragment1;
    private RadioGroup rg;
    private ImageView add_discuss_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_discuss, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Runs after the activity is created because the add button is looked up in the activity's
     * layout rather than in this fragment's view.
     */
    private void initView() {

        vp = (ViewPager) view.findViewById(R.id.vp);

        List<Fragment> fragments = new ArrayList<>();
        fragment0 = DiscussListFragment.newInstance(0);
        fragment1 = DiscussListFragment.newInstance(1);
        fragments.add(fragment0);
        fragments.add(fragment1);

        vp.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragments));

        rg = (RadioGroup) view.findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // R.id.hot maps to page 0. Every other checked id maps to page 1.
                // The page listener has already logged when the page is current.
                if (checkedId == R.id.hot) {
                    boolean pageChanges = vp.getCurrentItem() != 0;
                    vp.setCurrentItem(0);
                    if (pageChanges)
                    ((GlobalVariable) getActivity().getApplication()).umengEvent(
                            getActivity(), "DISCUSS_NEW_OPEN");
                } else {
                    boolean pageChanges = vp.getCurrentItem() != 1;
                    vp.setCurrentItem(1);
                    if (pageChanges)
                    ((GlobalVariable) getActivity().getApplication()).umengEvent(
                            getActivity(), "DISCUSS_HOT_OPEN");
                }
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The checked-id guard stops the rg.check call from logging twice: the radio
                // listener then finds the page already current and does not log.
                if (position == 0 && rg.getCheckedRadioButtonId() != R.id.hot) {
                    rg.check(R.id.hot);
                    ((GlobalVariable) getActivity().getApplication()).umengEvent(
                            getActivity(), "DISCUSS_NEW_OPEN");
                }
                if (position == 1 && rg.getCheckedRadioButtonId() != R.id.last) {
                    rg.check(R.id.last);
                    ((GlobalVariable) getActivity().getApplication()).umengEvent(
                            getActivity(), "DISCUSS_HOT_OPEN");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        add_discuss_btn = (ImageView) getActivity().findViewById(R.id.add_discuss_btn);
        add_discuss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra text and flag are passed to the check; only a true result opens the
                // compose screen.
                if (Util.checkAnony(getActivity(), getActivity().getIntent(), "立即登录，买车讨论畅所欲言", true)) {// 匿名用户
                    Intent intent = new Intent(getActivity(),
                            InitiateDiscussionActivity.class);
                    // Started from this fragment so the result is delivered to this fragment's
                    // onActivityResult.
                    HomeDiscussFragment.this.startActivityForResult(intent, 0);
                    ((GlobalVariable) getActivity().getApplication()).umengEvent(
                            getActivity(), "DISCUSS_ADD_DISCUSS");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ((GlobalVariable) getActivity().getApplication())
                .umengOnPageEnd("HomeDiscussFragment");

    }

    @Override
    public void onResume() {
        super.onResume();
        ((GlobalVariable) getActivity().getApplication())
                .umengOnPageStart("HomeDiscussFragment");

    }

    /**
     * Serves the fixed list of pages given to it; the fragment manager keeps created pages, so
     * getItem returns the same two instances each time it is asked.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;
        public MyFragmentPagerAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }
    }
}
