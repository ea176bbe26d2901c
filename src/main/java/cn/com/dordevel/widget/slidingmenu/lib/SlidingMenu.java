/*
 * Stacks two frames, the menu below and the content above, and opens the menu by shifting the
 * content frame right with translationX. Touch events reach startDrag from both
 * onInterceptTouchEvent and onTouchEvent. ACTION_DOWN decides whether this gesture may drag, and a
 * rightward move past the touch slop turns dragging on, after which this view takes the events
 * from its children. Drags only open the menu; menuShowing, dragging and canDrag carry the state
 * between events.
 */
package cn.com.dordevel.widget.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：上层为页面内容，下层为菜单。向右拖动内容超过宽度的三分之一即打开菜单，否则弹回。
 */
public class SlidingMenu extends FrameLayout {
	/** 整个内容区可拖动 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不可拖动 */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout above;
	private final FrameLayout behind;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private OnOpenedListener onOpenedListener;
	private boolean menuShowing;
	private boolean dragging;
	private boolean canDrag;
	private boolean slidingEnabled = true;
	private final List<View> ignoredViews = new ArrayList<View>();
	private float downX, downY;
	private final int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// The menu frame is added first so the content frame draws over it.
		addView(behind);
		addView(above);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public View getContent() {
		// Returns the frame, not the view passed to setContent.
		return above;
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public View getMenu() {
		return behind;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		// Slides the content one full width right over 200 ms. menuShowing turns true and the
		// listener fires only when the animation ends, so isMenuShowing stays false meanwhile.
		above.animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				menuShowing = true;
				if (onOpenedListener != null) {
					onOpenedListener.onOpened();
				}
			}
		});
	}

	public void showContent() {
		// Cleared at once, before the slide back runs, so a new drag can start during it.
		menuShowing = false;
		above.animate().translationX(0).setDuration(200);
	}

	/** 在这些view上按下时不拖动（如横向翻页的ViewPager） */
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	private boolean startDrag(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Decided once per gesture: there is no drag while sliding is off, while the touch
			// mode is TOUCHMODE_NONE or while the menu is open.
			canDrag = slidingEnabled && touchModeAbove != TOUCHMODE_NONE && !menuShowing;
			Rect rect = new Rect();
			for (View view : ignoredViews) {
				// Raw screen coordinates are compared with each view's on-screen rect, since
				// ev.getX() is local to this view.
				if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					canDrag = false;
				}
			}
		} else if (canDrag && !dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			// Needs a rightward move past the slop that is also more horizontal than vertical.
			// With a slop of 16, dx 20 and dy 5 starts a drag; dx 20 and dy 25 does not, nor does
			// any leftward move.
			dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging is true, returning it takes the rest of the gesture from the child that
		// had it.
		return startDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (startDrag(ev)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// The content follows the finger, kept between 0 and the full width.
				above.setTranslationX(Math.max(0, Math.min(ev.getX() - downX, getWidth())));
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				dragging = false;
				// Past a third of the width the menu opens; otherwise the content snaps back. On a
				// 900 px view a release at 350 opens and one at 250 closes.
				if (above.getTranslationX() > getWidth() / 3f) {
					showMenu();
				} else {
					showContent();
				}
			}
		}
		// Returning canDrag claims an ACTION_DOWN that no child took, so the following moves still
		// arrive here.
		return canDrag;
	}
}
