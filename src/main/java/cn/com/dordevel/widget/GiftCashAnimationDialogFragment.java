/*
 * Shows a frameless dialog that plays a frame animation from a resource id passed through the
 * arguments. The id is read in onCreate, the FrameAnimationView is found and optionally resized in
 * onCreateView, and the animation starts in onViewCreated. A tap on the background stops the
 * animation and dismisses the dialog, deferring the dismiss to onResume while the fragment is
 * paused. Taps on the animation view itself go to an optional click listener instead.
 */
package cn.com.dordevel.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.dordevel.R;

public class GiftCashAnimationDialogFragment extends BaseDialogFragment {
	
	public static final String TAG = GiftCashAnimationDialogFragment.class.getSimpleName();
	
	private static final String KEY_ANIM_RES_ID = "anim_res_id";
	
	private int animResId;
	
	private FrameLayout.LayoutParams layoutParams;
	
	private FrameAnimationView animationView;
	
	private boolean needDismiss = false;
	
	private OnAnimationViewClickListener onAnimationViewClickListener;
	
	public static GiftCashAnimationDialogFragment newInstance(int animResId) {
		GiftCashAnimationDialogFragment dialogFragment = new GiftCashAnimationDialogFragment();
		Bundle args = dialogFragment.getArguments();
		// A freshly constructed fragment has no arguments yet, so a new Bundle is normally created
		// here.
		if (args == null) {
			args = new Bundle();
		}
		args.putInt(KEY_ANIM_RES_ID, animResId);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animResId = getArguments().getInt(KEY_ANIM_RES_ID);
		// Must be set before the dialog is created, which is why it is done in onCreate.
		setStyle(STYLE_NO_FRAME, R.style.GiftCashDialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.gift_cash_animation_dialog, container, false);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onFrameAnimationEnd();
			}
		});
		
		animationView = (FrameAnimationView) contentView.findViewById(R.id.gift_cash_animation_view);
		animationView.setOnFrameAnimationListener(new OnFrameAnimationListenerImpl());
		
		// Layout params take effect only if setAnimationViewLayoutParams was called before the
		// view is created.
		if (layoutParams != null) {
			configAnimationViewLayoutParams(animationView, layoutParams);
		}
		
		animationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onAnimationViewClickListener != null) {
					onAnimationViewClickListener.onAnimationViewClick();
				}
			}
		});
		
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Started here because onCreateView must have assigned animationView first.
		animationView.startAnimation(animResId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (needDismiss) {
			dismiss();
		}
	}
	
	private void configAnimationViewLayoutParams(View view, FrameLayout.LayoutParams inputLayoutParams) {
		// The cast requires the animation view's parent to be a FrameLayout; only size, gravity
		// and margins are copied, and other fields keep their inflated values.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = inputLayoutParams.width;
		layoutParams.height = inputLayoutParams.height;
		layoutParams.gravity = inputLayoutParams.gravity;
		layoutParams.leftMargin = inputLayoutParams.leftMargin;
		layoutParams.rightMargin = inputLayoutParams.rightMargin;
		layoutParams.topMargin = inputLayoutParams.topMargin;
		layoutParams.bottomMargin = inputLayoutParams.bottomMargin;
	}
	
	public void setAnimationViewLayoutParams(FrameLayout.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}
	
	private class OnFrameAnimationListenerImpl implements FrameAnimationView.OnFrameAnimationListener {

		@Override
		public void onFrameAnimationStart() {
			
		}

		@Override
		public void onFrameAnimationEnd() {
			
		}
		
	}
	
	private void onFrameAnimationEnd() {
		// isPaused comes from BaseDialogFragment; when it reports true, the dismiss is deferred to
		// onResume through needDismiss.
		if (!isPaused()) {
			if (animationView != null) {
				animationView.stopAnimation();
				// Cleared so a second tap does not stop the animation again.
				animationView = null;
			}
			
			dismiss();
			
		} else {
			// dismiss later in onResume
			needDismiss = true;
		}
	}
	
	public interface OnAnimationViewClickListener {
		
		public void onAnimationViewClick();
	}
	
	public void setOnAnimationViewClickListener(OnAnimationViewClickListener onAnimationViewClickListener) {
		this.onAnimationViewClickListener = onAnimationViewClickListener;
	}
}
