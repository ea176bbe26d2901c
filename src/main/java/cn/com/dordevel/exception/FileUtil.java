/*
 * Writes each message to logcat and, when external storage is mounted, appends it with a timestamp
 * to a per-day file under LOGPATH. Other utilities use it to record failures.
 */
package cn.com.dordevel.exception;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到logcat，并按天追加写入LOGPATH下的日志文件
 */
public class FileUtil {

	private static final String TAG = "dordevel";

	/** 日志目录，以分隔符结尾 */
	public static final String LOGPATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "dordevel" + File.separator + "log" + File.separator;

	/**
	 * 记录一行带时间的日志；存储不可用或写入失败时只输出到logcat
	 */
	public static synchronized void saveLog(String msg) {
		// String.valueOf makes a null message print as "null" rather than throw.
		Log.d(TAG, String.valueOf(msg));
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(LOGPATH);
		// Directory creation is tried on every call, and logging to file is skipped if it fails.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		// The date string names one file per calendar day. Both strings come from the same
		// instant, so the line's date always matches its file.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now);
		Writer writer = null;
		try {
			// Opening the stream in append mode adds lines to the day's file instead of
			// overwriting it.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "log_" + day + ".txt"), true), "UTF-8");
			writer.write(day + " " + time + " " + msg + "\n");
		} catch (IOException e) {
			Log.w(TAG, "saveLog failed: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}
}
