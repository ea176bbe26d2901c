/*
 * Converts dp to pixels using the given context's display metrics, either as a float or rounded to
 * an int, and reads the screen width in pixels.
 */
package cn.com.dordevel.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸、单位换算工具
 */
public class ScreenExtUtils {

	/**
	 * dp转px
	 */
	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * dp转px，四舍五入为整数
	 */
	public static int dpToPxInt(Context context, float dp) {
		// Adds 0.5 and then truncates, so 3dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) (dpToPx(context, dp) + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
