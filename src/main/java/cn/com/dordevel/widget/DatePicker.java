/*
 * Shows an AlertDialog with NumberPickers for year, month and, in mode 0, day, and reports the
 * choice when OK is pressed. Setters only store values; build reads them to create the pickers and
 * dialog, so styling set after a kept dialog is built does not reach it. show pushes the stored
 * year, month and day into the pickers, and picked writes the chosen values back, so the next show
 * starts from the last pick. Changing the year or month recomputes the day range.
 */
package cn.com.dordevel.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year-month(-day) picker dialog. Mode 0 picks year, month and day; mode 1 picks year and month.
 * The listener gets the year and the two-digit month and day ("2015", "03", "09"). A picker made
 * with keep=true builds its dialog once (showPrepare) and reuses it on every show.
 */
public class DatePicker {
	private final Activity mActivity;
	private final int mMode;
	private final boolean mKeep;
	/**
	 * mEndYear and mYear start at the current year, so the default range runs from 1970 to now.
	 */
	private int mStartYear = 1970;
	private int mEndYear;
	private int mYear;
	private int mMonth = 1;
	private int mDay = 1;
	private String mTitle;
	private int mFocusColor;
	private int mNormalColor;
	private int mTextSize;
	private int mCancelColor;
	private int mSubmitColor;
	private OnYearMonthDayPickListener mDayListener;
	private OnYearMonthPickListener mMonthListener;
	private AlertDialog mDialog;
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;

	public interface OnYearMonthDayPickListener {
		void onDatePicked(String year, String month, String day);
	}

	public interface OnYearMonthPickListener {
		void onDatePicked(String year, String month);
	}

	public DatePicker(Activity activity, int mode) {
		this(activity, mode, false);
	}

	public DatePicker(Activity activity, int mode, boolean keep) {
		mActivity = activity;
		mMode = mode;
		mKeep = keep;
		mYear = mEndYear = Calendar.getInstance().get(Calendar.YEAR);
	}

	/** "01" -> 1, "2015" -> 2015. */
	public static int stringToYearMonthDay(String text) {
		return Integer.parseInt(text.trim());
	}

	public void setRange(int startYear, int endYear) {
		mStartYear = startYear;
		mEndYear = endYear;
	}

	public void setSelectedItem(int year, int month) {
		mYear = year;
		mMonth = month;
	}

	public void setTitleText(String title) {
		mTitle = title;
	}

	public void setTextColor(int color) {
		setTextColor(color, color);
	}

	/** The picked numbers take focusColor; the 年/月/日 labels take normalColor. */
	public void setTextColor(int focusColor, int normalColor) {
		mFocusColor = focusColor;
		mNormalColor = normalColor;
	}

	/** In sp. */
	public void setTextSize(int size) {
		mTextSize = size;
	}

	public void setCancelTextColor(int color) {
		mCancelColor = color;
	}

	public void setSubmitTextColor(int color) {
		mSubmitColor = color;
	}

	public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
		mDayListener = listener;
	}

	public void setOnDatePickListener(OnYearMonthPickListener listener) {
		mMonthListener = listener;
	}

	public void showPrepare() {
		if (mDialog == null) {
			build();
		}
	}

	public void show(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		show();
	}

	public void show() {
		// Without keep, each show builds a fresh dialog and pickers; with keep, only the first
		// show builds them.
		if (mDialog == null || !mKeep) {
			build();
		}
		mYearPicker.setValue(mYear);
		mMonthPicker.setValue(mMonth);
		// The day range is set for the chosen year and month before mDay is applied, so the day
		// picker's maximum already matches that month.
		updateDays();
		if (mDayPicker != null) {
			mDayPicker.setValue(mDay);
		}
		mDialog.show();
		// Dialog buttons exist only once the dialog is shown, so their colors are set after
		// show(). A color of 0 leaves the default.
		if (mSubmitColor != 0) {
			mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mSubmitColor);
		}
		if (mCancelColor != 0) {
			mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mCancelColor);
		}
	}

	private void build() {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setGravity(Gravity.CENTER);
		mYearPicker = addPicker(layout, mStartYear, mEndYear, "年");
		mMonthPicker = addPicker(layout, 1, 12, "月");
		// Any mode other than 0 leaves mDayPicker null, which updateDays, show and picked all
		// check.
		mDayPicker = mMode == 0 ? addPicker(layout, 1, 31, "日") : null;
		NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYearPicker.setOnValueChangedListener(dayUpdater);
		mMonthPicker.setOnValueChangedListener(dayUpdater);
		mDialog = new AlertDialog.Builder(mActivity).setTitle(mTitle).setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picked();
					}
				}).create();
	}

	private NumberPicker addPicker(LinearLayout layout, int min, int max, String label) {
		NumberPicker picker = new NumberPicker(mActivity);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		TextView text = new TextView(mActivity);
		text.setText(label);
		// Colors apply only when a focus color was set; a normal color on its own has no effect.
		if (mFocusColor != 0) {
			picker.setTextColor(mFocusColor);
			text.setTextColor(mNormalColor);
		}
		if (mTextSize > 0) {
			// NumberPicker.setTextSize takes pixels, so the sp value is converted first;
			// TextView.setTextSize reads sp directly.
			picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
					mActivity.getResources().getDisplayMetrics()));
			text.setTextSize(mTextSize);
		}
		layout.addView(picker);
		layout.addView(text);
		return picker;
	}

	private void updateDays() {
		if (mDayPicker == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// clear resets the time fields, and months are 0-based, hence the - 1. getActualMaximum
		// then gives the month's length, for example 29 for a leap-year February.
		calendar.clear();
		calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
		mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void picked() {
		String year = String.valueOf(mYearPicker.getValue());
		// Month and day are zero-padded to two digits, so 3 becomes "03"; the year is sent
		// unpadded.
		String month = String.format(Locale.US, "%02d", mMonthPicker.getValue());
		mYear = mYearPicker.getValue();
		mMonth = mMonthPicker.getValue();
		// Mode 0 notifies only the day listener and other modes only the month listener. If that
		// listener is null, no callback is made.
		if (mDayPicker != null) {
			mDay = mDayPicker.getValue();
			if (mDayListener != null) {
				mDayListener.onDatePicked(year, month, String.format(Locale.US, "%02d", mDay));
			}
		} else if (mMonthListener != null) {
			mMonthListener.onDatePicked(year, month);
		}
	}
}
