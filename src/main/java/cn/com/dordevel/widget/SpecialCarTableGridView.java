/*
 * A GridView that sizes itself to show every row at once. The row count is ceil(count / columns),
 * the height per row is the pixel value from setSpecial_car_table_item_height, and (rows - 1) row
 * gaps are added.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.dordevel.R;

public class SpecialCarTableGridView extends GridView {
	/**
	 * Row height in pixels; until it is set, it is 0 and the measured height is only the gaps.
	 */
	private int special_car_table_item_height;

	public SpecialCarTableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public int getSpecial_car_table_item_height() {
		return special_car_table_item_height;
	}
	public void setSpecial_car_table_item_height(int special_car_table_item_height) {
		this.special_car_table_item_height = special_car_table_item_height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no adapter or no items, the parent's offered height size becomes the exact height.
		int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

		if (getAdapter() != null && getAdapter().getCount() > 0) {
			// getVerticalSpacing exists only from API 16, so older versions read the gap from the
			// special_car_table_item_spacing dimension instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//jelly bean 4.1
				expandSpec = MeasureSpec.makeMeasureSpec((int) (special_car_table_item_height * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (getResources().getDimensionPixelSize(R.dimen.special_car_table_item_spacing) * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			} else {
				// ================针对Jelly Bean及以上版本===========================
				expandSpec = MeasureSpec.makeMeasureSpec((int) (special_car_table_item_height * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (getVerticalSpacing() * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
