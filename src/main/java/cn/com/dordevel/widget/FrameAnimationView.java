/*
 * Loads an animation-list resource as this view's background and starts its AnimationDrawable, and
 * stops it by stopping that same background. Each start or stop posts a message to HandlerExt,
 * which calls back into the view and then the listener. Listener callbacks therefore arrive on the
 * handler's thread after the start or stop call has returned. The handler holds the view only
 * weakly, and messages that arrive after the view is collected are dropped.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Plays an animation-list drawable as this view's background and reports its start and stop to an optional
 * listener through a handler on the thread that created the view.
 */
public class FrameAnimationView extends View {

	/**
	 * Created with the view, so it binds to the Looper of the thread that constructs the view.
	 */
	private HandlerExt handler = new HandlerExt(this); 
	
	private OnFrameAnimationListener onFrameAnimationListener;
	
	private static final int MESSAGE_START = 1000;
	private static final int MESSAGE_END = 1001;
	
	public FrameAnimationView(Context context) {
		super(context);
	}
	
	public FrameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OnFrameAnimationListener getOnFrameAnimationListener() {
		return onFrameAnimationListener;
	}

	public void setOnFrameAnimationListener(OnFrameAnimationListener onFrameAnimationListener) {
		this.onFrameAnimationListener = onFrameAnimationListener;
	}

	/**
	 * The resource must be an animation-list; any other drawable makes the cast fail with a
	 * ClassCastException.
	 */
	public void startAnimation(int animResId) {
		setBackgroundResource(animResId);
		AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
		animationDrawable.start();
		handler.sendEmptyMessage(MESSAGE_START);
	}
	
	/**
	 * Requires the background to be the AnimationDrawable set by startAnimation; the end callback
	 * reports this call, not the drawable running out of frames.
	 */
	public void stopAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
		animationDrawable.stop();
		handler.sendEmptyMessage(MESSAGE_END);
	}
	
	private void onFrameAnimationStart() {
		if (onFrameAnimationListener != null) {
			onFrameAnimationListener.onFrameAnimationStart();
		}
	}
	
	private void onFrameAnimationEnd() {
		if (onFrameAnimationListener != null) {
			onFrameAnimationListener.onFrameAnimationEnd();
		}
	}
	
	private static class HandlerExt extends Handler {
		
		/**
		 * Weak so that queued messages do not keep the view alive.
		 */
		private WeakReference<FrameAnimationView> weakReference;
		
		public HandlerExt(FrameAnimationView frameAnimationView) {
			super();
			weakReference = new WeakReference<FrameAnimationView>(frameAnimationView);
		}

		@Override
		public void handleMessage(Message msg) {
			FrameAnimationView frameAnimationView = weakReference.get();
			if (frameAnimationView != null) {
				switch(msg.what) {
				case MESSAGE_START:
					frameAnimationView.onFrameAnimationStart();
					break;
				case MESSAGE_END:
					frameAnimationView.onFrameAnimationEnd();
					break;
				default:
					
					break;
				}
			}
		}
		
	}
	
	public interface OnFrameAnimationListener {
		
		public void onFrameAnimationStart();
		
		public void onFrameAnimationEnd();
	}
}
