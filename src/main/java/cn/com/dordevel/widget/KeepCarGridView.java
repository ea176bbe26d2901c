/*
 * Makes a grid view report a fixed height tall enough for all of its rows, so that it can be
 * measured to full size without scrolling. onMeasure replaces the height spec with an exact size
 * built from a row height resource, the row count and the spacing between rows.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.dordevel.R;

public class KeepCarGridView extends GridView {
	public KeepCarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an empty or missing adapter, the parent's height size is kept but forced to EXACTLY
		// mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

		// Example: 7 items in 3 columns give ceil(7/3) = 3 rows, so a 40px row height and 10px
		// spacing give 3*40 + 2*10 = 140px.
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			// getVerticalSpacing only exists from Jelly Bean on, so older versions read the
			// spacing from a dimension resource.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.keep_car_table_item_height) * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (getResources().getDimensionPixelSize(R.dimen.keep_car_table_item_spacing) * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			} else {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.keep_car_table_item_height) * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (getVerticalSpacing() * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			}

		}

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
