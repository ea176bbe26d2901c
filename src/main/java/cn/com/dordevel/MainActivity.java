/*
 * Runs the launch screen: it adds a home-screen shortcut once, upgrades the local database and
 * records screen size, density and a channel-specific logo, then asks the version API about
 * updates. The response drives everything else. An upgrade opens a blocking dialog, otherwise
 * startApp runs, and a database update package may be downloaded and unzipped on a background
 * thread. startApp may overwrite the database from assets, then queues MESSAGE_START_AD. The
 * handler shows an optional ad and posts MESSAGE_START_APP, which opens the guide or home screen
 * and finishes this activity.
 */
package cn.com.dordevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.beans.VersionBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ZipUtils;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends Activity {

	/**
	 * Upgrade state set by the response listener: "1" means no upgrade, "2" an optional one and
	 * "3" a forced one; upDataDialog reads it to pick its buttons.
	 */
	private String retVersionState = "1";
	private String versionTitle = "升级提示";
	private String versionMsg = "版本升级";
	/**
	 * "1" makes the forced-upgrade button also call uninstallApp after starting the update.
	 */
	private String retUninstall = "0";
	private String versionUrl = "";
	/**
	 * Stays empty unless the response carries a splash object; while blank, no ad is shown and
	 * launch waits only one second.
	 */
	private String splashUrl = "";
	private ImageView splashIV;
	private ImageView adIV;
	private TextView skip_tv;
	private Handler mHandler;

	/**
	 * Handler message codes; START_AD always comes first and leads to START_APP.
	 */
	private static final int MESSAGE_START_AD = 1000;
	private static final int MESSAGE_START_APP = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity_layout);
		// Runs before the rest of setup; the shortcut flag kept by the application makes it act
		// only the first time.
		addShortcut(this);
		// 检测并升级数据库
		DBHelper.upDataBase(this);

		// 获取屏幕大小
		@SuppressWarnings("deprecation")
		DisplayMetrics dm = getResources().getDisplayMetrics();
		((GlobalVariable) getApplication()).setScreenWidth(dm.widthPixels);
		((GlobalVariable) getApplication()).setScreenHeight(dm.heightPixels);
		((GlobalVariable) getApplication()).setDensity(dm.density);

		// Created before version() is called, so startApp can post to it whether the request
		// succeeds or fails.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_START_AD:
					if (StringUtils.isNotBlank(splashUrl)) {
						skip_tv.setVisibility(View.VISIBLE);
						loadImage(MainActivity.this, splashUrl, adIV);
						// With an ad, START_APP comes 3000 ms after START_AD, which itself came
						// 1000 ms after startApp, so the next screen opens about 4 s after
						// startApp unless skip is pressed.
						mHandler.sendEmptyMessageDelayed(MESSAGE_START_APP,
								3000);
					} else {
						// Without an ad the total wait after startApp is about 1000 + 1000 = 2000
						// ms.
						mHandler.sendEmptyMessageDelayed(MESSAGE_START_APP,
								1000);
					}
					break;

				case MESSAGE_START_APP:
					// 获取版本号，跳转至向导页或主页
					if (((GlobalVariable) getApplication()).getVersionCode() != ((GlobalVariable) getApplication())
							.getShareVersionCode()) {

						// The guide shows when the stored version code is -1 or isShowGuide is
						// true; otherwise the stored code is brought up to date and home opens.
						// For example, current 5 with stored 4 and no guide flag stores 5 and
						// opens home.
						if (-1 != ((GlobalVariable) getApplication())
								.getShareVersionCode()
								&& !((GlobalVariable) getApplication())
										.isShowGuide()) {
							((GlobalVariable) getApplication())
									.setShareVersionCode(((GlobalVariable) getApplication())
											.getVersionCode());
							Intent it = new Intent(MainActivity.this,
									HomeActivity.class);
							startActivity(it);
						} else {
							Intent it = new Intent(MainActivity.this,
									GuideActivity.class);
							startActivity(it);
						}
					} else {
						Intent it = new Intent(MainActivity.this,
								HomeActivity.class);
						startActivity(it);
					}
					// Removes the launch screen so that leaving the next screen does not return
					// here.
					finish();
					break;
				}

			}
		};

		skip_tv = (TextView) findViewById(R.id.skip_tv);
		skip_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the queued delayed START_APP before sending one now, so the next screen is
				// not started twice.
				mHandler.removeMessages(MESSAGE_START_APP);
				mHandler.sendEmptyMessage(MESSAGE_START_APP);
			}
		});
		splashIV = (ImageView) findViewById(R.id.splash_iv);
		String umengChannel = ((GlobalVariable) getApplication())
				.getUmengChannel();

		// getIdentifier returns 0 when no drawable exists for this channel, which selects the
		// default logo below.
		int id = getResources().getIdentifier("splash_logo_" + umengChannel,
				"drawable", getPackageName());

		if (id != 0) {
			splashIV.setImageResource(id);
		} else {
			splashIV.setImageResource(R.drawable.splash_logo);
		}
		adIV = (ImageView) findViewById(R.id.ad_iv);
		// 应用内升级
		version();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with an intent that reopens this activity,
	 * then sets the application's shortcut flag so later launches skip it.
	 */
	private void addShortcut(Context cx) {
		if (!((GlobalVariable) getApplication()).isShortcut()) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			Intent shortcutIntent = new Intent();
			shortcutIntent.setComponent(new ComponentName(getPackageName(),
					getClass().getName()));
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			// Asks the launcher not to add a second icon if one already exists.
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(R.string.app_name));
			Parcelable iconResource = Intent.ShortcutIconResource
					.fromContext(cx, R.drawable.ic_launcher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			cx.sendBroadcast(shortcut);
			((GlobalVariable) getApplication()).setShortcut(true);
		}
	}

	// 版本升级
	private void version() {
		// Posts a request built from the version API address, the stored database version and the
		// client secret. The listener stores the reply in fields, then either starts the app or
		// shows the upgrade dialog, and it may start a database download.
		String url = ((GlobalVariable) getApplication()).getVersionAPI();
		FileUtil.saveLog(url);
		final DBHelper db = DBHelper
				.getInstance(this.getApplicationContext());

		RequestQueue mQueue = Volley.newRequestQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("db_version", db.getDbVersion());
		map.put("client_secret", ((GlobalVariable) getApplication())
				.getClient_secret());
		GsonRequest<VersionBean> gsonRequest = new GsonRequest<VersionBean>(
				this, 1, url, VersionBean.class,
				new Response.Listener<VersionBean>() {
					@Override
					public void onResponse(VersionBean response) {
						final VersionBean.VersionDataBean data = response
								.getData();

						// Maps upgrade and force onto state codes: upgrade false gives "1",
						// upgrade without force "2", upgrade with force "3".
						if (!data.getUpgrade()) {
							// 没有版本更新
							retVersionState = "1";
						} else {
							if (!data.getForce()) {
								// 普通更新
								retVersionState = "2";

							} else {
								// 强制更新
								retVersionState = "3";
							}

						}
						versionTitle = data.getTitle();
						versionMsg = data.getDesc();
						versionUrl = data.getDownload_url();
						if (data.getUninstall()) {
							retUninstall = "1";
						} else {
							retUninstall = "0";
						}
						// Only a non-null splash object replaces splashUrl, so a missing one
						// leaves it empty.
						if (data.getSplash() != null) {
							splashUrl = data.getSplash().getImg_url();
						}

						// The dialog is shown only when an upgrade exists, so upDataDialog always
						// sees state "2" or "3".
						if (!data.getUpgrade()) {
							((GlobalVariable) getApplication())
									.setNewUpdate(false);
							startApp();
						} else {
							((GlobalVariable) getApplication())
									.setNewUpdate(true);
							upDataDialog();
						}
						// 升级数据库
						if (data.getDb_update()) {
							// Runs the download off the main thread; it does not hold up the
							// dialog or startApp.
							final Thread thread_update_db = new Thread() {
								@Override
								public void run() {
									FileUtil.saveLog("开始下载");
									String upFilePath = DBHelper
											.getDBDir(MainActivity.this)
											+ "car_db_update.zip";
									// The zip is saved in the database directory under a fixed
									// name, so each update overwrites the previous file.
									File dbupf = new File(upFilePath);
									FileUtil.saveLog(upFilePath);
									String url = data
											.getDb_download_url()
											+ "?access_token="
											+ ((GlobalVariable) getApplication())
													.getToken()
											+ "&client_secret="
											+ ((GlobalVariable) getApplication())
													.getClient_secret()
											+ "&device=android";

									// 不记录令牌和密钥
									FileUtil.saveLog(data.getDb_download_url());
									boolean downloadFlag = Util.downloadFile(
											upFilePath, url);
									// A failed download leaves nothing unzipped; unzip errors are
									// only printed, and launch goes on either way.
									if (downloadFlag) {

										FileUtil.saveLog("下载成功");
										// 解压数据库更新包
										try {
											ZipUtils.upZipFile(dbupf,
													DBHelper.TempDBUpDir);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							};
							thread_update_db.start();
						}
					}
				}, new GsonErrorListener() {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// A failed request still continues the launch with whatever database is
						// present.
						startApp();
					}
				}, map);

		mQueue.add(gsonRequest);
	}


	/**
	 * Builds a non-cancelable dialog from the stored title and message. State "2" offers "later",
	 * which calls startApp, or "upgrade", which starts the update and exits. State "3" offers
	 * "upgrade", with an optional uninstall, or "exit".
	 */
	private void upDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ("2".equals(retVersionState)) {
			View v1 = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.scroll_alert_dialog, null);
			builder.setView(v1);
			TextView txtMsg = (TextView) v1.findViewById(R.id.textMsg);
			TextView txttitle = (TextView) v1.findViewById(R.id.texttitle);
			txttitle.setText(versionTitle);
			txtMsg.setText(versionMsg);
			builder.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startApp();
						}
					});
			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 开始升级
							((GlobalVariable) getApplication())
									.updateApp(versionUrl);
							// Ends the whole process after handing the download address to
							// updateApp.
							System.exit(0);
						}
					});
		}

		if ("3".equals(retVersionState)) {
			View v1 = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.scroll_alert_dialog, null);
			builder.setView(v1);
			TextView txtMsg = (TextView) v1.findViewById(R.id.textMsg);
			TextView txttitle = (TextView) v1.findViewById(R.id.texttitle);
			txttitle.setText(versionTitle);
			txtMsg.setText(versionMsg);
			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 开始升级
							((GlobalVariable) getApplication())
									.updateApp(versionUrl);
							// The uninstall happens only when the response set the uninstall flag.
							if (retUninstall.equals("1")) {
								// 卸载原程序
								((GlobalVariable) getApplication())
										.uninstallApp();
							}
							System.exit(0);
						}

					});
			builder.setNegativeButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 退出
							setResult(9);
							// Sets result 9 and closes without calling startApp, so the app does
							// not open without the forced upgrade.
							finish();
						}
					});

		}
		// Back and outside taps cannot dismiss the dialog; only its buttons close it.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Replaces the local database with the copy shipped in assets when the stored version is
	 * older, then starts the ad and launch timer.
	 */
	private void startApp() {
		final DBHelper db = DBHelper
				.getInstance(this.getApplicationContext());
		// getDbVersion must return a numeric string, because parseDouble throws on anything else.
		double version = Double.parseDouble(db.getDbVersion());
		double as_version = ((GlobalVariable) getApplication())
				.getAs_db_version();
		FileUtil.saveLog("version:" + version + " as_version:" + as_version);
		// For example, stored 1.2 against asset 1.5 compares below zero and copies the asset
		// database; 1.5 against 1.5 leaves the database as it is.
		if (Util.doubleCompare(version, as_version) < 0) {
			try {
				FileUtil.saveLog("override asset db");
				db.copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
				FileUtil.saveLog("override asset db failed: " + e.getMessage());
				Toast.makeText(MainActivity.this, "数据库更新失败",
						Toast.LENGTH_LONG).show();
			}
		}

		// Starts the timed sequence even if the copy failed.
		mHandler.sendEmptyMessageDelayed(MESSAGE_START_AD, 1000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the launch sequence cannot be left; other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	/**
	 * Only inflates its layout; nothing in this activity adds it.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.mainactivity_fragment,
					container, false);
			return rootView;
		}
	}

	/**
	 * 异步加载图片并淡入显示
	 * 
	 * @param context
	 * @param url
	 * @param view
	 */
	private void loadImage(final Context context, final String url,
			final ImageView view) {
		// Fetches the drawable through the application's shared loader, tagged with this class
		// name. The callback sets the image and animates its alpha to 1 over 300 ms.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context)
				.getApplication()).getAsyncImageLoader();

		asyncImageLoader.loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable) {
						view.setImageDrawable(imageDrawable);
						view.animate().alpha(1).setDuration(300);
					}
				});
	}

}
