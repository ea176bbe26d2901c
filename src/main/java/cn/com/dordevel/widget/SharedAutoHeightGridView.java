/*
 * A GridView that fixes its own height to fit every row, so it can sit inside a scrolling parent
 * without scrolling itself. The height is rows = ceil(count / columns) times the item height, plus
 * (rows - 1) gaps, with the values converted from dp to pixels. The setters change the values used
 * on the next measure; they do not request a layout themselves.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.GridView;

public class SharedAutoHeightGridView extends GridView {

	private static final float DEFAULT_ITEM_HEIGHT = 40;
	private static final float DEFAULT_ITEM_SPACING = 9;

	/**
	 * Item height and spacings are in dp and are converted to pixels with the screen density in
	 * onMeasure.
	 */
	private float itemHeight = DEFAULT_ITEM_HEIGHT;
	private float itemHorizontalSpacing = DEFAULT_ITEM_SPACING;
	private float itemVerticalSpacing = DEFAULT_ITEM_SPACING;

	public SharedAutoHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no adapter or no items, the grid takes the parent's offered height size as an exact
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

		if (getAdapter() != null && getAdapter().getCount() > 0) {
			DisplayMetrics metric = getResources().getDisplayMetrics();

			// Example: 10 items in 3 columns give ceil(3.33) = 4 rows. At density 1 that is 4 * 40
			// + (int)(9 * 3) = 187 px; at density 2 it is 320 + 54 = 374 px.
			float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, metric);
			float hSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHorizontalSpacing, metric);
			float vSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemVerticalSpacing, metric);

			// Below Jelly Bean the row gaps use the horizontal spacing value; from Jelly Bean on
			// they use the vertical spacing value.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (h * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (hSpacing * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			} else {
				// ================针对Jelly Bean及以上版本===========================
				expandSpec = MeasureSpec.makeMeasureSpec((int) (h * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (vSpacing * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public float getItemHeight() {
		return itemHeight;
	}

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
