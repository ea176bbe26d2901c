/*
 * Holds two tick indices, with mLeftIndex never above mRightIndex, and maps them to x positions
 * and back for drawing and for touch. ACTION_DOWN picks a thumb. Each later event turns the
 * finger's x into the nearest tick, and moveThumb clamps it against the other thumb. Every real
 * change redraws and calls the change listener. When a text listener is set, it replaces the
 * numeric labels in every callback.
 */
package cn.com.dordevel.widget.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.com.dordevel.R;

/**
 * A bar of ticks from tickStart to tickEnd every tickInterval, with two thumbs on it. A touch takes
 * the nearer thumb and moves it to the tick under the finger, never past the other thumb. Each move
 * reports both thumbs' tick indices and values; lifting the finger reports them once more.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
				String rightPinValue);
	}

	public interface OnRangeBarActionUpListener {
		void onActionUp(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
				String rightPinValue);
	}

	public interface OnRangeBarTextListener {
		String getPinValue(RangeBar rangeBar, int tickIndex);
	}

	private final float mTickStart;
	private final float mTickEnd;
	private final float mTickInterval;
	private final float mThumbRadius;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mLeftIndex;
	private int mRightIndex;
	/**
	 * Chosen once per gesture on ACTION_DOWN and read by every moveThumb call until the next
	 * ACTION_DOWN.
	 */
	private boolean mMovingLeft;
	private OnRangeBarChangeListener mChangeListener;
	private OnRangeBarActionUpListener mActionUpListener;
	private OnRangeBarTextListener mTextListener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
		mTickStart = a.getFloat(R.styleable.RangeBar_tickStart, 0);
		mTickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, 5);
		mTickInterval = a.getFloat(R.styleable.RangeBar_tickInterval, 1);
		a.recycle();
		mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		mBarPaint.setColor(0xFFCCCCCC);
		mBarPaint.setStrokeWidth(mThumbRadius / 3);
		mRangePaint.setColor(0xFFFF6600);
		mRangePaint.setStrokeWidth(mThumbRadius / 3);
		// The left index starts at 0 and the right at the last tick, so a new bar spans every
		// tick; with the defaults that is indices 0 and 5.
		mRightIndex = getTickCount() - 1;
	}

	public int getTickCount() {
		// Truncates, so a range that is not a whole number of steps loses its tail: start 0, end
		// 10 and interval 3 give 10 / 3 = 3.33, cast to 3, plus 1, so 4 ticks at 0, 3, 6 and 9.
		return (int) ((mTickEnd - mTickStart) / mTickInterval) + 1;
	}

	public void setPinTextListener(OnRangeBarTextListener listener) {
		mTextListener = listener;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mChangeListener = listener;
	}

	public void setOnRangeBarActionUpListener(OnRangeBarActionUpListener listener) {
		mActionUpListener = listener;
	}

	/** Ignored unless 0 <= left <= right < getTickCount(). */
	public void setRangePinsByIndex(int leftPinIndex, int rightPinIndex) {
		// Unlike moveThumb, this notifies even when the pins already sit at these indices.
		if (leftPinIndex < 0 || leftPinIndex > rightPinIndex || rightPinIndex >= getTickCount()) {
			return;
		}
		mLeftIndex = leftPinIndex;
		mRightIndex = rightPinIndex;
		invalidate();
		notifyChange();
	}

	public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
		// Rounds each value to the nearest tick: with start 0 and interval 3, a value of 4 gives
		// 1.33, so tick 1, and 5 gives 1.67, so tick 2. Values landing outside the ticks are
		// dropped by the index check.
		setRangePinsByIndex(Math.round((leftPinValue - mTickStart) / mTickInterval),
				Math.round((rightPinValue - mTickStart) / mTickInterval));
	}

	private String pinValue(int index) {
		if (mTextListener != null) {
			return mTextListener.getPinValue(this, index);
		}
		float value = mTickStart + index * mTickInterval;
		// Whole values print without a fraction, so 2.0 becomes "2" while 2.5 stays "2.5".
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
	}

	private void notifyChange() {
		if (mChangeListener != null) {
			mChangeListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, pinValue(mLeftIndex), pinValue(mRightIndex));
		}
	}

	private float left() {
		// Tick 0 sits one thumb radius in from the padding so the whole circle stays inside the
		// view; length() takes the same inset off the right side.
		return getPaddingLeft() + mThumbRadius;
	}

	private float length() {
		return getWidth() - getPaddingRight() - mThumbRadius - left();
	}

	private float xOf(int index) {
		// With width 220, no padding and radius 10, left() is 10 and length() is 200, so six ticks
		// lie 40 apart and tick 2 is at 10 + 200 * 2 / 5 = 90. Math.max keeps a single tick from
		// dividing by zero and puts it at left().
		return left() + length() * index / Math.max(1, getTickCount() - 1);
	}

	private int indexAt(float x) {
		// Rounds to the nearest tick and clamps, so a touch beyond either end takes the end tick.
		// In the layout above, x = 95 gives 85 / 200 * 5 = 2.125, so tick 2.
		int index = Math.round((x - left()) / length() * (getTickCount() - 1));
		return Math.max(0, Math.min(getTickCount() - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Vertical centre of the padded area. The grey bar, then the orange range, then the thumbs
		// are drawn along it, so the thumbs sit on top.
		float y = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		canvas.drawLine(left(), y, left() + length(), y, mBarPaint);
		canvas.drawLine(xOf(mLeftIndex), y, xOf(mRightIndex), y, mRangePaint);
		canvas.drawCircle(xOf(mLeftIndex), y, mThumbRadius, mRangePaint);
		canvas.drawCircle(xOf(mRightIndex), y, mThumbRadius, mRangePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no room for ticks, because the width is unset or used up by padding and thumbs, the
		// touch is not consumed.
		if (!isEnabled() || length() <= 0) {
			return false;
		}
		int index = indexAt(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb wins and a tie goes to the right one, except when both share a tick
			// and the finger is left of it. With both at 3 and a touch at 1 the distances tie, but
			// the right thumb could not pass the left one, so the left thumb is taken.
			mMovingLeft = Math.abs(index - mLeftIndex) < Math.abs(index - mRightIndex)
					|| (mLeftIndex == mRightIndex && index < mLeftIndex);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveThumb(index);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(index);
			return true;
		case MotionEvent.ACTION_UP:
			// ACTION_UP applies the last position first and then shares the report with
			// ACTION_CANCEL, which reports the pins as they stand.
			moveThumb(index);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mActionUpListener != null) {
				mActionUpListener.onActionUp(this, mLeftIndex, mRightIndex, pinValue(mLeftIndex), pinValue(mRightIndex));
			}
			return true;
		}
		return false;
	}

	private void moveThumb(int index) {
		// Only the chosen thumb moves, and never past the other: moving left with the right thumb
		// at 3, a touch at tick 5 leaves the left thumb at 3.
		int left = mMovingLeft ? Math.min(index, mRightIndex) : mLeftIndex;
		int right = mMovingLeft ? mRightIndex : Math.max(index, mLeftIndex);
		// Redraws and notifies only when a pin really moved, so a finger moving within one tick
		// triggers no callback.
		if (left != mLeftIndex || right != mRightIndex) {
			mLeftIndex = left;
			mRightIndex = right;
			invalidate();
			notifyChange();
		}
	}
}
