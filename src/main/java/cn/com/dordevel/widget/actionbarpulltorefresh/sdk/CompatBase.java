/*
 * Fallback view helpers: setAlpha does nothing, and postOnAnimation runs the runnable after a
 * fixed 10 ms delay.
 */
package cn.com.dordevel.widget.actionbarpulltorefresh.sdk;

import android.view.View;

class CompatBase {

	static void setAlpha(View view, float alpha) {
		// NO OP. Unsupported
	}

	static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, 10);
	}
}
