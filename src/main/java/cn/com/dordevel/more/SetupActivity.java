/*
 * Builds a settings screen whose rows open other screens, open a store listing for this app, clear
 * local caches or log out. The cache size is summed on worker threads, which report back to the
 * main-thread handler with message 0 (the formatted size) or 1 (cleanup finished). Clearing the
 * cache and logging out both show the shared progress dialog first. Whether the server answers
 * logout with success or with an error, stored files and global state are cleared, home is
 * reopened with a logout extra and a local broadcast is sent. Anonymous users do not see the
 * notice and logout rows.
 */
package cn.com.dordevel.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class SetupActivity extends SubPageFragmentActivity {
	/**
	 * Clickable rows from the setup layout; each one is assigned in initViews before its listener
	 * is attached.
	 */
	private RelativeLayout notice_layout, score_layout,  
			business_layout,feedback_layout, change_layout, about_layout, cache_layout, logout_layout;
	/**
	 * Shows text like "3.5MB", which reaches the UI thread only through handler message 0.
	 */
	private TextView cache_size;
	/**
	 * Shared by clear-cache and logout; whichever path finishes dismisses it, and onDestroy nulls
	 * it, which is why every dismiss first checks for null.
	 */
	private CustomProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Read once in onCreate and used after initViews has built the rows, to hide the rows that
	 * need a logged-in account.
	 */
	private boolean isAnoy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		setTitle("设置");
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setTouchAble(false);
		
		isAnoy = ((GlobalVariable) getApplication()).isAnony();

		// Created on the main thread, so handleMessage runs there and can touch views that the
		// worker threads must not touch.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					// Reveals the label the first time a size arrives, in case the layout starts
					// it hidden.
					if(cache_size.getVisibility() == View.GONE){						
						cache_size.setVisibility(View.VISIBLE);
					}
					cache_size.setText(msg.obj.toString());
					break;
				case 1:
					if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					Toast.makeText(SetupActivity.this, "清理完毕", Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}
		};
		// After the handler: initViews starts the cache-size thread that posts to it.
		initViews();
	}

	private void initViews() {
		notice_layout = (RelativeLayout) findViewById(R.id.notice_layout);
		notice_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SetupActivity.this,
						NoticePushActivity.class);
				startActivity(it);
				((GlobalVariable)getApplication()).umengEvent(SetupActivity.this, "PUSH_NOTIFICATION_CLICK");
			}
		});

		cache_layout = (RelativeLayout) findViewById(R.id.cache_layout);
		cache_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delChcheDialog();

			}
		});

		cache_size = (TextView) findViewById(R.id.cache_size);

		score_layout = (RelativeLayout) findViewById(R.id.score_layout);
		score_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id="
						+ SetupActivity.this.getPackageName());

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Asks for the activities that can handle the market URI first, because starting
				// an intent that nothing handles would throw; with no match the user gets a toast
				// instead.
				List<ResolveInfo> al = getPackageManager()
						.queryIntentActivities(intent, 0x00010000);
				if (al.size() > 0) {
					startActivity(intent);
				} else {
					Toast.makeText(SetupActivity.this, "没有安装任何应用市场",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		business_layout = (RelativeLayout) findViewById(R.id.business_layout);
		business_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SetupActivity.this,
						BussinessActivity.class);
				startActivity(it);

			}
		});

		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SetupActivity.this,
						FeedbackActivity.class);
				startActivity(it);

			}
		});

		change_layout = (RelativeLayout) findViewById(R.id.change_layout);
		change_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SetupActivity.this, AboutActivity.class);
				startActivity(it);

			}
		});

		logout_layout = (RelativeLayout) findViewById(R.id.logout_layout);
		logout_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication())
						.getUsername();
				// Only the positive button shows the progress dialog and calls logout; the
				// negative button just closes the dialog.
				new AlertDialog.Builder(SetupActivity.this)
						.setTitle(null)
						.setMessage("确定要退出登录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										progressDialog.setTouchAble(false);
										progressDialog.show();
										logout();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
		
		// Starts the first size calculation as soon as the screen is built. It can run only here,
		// after the handler exists.
		cacheDataSize();
		
		//如果是匿名用户
		if(isAnoy){
			// The rows are only hidden; their listeners stay attached.
			notice_layout.setVisibility(View.GONE);
			logout_layout.setVisibility(View.GONE);
		}

	}

	private void delChcheDialog() {
		new AlertDialog.Builder(SetupActivity.this)
				.setTitle(null)
				.setMessage("确定要清除缓存吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Shown before the worker starts and dismissed by the handler when message
						// 0 or 1 arrives.
						progressDialog.show();
						delCacheData();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Deletes on a worker thread. Any exception from either delete is printed and swallowed, so
	 * the size is always recalculated and message 1 is still sent.
	 */
	private void delCacheData() {
		new Thread() {
			@Override
			public void run() {
				// 清空各种缓存
				try {
					((GlobalVariable) getApplication()).delSerFile();
					((GlobalVariable) getApplication()).delImgCacheDataFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Starts a separate thread, so its message 0 and the message 1 below can reach the
				// handler in either order; both handler cases dismiss the dialog only if it is
				// still showing.
				cacheDataSize();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Adds up File.length of three groups: files in the app files dir whose name contains ".ser",
	 * every entry in GlobalVariable.imgCacheDir, and every entry in the cache dir's picasso-cache
	 * folder. Subfolders are not walked into. Any exception ends the summing, but the total
	 * reached so far is still formatted and sent.
	 */
	private void cacheDataSize() {
		new Thread() {
			@Override
			public void run() {

				final int MB = 1024 * 1024;
				// A double, so the division by MB keeps its fraction.
				double cacheSize = 0.00;

				try {
					// 获取.ser文件
					File serDir = SetupActivity.this.getApplicationContext()
							.getFilesDir();
					File[] serFiles = serDir.listFiles();
					for (int i = 0; i < serFiles.length; i++) {
						if (serFiles[i].getName().contains(".ser")) {
							cacheSize += serFiles[i].length();
						}
					}
					// 获取图片缓存文件
					File imgCacheDataPath = new File(
							GlobalVariable.imgCacheDir);
					File[] imgCacheFiles = imgCacheDataPath.listFiles();
					// listFiles returns null when the folder is missing; the null check makes this
					// loop add nothing in that case.
					for (int i = 0; imgCacheFiles != null && i < imgCacheFiles.length; i++) {
						cacheSize += imgCacheFiles[i].length();
					}

					// 获取图片缓存文件-使用Picasso
					File imgCacheDataPath_picasso = new File(SetupActivity.this
							.getApplicationContext().getCacheDir(),
							"picasso-cache");
					File[] imgCacheFiles_picasso = imgCacheDataPath_picasso
							.listFiles();
					for (int i = 0; i < imgCacheFiles_picasso.length; i++) {
						cacheSize += imgCacheFiles_picasso[i].length();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				DecimalFormat df = new DecimalFormat("0.0");
				// One decimal place: 5,452,595 bytes / 1,048,576 = 5.2, giving "5.2MB"; an empty
				// cache gives "0.0MB".
				String size = df.format(cacheSize / MB) + "MB";

				Message message = new Message();
				message.what = 0;
				message.obj = size;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Sends the logout request on a new queue made for this call. Both listeners run the same
	 * local cleanup, so the user ends up logged out even when the server call fails.
	 */
	private void logout() {
		String url = ((GlobalVariable) getApplication()).getLogoutAPI();

		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
				1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean arg0) {
						((GlobalVariable) getApplication()).delSerFile();
						((GlobalVariable) getApplication())
								.clearGlobalVariable();
												
						Intent it = new Intent(SetupActivity.this,
								HomeActivity.class);
						it.putExtra("logout", true);
			    		// CLEAR_TOP finishes every activity above an existing HomeActivity, this
			    		// one included, so back does not return to settings.
			    		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						
						// Sent over the application's local broadcast manager with both flags set,
						// so receivers can close the order tip and react to the logout.
						Intent broadcastIntent = new Intent("home_order_tip_broadcast");
						broadcastIntent.putExtra("close_tip_flg", true);
						broadcastIntent.putExtra("logout_flg", true);
						((GlobalVariable) getApplication()).getLbm().sendBroadcast(broadcastIntent);
					}
				}, 
				new GsonErrorListener(SetupActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError arg0) {
						// This path dismisses the progress dialog before the cleanup.
						if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
						((GlobalVariable) getApplication()).delSerFile();
						((GlobalVariable) getApplication())
								.clearGlobalVariable();
												
						Intent it = new Intent(SetupActivity.this,
								HomeActivity.class);
						it.putExtra("logout", true);
			    		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);

						Intent broadcastIntent = new Intent("home_order_tip_broadcast");
						broadcastIntent.putExtra("close_tip_flg", true);
						broadcastIntent.putExtra("logout_flg", true);
						((GlobalVariable) getApplication()).getLbm().sendBroadcast(broadcastIntent);
					}
			},
			null);
		mQueue.add(gsonRequest);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the window. The field is
		// nulled only in that case, and later handler messages check for null.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}
}
