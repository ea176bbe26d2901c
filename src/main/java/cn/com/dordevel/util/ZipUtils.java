/*
 * Extracts every entry of a zip file into a target folder, and also lists entry names. Both
 * methods open a ZipFile and close it in finally, so a failure partway through still releases the
 * file. Extraction rejects any entry whose resolved path falls outside the target. It stops at the
 * first entry that fails to write, leaving files already extracted in place.
 */
package cn.com.dordevel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * zip解压工具
 */
public class ZipUtils {

	/**
	 * 解压zip文件到指定目录
	 * 
	 * @param zipFile zip文件
	 * @param folderPath 目标目录
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		// The trailing separator makes the prefix check exact, so a sibling folder such as out2
		// does not match out.
		String desPath = desDir.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File out = new File(desDir, entry.getName());
				// 条目不得解压到目标目录之外
				if (!out.getCanonicalPath().startsWith(desPath)) {
					throw new ZipException("bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created because a file entry can appear without a preceding
				// directory entry.
				out.getParentFile().mkdirs();
				if (!IOExtUtils.writeOutputStream(new FileOutputStream(out), zf.getInputStream(entry))) {
					throw new IOException("unzip failed: " + entry.getName());
				}
			}
		} finally {
			zf.close();
		}
	}

	/**
	 * 获取zip文件中的条目名称（按文件中的顺序）
	 */
	public static List<String> getEntriesNames(File zipFile) throws ZipException, IOException {
		List<String> names = new ArrayList<String>();
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				names.add(entries.nextElement().getName());
			}
		} finally {
			zf.close();
		}
		return names;
	}
}
