/*
 * Holds process-wide state. onCreate reads the server address, opens the private "global_variable"
 * preferences, fixes cache paths and page URLs, connects the socket helper, installs the push
 * handler, reloads saved unread counts and starts location updates. Session data, push switches,
 * city and tip flags live only in preferences: each setter commits at once through save() and each
 * getter rereads. Unread counts and location live in fields, filled from push messages, the bubble
 * response or location callbacks, and counts persist only when serializableJPushData() runs. Every
 * endpoint getter derives its URL from ip through api(), so none may run before onCreate.
 */
package cn.com.dordevel;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.GetBubbleBean;
import cn.com.dordevel.beans.JPushMessageBean;
import cn.com.dordevel.beans.LoginBean;
import cn.com.dordevel.data.ContrastModelData;
import cn.com.dordevel.data.EmoticonData;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.SocketIOHelper;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.volley.NetworkResponse;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用全局：用户会话、偏好设置、缓存、定位，以及服务器地址与各接口地址。
 * 服务器地址取自字符串资源 server_address；接口地址 = ip + "/" + 名称的 snake_case（去掉 API/URL 后缀），
 * 例如 getBidLaunchAPI() -> ip + "/bid_launch"。
 */
public class GlobalVariable extends Application {

	// 由偏好数据类实现，保存到 GlobalVariable 的 SharedPreferences
	public interface PreferencesStore {
		/**
		 * saveContrastModelData() calls this with this application's preferences.
		 */
		void writeToPreferences(SharedPreferences preferences);

		/**
		 * ContrastModelData.BUILDER and EmoticonData.BUILDER are used through buildFromPreferences
		 * to create their objects lazily from the same preferences; this class never calls
		 * clearToPreferences.
		 */
		interface Builder<T> {
			T buildFromPreferences(SharedPreferences preferences);

			void clearToPreferences(SharedPreferences preferences);
		}
	}

	// 分享 SDK 的应用参数（占位）
	public static final String WEIBO_APP_KAY = "CHANGEME";
	public static final String WEIBO_SCOPE = "all";
	public static final String TENCENT_KEY = "CHANGEME";

	// 以下地址在 onCreate 中按 ip 生成
	public static String cacheDir;
	/**
	 * Static, so they can be read without the application instance; they are null until onCreate
	 * assigns them.
	 */
	public static String imgCacheDir;
	public static String WENJUAN_WAP_URL;
	public static String POCKET_RULE_WAP_URL;
	public static String MAINTAIN_MANUAL_WAP_URL;
	public static String WEIBO_REDIRECT_URL;
	public static String TENCENT_SHARE_DEFAUL_IMG;

	/**
	 * Base of every endpoint and page URL. api() appends "/" after it, so a value ending in "/"
	 * would give "//" in every URL.
	 */
	private String ip;
	/**
	 * Assigned in onCreate. Every preference accessor, serializableJPushData and
	 * clearGlobalVariable depend on it.
	 */
	private SharedPreferences sp;
	private AsyncImageLoader asyncImageLoader;
	private ContrastModelData contrastModelData;
	private EmoticonData emoticonData;
	/**
	 * Kept only in memory, so it is null after a process restart until set again;
	 * clearGlobalVariable nulls it.
	 */
	private LoginBean.LoginDataBean loginBean;
	private Intent loginBeforeIntent;

	/**
	 * Zero until callers store the screen metrics through the setters below.
	 */
	private float density;
	private int screenWidth;
	private int screenHeight;
	private boolean bImgLoaderLock;
	private boolean newUpdate;
	private boolean feedback_red_flag;
	private boolean special_red_flag;
	private boolean showBarginGuideFlg;

	// 定位
	private LocationManagerProxy locationManager;
	/**
	 * Both are 0.0 and currentCity is null until the first non-null AMap fix arrives.
	 */
	private double latitude;
	private double longitude;
	private String currentCity;

	// 推送/气泡的未读数，serializableJPushData() 时保存
	private int reply_cnt;
	private int discussions_cnt;
	private int gift_unread_cnt;
	private int cashes_cnt;
	private int order_cnt;
	private int follow_cnt;
	private int bargain_order_cnt;
	/**
	 * Unlike the seven counts, these two flags are never written to preferences, so they start as
	 * false after each launch.
	 */
	private boolean share_promotion;
	private boolean share_car_pic;

	/**
	 * Only the AMapLocation overload records anything; the platform Location callback and the
	 * provider status events are ignored.
	 */
	private final AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// A null fix leaves the previous coordinates and city in place.
			if (amapLocation != null) {
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
				currentCity = amapLocation.getCity();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the URL fields below, since api() concatenates this value.
		ip = getString(R.string.server_address);
		sp = getSharedPreferences("global_variable", MODE_PRIVATE);

		// getExternalCacheDir() returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		File base = getExternalCacheDir();
		if (base == null) base = getCacheDir();
		// Both paths end with the separator, e.g. base "/x/cache" gives cacheDir "/x/cache/" and
		// imgCacheDir "/x/cache/img/".
		cacheDir = base.getPath() + File.separator;
		imgCacheDir = cacheDir + "img" + File.separator;

		// For example api("WenjuanWap") yields ip + "/wenjuan_wap", so this field becomes ip +
		// "/wenjuan_wap/"; only this field and MAINTAIN_MANUAL_WAP_URL get the trailing slash.
		WENJUAN_WAP_URL = api("WenjuanWap") + "/";
		POCKET_RULE_WAP_URL = api("PocketRuleWap");
		MAINTAIN_MANUAL_WAP_URL = api("MaintainManualWap") + "/";
		WEIBO_REDIRECT_URL = api("WeiboRedirect");
		TENCENT_SHARE_DEFAUL_IMG = api("TencentShareDefaulImg");
		// 订单实时更新：应用启动即连接，聊天室收到 connect 后订阅
		getSocketIOHelper().connect();
		// 推送的自定义消息交给 UmengPushUtil 显示通知
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				UmengPushUtil.getInstance().processCustomMessage(context, msg);
			}
		});

		// Reads back what serializableJPushData last wrote. Each count is 0 on a first launch, and
		// also after a logout, since clearGlobalVariable saves zeros.
		reply_cnt = sp.getInt("reply_cnt", 0);
		discussions_cnt = sp.getInt("discussions_cnt", 0);
		gift_unread_cnt = sp.getInt("gift_unread_cnt", 0);
		cashes_cnt = sp.getInt("cashes_cnt", 0);
		order_cnt = sp.getInt("order_cnt", 0);
		follow_cnt = sp.getInt("follow_cnt", 0);
		bargain_order_cnt = sp.getInt("bargain_order_cnt", 0);

		// 在主线程创建，图片回调投递到主线程
		asyncImageLoader = new AsyncImageLoader(this);

		locationManager = LocationManagerProxy.getInstance(this);
		// Asks for "lbs" updates no more than every 60 000 ms with a minimum distance of 100.
		// Updates keep arriving until closeLocation removes the listener.
		locationManager.requestLocationData("lbs", 60 * 1000, 100, locationListener);
	}

	/** 接口地址：ip + "/" + 名称转 snake_case，如 "BidLaunch" -> ip + "/bid_launch" */
	private String api(String name) {
		// Inserts "_" between a lowercase letter or digit and the next capital, then lowercases
		// everything. For example "CallSavePush" becomes "Call_Save_Push" and then
		// "call_save_push". Adjacent capitals such as "AB" are not split.
		return ip + "/" + name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	public String getIp() {
		return ip;
	}

	public String getClient_secret() {
		// Read from resources on each call; nothing is cached.
		return getString(R.string.client_secret);
	}

	// ---------- 偏好设置 ----------
	private void save(String key, Object value) {
		// Picks the editor method from the runtime type. Boolean and Integer get typed puts.
		// Anything else is cast to String, so another type throws ClassCastException. A null value
		// reaches putString, which the platform treats as removing the key.
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit() writes synchronously on the calling thread before returning.
		editor.commit();
	}

	private String str(String key) {
		// A missing key reads as "", never null.
		return sp.getString(key, "");
	}

	// ---------- 用户会话 ----------
	// 匿名时用匿名token，登录后用用户token
	public String getToken() {
		// Because "anony" defaults to true, the anonymous token is returned until setAnony(false)
		// has been stored.
		return isAnony() ? str("anony_token") : str("access_token");
	}

	public void setAccess_token(String token) { save("access_token", token); }
	public void setAnony_token(String token) { save("anony_token", token); }
	public boolean isAnony() { return sp.getBoolean("anony", true); }
	public void setAnony(boolean anony) { save("anony", anony); }
	public String getUid() { return str("uid"); }
	public void setUid(String uid) { save("uid", uid); }
	public String getUsername() { return str("username"); }
	public void setUsername(String username) { save("username", username); }
	public String getNickname() { return str("nickname"); }
	public void setNickname(String nickname) { save("nickname", nickname); }
	public String getAvatar() { return str("avatar"); }
	public void setAvatar(String avatar) { save("avatar", avatar); }
	public String getPhone() { return str("phone"); }
	public void setPhone(String phone) { save("phone", phone); }
	public String getGender() { return str("gender"); }
	public void setGender(String gender) { save("gender", gender); }
	public void setLocation_city(String city) { save("location_city", city); }
	public int getEditNickName() { return sp.getInt("edit_nickname", 0); }
	public void setEditNickName(int edit) { save("edit_nickname", edit); }
	public String getAccountLoginName() { return str("account_login_name"); }
	public void setAccountLoginName(String name) { save("account_login_name", name); }
	public String getLoginName() { return str("login_name"); }
	public void setLoginName(String name) { save("login_name", name); }
	public String getDevice_name() { return ABUtil.getDeviceName(this); }

	/**
	 * Not persisted; callers must set it again after the process restarts.
	 */
	public LoginBean.LoginDataBean getLoginBean() { return loginBean; }
	public void setLoginBean(LoginBean.LoginDataBean bean) { loginBean = bean; }

	// 登录前的页面，登录后回到这里
	public Intent getLoginBeforeIntent() { return loginBeforeIntent; }
	public void clearLoginBeforeIntent() { loginBeforeIntent = null; }

	// 退出登录：清空用户信息，回到匿名状态（保留匿名token）
	public void clearGlobalVariable() {
		// Only the listed keys are removed. anony_token, account_login_name, login_name, the push
		// switches, city and the tip flags survive logout.
		SharedPreferences.Editor editor = sp.edit();
		for (String key : new String[] { "access_token", "uid", "username", "nickname", "avatar", "phone",
				"gender", "location_city", "edit_nickname" }) {
			editor.remove(key);
		}
		// Setting anony makes getToken switch back to anony_token on its next call.
		editor.putBoolean("anony", true);
		editor.commit();
		loginBean = null;
		// Zeroes the in-memory counts. The next line then saves these zeros so that a restart does
		// not bring back the old user's counts.
		reply_cnt = discussions_cnt = gift_unread_cnt = cashes_cnt = order_cnt = follow_cnt = bargain_order_cnt = 0;
		share_promotion = share_car_pic = false;
		serializableJPushData();
	}

	// ---------- 推送开关 ----------
	public boolean isMsgPush() { return sp.getBoolean("msg_push", false); }
	public void setMsgPush(boolean on) { save("msg_push", on); }
	public boolean isPush() { return sp.getBoolean("push", false); }
	public void setPush(boolean on) { save("push", on); }
	public boolean isTestPush() { return sp.getBoolean("test_push", false); }
	public void setTestPush(boolean on) { save("test_push", on); }
	public boolean isPraisePush() { return sp.getBoolean("praise_push", false); }
	public void setPraisePush(boolean on) { save("praise_push", on); }
	public boolean isCheap_carPush() { return sp.getBoolean("cheap_car_push", false); }
	public void setCheap_carPush(boolean on) { save("cheap_car_push", on); }
	public boolean isDiscussionPush() { return sp.getBoolean("discussion_push", false); }
	public void setDiscussionPush(boolean on) { save("discussion_push", on); }

	// ---------- 城市 ----------
	public String getCity() { return str("city"); }
	public void setCity(String city) { save("city", city); }
	/**
	 * The fallback is evaluated first on every call, so getCity()'s preference is read even when
	 * my_car_city exists.
	 */
	public String getMyCarCity() { return sp.getString("my_car_city", getCity()); }
	public void setMyCarCity(String city) { save("my_car_city", city); }

	public String getCity_id() {
		// Resolves the id of the saved city; if no city is saved, "" is looked up.
		return getCity_id(getCity());
	}

	// 按城市名在本地库中查ID，查不到返回""
	public String getCity_id(String cityName) {
		// Scans every city from the local database on each call and returns the first name match.
		// StringUtils.equals treats two nulls as equal and a null against a non-null as different.
		for (CityBean city : DBHelper.getInstance(this).getCities()) {
			if (StringUtils.equals(city.getName(), cityName)) {
				return String.valueOf(city.getId());
			}
		}
		return "";
	}

	// ---------- 定位 ----------
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getCurrentCity() { return currentCity; }

	/**
	 * Stops updates and drops the proxy. Later calls do nothing because of the null check. The
	 * last latitude, longitude and city stay readable.
	 */
	public void closeLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}

	// ---------- 其他偏好 ----------
	public boolean isShortcut() { return sp.getBoolean("shortcut", false); }
	public void setShortcut(boolean shortcut) { save("shortcut", shortcut); }
	/**
	 * -1 means no version code has been stored yet.
	 */
	public int getShareVersionCode() { return sp.getInt("share_version_code", -1); }
	public void setShareVersionCode(int code) { save("share_version_code", code); }
	// 本版本不向升级用户再显示向导
	public boolean isShowGuide() { return false; }
	public boolean getCarModelInfoTipsShowed() { return sp.getBoolean("car_model_info_tips_showed", false); }
	public void setCarModelInfoTipsShowed(boolean showed) { save("car_model_info_tips_showed", showed); }
	public boolean getSeriesFollowTipsShowed() { return sp.getBoolean("series_follow_tips_showed", false); }
	public void setSeriesFollowTipsShowed(boolean showed) { save("series_follow_tips_showed", showed); }
	public String getDiscussionDraft() { return str("discussion_draft"); }
	public void setDiscussionDraft(String draft) { save("discussion_draft", draft); }
	public void setShowBarginGuideFlg(boolean flg) { showBarginGuideFlg = flg; }
	public void setNewUpdate(boolean update) { newUpdate = update; }

	/**
	 * Built from preferences once, then the same object is returned. Later changes to the
	 * preferences are not reread.
	 */
	public ContrastModelData getContrastModelData() {
		if (contrastModelData == null) {
			contrastModelData = ContrastModelData.BUILDER.buildFromPreferences(sp);
		}
		return contrastModelData;
	}

	/**
	 * Writes the cached object, building it from preferences first if it was never loaded.
	 */
	public void saveContrastModelData() {
		getContrastModelData().writeToPreferences(sp);
	}

	/**
	 * Built lazily from preferences once, in the same way as getContrastModelData.
	 */
	public EmoticonData getEmoticonData() {
		if (emoticonData == null) {
			emoticonData = EmoticonData.BUILDER.buildFromPreferences(sp);
		}
		return emoticonData;
	}

	// ---------- 未读数 ----------
	public int getReply_cnt() { return reply_cnt; }
	public void setReply_cnt(int cnt) { reply_cnt = cnt; }
	public int getDiscussions_cnt() { return discussions_cnt; }
	public void setDiscussions_cnt(int cnt) { discussions_cnt = cnt; }
	public int getGift_unread_cnt() { return gift_unread_cnt; }
	public int getCashes_cnt() { return cashes_cnt; }
	public void setCashes_cnt(int cnt) { cashes_cnt = cnt; }
	public int getOrder_cnt() { return order_cnt; }
	public void setOrder_cnt(int cnt) { order_cnt = cnt; }
	public int getFollow_cnt() { return follow_cnt; }
	public void setFollow_cnt(int cnt) { follow_cnt = cnt; }
	public int getBargain_order_cnt() { return bargain_order_cnt; }
	public boolean getShare_promotion() { return share_promotion; }
	public boolean getShare_car_pic() { return share_car_pic; }
	public void setFeedback_red_flag(boolean flag) { feedback_red_flag = flag; }
	public void setSpecial_red_flag(boolean flag) { special_red_flag = flag; }

	// 推送消息带来的未读数
	public void setJPushData(JPushMessageBean bean) {
		// A null bean changes nothing and sends no broadcast.
		if (bean == null) return;
		reply_cnt = bean.getReply_cnt();
		discussions_cnt = bean.getDiscussions_cnt();
		gift_unread_cnt = bean.getGift_unread_cnt();
		cashes_cnt = bean.getCashes_cnt();
		// Some names differ on the bean side: order_cnt comes from special_order_cnt, follow_cnt
		// from follow_flow_cnt and bargain_order_cnt from bargain_cnt.
		order_cnt = bean.getSpecial_order_cnt();
		follow_cnt = bean.getFollow_flow_cnt();
		bargain_order_cnt = bean.getBargain_cnt();
		share_promotion = bean.isShare_promotion();
		share_car_pic = bean.isShare_car_pic();
		// 通知已打开的页面按新的未读数刷新角标
		sendBroadcast(new Intent("jpush_message_broadcast"));
	}

	// "我的"页气泡接口返回的未读数
	public void setBubbleData(GetBubbleBean bean) {
		// Uses the same field mapping as setJPushData, but sends no broadcast and saves nothing.
		reply_cnt = bean.getReply_cnt();
		discussions_cnt = bean.getDiscusstion_cnt();
		gift_unread_cnt = bean.getGift_unread_cnt();
		cashes_cnt = bean.getCashes_cnt();
		order_cnt = bean.getSpecial_order_cnt();
		follow_cnt = bean.getFollow_flow_cnt();
		bargain_order_cnt = bean.getBargain_cnt();
		share_promotion = bean.isShare_promotion();
		share_car_pic = bean.isShare_car_pic();
	}

	// 保存未读数，下次启动时读回
	public void serializableJPushData() {
		// Saves the seven counts in one commit under the keys onCreate reads back; the two share
		// flags are left out.
		sp.edit().putInt("reply_cnt", reply_cnt).putInt("discussions_cnt", discussions_cnt)
				.putInt("gift_unread_cnt", gift_unread_cnt).putInt("cashes_cnt", cashes_cnt)
				.putInt("order_cnt", order_cnt).putInt("follow_cnt", follow_cnt)
				.putInt("bargain_order_cnt", bargain_order_cnt).commit();
	}

	// ---------- 屏幕 ----------
	public float getDensity() { return density; }
	public void setDensity(float density) { this.density = density; }
	public int getScreenWidth() { return screenWidth; }
	public void setScreenWidth(int width) { screenWidth = width; }
	public void setScreenHeight(int height) { screenHeight = height; }

	// ---------- 缓存 ----------
	public AsyncImageLoader getAsyncImageLoader() { return asyncImageLoader; }
	public boolean isbImgLoaderLock() { return bImgLoaderLock; }
	/**
	 * Returns a new File for the static path on every call.
	 */
	public File getImgCacheDir() { return new File(imgCacheDir); }

	// 删除 files 目录下的 .ser 缓存
	public void delSerFile() {
		// listFiles() returns null when the directory is missing or cannot be read, and this
		// returns early in that case. The name test matches ".ser" anywhere, so "a.ser.bak" is
		// deleted too. Failed deletes are ignored.
		File[] files = getFilesDir().listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.getName().contains(".ser")) file.delete();
		}
	}

	public void delImgCacheDataFile() {
		// Deletes only the direct children. File.delete fails on a non-empty subdirectory, and
		// that failure is ignored.
		File[] files = getImgCacheDir().listFiles();
		if (files == null) return;
		for (File file : files) {
			file.delete();
		}
	}

	// ---------- 系统服务 ----------
	public NotificationManager getNm() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public LocalBroadcastManager getLbm() {
		return LocalBroadcastManager.getInstance(this);
	}

	// 砍价聊天室的 socket.io 连接，地址取自字符串资源 socket_address
	public SocketIOHelper getSocketIOHelper() {
		// Passes the socket_address resource to SocketIOHelper.getInstance on every call;
		// onCreate's connect() goes through this same getter.
		return SocketIOHelper.getInstance(this, getString(R.string.socket_address));
	}

	public boolean getSimState() {
		// Only SIM_STATE_READY counts as able to call; absent, locked and unknown states all
		// return false.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	// ---------- 版本 ----------
	private PackageInfo packageInfo() {
		try {
			// Looking up this app's own package should always succeed, so the checked exception is
			// wrapped unchecked rather than declared.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both query the package manager on every call.
	 */
	public String getVersion() { return packageInfo().versionName; }
	public int getVersionCode() { return packageInfo().versionCode; }

	// 随安装包附带的 assets/autodata.db 的版本
	public double getAs_db_version() { return 1.0; }

	// 渠道：清单 meta-data UMENG_CHANNEL，没有时为""
	public String getUmengChannel() {
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Bundle.getString with a default returns "" when the key is missing or holds a
			// non-string value.
			return meta == null ? "" : meta.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 用浏览器下载新版本安装包
	public void updateApp(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because the activity is started from the Application context, which has no task
		// of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void uninstallApp() {
		// The "package:" URI tells the system uninstaller which package to remove, here this app.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// ---------- 统计 ----------
	public void umengEvent(Context context, String eventId) { MobclickAgent.onEvent(context, eventId); }
	public void umengOnResume(Context context) { MobclickAgent.onResume(context); }
	public void umengOnPause(Context context) { MobclickAgent.onPause(context); }
	public void umengOnPageStart(String page) { MobclickAgent.onPageStart(page); }
	public void umengOnPageEnd(String page) { MobclickAgent.onPageEnd(page); }

	// ---------- 拨打电话 ----------
	public void callFun(Context context, String phone) {
		// Places the call with no report and no login check.
		callFun(context, phone, null, null);
	}

	/**
	 * 拨打电话：号码为空不处理；无可用SIM卡时只显示号码；需登录时先登录（beforeIntent 为登录后返回的页面），
	 * 拨出后上报拨打记录 parameter。
	 */
	public void callFun(Context context, String phone, Map<String, String> parameter, Intent beforeIntent) {
		// isBlank returns early on null, "" and whitespace-only numbers.
		if (StringUtils.isBlank(phone)) return;
		if (!getSimState()) {
			// The dialog uses the caller's context, so that context must be able to show a window,
			// such as an Activity.
			new AlertDialog.Builder(context).setMessage("您使用的设备不能拨打电话，请用电话拨打" + phone + ";").show();
			return;
		}
		// With no beforeIntent the login check is skipped. Otherwise the call goes ahead only when
		// Util.checkAnony returns true.
		if (beforeIntent == null || Util.checkAnony(context, beforeIntent)) {
			// ACTION_CALL dials at once without a dialer screen and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The report is sent only after the call activity has been started, and only when
			// parameter is non-null.
			if (parameter != null) httpCallSave(context, api("CallSave"), parameter);
		}
	}

	// 推送通知里拨打销售电话后的记录
	public void httpCallSavePush(int type, String salerId, String userId, String modelId) {
		// A mutable map is required because httpCallSave adds access_token to it.
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("type", String.valueOf(type));
		parameter.put("saler_id", salerId);
		parameter.put("user_id", userId);
		parameter.put("model_id", modelId);
		httpCallSave(this, api("CallSavePush"), parameter);
	}

	// 上报结果只记日志（Application 在页面之下，不经 GsonRequest：它会打开 HomeActivity/LoginActivity）
	private void httpCallSave(Context context, String url, final Map<String, String> parameter) {
		// Modifies the caller's map in place, replacing any access_token already in it with the
		// current token from getToken().
		parameter.put("access_token", getToken());
		// Creates a new request queue for each report, using the caller's context.
		Volley.newRequestQueue(context).add(new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				FileUtil.saveLog("保存拨打记录通信失败:" + parameter.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return parameter;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// The body is decoded with the platform default charset, and the null cache entry
				// keeps it out of the cache.
				return Response.success(new String(response.data), null);
			}

			@Override
			protected void deliverResponse(String response) {
				// Success and failure are only logged with the parameters; nothing is retried or
				// shown to the user.
				FileUtil.saveLog("保存拨打记录通信成功:" + parameter.toString());
			}
		});
	}

	// ---------- 接口地址 ----------
	public String getAcceptSolutionAPI() { return api("AcceptSolution"); }
	public String getAdAPI() { return api("Ad"); }
	public String getAddReputationCommentAPI() { return api("AddReputationComment"); }
	/**
	 * Names map exactly as spelled: "AppintMaintainDetail" gives ip + "/appint_maintain_detail".
	 */
	public String getAppintMaintainDetailAPI() { return api("AppintMaintainDetail"); }
	public String getAppointMaintainAPI() { return api("AppointMaintain"); }
	public String getAppointMaintainDealerListAPI() { return api("AppointMaintainDealerList"); }
	public String getAskDealersAPI() { return api("AskDealers"); }
	public String getAskPriceCheckAskAPI() { return api("AskPriceCheckAsk"); }
	public String getAskPriceCitysAPI() { return api("AskPriceCitys"); }
	public String getAskPriceCountAPI() { return api("AskPriceCount"); }
	public String getAskPriceDetailAPI() { return api("AskPriceDetail"); }
	public String getAvailableCouponsListAPI() { return api("AvailableCouponsList"); }
	public String getBargainCancelAPI() { return api("BargainCancel"); }
	public String getBargainCancelNewAPI() { return api("BargainCancelNew"); }
	public String getBargainChangePriceAPI() { return api("BargainChangePrice"); }
	public String getBargainChangePriceNewAPI() { return api("BargainChangePriceNew"); }
	public String getBargainCityListAPI() { return api("BargainCityList"); }
	public String getBargainDemandAPI() { return api("BargainDemand"); }
	public String getBargainDemandSubmitAPI() { return api("BargainDemandSubmit"); }
	public String getBargainDepositPayAPI() { return api("BargainDepositPay"); }
	public String getBargainDetailAPI() { return api("BargainDetail"); }
	public String getBargainDetailNewAPI() { return api("BargainDetailNew"); }
	public String getBargainLatestCasesAPI() { return api("BargainLatestCases"); }
	public String getBargainListAPI() { return api("BargainList"); }
	public String getBargainPayAPI() { return api("BargainPay"); }
	public String getBargainSalesInfoAPI() { return api("BargainSalesInfo"); }
	public String getBargainsAddFaqAnswerAPI() { return api("BargainsAddFaqAnswer"); }
	public String getBargainsAddFaqsAPI() { return api("BargainsAddFaqs"); }
	public String getBargainsChatInfoAPI() { return api("BargainsChatInfo"); }
	public String getBargainsCheckMethodAPI() { return api("BargainsCheckMethod"); }
	public String getBargainsEditSolutionAPI() { return api("BargainsEditSolution"); }
	public String getBargainsGoodsListsAPI() { return api("BargainsGoodsLists"); }
	public String getBargainsOrderListsAPI() { return api("BargainsOrderLists"); }
	/**
	 * Matches the class example: "BidLaunch" gives ip + "/bid_launch", and "BidLaunchSubmit" on
	 * the next line gives ip + "/bid_launch_submit".
	 */
	public String getBidLaunchAPI() { return api("BidLaunch"); }
	public String getBidLaunchSubmitAPI() { return api("BidLaunchSubmit"); }
	public String getBuyCarReputationAPI() { return api("BuyCarReputation"); }
	public String getBuycarIntentionAPI() { return api("BuycarIntention"); }
	public String getBuycarIntentionNewAPI() { return api("BuycarIntentionNew"); }
	public String getCallPhoneHistoryAPI() { return api("CallPhoneHistory"); }
	public String getCancelOrderAPI() { return api("CancelOrder"); }
	public String getCancelPaymentVoucherAPI() { return api("CancelPaymentVoucher"); }
	public String getCarAskAPI() { return api("CarAsk"); }
	public String getChangePhoneAPI() { return api("ChangePhone"); }
	public String getChatInfoGetAllSalesAPI() { return api("ChatInfoGetAllSales"); }
	public String getCheapCarBidAPI() { return api("CheapCarBid"); }
	public String getCarModelQuotedPriceAPI() { return api("CarModelQuotedPrice"); }
	public String getCheapCarCallAPI() { return api("CheapCarCall"); }
	public String getCheapCarIndexAPI() { return api("CheapCarIndex"); }
	public String getCheapCarListAPI() { return api("CheapCarList"); }
	public String getCheapCarPicAPI() { return api("CheapCarPic"); }
	public String getCheapDetailAPI() { return api("CheapDetail"); }
	public String getCheckCodeAPI() { return api("CheckCode"); }
	public String getChooseMyCarBrandsAPI() { return api("ChooseMyCarBrands"); }
	public String getChooseMyCarModelsAPI() { return api("ChooseMyCarModels"); }
	public String getChooseMyCarSeriesAPI() { return api("ChooseMyCarSeries"); }
	public String getClinchDealAPI() { return api("ClinchDeal"); }
	public String getClinchDealNewAPI() { return api("ClinchDealNew"); }
	public String getClinchDealPayAPI() { return api("ClinchDealPay"); }
	public String getClinchDealPayNewAPI() { return api("ClinchDealPayNew"); }
	public String getCommentListAPI() { return api("CommentList"); }
	public String getConfirmPaymentVoucherAPI() { return api("ConfirmPaymentVoucher"); }
	public String getContrastModelAPI() { return api("ContrastModel"); }
	public String getContrastRecommendModelAPI() { return api("ContrastRecommendModel"); }
	public String getCouponsListAPI() { return api("CouponsList"); }
	public String getDealerListAPI() { return api("DealerList"); }
	public String getDealerListSalesAPI() { return api("DealerListSales"); }
	public String getDealersDetailAPI() { return api("DealersDetail"); }
	public String getDealersListAPI() { return api("DealersList"); }
	public String getDelAskAPI() { return api("DelAsk"); }
	public String getDeleteDriveAPI() { return api("DeleteDrive"); }
	public String getDeletePhoneHistoryAPI() { return api("DeletePhoneHistory"); }
	public String getDifferPaymentVoucherAPI() { return api("DifferPaymentVoucher"); }
	public String getDiscussDetailAPI() { return api("DiscussDetail"); }
	public String getDiscussDetailAddCommentAPI() { return api("DiscussDetailAddComment"); }
	public String getDiscussDetailAllAdviseAPI() { return api("DiscussDetailAllAdvise"); }
	public String getDiscussDetailOwnCarAPI() { return api("DiscussDetailOwnCar"); }
	public String getDiscussDetailRemoveCommentAPI() { return api("DiscussDetailRemoveComment"); }
	public String getDiscussDetailReplyCommentAPI() { return api("DiscussDetailReplyComment"); }
	public String getDiscussDetailVoteCarAPI() { return api("DiscussDetailVoteCar"); }
	public String getDiscussDetailVoteCommentAPI() { return api("DiscussDetailVoteComment"); }
	public String getDiscussListAPI() { return api("DiscussList"); }
	public String getDiscussSearchAPI() { return api("DiscussSearch"); }
	public String getDiscussionsAddAPI() { return api("DiscussionsAdd"); }
	public String getDriveDetailAPI() { return api("DriveDetail"); }
	public String getDriveListAPI() { return api("DriveList"); }
	public String getEmoticonSendAPI() { return api("EmoticonSend"); }
	public String getFeedBacksAPI() { return api("FeedBacks"); }
	/**
	 * "FeedbacksDetil" maps to ip + "/feedbacks_detil", spelling unchanged.
	 */
	public String getFeedbacksDetilAPI() { return api("FeedbacksDetil"); }
	public String getFinProjectsDetailAPI() { return api("FinProjectsDetail"); }
	public String getFollowModelsAPI() { return api("FollowModels"); }
	public String getGarageAddCarAPI() { return api("GarageAddCar"); }
	public String getGarageDelCarAPI() { return api("GarageDelCar"); }
	public String getGarageDestroyAPI() { return api("GarageDestroy"); }
	public String getGarageIndexAPI() { return api("GarageIndex"); }
	public String getGarageListAPI() { return api("GarageList"); }
	public String getGarageShowAPI() { return api("GarageShow"); }
	public String getGarageStoreAPI() { return api("GarageStore"); }
	public String getGarageUpdateAPI() { return api("GarageUpdate"); }
	/**
	 * The doubled "Get" stays in the path: "GetAskList" gives ip + "/get_ask_list".
	 */
	public String getGetAskListAPI() { return api("GetAskList"); }
	public String getGetListAPI() { return api("GetList"); }
	public String getGetSalesHomeAPI() { return api("GetSalesHome"); }
	public String getGetSeriesAPI() { return api("GetSeries"); }
	public String getGetSeriesPicsAPI() { return api("GetSeriesPics"); }
	public String getGiftCashAPI() { return api("GiftCash"); }
	public String getHotBrandsAPI() { return api("HotBrands"); }
	public String getIndexBargainListAPI() { return api("IndexBargainList"); }
	public String getKeepCarRecordCreateAPI() { return api("KeepCarRecordCreate"); }
	public String getKeepCarRecordDestroyAPI() { return api("KeepCarRecordDestroy"); }
	public String getKeepCarRecordIndexAPI() { return api("KeepCarRecordIndex"); }
	public String getKeepCarRecordShowAPI() { return api("KeepCarRecordShow"); }
	public String getKeepCarRecordStoreAPI() { return api("KeepCarRecordStore"); }
	public String getKeepCarRecordUpdateAPI() { return api("KeepCarRecordUpdate"); }
	public String getLifeIndexAPI() { return api("LifeIndex"); }
	public String getLoanDetailReportAPI() { return api("LoanDetailReport"); }
	public String getLoanFeedbackAPI() { return api("LoanFeedback"); }
	public String getLoginAPI() { return api("Login"); }
	public String getLogoutAPI() { return api("Logout"); }
	public String getMaintenanceOrderCancelAPI() { return api("MaintenanceOrderCancel"); }
	public String getMaintenanceOrderDraftAPI() { return api("MaintenanceOrderDraft"); }
	public String getMaintenanceOrderIndexAPI() { return api("MaintenanceOrderIndex"); }
	public String getMaintenanceOrderPayAPI() { return api("MaintenanceOrderPay"); }
	public String getMaintenanceOrderStoreAPI() { return api("MaintenanceOrderStore"); }
	public String getMaintenanceOrderUpdateAPI() { return api("MaintenanceOrderUpdate"); }
	public String getMineBubbleAPI() { return api("MineBubble"); }
	public String getModelsDetailAPI() { return api("ModelsDetail"); }
	public String getModifyAvatarAPI() { return api("ModifyAvatar"); }
	public String getModifyGenderAPI() { return api("ModifyGender"); }
	public String getModifyNickNameAPI() { return api("ModifyNickName"); }
	public String getModifyPhoneAPI() { return api("ModifyPhone"); }
	public String getModifyPswAPI() { return api("ModifyPsw"); }
	public String getMyAccountAPI() { return api("MyAccount"); }
	public String getMyBackRecordAPI() { return api("MyBackRecord"); }
	public String getMyBalanceIndexAPI() { return api("MyBalanceIndex"); }
	public String getMyBalanceListAPI() { return api("MyBalanceList"); }
	public String getMyCarDetailAPI() { return api("MyCarDetail"); }
	public String getMyCashIndexAPI() { return api("MyCashIndex"); }
	public String getMyCashListAPI() { return api("MyCashList"); }
	public String getMyFollowAPI() { return api("MyFollow"); }
	public String getMyFollowCarAPI() { return api("MyFollowCar"); }
	public String getMyInvoiceDetailAPI() { return api("MyInvoiceDetail"); }
	public String getMyOrderListAPI() { return api("MyOrderList"); }
	public String getMyUploadInvoiceAPI() { return api("MyUploadInvoice"); }
	public String getMyWithdrawAPI() { return api("MyWithdraw"); }
	public String getMyWithdrawCodeAPI() { return api("MyWithdrawCode"); }
	public String getNeedSalesAPI() { return api("NeedSales"); }
	public String getOpenedBrandsAPI() { return api("OpenedBrands"); }
	public String getOpenedModelsAPI() { return api("OpenedModels"); }
	public String getOpenedSeriesAPI() { return api("OpenedSeries"); }
	public String getOrderDetailAPI() { return api("OrderDetail"); }
	public String getPacketGrabAPI() { return api("PacketGrab"); }
	public String getPasswordPageAPI() { return api("PasswordPage"); }
	public String getPayActionAPI() { return api("PayAction"); }
	public String getPayDetailAPI() { return api("PayDetail"); }
	public String getPaymentVoucherAPI() { return api("PaymentVoucher"); }
	public String getPocketPageAPI() { return api("PocketPage"); }
	public String getPocketPayAPI() { return api("PocketPay"); }
	public String getPraiseReputationAPI() { return api("PraiseReputation"); }
	public String getPromotionsAllAPI() { return api("PromotionsAll"); }
	public String getPromotionsIndexAPI() { return api("PromotionsIndex"); }
	public String getPropertiesAPI() { return api("Properties"); }
	public String getPushSettingsAPI() { return api("PushSettings"); }
	public String getQuotedHistoryAPI() { return api("QuotedHistory"); }
	public String getQuotedPriceDetailAPI() { return api("QuotedPriceDetail"); }
	public String getQuotedPriceDetailExposeAPI() { return api("QuotedPriceDetailExpose"); }
	public String getRankingIndexAPI() { return api("RankingIndex"); }
	public String getRelatedDiscussionAPI() { return api("RelatedDiscussion"); }
	public String getReportOrderAPI() { return api("ReportOrder"); }
	public String getReportOrderNewAPI() { return api("ReportOrderNew"); }
	public String getResetPswAPI() { return api("ResetPsw"); }
	public String getResponseRecordAPI() { return api("ResponseRecord"); }
	public String getReviewsAPI() { return api("Reviews"); }
	public String getSalesListAPI() { return api("SalesList"); }
	public String getSatisfactionAPI() { return api("Satisfaction"); }
	public String getSendAskPriceAPI() { return api("SendAskPrice"); }
	public String getSendCodeAPI() { return api("SendCode"); }
	public String getSeriesFollowManageAPI() { return api("SeriesFollowManage"); }
	public String getSeriesListAPI() { return api("SeriesList"); }
	public String getSeriesReputationIndexAPI() { return api("SeriesReputationIndex"); }
	public String getSeriesReputationListAPI() { return api("SeriesReputationList"); }
	public String getSetPushAPI() { return api("SetPush"); }
	public String getSetSmsPowerAPI() { return api("SetSmsPower"); }
	public String getSolutionDetailAPI() { return api("SolutionDetail"); }
	public String getSpecialCarAPI() { return api("SpecialCar"); }
	public String getSpecialCarDetailAPI() { return api("SpecialCarDetail"); }
	public String getSpecialCarListAPI() { return api("SpecialCarList"); }
	public String getSpecialPicAPI() { return api("SpecialPic"); }
	public String getSubmitFeedbackAPI() { return api("SubmitFeedback"); }
	public String getUpdatePhoneAPI() { return api("UpdatePhone"); }
	public String getUserCarAPI() { return api("UserCar"); }
	public String getUserCarReputationAPI() { return api("UserCarReputation"); }
	public String getUserDealersAPI() { return api("UserDealers"); }
	public String getUserServiceAPI() { return api("UserService"); }
	public String getUserTagsAPI() { return api("UserTags"); }
	/**
	 * Unrelated to getVersion(): this is the server endpoint ip + "/version", not the installed
	 * version name.
	 */
	public String getVersionAPI() { return api("Version"); }
	public String getWaitPaymentVoucherAPI() { return api("WaitPaymentVoucher"); }
	public String getWithMeAPI() { return api("WithMe"); }
	/**
	 * These last getters lack the API suffix but are built the same way, e.g. "BargainNotice"
	 * gives ip + "/bargain_notice".
	 */
	public String getBargainNoticeURL() { return api("BargainNotice"); }
	public String getDiscussJoin() { return api("DiscussJoin"); }
	public String getDiscussMine() { return api("DiscussMine"); }
	public String getSalesDrive() { return api("SalesDrive"); }
	/**
	 * "SaveUserInfo" gives ip + "/save_user_info".
	 */
	public String getSaveUserInfo() { return api("SaveUserInfo"); }
}
