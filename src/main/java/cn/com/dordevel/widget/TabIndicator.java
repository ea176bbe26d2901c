/*
 * Horizontal tab strip that gives each child an equal width, highlights the selected title and
 * draws a filled bar that slides under the tabs. Measuring splits the inner width by the
 * visible-tab count, layout places children edge to edge from the left, and dispatchDraw paints
 * the bar at mIndicatorInitX plus mIndicatorScrollX. A click either drives an attached ViewPager,
 * whose page callbacks then move the bar and recolor the titles, or, with no pager, does that work
 * itself and reports to the item-click listener. When there are more tabs than the visible count,
 * swiping between pages scrolls the strip's content so that later tabs come into view.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.R;

import java.util.List;

/**
 * Only TextView children are recolored on selection, but every child is sized, laid out and made
 * clickable.
 */
public class TabIndicator extends LinearLayout implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public static final String TAG = TabIndicator.class.getSimpleName();

    /**
     * Gets the tapped child and its index, and is called only when no ViewPager is attached.
     */
    public static interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Gets the ViewPager callbacks this strip receives, passed on after the strip has done its own
     * work.
     */
    public static interface OnViewPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels);

        void onPageSelected(int position);
    }

    // -------------自定义 attr-------------------
    // indicator 宽度 与item 的宽度比例
    private static final float DEFAULT_INDICATOR_WIDTH_PERCENT = 1f;
    /**
     * Bar thickness in dp, converted to pixels in initData.
     */
    private static final float DEFAULT_INDICATOR_HEIGHT = 4f;
    private static final int DEFAULT_ITEM_VISIBLE_COUNT = 3;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFFFF5A5F;
    private static final int DEFAULT_TEXT_HIGHLIGHT_COLOR = 0XFF000000;
    private static final int DEFAULT_TEXT_COLOR = 0XFF999999;
    private static final int DEFAULT_TEXT_SIZE = 14; // sp
    /**
     * Fraction of one tab width that the bar covers, so 1 spans the whole tab.
     */
    private float mIndicatorWidthPercent;
    private float mIndicatorHeight;
    private int mItemVisibleCount;
    private int mIndicatorColor;
    private int mTextHighlightColor;
    private int mTextColor;
    /**
     * Title size in pixels, which is why buildItem sets it with the pixel unit.
     */
    private float mTextSize;

    private Paint mPaint;
    /**
     * Bar shape, built on the first draw from the width and height at that moment and reused after
     * that.
     */
    private Path mPath;

    private float mIndicatorWidth;
    /**
     * Left offset that centres the bar within a tab: half the tab width minus half the bar width.
     */
    private float mIndicatorInitX;
    private int mItemWidth;
    /**
     * Distance from the first tab to the selected tab's left edge, fractional while a page scroll
     * is under way.
     */
    private float mIndicatorScrollX;
    /**
     * Selected index, which onMeasure uses to place the bar after a relayout.
     */
    private int mPosition;
    private List<String> mItemTitles;
    private Context context;
    private ViewPager mViewPager;
    private OnViewPageChangeListener onViewPageChangeListener;
    private OnItemClickListener onItemClickListener;

    /**
     * With no attributes, every styling value takes its default.
     */
    public TabIndicator(Context context) {
        super(context);
        initData(context, null);
        initDraw();
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, attrs);
        initDraw();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in layout XML get their index tags and click handling here; titles
        // added later are tagged in setItemTitles.
        setItemClickEvent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a 1080 px spec, no padding and 3 visible tabs, each tab is 360 px, and a percent of
        // 0.5 gives a 180 px bar whose init x is 180 - 90 = 90. The division is on ints, so
        // leftover pixels are dropped.
        mItemWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight())
                / mItemVisibleCount;
        mIndicatorWidth = mItemWidth * mIndicatorWidthPercent;
        mIndicatorInitX = mItemWidth / 2 - mIndicatorWidth / 2;
        mIndicatorScrollX = mItemWidth * mPosition;

        // Each child is forced to exactly one tab width, whatever the LinearLayout pass gave it,
        // and keeps the parent's height spec.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(mItemWidth,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Children sit edge to edge from x 0, ignoring padding and the LinearLayout positions, so
        // tab i starts at i times the tab width.
        int left = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // 子 view 坐标相对于本 view
            childView.layout(left, 0, left + childWidth, childHeight);

            left += childWidth;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // With only one visible tab, no bar is drawn.
        if (mItemVisibleCount > 1) {
            if (mPath == null) {
                mPath = new Path();
                // The shape spans from just left of x 0 to the bar width, and from minus to plus
                // the bar height around y 0.
                mPath.moveTo(+mIndicatorWidth, mIndicatorHeight);
                mPath.lineTo(-mIndicatorWidth / 100, mIndicatorHeight);
                mPath.lineTo(-mIndicatorWidth / 100, -mIndicatorHeight);
                mPath.lineTo(+mIndicatorWidth, -mIndicatorHeight);
                mPath.close();
            }
            // The bar is painted before the children, so the titles draw over it. The translate
            // puts the shape's vertical centre one pixel below the bottom edge, so only its upper
            // half lands inside the view.
            canvas.save();
            // 指示条画在 view 底部
            canvas.translate(mIndicatorInitX + mIndicatorScrollX, getHeight() + 1);
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initData(Context context, AttributeSet attrs) {
        this.context = context;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Defaults are converted from dp and sp into pixels for this screen, so they share a unit
        // with the XML dimensions read below.
        float defaultIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_INDICATOR_HEIGHT,
                displayMetrics);
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE,
                displayMetrics);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator);

            // Attributes are read by index in the order the styleable declares them. A
            // non-positive visible count falls back to 3 because onMeasure divides by it.
            mItemVisibleCount = a.getInt(0, DEFAULT_ITEM_VISIBLE_COUNT);
            if (mItemVisibleCount <= 0) {
                mItemVisibleCount = DEFAULT_ITEM_VISIBLE_COUNT;
            }
            mIndicatorWidthPercent = a.getFloat(1, DEFAULT_INDICATOR_WIDTH_PERCENT);

            mIndicatorHeight = a.getDimension(2, defaultIndicatorHeight);

            mIndicatorColor = a.getColor(3, DEFAULT_INDICATOR_COLOR);

            mTextColor = a.getColor(4, DEFAULT_TEXT_COLOR);

            mTextHighlightColor = a.getColor(5, DEFAULT_TEXT_HIGHLIGHT_COLOR);

            mTextSize = a.getDimension(6, defaultTextSize);

            a.recycle();
        } else {
            mItemVisibleCount = DEFAULT_ITEM_VISIBLE_COUNT;
            mIndicatorWidthPercent = DEFAULT_INDICATOR_WIDTH_PERCENT;
            mIndicatorHeight = defaultIndicatorHeight;
            mIndicatorColor = DEFAULT_INDICATOR_COLOR;
            mTextColor = DEFAULT_TEXT_COLOR;
            mTextHighlightColor = DEFAULT_TEXT_HIGHLIGHT_COLOR;
            mTextSize = defaultTextSize;
        }

    }

    private void initDraw() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The color is taken once here, after initData has set it.
        mPaint.setColor(mIndicatorColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The count is read on the next measure and scroll; this call does not itself start a
     * relayout.
     */
    public void setVisibleTabCount(int count) {
        this.mItemVisibleCount = count;
    }

    public void setItemTitles(List<String> itemTitles) {
        // A null or empty list leaves the current tabs as they are.
        if (itemTitles == null || itemTitles.isEmpty()) {
            return;
        } else {
            removeAllViews();
            mItemTitles = itemTitles;
            for (String str : itemTitles) {
                TextView itemView = buildItem(str);
                addView(itemView);
            }
            // The new children need index tags for onClick.
            setItemClickEvent();
        }
    }

    public void setPosition(int position) {
        // Indices at or past the child count are ignored.
        if (getChildCount() <= position)
            return;
        // The bar moves only when the next measure recomputes its offset from this index.
        this.mPosition = position;
        resetItemColor();
        changeItemHighLight(position);
    }

    /**
     * Registers this strip as a page listener, so setCurrentItem and later swipes drive the bar
     * and the title colors through the callbacks below.
     */
    public void setViewPager(ViewPager viewPager, int position) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        changeItemHighLight(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPageChangeListener(OnViewPageChangeListener onViewPageChangeListener) {
        this.onViewPageChangeListener = onViewPageChangeListener;
    }

    private TextView buildItem(String str) {
        TextView tabItem = new TextView(context);
        tabItem.setGravity(Gravity.CENTER);
        tabItem.setTextColor(mTextColor);
        tabItem.setText(str);
        tabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        return tabItem;
    }

    /**
     * Tags each child with its index, which onClick reads back.
     */
    private void setItemClickEvent() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    private void resetItemColor() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(mTextColor);
            }
        }
    }

    /**
     * getChildAt returns null for an index out of range, so no child changes color.
     */
    private void changeItemHighLight(int postion) {
        View view = getChildAt(postion);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(mTextHighlightColor);
        }

    }

    private void scrollIndicator(int position, float positionOffset) {
        // The bar follows the pager: page 1 at offset 0.25 with 360 px tabs puts it at 450 px.
        mIndicatorScrollX = mItemWidth * (position + positionOffset);
        // The strip scrolls only partway through a swipe, from page visibleCount - 2 onward, and
        // only when the tabs overflow.
        if (positionOffset > 0
                && position >= (mItemVisibleCount - 2)
                && getChildCount() > mItemVisibleCount) {
            if (mItemVisibleCount != 1) {
                // This keeps the next tab second from the right and is capped at the full
                // overflow. For example, 3 visible, 5 tabs of 360 px, and page 2 at 0.5 give
                // min(360 + 180, 720) = 540.
                this.scrollTo(Math.min(
                        (position - (mItemVisibleCount - 2)) * mItemWidth
                                + (int) (mItemWidth * positionOffset),
                        (getChildCount() - mItemVisibleCount) * mItemWidth), 0);
            } else {
                // With one visible tab, the strip follows the pager directly, one tab width per
                // page.
                this.scrollTo(position * mItemWidth + (int) (mItemWidth * positionOffset), 0);
            }
        }
        // Redraws so that dispatchDraw uses the new offset.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // The tag is the index set in setItemClickEvent.
        int position = (Integer) v.getTag();
        if (mViewPager != null) {
            // With a pager attached, selection is left to the pager, and its callbacks recolor the
            // titles and move the bar.
            mViewPager.setCurrentItem(position);
        } else {
            // With neither a pager nor a listener, a click changes nothing. An offset of 0 moves
            // the bar but never scrolls the strip.
            if (onItemClickListener != null) {
                resetItemColor();
                changeItemHighLight(position);
                scrollIndicator(position, 0);
                onItemClickListener.onItemClick(v, position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onViewPageChangeListener != null) {
            onViewPageChangeListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollIndicator(position, positionOffset);
        if (onViewPageChangeListener != null) {
            onViewPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that a later measure places the bar on this page.
        mPosition = position;
        resetItemColor();
        changeItemHighLight(position);
        if (onViewPageChangeListener != null) {
            onViewPageChangeListener.onPageSelected(position);
        }
    }


}
