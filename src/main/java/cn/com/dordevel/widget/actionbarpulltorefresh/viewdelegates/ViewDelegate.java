package cn.com.dordevel.widget.actionbarpulltorefresh.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    /**
     * Allows views to specify how the attacher determines whether they are in a
     * state where the user can initiate a refresh by pulling.
     */
    public boolean isReadyForPull(View view, float x, float y);

}
