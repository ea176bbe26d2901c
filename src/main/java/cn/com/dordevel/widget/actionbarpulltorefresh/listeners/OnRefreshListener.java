package cn.com.dordevel.widget.actionbarpulltorefresh.listeners;

import android.view.View;

/**
 * Implement if you want to respond to when a refresh is initiated.
 */
public interface OnRefreshListener {

    public void onRefreshStarted(View view);

}
