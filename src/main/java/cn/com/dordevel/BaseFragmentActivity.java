/*
 * Adds to SubPageFragmentActivity a loading dialog that is created once and reused, helpers that
 * replace fragments in a container with optional back-stack entries, keyboard hiding, and a paused
 * flag kept up to date by onPause and onResume. pushFragment uses one string as both the fragment
 * tag and the back-stack entry name. activeFragment relies on that to find the top fragment by the
 * entry name.
 */
package cn.com.dordevel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.dordevel.widget.CustomProgressDialog;

/**
 * 页面基类：在子模块页面（侧滑返回、消息提示）之上加加载框和面板Fragment的压栈/出栈
 */
public class BaseFragmentActivity extends SubPageFragmentActivity {
	/**
	 * Built on the first showLoadingView call and reused after that; onDestroy dismisses it.
	 */
	private CustomProgressDialog loadingDialog = null;
	private boolean isPaused = false;

	/**
	 * 显示加载框
	 * @param touchAble 点击加载框外面是否消失
	 */
	protected void showLoadingView(boolean touchAble) {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(this);
		}
		loadingDialog.setTouchAble(touchAble);
		loadingDialog.show();
	}

	protected void dismissLoadingView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected boolean isShowingLoadingView() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	/**
	 * 把fragment放入containerId，addToBackStack时返回键可将其关闭
	 */
	protected void pushFragment(int containerId, Fragment fragment, boolean addToBackStack) {
		// Class name plus identity hash gives each instance its own tag, so two fragments of the
		// same class get different tags and activeFragment's lookup resolves to this exact
		// instance.
		String tag = fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag);
		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		ft.commit();
	}

	/** 关闭最上面的fragment */
	protected void popupFragment() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	/** 返回栈最上面的fragment，没有时为null */
	protected Fragment activeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count == 0) {
			return null;
		}
		// Finds a fragment only for entries added by pushFragment, where the entry name equals the
		// fragment's tag.
		return fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
	}

	/** 收起软键盘 */
	protected void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onDestroy() {
		dismissLoadingView();
		super.onDestroy();
	}

	/** onPause之后、onResume之前为true */
	public boolean isPaused() {
		return isPaused;
	}
}
