/*
 * Hands the runnable to View.postOnAnimation, so it runs on the next animation frame.
 */
package cn.com.dordevel.widget.actionbarpulltorefresh.sdk;

import android.view.View;

class CompatV16 {

    static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
