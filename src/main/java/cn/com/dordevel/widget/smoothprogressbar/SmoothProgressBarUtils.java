/*
 * Static helper that wraps a ColorsShape for the given colors and stroke width in a ShapeDrawable.
 */
package cn.com.dordevel.widget.smoothprogressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

	private SmoothProgressBarUtils() {
	}

	public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth) {
		// A null or empty colors array yields null instead of a drawable.
		if (colors == null || 0 == colors.length)
			return null;
		return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
	}
}
