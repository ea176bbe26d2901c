/*
 * Displays the user's avatar and nickname from the application object, then fetches account totals
 * with one POST request and fills the balance, cash, cash-gift and coupon counts. The network
 * callbacks never touch views; they post code 2000 (success) or 2001 (failure) to mHandler, which
 * updates the screen on the main thread. The success callback stores the result in the bean field
 * before posting, so the handler can rely on it. Tapping a row opens a detail screen. Returning
 * from the coupon list with RESULT_OK repeats the loading-view-plus-request sequence.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyAccountBaseBean;
import cn.com.dordevel.beans.MyAccountBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RoundImageView;

import java.util.HashMap;

public class MyAccountActivity extends BaseFragmentActivity {
	/**
	 * Created in init before the first getDataFromServer call; every request from this screen is
	 * queued here.
	 */
	private RequestQueue mQueue = null;
	private LinearLayout my_balance_layout;
	private LinearLayout my_cash_layout;
	private LinearLayout my_cash_gifts_layout;

	private RoundImageView avatar = null;
	private TextView name_tv = null;

	private TextView balance_cnt;
	private TextView cash_cnt;
	private TextView cash_gifts_cnt;
	/**
	 * Written only by the success callback, immediately before message 2000 is posted, and read
	 * only in that branch, so it is set whenever the counts are filled.
	 */
	private MyAccountBean bean;

	private RelativeLayout coupon_layout;
	private TextView coupon_cnt;

	private Handler mHandler;
	/**
	 * Request code for the coupon list; onActivityResult refetches only when this code comes back
	 * with RESULT_OK.
	 */
	private static final int REFRESH_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_view);
		// With the action bar hidden, the layout's return_btn is the on-screen way back, and it
		// simply finishes the activity.
		getActionBar().hide();
		init();
	}

	private void init() {
		findViewById(R.id.return_btn).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyAccountActivity.this.finish();
					}
				});
		mQueue = Volley.newRequestQueue(this);
		my_balance_layout = (LinearLayout) findViewById(R.id.my_balance_layout);
		my_balance_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen opens, and the event tag is reported, only when
				// Util.checkAnony returns true; otherwise the tap does nothing here.
				if(Util.checkAnony(MyAccountActivity.this, getIntent())){
					Intent it = new Intent(MyAccountActivity.this,
							MyBalanceActivity.class);
					startActivity(it);
					((GlobalVariable) getApplication()).umengEvent(MyAccountActivity.this,
							"MYACCOUNT_BALANCE");
				}
			}
		});

		my_cash_layout = (LinearLayout) findViewById(R.id.my_cash_layout);
		my_cash_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Util.checkAnony(MyAccountActivity.this, getIntent())){
					Intent it = new Intent(MyAccountActivity.this,
							MyCashActivity.class);
					startActivity(it);
					((GlobalVariable) getApplication()).umengEvent(MyAccountActivity.this,
							"MYACCOUNT_GOLD");
				}
			}
		});

		my_cash_gifts_layout = (LinearLayout) findViewById(R.id.my_cash_gifts_layout);
		my_cash_gifts_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Util.checkAnony(MyAccountActivity.this, getIntent())){
					Intent it = new Intent(MyAccountActivity.this,
							MyCashGiftActivity.class);
					startActivity(it);
				}
			}
		});
		
		coupon_layout = (RelativeLayout)findViewById(R.id.coupon_layout);
		coupon_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyAccountActivity.this, CouponListActivity.class);
				// Unlike the other three rows, this one is not gated by Util.checkAnony, and it is
				// started for a result so that a RESULT_OK return reloads the counts.
				startActivityForResult(intent, REFRESH_CODE);
				
			}
		});

		balance_cnt = (TextView) findViewById(R.id.balance_cnt);
		cash_cnt = (TextView) findViewById(R.id.cash_cnt);
		cash_gifts_cnt = (TextView) findViewById(R.id.cash_gifts_cnt);
		coupon_cnt = (TextView) findViewById(R.id.coupon_cnt);

		// A no-argument Handler binds to the looper of the thread running init, which is the main
		// thread, so view updates requested by the network callbacks run there; it must exist
		// before getDataFromServer is called.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2000:
					dismissLoadingView();
					balance_cnt.setText(bean.getCashes());
					cash_cnt.setText(bean.getModel_cashes());
					cash_gifts_cnt.setText(bean.getGift_cashes());
					// The coupon count gets a unit suffix, while the other three values are shown
					// as returned.
					coupon_cnt.setText(bean.getCoupon()+"张");
					break;
				// On failure only the loading view is hidden; whatever counts were shown before
				// stay on screen.
				case 2001:
					dismissLoadingView();
					break;
				}
			}
		};
		name_tv = (TextView) findViewById(R.id.name_tv);
		avatar = (RoundImageView) findViewById(R.id.avatar);
		avatar.setBorderThickness(2);
		// 0xFFffffff is opaque white, drawn as a border of thickness 2 around the round avatar.
		avatar.setBorderColor(0xFFffffff);
		// Avatar and nickname come from the application object, not from the account response, so
		// they appear before the request finishes.
		String avatarUrl = ((GlobalVariable) getApplication()).getAvatar();
		String nickName = ((GlobalVariable) getApplication()).getNickname();
		loadImage(avatarUrl, avatar);
		name_tv.setText(nickName);
		// The loading view is shown before every request and dismissed in both handler branches,
		// so each request ends with it hidden.
		showLoadingView(true);
		getDataFromServer();
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getMyAccountAPI();
		Class c = MyAccountBaseBean.class;
		// The map is left empty, so the POST carries no extra parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		// method 1 = POST
		GsonRequest<MyAccountBaseBean> gsonRequest = new GsonRequest<MyAccountBaseBean>(
				this, 1, url, c,
				new Response.Listener<MyAccountBaseBean>() {
					@Override
					public void onResponse(MyAccountBaseBean baseBean) {
						// Only the inner data object is kept; it must be stored before the message
						// is sent because the handler reads it.
						bean = baseBean.getData();
						mHandler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	/**
	 * Loads the drawable asynchronously, passing this activity's class name as the second
	 * argument; the callback makes the view visible before setting the image.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and any result other than RESULT_OK are ignored, leaving the shown
		// counts unchanged.
		if (requestCode == REFRESH_CODE) {
			if (resultCode == RESULT_OK) {
				showLoadingView(true);
				getDataFromServer();
			}
		}
	}
}
