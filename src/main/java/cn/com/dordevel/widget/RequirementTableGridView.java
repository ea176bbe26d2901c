/*
 * Makes a grid view measure itself to the full height of all its rows. It uses a row height and
 * spacings held in dp fields, which default to 40dp and 9dp and can be changed through setters.
 * onMeasure turns these into pixels with the screen density, multiplies by the row count and adds
 * the gaps between rows.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.GridView;

public class RequirementTableGridView extends GridView {
	/**
	 * Default row height in dp.
	 */
	private static final float DEFAULT_ITEM_HEIGHT = 40;
	/**
	 * Default spacing in dp, used for both directions.
	 */
	private static final float DEFAULT_ITEM_SPACING = 9;
	private float itemHeight = DEFAULT_ITEM_HEIGHT;
	private float itemHorizontalSpacing = DEFAULT_ITEM_SPACING;
	private float itemVerticalSpacing = DEFAULT_ITEM_SPACING;

	public RequirementTableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no adapter or no items, only the mode changes to EXACTLY.
		int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// dp values become pixels here. For example, at density 2.0, 6 items in 2 columns give
			// 3 rows: 3*80 + 2*18 = 276px.
			float newHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, displayMetrics);
			float newHorizontalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHorizontalSpacing, displayMetrics);
			float newVerticalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemVerticalSpacing, displayMetrics);
			// Before Jelly Bean the horizontal spacing field is used for the gaps between rows;
			// from Jelly Bean on the vertical one is used.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (newHeight * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (newHorizontalSpacing * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			} else {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (newHeight * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (newVerticalSpacing * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public float getItemHeight() {
		return itemHeight;
	}

	/**
	 * Takes dp and is read only at the next measure. It does not request a layout and does not
	 * change the grid's own spacing.
	 */
	public void setItemHeight(float itemHeight) {
		this.itemHeight = itemHeight;
	}

	public float getItemHorizontalSpacing() {
		return itemHorizontalSpacing;
	}

	public void setItemHorizontalSpacing(float itemHorizontalSpacing) {
		this.itemHorizontalSpacing = itemHorizontalSpacing;
	}

	public float getItemVerticalSpacing() {
		return itemVerticalSpacing;
	}

	public void setItemVerticalSpacing(float itemVerticalSpacing) {
		this.itemVerticalSpacing = itemVerticalSpacing;
	}
}
