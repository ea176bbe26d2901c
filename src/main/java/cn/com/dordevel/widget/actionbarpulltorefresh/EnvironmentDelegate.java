/*
 * Interface that maps an Activity to a Context, obtained through getContextForInflater.
 */
package cn.com.dordevel.widget.actionbarpulltorefresh;

import android.app.Activity;
import android.content.Context;

public interface EnvironmentDelegate {

    public Context getContextForInflater(Activity activity);

}
