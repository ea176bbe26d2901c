package cn.com.dordevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that holds a ViewPager (e.g. a banner in its header) or sits in one: a gesture that moves
 * more sideways than up or down is left to the pager instead of scrolling the list.
 */
public class ViewpagerListView extends ListView {
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mHorizontal;

	public ViewpagerListView(Context context) {
		this(context, null);
	}

	public ViewpagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (mHorizontal || (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))) {
				mHorizontal = true;
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
