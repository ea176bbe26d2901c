/*
 * Stores text and bitmaps as one file per key in a single directory, named by the MD5 of the key.
 * Writes go to a ".tmp" file that is then renamed into place; reads refresh the file's modified
 * time. flush then deletes the oldest-modified files until the directory fits MAX_SIZE. write,
 * read and flush are synchronized on the instance.
 */
package cn.com.dordevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.dordevel.exception.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 简单的磁盘缓存：每个key一个文件，文件名为key的MD5；
 * flush时按最近使用时间淘汰，使目录不超过MAX_SIZE
 */
public class DiskLruCacheHelper {

	/**
	 * 10 MiB, that is 10,485,760 bytes.
	 */
	private static final long MAX_SIZE = 10 * 1024 * 1024;

	private final File cacheDir;

	public DiskLruCacheHelper(Context context, String dirPath) {
		cacheDir = new File(dirPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public boolean hasCache(String key) {
		// This only checks that the file exists. It neither reads the file nor updates its
		// modified time.
		return getFile(key).exists();
	}

	public void dumpText(String key, String value) {
		if (value == null) {
			return;
		}
		try {
			write(key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			FileUtil.saveLog("DiskLruCacheHelper|dumpText fail:" + e.getMessage());
		}
	}

	/**
	 * 读取文本缓存，不存在时返回null
	 */
	public String loadText(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public void dumpBitmap(String key, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not reduce the data.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			write(key, baos.toByteArray());
		} catch (IOException e) {
			FileUtil.saveLog("DiskLruCacheHelper|dumpBitmap fail:" + e.getMessage());
		}
	}

	/**
	 * 读取图片缓存，不存在时返回null
	 */
	public Bitmap loadBitmap(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 写入都是同步完成的；这里只做容量淘汰
	 */
	public synchronized void flush() {
		// listFiles returns null when the directory cannot be read, and eviction is then skipped.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= MAX_SIZE) {
			return;
		}
		// Oldest modified time comes first. Because read() refreshes the time, recently read
		// entries are deleted last.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		// For example, with 12 MiB in total and oldest files of 1.5 MiB and 1 MiB, both are
		// deleted (10.5 MiB is still over the limit), and deletion stops at 9.5 MiB.
		for (File f : files) {
			if (total <= MAX_SIZE) {
				break;
			}
			long len = f.length();
			// The total shrinks only when a delete succeeds. A file that cannot be deleted is
			// skipped, and the next one is tried.
			if (f.delete()) {
				total -= len;
			}
		}
	}

	public void close() {
		// Closing only runs an eviction pass, because every write is already on disk.
		flush();
	}

	private File getFile(String key) {
		// String.valueOf makes a null key hash as "null". Bytes come from the platform's default
		// charset.
		return new File(cacheDir, MD5.getMessageDigest(String.valueOf(key).getBytes()));
	}

	/** 先写临时文件再改名，避免读到写了一半的缓存 */
	private synchronized void write(String key, byte[] data) throws IOException {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File file = getFile(key);
		// The temp file sits in the cache directory, so flush counts it while it exists.
		File tmp = new File(file.getPath() + ".tmp");
		FileOutputStream fos = new FileOutputStream(tmp);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
		// If the rename fails, the temp file is deleted and an IOException reaches dumpText or
		// dumpBitmap, which log it.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("rename fail: " + file.getPath());
		}
	}

	private synchronized byte[] read(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		// Touching the file marks it as recently used for flush's eviction order.
		file.setLastModified(System.currentTimeMillis());
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			// A read error is reported the same way as a missing entry.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}
}
