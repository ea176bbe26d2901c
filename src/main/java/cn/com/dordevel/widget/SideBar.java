package cn.com.dordevel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A vertical strip of letters. Touching it picks the letter at the touch height (index = y /
 * height * letters), shows it in the given TextView while the finger is down, and scrolls the list
 * to the first row of that letter as the indexer reports it (the list's header rows are skipped).
 */
public class SideBar extends View {
	private char[] mBar = new char[0];
	private ListView mListView;
	private SectionIndexer mIndexer;
	private TextView mTextView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	public void setBar(char[] bar) {
		mBar = bar;
		invalidate();
	}

	public void setListView(ListView listView, SectionIndexer indexer) {
		mListView = listView;
		mIndexer = indexer;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			return true;
		}
		if (mBar.length == 0 || getHeight() == 0) {
			return true;
		}
		int index = (int) (event.getY() / getHeight() * mBar.length);
		char letter = mBar[Math.max(0, Math.min(mBar.length - 1, index))];
		if (mTextView != null) {
			mTextView.setText(String.valueOf(letter));
			mTextView.setVisibility(View.VISIBLE);
		}
		if (mIndexer != null && mListView != null) {
			int position = mIndexer.getPositionForSection(letter);
			if (position != -1) {
				mListView.setSelection(position + mListView.getHeaderViewsCount());
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBar.length == 0) {
			return;
		}
		float height = getHeight() / (float) mBar.length;
		for (int i = 0; i < mBar.length; i++) {
			canvas.drawText(String.valueOf(mBar[i]), getWidth() / 2f, height * i + (height + mPaint.getTextSize()) / 2f - mPaint.descent() / 2f, mPaint);
		}
	}
}
