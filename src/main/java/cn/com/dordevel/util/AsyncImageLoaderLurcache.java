/*
 * Loads images by URL in the background through three tiers: an in-memory LRU keyed by URL, then
 * files under GlobalVariable.imgCacheDir named by Util.convertUrlToFileName, then the network.
 * Each loadDrawable overload returns a memory hit at once; on a miss it returns null and queues
 * work on a three-thread pool. That work fills the memory cache, writes network results to
 * external storage, and posts the callback through a Handler. Before each file write, removeCache
 * trims the directory by deleting the oldest files. The gallery overload also stops the same URL
 * from being downloaded twice at once and reports download percentages.
 */
package cn.com.dordevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.exception.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 系统加载图片的异步类
 */
public class AsyncImageLoaderLurcache {
	/**
	 * Its application context is cast to GlobalVariable to read the loader lock flag and the
	 * screen density, so the application object must be a GlobalVariable.
	 */
	private Context context = null;
	private LruCache<String, Drawable> mMemoryCache;
	/**
	 * At most three loads run at a time; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper; that
	 * thread must have one, and every imageLoaded callback runs on it.
	 */
	private final Handler handler = new Handler();
	private static final int MB = 1024 * 1024;
	/**
	 * Measured in MB: a file is saved only if at least this much external storage is free, and
	 * removeCache also trims when free space falls below it.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 50;
	/**
	 * Directory size limit in MB, checked by removeCache.
	 */
	private static final int CACHE_SIZE = 50;
	/**
	 * Holds URLs whose download is in progress in the gallery overload; only the keys matter, and
	 * every access synchronizes on the map itself.
	 */
	Map<String,String> connectionUrl= new HashMap<String, String>();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	public AsyncImageLoaderLurcache(Context pContext) {
		context = pContext;

		// The cache is sized in KB at a tenth of the heap limit, e.g. a 64 MB heap gives 65536 KB
		// and a 6553 KB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 10;

		mMemoryCache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				return drawableSizeKb(value);
			}
		};
	}

	/**
	 * Approximates a drawable's bitmap memory in KB to match the cache units, e.g. a 200x100
	 * ARGB_8888 bitmap has 800 row bytes, so 800*100/1024 = 78. Non-bitmap drawables and null
	 * bitmaps count as 1.
	 */
	private static int drawableSizeKb(Drawable value) {
		if (value instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) value).getBitmap();
			if (b != null)
				return b.getRowBytes() * b.getHeight() / 1024;
		}
		return 1;
	}

	/**
	 * On a miss, the callback fires later only if a drawable is found; when nothing loads, the
	 * caller is never told. Unlike the gallery overload, two calls for the same URL can each
	 * download it.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		Drawable cacheDrawable = null;
		if(mMemoryCache.get(imageUrl) != null)
		{
			cacheDrawable =  mMemoryCache.get(imageUrl);
			return cacheDrawable;
		}
		else
		{
			executorService.submit(new Runnable() {
				public void run() {
					try {
						Drawable drawable = getJPGForSd(imageUrl);
						if(drawable != null) {
							mMemoryCache.put(imageUrl, drawable);
							handler.post(new Runnable() {
								public void run() {
									callback.imageLoaded(drawable);
								}
							});
						}
						else {
							// While the application's lock flag is set, a disk miss ends here with
							// no download and no callback.
							if(!((GlobalVariable) context.getApplicationContext())
									.isbImgLoaderLock()) {
								final Drawable loadDrawable = loadImageFromUrl(imageUrl);
								// A drawable without a positive intrinsic width is neither cached
								// nor delivered. This also keeps drawableToBitmap from receiving a
								// zero width.
								if (loadDrawable != null&&loadDrawable.getIntrinsicWidth()>0) {
									mMemoryCache.put(imageUrl, loadDrawable);
									saveJPGToSd(loadDrawable, imageUrl);
									handler.post(new Runnable() {
										public void run() {
											callback.imageLoaded(loadDrawable);
										}
									});
								}
							}
						}

					} catch (Exception e) {
						// The Future returned by submit is discarded, so this exception is held in
						// that Future and the caller never sees it.
						throw new RuntimeException(e);
					}
				}
			});
		}
		// cache does not exist, cache in memory, and download

		return null;
	}

	/**
	 * Reads the URL with the platform's default connection settings, since no timeouts are set
	 * here. Any failure is rethrown unchecked, and the stream is closed either way.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		Drawable test;
		InputStream in = null;
		try {
			in = new URL(imageUrl).openStream();
			test = Drawable.createFromStream(in,
					"image.png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOExtUtils.closeQuietly(in);
		}
		return test;
	}

	/**
	 * Returns null when the cached file is absent or decoding it throws.
	 */
	private Drawable getJPGForSd(String url) {
		// 根据地址取到文件
		// 由文件取到Drawable
		// 如果取不到，直接返回null

		Drawable drawable = null;

		String filePath = GlobalVariable.imgCacheDir
				+ Util.convertUrlToFileName(url);

		if (Util.isFileExists(filePath)) {
			try {
				drawable = Drawable.createFromPath(filePath);
				return drawable;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Writes nothing unless external storage is mounted and at least 50 MB is free. The format
	 * follows the text after the URL's last dot: "a/b.PNG" gives PNG, while "a/b.jpg" or a URL
	 * with no dot gives JPEG.
	 */
	private void saveJPGToSd(Drawable d, String url) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (d != null) {
			if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
				File file = new File(GlobalVariable.imgCacheDir);
				if (!file.exists())
					file.mkdirs();

				// Trimming runs before the new file is created, so the new file cannot be among
				// those deleted.
				removeCache();
				String filename = GlobalVariable.imgCacheDir
						+ Util.convertUrlToFileName(url);
				File file2 = new File(filename);
				try {
					file2.createNewFile();
					OutputStream outStream = new FileOutputStream(file2);
					String fileType = StringUtils
							.substringAfterLast(url, ".");
					if ("png".equalsIgnoreCase(fileType.toLowerCase()))
						drawableToBitmap(d).compress(Bitmap.CompressFormat.PNG,
								100, outStream);
					else
						drawableToBitmap(d).compress(Bitmap.CompressFormat.JPEG,
								100, outStream);
					outStream.flush();
					outStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Returns free external storage in whole MB, or 0 when it is not mounted, e.g. 1,000,000
	 * blocks of 4096 bytes is 4,096,000,000 / 1,048,576 = 3906. The math uses doubles so the
	 * product cannot overflow an int.
	 */
	private int freeSpaceOnSd() {
		int temp = 0;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
					.getBlockSize()) / MB;
			temp = (int) sdFreeMB;
		}
		return temp;
	}

	/**
	 * Renders the drawable into a new bitmap scaled by the density from GlobalVariable, e.g. an
	 * intrinsic 100x50 at density 2.0 gives 200x100. Bitmap.createBitmap throws if either scaled
	 * side is zero or less.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		float intrinsicWidthSize = drawable.getIntrinsicWidth();
		int width = (int) (intrinsicWidthSize * ((GlobalVariable) context
				.getApplicationContext()).getDensity());
		float intrinsicHeightSize = drawable.getIntrinsicHeight();
		int height = (int) (intrinsicHeightSize * ((GlobalVariable) context
				.getApplicationContext()).getDensity());
		Bitmap bitmap =

		Bitmap.createBitmap(width,

		height,

		Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		// Setting the bounds to the full bitmap makes the drawable fill the whole canvas.
		drawable.setBounds(0, 0, width, height);

		drawable.draw(canvas);

		return bitmap;

	}

	/**
	 * Setting the modification time to now moves the file to the back of removeCache's
	 * oldest-first deletion order.
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * Sums the sizes of the directory's files, then deletes (int)(0.4*n)+1 files in oldest-first
	 * order by modification time, e.g. 10 files lose 5 and 3 files lose 2.
	 */
	@SuppressWarnings("unused")
	private void removeCache() {
		File dir = new File(GlobalVariable.imgCacheDir);
		File[] files = dir.listFiles();
		long dirSize = 0;
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				dirSize += files[i].length();
			}
		} else {
			// listFiles returns null when the directory is missing or is not a directory, so
			// nothing is trimmed.
			return;
		}

		// Drop the oldest 40% of cached files when the cache is too large or the card is nearly full
		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * 72 hours in milliseconds, 259,200,000, which fits in an int.
	 */
	private static final int EXPIRE_TIME = 1000*60*60*72;

	/**
	 * Deletes the file when its last modification is more than 72 hours old.
	 */
	@SuppressWarnings("unused")
	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		
		long time = System.currentTimeMillis() - file.lastModified();
		if (time > EXPIRE_TIME) {
			file.delete();
		}
	}

	/**
	 * Orders files by ascending modification time, so the oldest come first after sorting.
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * inputStream转化为byte[]
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		inStream.close();
		return outstream.toByteArray();
	}

	/**
	 * 将byte[]转化为bitmap
	 * 
	 * @param bytes
	 * @return
	 */
	private Bitmap Bytes2Bimap(byte[] bytes) {
		// An empty array gives null without calling the decoder.
		if (bytes.length != 0) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	/**
	 * 将bitmap转化为Drawable
	 * 
	 * @param bitmap
	 * @return
	 */
	private Drawable Bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 根据url获得bitmap
	 * 
	 * @param imageUrl
	 * @return
	 */
	private Bitmap loadBitmapFromUrl(String imageUrl) {
		// Uses a 20 s connect timeout and a 90 s read timeout, logs the status, and decodes only
		// on status 200. Any failure is printed and yields null.
		try {
			HttpGet httpRequest = new HttpGet(imageUrl);
			// 加入定时
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 90000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			FileUtil.saveLog("httpRet:"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				httpEntity.getContentLength();
				InputStream iStrm = httpEntity.getContent();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = iStrm.read()) != -1) {
					bytestream.write(ch);
				}
				byte bytec[] = bytestream.toByteArray();
				iStrm.close();
				bytestream.close();
				return BitmapFactory.decodeByteArray(bytec, 0, bytec.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 异步图片加载类
	 * 
	 * @param imageUrl
	 * @param callback
	 * @param progressedCallback
	 * @return
	 */
	public Drawable loadDrawable(final String imageUrl,
			final GalleryImageCallback callback,final GalleryImageProgressCallback progressedCallback) {
		// Unlike the other overload, this one ignores the loader lock flag. A request made while
		// the same URL is already downloading returns null, and its callback never fires.
		FileUtil.saveLog("loading img.....");
		Drawable cacheDrawable = null;
		if(mMemoryCache.get(imageUrl) != null)
		{
			cacheDrawable =  mMemoryCache.get(imageUrl);
			return cacheDrawable;
		}
		else
		{
			executorService.submit(new Runnable() {
				public void run() {
					try {
						Drawable drawable = getJPGForSd(imageUrl);
						if(drawable != null) {
							mMemoryCache.put(imageUrl, drawable);
							handler.post(new Runnable() {
								public void run() {
									callback.imageLoaded(drawable);
								}
							});
						}
						else {
							// Marks the URL before fetching, so another request for it does not
							// start a second download. The mark is cleared once the fetch ends,
							// whether or not it succeeded.
							boolean claimed;
							// The check and the put share one synchronized block, so two workers
							// cannot both find the URL absent and both claim it.
							synchronized (connectionUrl) {
								claimed = !connectionUrl.containsKey(imageUrl);
								if (claimed)
									connectionUrl.put(imageUrl, "");
							}
							if(claimed){
								try {
									final Drawable loadDrawable = loadImageFromUrl(imageUrl,progressedCallback);
									if (loadDrawable != null&&loadDrawable.getIntrinsicWidth()>0) {
										mMemoryCache.put(imageUrl, loadDrawable);
										saveJPGToSd(loadDrawable, imageUrl);
										handler.post(new Runnable() {
											public void run() {
												callback.imageLoaded(loadDrawable);
											}
										});
									}
								} finally {
									synchronized (connectionUrl) {
										connectionUrl.remove(imageUrl);
									}
								}
							}
						}

					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
		// cache does not exist, cache in memory, and download
		return null;
	}

	/**
	 * Without a context, this falls back to a plain URL stream with no progress. Otherwise it uses
	 * HttpClient with the same timeouts. Non-200 statuses and errors are printed and give null,
	 * and progress is reported on the worker thread, not through the handler.
	 */
	protected Drawable loadImageFromUrl(String imageUrl,GalleryImageProgressCallback progressedCallback) {
		FileUtil.saveLog("load img from url ");
		Drawable drawable = null;
		
	    BitmapDrawable bd = null;
	    long hasRead=0;
	    int temp=0;
		try {
			if(context!=null){
				DefaultHttpClient httpClient = null;
				try{
					HttpGet httpRequest = new HttpGet(imageUrl);
					// 加入定时
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
					HttpConnectionParams.setSoTimeout(httpParams, 90000);
					httpClient = new DefaultHttpClient(httpParams);
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					FileUtil.saveLog("httpRet:"
							+ httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						final long size = httpEntity.getContentLength();
						InputStream iStrm = httpEntity.getContent();
						ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
						int ch;
						while ((ch = iStrm.read()) != -1) {
				            bytestream.write(ch);
				            hasRead++;
				            // Progress is reported only when Content-Length is positive and the
				            // integer percent changes, e.g. with size 2000 the first call comes
				            // after byte 20 with 1. Percent 0 is never sent because temp starts at
				            // 0.
				            if(size > 0 && temp!=(int) (hasRead * 100 / size)){
				            	temp = (int) (hasRead * 100 / size);
				            	progressedCallback.progressed((int) (hasRead * 100 / size));
				            }
						}
						byte bytec[] = bytestream.toByteArray();
						bytestream.close();
						iStrm.close();
						Bitmap bimap = BitmapFactory.decodeByteArray(bytec, 0, bytec.length);
						bd = new BitmapDrawable(context.getResources(), bimap);
					}
				}catch(ClientProtocolException e){
			        e.printStackTrace();
			    }catch(IOException e){
			        e.printStackTrace();
			    }catch(Exception e){
			        e.printStackTrace();
			    }finally{
			    	// Shutting down the connection manager releases the connection whether the
			    	// request succeeded or failed.
			    	if(httpClient != null)
			    		httpClient.getConnectionManager().shutdown();
			    }
				drawable = bd;
	        }else{
	        	drawable = Drawable.createFromStream(
	        			new URL(imageUrl).openStream(), "image.png");
	        }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return drawable;
	}

	/**
	 * imageLoaded is posted through the handler, so it runs on the thread that built the loader.
	 */
	public interface GalleryImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
	/**
	 * Receives values from 1 to 100, called from a pool thread.
	 */
	public interface GalleryImageProgressCallback{
		public void progressed(int progress);
	}

}
