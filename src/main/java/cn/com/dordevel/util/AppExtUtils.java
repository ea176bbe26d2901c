/*
 * Gives named subdirectory paths under the app's cache directory, using the external cache when
 * available and the internal one otherwise. Only paths are built; no directory is created here.
 */
package cn.com.dordevel.util;

import android.content.Context;

import java.io.File;

/**
 * 应用目录工具
 */
public class AppExtUtils {

	/**
	 * 请求数据缓存目录
	 */
	public static String getRequestCachePath(Context context) {
		return getCachePath(context, "request");
	}

	/**
	 * 表情缓存目录
	 */
	public static String getEmoticonCachePath(Context context) {
		return getCachePath(context, "emoticon");
	}

	/** 优先外部缓存目录，不可用时用内部缓存目录 */
	private static String getCachePath(Context context, String name) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		// The result has no trailing separator, for example "<cache>/request".
		return base.getPath() + File.separator + name;
	}
}
