/*
 * Base for dialog fragments whose two cancel flags are kept in the argument Bundle, so they
 * survive when the fragment is recreated from its arguments. onCreate reads them back and applies
 * the back-press flag. onViewCreated applies the touch-outside flag once the Dialog exists.
 * onCancel and onDismiss forward the subclass's getResultBundle to an optional listener. Both
 * flags default to false.
 */
package cn.com.dordevel.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import cn.com.dordevel.R;

public abstract class BaseDialogFragment extends DialogFragment {
	public static final String TAG = BaseDialogFragment.class.getSimpleName();

	private static final boolean DEFAULT_CANCELABLE = false;

	private static final boolean DEFAULT_TOUCHABLE = false;

	private static final String KEY_CANCELABLE = "cancelable";

	private static final String KEY_TOUCHABLE = "touchable";

	private Activity activity;

	private boolean cancelable;

	private boolean touchable;

	private boolean isPaused = false;

	private OnBaseDialogListener onBaseDialogListener;

	public BaseDialogFragment(boolean cancelable, boolean touchable) {
		// Reuses any arguments already set, so other keys are kept alongside the two flags.
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean(KEY_CANCELABLE, cancelable);
		bundle.putBoolean(KEY_TOUCHABLE, touchable);
		setArguments(bundle);
	}

	public BaseDialogFragment() {
		this(DEFAULT_CANCELABLE, DEFAULT_TOUCHABLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		cancelable = bundle.getBoolean(KEY_CANCELABLE);
		touchable = bundle.getBoolean(KEY_TOUCHABLE);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SharedDialog);
		setCancelable(cancelable);
	}

	/**
	 * 设置点击对话框外部时是否取消对话框
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getDialog is available here and not in onCreate, so the touch-outside setting is applied
		// at this point.
		getDialog().setCanceledOnTouchOutside(touchable);
	}

	@Override
	public void onPause() {
		// Set before super.onPause and cleared after super.onResume, so isPaused reads true while
		// either superclass call runs.
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (onBaseDialogListener != null) {
			onBaseDialogListener.onCancel(this, getResultBundle());
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onBaseDialogListener != null) {
			onBaseDialogListener.onDismiss(this, getResultBundle());
		}
		super.onDismiss(dialog);
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setOnBaseDialogListener(
			OnBaseDialogListener onBaseDialogListener) {
		this.onBaseDialogListener = onBaseDialogListener;
	}

	/**
	 * Returns null unless a subclass overrides it. The value is what the listener receives on
	 * cancel and on dismiss.
	 */
	protected Bundle getResultBundle() {
		return null;
	}

	protected Activity getBaseActivity() {
		return activity;
	}

	/**
	 * Relies on the Activity stored in onAttach, so it only works once the fragment is attached.
	 */
	protected Context getBaseContext() {
		return activity.getApplicationContext();
	}

	public static interface OnBaseDialogListener {
		public void onCancel(BaseDialogFragment dialog, Bundle resultBundle);

		void onDismiss(BaseDialogFragment dialog, Bundle resultBundle);
	}
}
