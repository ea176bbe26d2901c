/*
 * Makes a grid view report a fixed height that fits every row, so that it shows at full size
 * without scrolling. onMeasure computes that height from a row height resource, the number of rows
 * and the spacing between them.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.dordevel.R;

public class QuotedPriceDetailTableGridView extends GridView {
    public QuotedPriceDetailTableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter or no items, the parent's height size is kept but made EXACTLY.
        int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

        // Example: 5 items in 2 columns give ceil(5/2) = 3 rows, so a 50px row height and 8px
        // spacing give 3*50 + 2*8 = 166px.
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // Before Jelly Bean, getVerticalSpacing is unavailable, so the spacing comes from a
            // dimension resource.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_height) * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_spacing) * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            } else {
                expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_height) * Math.ceil((float) getAdapter().getCount() / getNumColumns()) + (int) (getVerticalSpacing() * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
