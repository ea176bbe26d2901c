/*
 * Base activity for sub-pages that slide over a behind menu. Opening that menu calls
 * finishingToDo, which closes the page unless a subclass overrides it, and the home button also
 * closes it. Subclasses can turn swipe-to-open on or off with setSlidingMenu. Each getResources
 * call resets the configuration to defaults, which keeps text scale at 1 whatever the system
 * setting.
 */
package cn.com.dordevel;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.widget.slidingmenu.lib.SlidingMenu;
import cn.com.dordevel.widget.slidingmenu.lib.app.SlidingFragmentActivity;

import com.umeng.message.PushAgent;

/**
 * 子模块页面Activity
 * 
 */
public class SubPageFragmentActivity extends SlidingFragmentActivity {
	private SlidingMenu sm = null;

	/**
	 * Created in onCreate for subclasses to use.
	 */
	protected MessageDialog messageDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 调用父类
		super.onCreate(savedInstanceState);
		messageDialog = new MessageDialog(this);
		// 设置左侧菜单
		setBehindContentView(R.layout.menu_frame);

		// Customize the SlidingMenu
		sm = getSlidingMenu();
		// Swiping anywhere on the page can open the menu, which by default ends the page.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸范围

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
		}
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// Swiping the page open acts as a back gesture.
				finishingToDo();
			}
		});

		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Reports an app start to the push agent on every sub-page creation.
		mPushAgent.onAppStart();
	}

	protected void finishingToDo() {
		finish();
	}

	// 设置滑动有效范围
	@SuppressWarnings("deprecation")
	protected void setSlidingMenu(boolean slidingTouch) {
		// False stops touch from opening the menu, for pages whose own swipes would clash with it.
		if (slidingTouch) {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

	}

	// 顶部导航事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		// Applied on every call, so system font scale changes never enlarge this screen's text.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	};
}
