/*
 * Image helpers for uploads and conversions. Large files are decoded with a power-of-two sample
 * size and then scaled to a maximum side; compressPicToSd writes the upload copy to one fixed JPEG
 * in the image cache directory. Failures are logged through FileUtil, and the original path is
 * returned instead.
 */
package cn.com.dordevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.exception.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、转换工具
 */
public class BitmapUtil {

	/** 上传图片的最大边长 */
	private static final int UPLOAD_MAX_SIDE = 1280;

	/** 上传图片的JPEG质量 */
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * 按比例缩小到不超过 maxWidth x maxHeight；本身不超过时原样返回
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio keeps the aspect ratio. For a 2000×1000 bitmap with a 1280×1280 limit,
		// the ratios are 0.64 and 1.28, so 0.64 gives 1280×640.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			// The same instance is returned when no scaling is needed.
			return bitmap;
		}
		// Math.max keeps very thin images from rounding down to a zero side.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 按采样率解码图片文件，短边不小于size像素
	 */
	public static Bitmap compressBitmap(Context context, String fileName, int size) {
		if (fileName == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(fileName, opts);
		// The short side is used. For a short side of 1000 and size 200, the sample becomes 4 (250
		// ≥ 200, but 125 would fall below).
		opts.inSampleSize = sampleSize(Math.min(opts.outWidth, opts.outHeight), size);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, opts);
	}

	/**
	 * 压缩图片到图片缓存目录，返回压缩后文件的路径；无法解码时返回原路径
	 */
	public static String compressPicToSd(Context context, String filePath) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int maxSide = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// The sample doubles only while the long side would still be at least 1280 after it. For
		// 5000 px, 2 gives 2500 and 4 would give 1250, so the sample stays 2 and the exact scale
		// down to 1280 happens below.
		while (maxSide / (opts.inSampleSize * 2) >= UPLOAD_MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			FileUtil.saveLog("BitmapUtil|compressPicToSd|decode fail:" + filePath);
			return filePath;
		}
		bitmap = compressBitmap(bitmap, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
		File dir = new File(GlobalVariable.imgCacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The same file name is used on every call, so each call overwrites the previous upload
		// copy.
		File out = new File(dir, "upload_compress_temp.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, fos);
			fos.flush();
			return out.getPath();
		} catch (IOException e) {
			FileUtil.saveLog("BitmapUtil|compressPicToSd|write fail:" + e.getMessage());
			return filePath;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 忽略
				}
			}
			// The bitmap is recycled on both paths, so only the file path leaves this method.
			bitmap.recycle();
		}
	}

	/**
	 * 图片转为JPEG字节数组；bitmap为null时返回null
	 */
	public static byte[] getBitmapData(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Drawable转为Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// The drawable's own bitmap is returned, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, which is raised to 1 here.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 最大的2的幂采样率，使 side / 采样率 不小于 target */
	private static int sampleSize(int side, int target) {
		int sample = 1;
		// A target of zero or less keeps the sample at 1.
		if (target > 0) {
			while (side / (sample * 2) >= target) {
				sample *= 2;
			}
		}
		return sample;
	}
}
