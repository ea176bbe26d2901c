package cn.com.dordevel.widget.actionbarpulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dordevel.widget.actionbarpulltorefresh.viewdelegates.ViewDelegate;

/**
 * Pull-to-refresh container (set up through ActionBarPullToRefresh.from(...)...setup(layout)). A
 * pull starts only when its ViewDelegate says the content is ready for it, by default when the
 * content is scrolled to its top; a started refresh calls the OnRefreshListener and lasts until
 * setRefreshComplete().
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {
	private final ViewDelegate mViewDelegate = new ViewDelegate() {
		@Override
		public boolean isReadyForPull(View view, float x, float y) {
			return !view.canScrollVertically(-1);
		}
	};

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
				return child != null && !mViewDelegate.isReadyForPull(child, 0, 0);
			}
		});
	}

	void setOnRefreshListener(final cn.com.dordevel.widget.actionbarpulltorefresh.listeners.OnRefreshListener listener) {
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefreshStarted(PullToRefreshLayout.this);
			}
		});
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
