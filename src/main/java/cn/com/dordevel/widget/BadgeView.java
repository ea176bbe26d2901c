/*
 * Builds a rounded, colored count label and places it over an existing view. The constructor swaps
 * the target for a FrameLayout at the same index with the target's layout params, puts the target
 * inside it filling the frame, and adds the badge on top. applyPosition turns mPosition and the
 * margins into the badge's FrameLayout gravity and margins, and runs again whenever either setter
 * changes them.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over a target view. The target is moved into a FrameLayout that takes its
 * place in the parent, and the badge sits in that frame's corner. Hidden until show().
 */
public class BadgeView extends TextView {
	/** Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 center. */
	private int mPosition = 2;
	private int mMarginH;
	private int mMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = dip(5);
		setPadding(padding, 0, padding, 0);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);
		// The target must already sit in a ViewGroup. Its index and layout params are read before
		// removal so that the frame takes over exactly its slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(context);
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		applyPosition();
	}

	/** Margins from the badge's corner, in dp. */
	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = dip(horizontal);
		mMarginV = dip(vertical);
		applyPosition();
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(dip(10));
		setBackground(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyPosition() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (lp == null) {
			return;
		}
		// Position 4 gives RIGHT|BOTTOM with margins only on the right and bottom, and 5 centers.
		// Any value other than 1 to 5 falls through to the bottom-right case.
		boolean left = mPosition == 1 || mPosition == 3;
		boolean top = mPosition == 1 || mPosition == 2;
		lp.gravity = mPosition == 5 ? Gravity.CENTER
				: (left ? Gravity.LEFT : Gravity.RIGHT) | (top ? Gravity.TOP : Gravity.BOTTOM);
		lp.setMargins(left ? mMarginH : 0, top ? mMarginV : 0, left ? 0 : mMarginH, top ? 0 : mMarginV);
		setLayoutParams(lp);
	}

	/**
	 * The result is truncated, so 5 dp at density 1.5 (7.5 px) becomes 7 px.
	 */
	private int dip(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
