/*
 * Static helpers used across the app: unit and number formatting, display of timestamps given in
 * seconds, file copying, downloading and cache pruning, photo path lookup, login gating,
 * foreground checks, and small dialog and span builders. The class has no mutable state; its only
 * constants are the login activity class name and the .ser cache cap. Several time helpers format
 * through getDateTimeStr, and the span helpers share imageSpan to size their drawables. Most
 * failures are logged through FileUtil.saveLog and reported as false, null, zero or the input
 * string, while copyFile throws IOException instead.
 */
package cn.com.dordevel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.exception.FileUtil;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具类
 */
public class Util {

	/** 登录页，按类名启动 */
	private static final String LOGIN_ACTIVITY = "cn.com.dordevel.login.LoginActivity";

	/** .ser序列化缓存的总大小上限 */
	private static final long MAX_SER_CACHE_SIZE = 5 * 1024 * 1024;

	/*------------------------------ 单位与数字 ------------------------------*/

	/**
	 * dip转px
	 */
	public static int dipTopx(float dipValue, float density) {
		// Adding 0.5 before the int cast rounds half up for non-negative values. For example, 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * px转dip
	 */
	public static int pxTodip(float pxValue, float density) {
		// Uses the same rounding as dipTopx, so 45px at density 2 gives 22.5 + 0.5, which becomes
		// 23. A density of 0 yields Infinity, which the cast clamps to Integer.MAX_VALUE.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 格式化数字：不用千分符，小数位数在min与max之间，四舍五入
	 */
	public static String formatNumber(double value, int minFractionDigits, int maxFractionDigits) {
		// Locale.US fixes '.' as the decimal separator whatever the device locale is.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		// Without this, 70000 would print as 70,000.
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(minFractionDigits);
		nf.setMaximumFractionDigits(maxFractionDigits);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		// 按十进制字面值舍入，如1.15保留一位为1.2
		return nf.format(BigDecimal.valueOf(value));
	}

	/**
	 * 金额，保留两位小数，如 12.50
	 */
	public static String formatPrice(double price) {
		// For example, 12.5 becomes 12.50 and 3.456 becomes 3.46.
		return formatNumber(price, 2, 2);
	}

	/**
	 * 价格数字，最多两位小数，去掉末尾的0，如 70000、12.5
	 */
	public static String formatPriceNumber(double price) {
		// A minimum of 0 drops trailing zeros, so 12.50 prints 12.5 and 70000.0 prints 70000.
		// 1.005 prints 1.01 because BigDecimal.valueOf keeps it as exactly 1.005.
		return formatNumber(price, 0, 2);
	}

	/**
	 * 比较两个double（按十进制值），返回 -1、0、1
	 */
	public static int doubleCompare(double d1, double d2) {
		// BigDecimal.valueOf goes through Double.toString, so values compare by their shortest
		// decimal form; 0.1 + 0.2 (0.30000000000000004) still compares greater than 0.3. NaN or
		// infinity makes valueOf throw NumberFormatException.
		return BigDecimal.valueOf(d1).compareTo(BigDecimal.valueOf(d2));
	}

	/**
	 * 字符数：汉字等非ASCII字符算2个，其余算1个
	 */
	public static int strCharacterCount(String str) {
		// A null string counts as zero characters.
		if (str == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Any char above 127 counts as 2, so "ab中" counts 4. A character outside the BMP is
			// stored as two surrogate chars and therefore counts 4.
			count += str.charAt(i) > 127 ? 2 : 1;
		}
		return count;
	}

	/**
	 * 是否汉字
	 */
	public static boolean isChinese(char c) {
		// Only these three blocks count, so CJK punctuation returns false. Extension B and later
		// cannot appear here because they need surrogate pairs, not a single char.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
	}

	/**
	 * 字符串的MD5
	 */
	public static String MD5(String str) {
		// String.valueOf turns a null str into the text "null", so null is hashed as those four
		// characters. getBytes uses the platform default charset, so non-ASCII input is hashed in
		// that encoding.
		return MD5.getMessageDigest(String.valueOf(str).getBytes());
	}

	/*------------------------------ 时间 ------------------------------*/

	/**
	 * 由秒级时间戳得到显示时间：刚刚、n分钟前、n小时前、昨天 HH:mm、MM-dd HH:mm（今年）、yyyy-MM-dd；
	 * 不是数字时原样返回
	 */
	public static String getCreateTime(String time) {
		// Blank input, including null, gives an empty string.
		if (StringUtils.isBlank(time)) {
			return "";
		}
		long sec;
		try {
			sec = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			// Non-numeric text, such as an already formatted date, is returned unchanged.
			return time;
		}
		// The input is in seconds; multiplying by 1000 gives the milliseconds that Calendar and
		// SimpleDateFormat expect.
		long millis = sec * 1000;
		// diff is the elapsed time in seconds. A future timestamp makes diff negative, so it also
		// shows as 刚刚.
		long diff = (System.currentTimeMillis() - millis) / 1000;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			// Integer division, so a diff of 150 shows 2分钟前.
			return diff / 60 + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		if (diff < 24 * 3600) {
			// Anything under 24 hours is shown in hours, even if it fell on the previous calendar
			// day. The 昨天 form therefore applies only to times at least 24 hours old, e.g. a diff
			// of 7300 gives 2小时前.
			return diff / 3600 + "小时前";
		}
		// Cloning now and subtracting a day also works across a year boundary: on the first day of
		// a year, yesterday falls in the prior year, and both YEAR and DAY_OF_YEAR must match.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + getDateTimeStr(millis, "HH:mm");
		}
		// A time older than yesterday but in the current calendar year drops the year; anything
		// from an earlier year shows only the date.
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return getDateTimeStr(millis, "MM-dd HH:mm");
		}
		return getDateTimeStr(millis, "yyyy-MM-dd");
	}

	/**
	 * 秒数转为 HH:mm:ss，负数按0
	 */
	public static String secToTime(long seconds) {
		// Negative input is clamped to zero. For example, 3725 gives 01:02:05; hours are not
		// capped, so 90000 gives 25:00:00.
		long s = Math.max(0, seconds);
		return twoDigits(s / 3600) + ":" + twoDigits(s % 3600 / 60) + ":" + twoDigits(s % 60);
	}

	/**
	 * 秒数转为 HH小时mm分ss秒，负数按0
	 */
	public static String secToTimeZn(long seconds) {
		long s = Math.max(0, seconds);
		// Same split as secToTime, so 3725 gives 01小时02分05秒.
		return twoDigits(s / 3600) + "小时" + twoDigits(s % 3600 / 60) + "分" + twoDigits(s % 60) + "秒";
	}

	/**
	 * 倒计时：不足一小时为 mm:ss，否则 HH:mm:ss，负数按0
	 */
	public static String conversionSecToTime(long seconds) {
		long s = Math.max(0, seconds);
		// For example, 125 gives 02:05, while 3600 and above switch to the full 01:00:00 form.
		if (s < 3600) {
			return twoDigits(s / 60) + ":" + twoDigits(s % 60);
		}
		return secToTime(s);
	}

	/**
	 * 倒计时：n天HH小时mm分ss秒（不足一天时省略天），负数按0
	 */
	public static String conversionSecondToTime(long seconds) {
		long s = Math.max(0, seconds);
		// For example, 90061 is 1 day with 3661 seconds left, giving 1天01小时01分01秒. Under a day, 59
		// gives 00小时00分59秒.
		long days = s / (24 * 3600);
		String rest = secToTimeZn(s % (24 * 3600));
		return days > 0 ? days + "天" + rest : rest;
	}

	/**
	 * 秒级时间戳按pattern格式化；不是数字时原样返回
	 */
	public static String changeDate(String time, String pattern) {
		if (StringUtils.isBlank(time)) {
			return "";
		}
		try {
			// Uses the same seconds-to-milliseconds step as getCreateTime. An invalid pattern
			// makes SimpleDateFormat throw IllegalArgumentException.
			return getDateTimeStr(Long.parseLong(time.trim()) * 1000, pattern);
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 按pattern解析日期字符串，返回毫秒；解析失败返回0
	 */
	public static long getDateTime(String date, String pattern) {
		try {
			// A new SimpleDateFormat is created on every call, so no instance is shared between
			// threads; the class is not thread-safe. The 0 returned on failure is also the epoch
			// value.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			FileUtil.saveLog("Util|getDateTime|parse fail:" + date);
			return 0;
		}
	}

	/**
	 * 毫秒时间按pattern格式化
	 */
	public static String getDateTimeStr(long millis, String pattern) {
		// Locale.CHINA fixes month and weekday names in text patterns. The device's default time
		// zone is used.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	private static String twoDigits(long n) {
		// Pads single digits with a leading zero; values of 100 or more keep all their digits.
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/*------------------------------ 文件与网络 ------------------------------*/

	/**
	 * 由url得到缓存文件名（url的MD5）
	 */
	public static String convertUrlToFileName(String url) {
		// null maps to an empty name rather than to the hash of "null" that MD5 would produce.
		if (url == null) {
			return "";
		}
		// The lowercase hex digest serves as the file name, so equal URLs map to the same cache
		// file.
		return MD5(url);
	}

	public static boolean isFileExists(String path) {
		// A null path counts as missing.
		return path != null && new File(path).exists();
	}

	/**
	 * 复制文件，失败时抛出IOException
	 */
	public static void copyFile(String fromPath, String toPath) throws IOException {
		// 先打开源文件，源文件不存在时不会清空目标文件
		InputStream in = new FileInputStream(fromPath);
		OutputStream out;
		try {
			// Creates any missing parent folders; a bare file name has no parent, so this step is
			// skipped.
			File target = new File(toPath);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target);
		} catch (IOException e) {
			// If the target cannot be opened, the already-open source stream is closed before the
			// exception is rethrown.
			in.close();
			throw e;
		}
		// writeOutputStream signals failure by returning false, and that is turned into an
		// IOException naming both paths.
		if (!IOExtUtils.writeOutputStream(out, in)) {
			throw new IOException("copy fail: " + fromPath + " -> " + toPath);
		}
	}

	/**
	 * 下载url到path（阻塞，需在子线程调用），成功返回true；失败时删除不完整的文件
	 */
	public static boolean downloadFile(String path, String url) {
		HttpURLConnection conn = null;
		File file = new File(path);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 s to connect and 60 s for each read; the call blocks for as long as that
			// takes.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			// getResponseCode sends the request. Any code other than 200 returns false before the
			// file is created or changed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				FileUtil.saveLog("Util|downloadFile|http " + conn.getResponseCode());
				return false;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// The body is streamed straight into the file; a false result deletes the partly
			// written file.
			boolean ok = IOExtUtils.writeOutputStream(new FileOutputStream(file), conn.getInputStream());
			if (!ok) {
				file.delete();
			}
			return ok;
		} catch (Exception e) {
			FileUtil.saveLog("Util|downloadFile|fail:" + e.getMessage());
			// Any exception, such as a malformed URL or a timeout, deletes the file at path. This
			// includes a file that existed there before the call.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				// disconnect runs on every exit path once a connection object exists.
				conn.disconnect();
			}
		}
	}

	/**
	 * .ser序列化缓存超过上限时，从最旧的开始删除
	 */
	public static void removeSerCache(File dir) {
		if (dir == null) {
			return;
		}
		// Only regular files ending in .ser directly inside dir are counted; subfolders are not
		// searched.
		File[] sers = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && f.getName().endsWith(".ser");
			}
		});
		// listFiles returns null when dir is not a readable directory.
		if (sers == null) {
			return;
		}
		long total = 0;
		for (File f : sers) {
			total += f.length();
		}
		// At or below the 5 MB cap, nothing is deleted.
		if (total <= MAX_SER_CACHE_SIZE) {
			return;
		}
		// Sorts by modification time, oldest first, so the oldest files are deleted first.
		Arrays.sort(sers, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		// Deletes files until the total is at or below the cap. For example, 6 MB with the oldest
		// file at 1.5 MB removes only that file, leaving 4.5 MB. A file that fails to delete does
		// not lower the total, and the loop moves on to the next one.
		for (File f : sers) {
			if (total <= MAX_SER_CACHE_SIZE) {
				break;
			}
			long len = f.length();
			if (f.delete()) {
				total -= len;
			}
		}
	}

	/**
	 * 由图片Uri得到本地文件路径；拿不到路径时复制到缓存目录
	 */
	public static String getPhotoPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Other schemes ask the content resolver for the DATA column. If the provider lacks
			// that column, the index is negative or the query throws, and path stays null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			FileUtil.saveLog("Util|getPhotoPath|query fail:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A path is returned only if that file is readable; otherwise the content is copied.
		if (StringUtils.isNotBlank(path) && new File(path).canRead()) {
			return path;
		}
		// Prefers the external cache and falls back to the internal cache when getExternalCacheDir
		// returns null.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		// The fixed name means each call overwrites the previous copy, so a caller must finish
		// with the file before the next pick.
		File copy = new File(dir, "picked_photo.jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in != null && IOExtUtils.writeOutputStream(new FileOutputStream(copy), in)) {
				return copy.getPath();
			}
		} catch (Exception e) {
			FileUtil.saveLog("Util|getPhotoPath|copy fail:" + e.getMessage());
		}
		// If copying fails, the queried path is returned as it is, which may be null or
		// unreadable.
		return path;
	}

	/**
	 * 系统裁剪图片的Intent，1:1，输出outputX x outputY的JPEG到resultUri
	 */
	public static Intent getCropImageIntent(Uri uri, int outputX, int outputY, Uri resultUri) {
		// Asks for the system crop action at a 1:1 aspect ratio. With return-data false, the
		// result goes to the EXTRA_OUTPUT Uri rather than into a bitmap extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	public static boolean isNetworkConnected(Context context) {
		// Same result as isNetworkAvailable.
		return isNetworkAvailable(context);
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// With no active network, getActiveNetworkInfo returns null, giving false. A network that
		// is still connecting also gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/*------------------------------ 应用状态 ------------------------------*/

	/**
	 * 检查是否已登录（非匿名用户）；未登录时打开登录页并返回false
	 */
	public static boolean checkAnony(Context context, Intent intent) {
		// Short form with no hint and no profile completion after login.
		return checkAnony(context, intent, null, false);
	}

	/**
	 * 检查是否已登录（非匿名用户）；未登录时打开登录页并返回false
	 * 
	 * @param intent 当前页面的Intent（登录页不使用）
	 * @param hint 登录页顶部的提示语
	 * @param isShowUserInfo 登录后需要时是否去完善资料（昵称）
	 */
	public static boolean checkAnony(Context context, Intent intent, String hint, boolean isShowUserInfo) {
		GlobalVariable global = (GlobalVariable) context.getApplicationContext();
		// A user counts as logged in only if they are not anonymous and also hold a non-blank
		// token. Failing either check opens the login page.
		if (!global.isAnony() && StringUtils.isNotBlank(global.getToken())) {
			return true;
		}
		Intent login = new Intent();
		// The login page is started by a class-name string, so that class must keep this exact
		// name; if it is absent, startActivity throws ActivityNotFoundException.
		login.setClassName(context, LOGIN_ACTIVITY);
		if (StringUtils.isNotBlank(hint)) {
			login.putExtra("hint", hint);
		}
		login.putExtra("isShowUserInfo", isShowUserInfo);
		// Starting an Activity from a non-Activity context, such as the Application, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(login);
		return false;
	}

	/**
	 * context是否为当前最上层的界面；系统不给任务信息时，未结束的Activity即算
	 */
	public static boolean isTopActivity(Context context) {
		// A non-Activity context, or an Activity that is finishing, is never treated as top.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the front task. Newer Android versions restrict getRunningTasks to the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			// Compares class names, so any instance of the same Activity class counts as top.
			return context.getClass().getName().equals(tasks.get(0).topActivity.getClassName());
		}
		return true;
	}

	/**
	 * 应用在前台时才提示请求错误
	 */
	public static boolean isShowVollyErrorToast(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		// Finds the process whose name equals the package name, which is the app's default
		// process. Only IMPORTANCE_FOREGROUND counts, so a visible but unfocused app returns
		// false.
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (context.getPackageName().equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// No matching process, or no process list at all, means no toast.
		return false;
	}

	/*------------------------------ 界面 ------------------------------*/

	/**
	 * 删除确认框：点“确定”只调用listener（由调用方关闭），点“取消”关闭
	 */
	public static AlertDialog getDelDialog(Context context, String message, final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
		// Buttons exist only once the dialog is shown, so the listener is attached in onShow.
		// Replacing the button's own click handler removes the automatic dismiss, which is why the
		// caller must close the dialog.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
			}
		});
		return dialog;
	}

	/**
	 * 用布局和样式构建的对话框
	 */
	public static Dialog getCustomAlertDialog(Context context, int layoutId, int styleId) {
		// styleId is the Dialog's theme, and layoutId is inflated as its entire content.
		Dialog dialog = new Dialog(context, styleId);
		dialog.setContentView(layoutId);
		return dialog;
	}

	/**
	 * 结果提示框：图标加文字
	 */
	public static Dialog getCustomAlertResultDialog(Context context, int iconId, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Padding is 24dp on every side and 10dp above the text, converted with the display
		// density; 24dp at density 2 is 48px.
		int padding = dipTopx(24, density);
		layout.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconId);
		layout.addView(icon);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setPadding(0, dipTopx(10, density), 0, 0);
		layout.addView(textView);
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, or the Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Tapping outside the dialog closes it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 圆角背景：填充色与1dp描边色（如"#RRGGBB"，为空时不设）
	 */
	public static Drawable buildBackgroundDrawable(Context context, String backgroundColor, String strokeColor) {
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable drawable = new GradientDrawable();
		// A 4dp corner radius, converted to pixels.
		drawable.setCornerRadius(dipTopx(4, density));
		if (StringUtils.isNotBlank(backgroundColor)) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
			// blank value skips the fill, leaving the drawable without a fill color.
			drawable.setColor(Color.parseColor(backgroundColor));
		}
		if (StringUtils.isNotBlank(strokeColor)) {
			drawable.setStroke(dipTopx(1, density), Color.parseColor(strokeColor));
		}
		return drawable;
	}

	/**
	 * 文字[start, end)改为color色
	 */
	public static void modifyForeColorBySpannable(TextView textView, int start, int end, int color) {
		// Wrapping getText() in a new SpannableString keeps the existing spans and adds the color
		// span. A start or end outside the text makes setSpan throw IndexOutOfBoundsException.
		SpannableString ss = new SpannableString(textView.getText());
		ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}

	/**
	 * 文字[start, end)替换为width x height的图片
	 */
	public static void replaceImageBySpannable(TextView textView, Drawable drawable, int width, int height,
			int start, int end) {
		SpannableString ss = new SpannableString(textView.getText());
		// The image is drawn in place of the covered characters, while the underlying text stays
		// unchanged.
		ss.setSpan(imageSpan(drawable, width, height), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}

	/**
	 * 在文字左侧加一个图片
	 */
	public static void addLeftImageBySpannable2(TextView textView, Drawable drawable, int width, int height) {
		// A placeholder "i" is prepended, and the image span covers index 0. The original text now
		// starts one char later, so any later span set by index must shift by one.
		SpannableStringBuilder ssb = new SpannableStringBuilder("i");
		ssb.append(textView.getText());
		ssb.setSpan(imageSpan(drawable, width, height), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	/**
	 * 在文字左侧加两个图片（中间一个空格）
	 */
	public static void addLeftImageBySpannable3(TextView textView, Drawable first, Drawable second, int width,
			int height) {
		// The placeholders at 0 and 2 become images, and the space at 1 stays as a gap. The
		// original text shifts by three chars.
		SpannableStringBuilder ssb = new SpannableStringBuilder("i i");
		ssb.append(textView.getText());
		ssb.setSpan(imageSpan(first, width, height), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(imageSpan(second, width, height), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	/**
	 * 在文字右侧加一个图片
	 */
	public static void addRightImageBySpannable2(TextView textView, Drawable drawable, int width, int height) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
		// start is the old text length, so the placeholder appended at that index becomes the
		// image.
		int start = ssb.length();
		ssb.append("i");
		ssb.setSpan(imageSpan(drawable, width, height), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	private static ImageSpan imageSpan(Drawable drawable, int width, int height) {
		// setBounds changes the drawable itself. Passing one drawable to two calls with different
		// sizes leaves both spans at the last size.
		drawable.setBounds(0, 0, width, height);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * Android 4.2起CheckBox/RadioButton的左内边距不再包含按钮图宽度，文字会贴着按钮，补5dp间距
	 */
	public static void checkBoxOrRadioButtonAddPaddingInHighAPI(Context context, CompoundButton button) {
		// Only API 17 and above get the extra 5dp. Each call adds another 5dp, so call it once per
		// view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int extra = dipTopx(5, context.getResources().getDisplayMetrics().density);
			button.setPadding(button.getPaddingLeft() + extra, button.getPaddingTop(), button.getPaddingRight(),
					button.getPaddingBottom());
		}
	}
}
