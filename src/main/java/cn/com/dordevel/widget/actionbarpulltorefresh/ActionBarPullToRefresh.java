package cn.com.dordevel.widget.actionbarpulltorefresh;

import android.app.Activity;

import cn.com.dordevel.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

/**
 * Sets up a PullToRefreshLayout:
 * ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(l).setup(layout).
 */
public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private OnRefreshListener mListener;

		/** The layout's content starts a pull whenever it is scrolled to its top (the layout's default). */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			if (mListener != null) {
				layout.setOnRefreshListener(mListener);
			}
		}
	}
}
