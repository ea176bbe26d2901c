/*
 * Builds custom widgets by hand in a bare FragmentActivity, sizes them with layout and feeds them
 * synthetic touches from ev. SideBar must pick a letter and scroll a ListView that has a header.
 * RangeBar must snap dragged thumbs to ticks and report to both listeners. FragmentTabPager must
 * keep a RadioGroup and a CustomViewPager in step and call back on page changes.
 */
package cn.com.dordevel.widget;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import cn.com.dordevel.widget.rangebar.RangeBar;
import cn.com.dordevel.widget.viewpageindicator.UnderlinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	static MotionEvent ev(int action, float x, float y) { return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0); }
	/**
	 * Measures with EXACTLY specs and lays out at the origin, so the view is w by h without a
	 * parent.
	 */
	static void layout(View v, int w, int h) { v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)); v.layout(0, 0, w, h); }

	static class SectionAdapter extends ArrayAdapter<String> implements SectionIndexer {
		SectionAdapter(android.content.Context c, List<String> l) { super(c, android.R.layout.simple_list_item_1, l); }
		public Object[] getSections() { return null; }
		public int getSectionForPosition(int p) { return 0; }
		/**
		 * The section s is a letter's char code; the method returns the first item starting with
		 * that letter, or -1.
		 */
		public int getPositionForSection(int s) { for (int i = 0; i < getCount(); i++) if (getItem(i).charAt(0) == s) return i; return -1; }
	}

	@Test public void sideBarPicksTheLetterUnderTheTouch() {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		ListView list = new ListView(a);
		list.addHeaderView(new TextView(a));
		SectionAdapter ad = new SectionAdapter(a, Arrays.asList("A1","A2","B1","C1","C2","C3","D1"));
		list.setAdapter(ad);
		a.setContentView(list);
		SideBar bar = new SideBar(a);
		TextView tv = new TextView(a);
		bar.setBar(new char[]{'A','B','C','D'});
		bar.setTextView(tv); bar.setListView(list, ad);
		layout(bar, 40, 400);
		bar.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 250)); // 250/400*4 = 2 -> C
		assertEquals("C", tv.getText().toString());
		assertEquals(View.VISIBLE, tv.getVisibility());
		// Section C starts at adapter index 3 and the header adds one list position, giving 4; the
		// list is laid out first so the scroll shows in getFirstVisiblePosition.
		layout(list, 200, 100); assertEquals(1 + 3, list.getFirstVisiblePosition());
		bar.onTouchEvent(ev(MotionEvent.ACTION_UP, 10, 250));
		assertEquals(View.GONE, tv.getVisibility());
	}

	@Test public void rangeBarThumbsMoveToTheNearestTicks() {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		RangeBar rb = new RangeBar(a);
		final int[] got = new int[4];
		rb.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() { public void onRangeChangeListener(RangeBar r, int l, int ri, String lv, String rv) { got[0] = l; got[1] = ri; } });
		rb.setOnRangeBarActionUpListener(new RangeBar.OnRangeBarActionUpListener() { public void onActionUp(RangeBar r, int l, int ri, String lv, String rv) { got[2] = l; got[3] = ri; } });
		// Placing pins by value fires only the change listener, so the action-up slots stay 0.
		rb.setRangePinsByValue(2, 3);
		assertArrayEquals(new int[]{2,3,0,0}, got);
		layout(rb, 1000, 60);
		// 6 ticks (0..5) over the 980 px between the thumbs' radii: 196 px a tick
		rb.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10 + 196 * 1.8f, 30));
		// The down at tick 1.8 is nearer the left thumb (tick 2) than the right thumb (tick 3). So
		// the left thumb is dragged to 0.9 and snaps to tick 1.
		rb.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 10 + 196 * 0.9f, 30));
		rb.onTouchEvent(ev(MotionEvent.ACTION_UP, 10 + 196 * 0.9f, 30));
		assertArrayEquals(new int[]{1,3,1,3}, got);
		// Tick 4.8 grabs the right thumb. Dragged to 0.2, it ends on tick 1, the left thumb's
		// tick, not on 0, so it cannot cross the left thumb.
		rb.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10 + 196 * 4.8f, 30));
		rb.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 10 + 196 * 0.2f, 30));
		rb.onTouchEvent(ev(MotionEvent.ACTION_UP, 10 + 196 * 0.2f, 30));
		assertArrayEquals(new int[]{1,1,1,1}, got);
	}

	/**
	 * Empty fragments whose classes tell the two pages apart.
	 */
	public static class F0 extends Fragment { }
	public static class F1 extends Fragment { }

	@Test public void fragmentTabPagerSwitchesPagesAndTabsAndCallsBack() {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		LinearLayout root = new LinearLayout(a);
		RadioGroup rg = new RadioGroup(a);
		RadioButton r0 = new RadioButton(a); r0.setId(101); rg.addView(r0);
		RadioButton r1 = new RadioButton(a); r1.setId(102); rg.addView(r1);
		CustomViewPager vp = new CustomViewPager(a); vp.setId(200);
		root.addView(rg); root.addView(vp);
		a.setContentView(root);
		UnderlinePageIndicator ind = new UnderlinePageIndicator(a);
		FragmentTabPager p = new FragmentTabPager(a, vp, rg, ind);
		p.addTab(F0.class, new Bundle()); p.addTab(F1.class, new Bundle());
		final List<Integer> sel = new ArrayList<Integer>();
		p.setOnPageSelectedCallBack("k", new FragmentTabPager.OnPageSelectedCallBack() { public void onSelected(int pos) { sel.add(pos); } });
		// Runs what is queued on the main looper so setup work posted there finishes before the
		// tabs are used.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		rg.check(102);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Tab to page: checking 102 shows page 1 and calls back with 1. Page to tab, below:
		// setting page 0 checks 101 and adds 0.
		assertEquals(1, vp.getCurrentItem());
		assertEquals(Arrays.asList(1), sel);
		vp.setCurrentItem(0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(101, rg.getCheckedRadioButtonId());
		assertEquals(Arrays.asList(1, 0), sel);
		assertTrue(p.getItem(1) instanceof F1);
	}
}
