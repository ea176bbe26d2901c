/*
 * Callback receiving a header View and one of three int states: visible 0, minimized 1, hidden 2.
 */
package cn.com.dordevel.widget.actionbarpulltorefresh.listeners;

import android.view.View;

public interface HeaderViewListener {

    static final int STATE_VISIBLE = 0;
    static final int STATE_MINIMIZED = 1;
    static final int STATE_HIDDEN = 2;

    public void onStateChanged(View headerView, int state);

}
