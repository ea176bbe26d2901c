package cn.com.dordevel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dordevel.choosecar.LatestAdActivity;
import cn.com.dordevel.choosecar.NewBuyCarMainFragment;
import cn.com.dordevel.choosecar.NewMineFragment;
import cn.com.dordevel.choosecar.QueryCarSeriesActivity;
import cn.com.dordevel.discuss.HomeDiscussFragment;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.more.CouponListActivity;
import cn.com.dordevel.more.MyNoticeListActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.BadgeView;
import cn.com.dordevel.widget.CustomViewPager;
import cn.com.dordevel.widget.FragmentTabPager;
import cn.com.dordevel.widget.FragmentTabPager.OnPageSelectedCallBack;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

@SuppressWarnings("deprecation")
public class HomeActivity extends FragmentActivity {

	private CustomViewPager vp;
	private RadioGroup tabsView;
	private View vBuycar, vDiscuss, vMine;
	private FragmentTabPager mFragmentTabPager;
	private JPushMessageReceiver jpushReceiver = null;
	private View menu_search, messageBT;
	private TextView message_count_TV;
	private ImageView ic_buycar, ic_discuss, ic_mine;

	private View actionTab;
	private View actionTitleView;

	// Tab徽章BadgeView
	private BadgeView mineBadge, buycarBadge, discussBadge;

	private static final int BADGE_MARGIN_H = 5; // 新消息圆点的水平偏移
	private static final int BADGE_MARGIN_V = 5; // 新消息圆点的垂直偏移

	private final int MYINFO_SETUP_REQUESTCODE = 11; // 个人中心的请求码

	private boolean homepageStyleNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or Android
		// throws; the overlay feature lets the action bar be hidden or shown over the content
		// without resizing the layout.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// 为统计日志打印首页启动的时间点
		FileUtil.saveLog("home activity create time "
				+ System.currentTimeMillis());
		
		// The homepage style flag is read once here and is not re-read later; isHomepageStyleNew1
		// returns this cached value.
		homepageStyleNew = ABUtil.isHomepageStyleNew(this);
		getActionBar().setDisplayHomeAsUpEnabled(false); 
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		setTitle("");
		
		// Inflated without a parent because the action bar takes ownership of the custom view in
		// setCustomView.
		actionTitleView = LayoutInflater.from(this).inflate(R.layout.home_title_view, null);
		getActionBar().setCustomView(actionTitleView);
		menu_search = actionTitleView.findViewById(R.id.menu_search);
		menu_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(HomeActivity.this, "FINDER_SEARCH_CLICK");
				Intent intent = new Intent(HomeActivity.this, QueryCarSeriesActivity.class);
						
				startActivity(intent);
			}
		});
		messageBT = actionTitleView.findViewById(R.id.message_item);
		messageBT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(HomeActivity.this, "FINDER_SEARCH_CLICK");
				showPopWindow(v);
				
			}
		});
		
		message_count_TV = (TextView) actionTitleView.findViewById(R.id.message_count_TV);
		// Any nonzero count shows the label and values above 99 collapse to "99+", e.g. 150 shows
		// "99+"; zero hides it. This is the same rule as setBadgeDiscussCount.
		int msg_cnt = ((GlobalVariable) getApplication()).getDiscussions_cnt();
		if (msg_cnt != 0) {
			message_count_TV.setVisibility(View.VISIBLE);
			if(msg_cnt > 99){
				message_count_TV.setText("99+");
			}else{
				message_count_TV.setText(String.valueOf(msg_cnt));
			}
		}else{
			message_count_TV.setVisibility(View.GONE);
		}
		
		// Screen metrics are stored on the application before the tab fragments are created, so
		// fragments can read density and size from it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		((GlobalVariable) getApplication()).setDensity(dm.density);
		((GlobalVariable) getApplication()).setScreenWidth(dm.widthPixels);
		((GlobalVariable) getApplication()).setScreenHeight(dm.heightPixels);

		setContentView(R.layout.home_layout);

		vp = (CustomViewPager) findViewById(R.id.ptr_viewpager);
		// A limit of 2 with three tabs keeps every tab fragment alive, so switching tabs never
		// recreates one.
		vp.setOffscreenPageLimit(2);

		tabsView = (RadioGroup) findViewById(R.id.rg);
		ic_buycar = (ImageView) findViewById(R.id.ic_buycar);
		ic_discuss = (ImageView) findViewById(R.id.ic_discuss);
		ic_mine = (ImageView) findViewById(R.id.ic_mine);
		ic_buycar.setImageResource(R.drawable.home_tab_buycar_c);
		ic_discuss.setImageResource(R.drawable.home_tab_discuss_n);
		ic_mine.setImageResource(R.drawable.home_tab_mine_n);
		

		vBuycar = findViewById(R.id.buycar_view);
		vDiscuss = findViewById(R.id.discuss_view);
		vMine = findViewById(R.id.mine_view);

		// create the tabs and add them
		mFragmentTabPager = new FragmentTabPager(this, vp, tabsView);
		// The order of addTab fixes the page positions 0, 1 and 2. The selection switch, setIndex,
		// onResume and onNewIntent all rely on these positions.
		Bundle bundle1 = new Bundle();
		bundle1.putString("name", "Tab 1");
		mFragmentTabPager.addTab(NewBuyCarMainFragment.class, bundle1);

		Bundle bundle2 = new Bundle();
		bundle2.putString("name", "Tab 2");
		mFragmentTabPager.addTab(HomeDiscussFragment.class, bundle2);

		Bundle bundle3 = new Bundle();
		bundle3.putString("name", "Tab 3");
		mFragmentTabPager.addTab(NewMineFragment.class, bundle3);
		
		// The "Mine" badge shows the sum of six application counters, e.g. gift 1, reply 2, order
		// 0, follow 0, cashes 3 and discussions 4 give 10. JPushMessageReceiver repeats the same
		// sum and must stay in step with this one.
		int total_cnt = ((GlobalVariable) getApplication())
				.getGift_unread_cnt()
				+ ((GlobalVariable) getApplication()).getReply_cnt()
				+ ((GlobalVariable) getApplication()).getOrder_cnt()
				+ ((GlobalVariable) getApplication()).getFollow_cnt()
				+ ((GlobalVariable) getApplication())
						.getCashes_cnt();
		total_cnt += ((GlobalVariable) getApplication())
				.getDiscussions_cnt();
		setBadgeMineCount(total_cnt);
		
		mFragmentTabPager
				.setOnPageSelectedCallBack("HomeActivity", new OnPageSelectedCallBack() {
							@Override
							public void onSelected(int position) {
								// The icons set before this point match page 0; every case resets
								// all three icons so exactly one shows as selected.
								switch (position) {
								case 0:
									((GlobalVariable) getApplication()).umengEvent(HomeActivity.this, "FINDER_OPEN");
									getActionBar().show();
									ic_buycar
											.setImageResource(R.drawable.home_tab_buycar_c);
									ic_discuss
											.setImageResource(R.drawable.home_tab_discuss_n);
									ic_mine.setImageResource(R.drawable.home_tab_mine_n);
									break;
								case 1:
									((GlobalVariable) getApplication()).umengEvent(HomeActivity.this, "DISCUSS_OPEN");
									getActionBar().show();
									ic_buycar
											.setImageResource(R.drawable.home_tab_buycar_n);
									ic_discuss
											.setImageResource(R.drawable.home_tab_discuss_c);
									ic_mine.setImageResource(R.drawable.home_tab_mine_n);
									break;
								case 2:
									((GlobalVariable) getApplication()).umengEvent(HomeActivity.this, "MINE_OPEN");
									// The "Mine" page has no action bar. onResume hides it again
									// after onPause has shown it.
									getActionBar().hide();
									ic_buycar
											.setImageResource(R.drawable.home_tab_buycar_n);
									ic_discuss
											.setImageResource(R.drawable.home_tab_discuss_n);
									ic_mine.setImageResource(R.drawable.home_tab_mine_c);
									break;
								default:
									break;
								}
							}
						});
		
		// 根据传入的index切换Tab
		if(-1 != getIntent().getIntExtra("index", -1)){
			setIndex(getIntent().getIntExtra("index", -1));
		}
		
		// 打开优惠券列表
		if(getIntent().getBooleanExtra("couponFlag", false)){
			if(Util.checkAnony(this, getIntent())){
				Intent it = new Intent(this, CouponListActivity.class);
				startActivity(it);
			}
		}
		
		jpushReceiver = new JPushMessageReceiver();
		// The action string must match the broadcast sender. The receiver stays registered until
		// onDestroy.
		IntentFilter ift = new IntentFilter("jpush_message_broadcast");
		registerReceiver(jpushReceiver, ift);

		//处理推送点击
		if(getIntent().hasExtra("jpush_msg_id")){
			((GlobalVariable) getApplication()).umengEvent(this,"REPORT_NOTIFICATION_OPENED");
			// The message is removed only after its click has been tracked, so a later intent with
			// the same id finds nothing and is not reported again.
			UMessage umsg = UmengPushUtil.getInstance().getUMessage(getIntent().getStringExtra("jpush_msg_id"));
			if(umsg != null){
				UTrack.getInstance(getApplicationContext()).trackMsgClick(umsg);
				UmengPushUtil.getInstance().removeUMesssage(getIntent().getStringExtra("jpush_msg_id"));
			}
		}
		
		
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The action bar is restored on pause because it may have been hidden for the "Mine" page.
		getActionBar().show();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "我的"Tab不显示ActionBar
		if (2 == mFragmentTabPager.getViewPager()
				.getCurrentItem()) {
			getActionBar().hide();
		}
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	/**
	 * Not calling super means no fragment or view state is saved, so a recreated activity builds
	 * its tabs fresh in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	public void changeTabsVisibility(int visibility) {
		actionTab.findViewById(R.id.rl_topTabsLayout).setVisibility(visibility);
		findViewById(R.id.hometab_indicator).setVisibility(visibility);
	}


	/**
	 * 显示popwindow
	 * @param view
	 */
	private void showPopWindow(View view){

		View mPopWindowView = getLayoutInflater().inflate(R.layout.home_pop_window_layout, null);
		PopupWindow mPopupWindow;
		View latest_item = mPopWindowView.findViewById(R.id.latest);
		View notice = mPopWindowView.findViewById(R.id.notice);
		
		latest_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HomeActivity.this, LatestAdActivity.class);
				startActivity(it);
			}
		});
		
		notice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				if(((GlobalVariable) HomeActivity.this.getApplication()).isAnony()) {
					it.setClass(HomeActivity.this, LoginActivity.class);
				} else {
					it.setClass(HomeActivity.this, MyNoticeListActivity.class);
				}
				startActivity(it);
				((GlobalVariable) getApplication()).umengEvent(HomeActivity.this, "DISCUSS_NOTIFICATION");
			}				
		});
		
		mPopupWindow = new PopupWindow(this);
		// The size is given as 166 x 102 dp and converted to pixels with the current density.
		mPopupWindow.setHeight(Util.dipTopx(102,getResources().getDisplayMetrics().density));
		mPopupWindow.setWidth(Util.dipTopx(166,getResources().getDisplayMetrics().density));
		mPopupWindow.setContentView(mPopWindowView);

		// PopupWindow needs a background drawable for outside touches to dismiss it; a transparent
		// one keeps the layout's own look.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setTouchable(true);
		// Focusable lets the back key close the popup instead of reaching onKeyDown.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(view);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//处理推送点击
		if(intent.hasExtra("jpush_msg_id")){
			((GlobalVariable) getApplication()).umengEvent(this,"REPORT_NOTIFICATION_OPENED");
			UMessage umsg = UmengPushUtil.getInstance().getUMessage(intent.getStringExtra("jpush_msg_id"));
			if(umsg != null){
				UTrack.getInstance(getApplicationContext()).trackMsgClick(umsg);
				UmengPushUtil.getInstance().removeUMesssage(intent.getStringExtra("jpush_msg_id"));
			}
		}
		
		if(-1 != intent.getIntExtra("index", -1)){
			// Checking the tab that is already selected would not fire a change, so the selection
			// callback is invoked directly instead.
			if(intent.getIntExtra("index", -1) == mFragmentTabPager.getViewPager().getCurrentItem()){
				mFragmentTabPager.onPageSelected(intent.getIntExtra("index", -1));
			}else{
				setIndex(intent.getIntExtra("index", -1));
			}
		}
		// 打开优惠券列表
		if(intent.getBooleanExtra("couponFlag", false)){
			if(Util.checkAnony(this, intent)){
				Intent it = new Intent(this, CouponListActivity.class);
				startActivity(it);
			}
		}
	}
	
	/**
	 * The content of the broadcast is ignored; both badges are recomputed from the application's
	 * counters every time.
	 */
	class JPushMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setBadgeDiscussCount(((GlobalVariable) getApplication())
					.getDiscussions_cnt());
			int total_cnt = ((GlobalVariable) getApplication())
					.getGift_unread_cnt()
					+ ((GlobalVariable) getApplication()).getReply_cnt()
					+ ((GlobalVariable) getApplication()).getOrder_cnt()
					+ ((GlobalVariable) getApplication()).getFollow_cnt()
					+ ((GlobalVariable) getApplication())
							.getCashes_cnt();
			total_cnt += ((GlobalVariable) getApplication())
					.getDiscussions_cnt();
			setBadgeMineCount(total_cnt);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back never closes the activity directly; it opens the exit dialog and consumes the
		// event.
		case KeyEvent.KEYCODE_BACK:
			quit();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 退出程序
	 */
	@SuppressLint("NewApi")
	public void quit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit_title);
		builder.setMessage(R.string.exit_message);
		builder.setPositiveButton(R.string.ok_exit, new DialogInterface.OnClickListener() {
			// The database is closed and push data is persisted before finish, while the
			// application is still running.
			public void onClick(DialogInterface dialog, int which) {
				// 关闭数据库
				DBHelper.closeDBHelper();
				((GlobalVariable) getApplication()).serializableJPushData();
				// 关闭Activity
				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel_exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * 设置标题栏消息数
	 * 
	 * @param count
	 *            新消息条数
	 */
	public void setBadgeDiscussCount(int count) {
		if (message_count_TV != null) {
			if (count != 0) {
				message_count_TV.setVisibility(View.VISIBLE);
				if(count > 99){
					message_count_TV.setText("99+");
				}else{
					message_count_TV.setText(String.valueOf(count));
				}
			}else{
				message_count_TV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置"我的"Tab徽章消息数
	 * 
	 * @param count
	 *            新消息条数
	 */
	public void setBadgeMineCount(int count) {
		// The badge is created and styled only once and is reused for later counts.
		if (mineBadge == null) {
			mineBadge = new BadgeView(this, vMine);

			// The horizontal margin is one sixth of the screen width in dp, e.g. 360 dp gives 60.
			int x = Util.pxTodip(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().density);
			int y = x/6;

			mineBadge.setBadgePosition(1);
			mineBadge.setBadgeMargin(y,1);
			mineBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources()
							.getDimensionPixelSize(R.dimen.badge_text_size));
			mineBadge.setBadgeBackgroundColor(Color.RED);
		}
		// Zero or negative counts hide the badge. Counts of 100 or more show "99+".
		if (count > 0) {
			if(100 > count){
				mineBadge.setText(""+count);
			}else{
				mineBadge.setText("99+");
			}
			mineBadge.show();
		} else {
			mineBadge.setText("0");
			mineBadge.hide();
		}
	}

	public FragmentTabPager getmFragmentTabPager() {
		return mFragmentTabPager;
	}

	public void setIndex(int i) {
		switch (i) {
		case 0:
			tabsView.check(R.id.buycar_bt);
			break;
		case 1:
			tabsView.check(R.id.discuss_bt);
			break;
		case 2:
			tabsView.check(R.id.mine_bt);
			break;
		// Any other value falls back to the first tab.
		default:
			tabsView.check(R.id.buycar_bt);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if(jpushReceiver != null){
			unregisterReceiver(jpushReceiver);
		}
		((GlobalVariable) getApplication()).serializableJPushData();
		((GlobalVariable) getApplication()).closeLocation();
		//为统计日志打印首页销毁的时间点
		FileUtil.saveLog("home activity destory time "+System.currentTimeMillis());
		// super.onDestroy runs last, after this activity's own cleanup.
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 9 from the personal center is passed on to this activity's caller, and this
		// activity then closes.
		if (MYINFO_SETUP_REQUESTCODE == requestCode
				&& 9 == resultCode) {
			setResult(resultCode);
			finish();
		}
	}
	
	public boolean isHomepageStyleNew1() {
		return homepageStyleNew;
	}
}
