/*
 * Horizontal list that turns integer weights into pixel widths. On each layout it stores the width
 * left after the dividers between adapter items, and getWeightWidth scales that by weight over the
 * weight sum.
 */
package cn.com.dordevel.widget.horizontallistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class AutoWeightItemHorizontalListView extends HorizontalListView {

    private int WEIGHT_SUM_DEFAULT = 100;
    private int weightSum = WEIGHT_SUM_DEFAULT;
    private int usableWidth = 0;

    public AutoWeightItemHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter != null) {
            // Width 720 with 4 items and 10 px dividers leaves 720 - 3 * 10 = 690 px.
            usableWidth = right - left - (getDividerWidth() * (mAdapter.getCount() - 1));
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public int getWeightSum() {
        return weightSum;
    }

    public void setWeightSum(int weightSum) {
        this.weightSum = weightSum;
    }

    public int getUsableWidth() {
        return usableWidth;
    }

    public int getWeightWidth(int weight) {
        // Multiplies first so truncation happens once: 690 * 25 / 100 = 172. A weight sum of 0
        // throws ArithmeticException.
        return usableWidth * weight / weightSum;
    }
}
