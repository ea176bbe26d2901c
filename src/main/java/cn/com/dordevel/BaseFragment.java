/*
 * Base fragment that gives subclasses its host Activity and that Activity's application Context.
 */
package cn.com.dordevel;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

	/** 所在的Activity，onAttach之前为null */
	public Activity getBaseActivity() {
		return getActivity();
	}

	/** 应用Context，onAttach之后才可用 */
	public Context getBaseContext() {
		// Throws NullPointerException while detached, because getActivity() then returns null.
		return getActivity().getApplicationContext();
	}
}
