/*
 * Places a hint bubble next to a target view: the constructor converts dp sizes to pixels,
 * positions the bubble from the target's window location and screen half, picks a matching arrow
 * background and builds a TextView with window layout params. show() adds that view to the
 * activity's WindowManager as a panel and dismiss() removes it. With a null target nothing is
 * built and both calls do nothing.
 */
package cn.com.dordevel.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.dordevel.R;

public class FunctionGuide {

	private Activity mActivity = null;
	private View guideView = null;
	private WindowManager.LayoutParams wlp = null;
	private View decor = null;
	
	private int[] location = new int[2];
	private int width = 190;
	private int height = 72;
	
	private int y = 0;
	private int x = 0;
	private int id;
	
	private float desity = 1;
	
	private boolean showing = false;
	private boolean isEnable = true;

	/**
	 * @param targetView 目标View控件
	 * @param padding Y轴偏移量 ,X轴偏移量
	 */
	public FunctionGuide(Activity activity, boolean isAbove, View targetView, String desc, int... padding) {
		mActivity = activity;
		desity = activity.getResources().getDisplayMetrics().density;
		isEnable = targetView != null;
		if(isEnable) {
			// padding must hold at least one value because padding[0] is always read; the
			// four-argument constructor supplies 0.
			initLocation(targetView, isAbove, padding);
			guideView = initGuideView(desc, id);
		}
	}
	
	/**
	 * 指示标志是否正在显示
	 * @return true 表示正在显示
	 */
	public boolean isShowing() {
		return showing;
	}

	public FunctionGuide(Activity activity, boolean isAbove, View targetView, String desc) {
		this(activity, isAbove, targetView, desc, 0);
	}

	private void initLocation(View targetView, boolean isAbove, int... padding) {

		// Compound assignment truncates the float product to int; with density 2 the bubble
		// becomes 380 by 144 pixels.
		width *= desity;
		height *= desity;
		targetView.getLocationInWindow(location);

		// Starts at the target's horizontal centre; the target must already be measured, otherwise
		// its measured size reads as zero.
		x = location[0] + targetView.getMeasuredWidth() / 2;
		y += padding[0] * desity;

		if (padding.length == 2) {
			x += padding[1] * desity;
		}

		boolean isLeft = locationOnScreenLeft();

		// Example with density 2, a target at (100, 400) sized 200 by 80, no padding and a
		// 1080-pixel-wide screen: x is 200, which is on the left, so above gives x 140 and y 400 -
		// 144 = 256.
		if (isLeft && isAbove) {
			x -= 30 * desity;
			y += location[1] - height;
			id = R.drawable.guide_down_left;
			
		} else if (isLeft && !isAbove) {
			x -= 30 * desity;
			y += location[1] + targetView.getMeasuredHeight();
			id = R.drawable.guide_up_left;
			
		} else if (!isLeft && isAbove) {
			// On the right the bubble's right edge ends 22 dp past the anchor point (30 dp when
			// below), so the arrow stays near the target.
			x -= width - 22 * desity;
			y += location[1] - height;
			id = R.drawable.guide_down_right;
			
		} else {
			x -= width - 30 * desity;
			y += location[1] + targetView.getMeasuredHeight();
			id = R.drawable.guide_up_right;
		}
	}

	private boolean locationOnScreenLeft() {
		int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
		return x <= screenWidth / 2;
	}

	private View initGuideView(String desc, int id) {
		
		wlp = new WindowManager.LayoutParams();
		wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wlp.format = PixelFormat.TRANSLUCENT;

		wlp.width = width;
		wlp.height = height;
		// Top-left gravity makes x and y absolute offsets, matching the window coordinates read by
		// getLocationInWindow.
		wlp.gravity = Gravity.TOP | Gravity.LEFT;
		wlp.x = x;
		wlp.y = y;

		TextView textView = new TextView(mActivity);
		textView.setText(desc);
		textView.setTextSize(14);
		textView.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
		textView.setBackgroundResource(id);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	public void show() {

		if (isEnable) {

			decor = mActivity.getWindow().getDecorView();

			decor.post(new Runnable() {

				@Override
				public void run() {

					// retry until the decor view is attached to a window
					if (decor.getWindowToken() != null) {
						mActivity.getWindowManager().addView(guideView, wlp);
						showing = true;
					} else {
						decor.post(this);
					}
				}
			});
		}
	}

	public void dismiss() {
		if (showing) {
			mActivity.getWindowManager().removeView(guideView);
			showing = false;
		}
	}
}
