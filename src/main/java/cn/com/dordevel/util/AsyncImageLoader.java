/*
 * Loads images for display from a soft-reference memory map, an on-disk cache directory or the
 * network, doing the slow work on a three-thread pool. The keyed loadDrawable overloads check
 * memory, then the file named from the key, then download unless the application's loader lock is
 * set, and they deliver results through the handler. The gallery overload and loadImageFromSdcache
 * look up files by the plain URL and call back on the worker thread; the gallery path also reports
 * download progress and uses connectionUrl to stop duplicate concurrent downloads. Disk writes
 * need mounted external storage with at least 50 MB free, and they first trim the directory by
 * deleting its oldest files.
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

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.exception.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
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

public class AsyncImageLoader {
	/**
	 * Compared with freeSpaceOnSd(), which returns whole megabytes, so this is a minimum free
	 * space in MB.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = (50 ); // MB
	/**
	 * removeCache multiplies this by MB, so the directory limit is 50 * 1048576 = 52,428,800
	 * bytes.
	 */
	private static final int CACHE_SIZE = (50 ); // MB
	private static final int MB = 1024*1024;

	/**
	 * Keys are "listItemId|url" or "listItemId|imgmd5|url". The collector can clear soft
	 * references under memory pressure, and such an entry then counts as a miss.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private Context context = null;
	/**
	 * Every load and disk read in this class is queued here, so at most three run at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * The field initializer binds the Handler to the constructing thread's Looper, so the keyed
	 * overloads deliver callbacks on that thread.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
	
	public interface GalleryImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
	
	public interface GalleryImageProgressCallback {
		public void progressed(int progress);
	}
	
	
	/**
	 * The application context must be a GlobalVariable, because several methods cast it to read
	 * the lock flag and the density.
	 */
	public AsyncImageLoader(Context pContext) {
		this.context = pContext;
	}

	/**
	 * @param listItemId
	 *            when there is two same pic location in the different
	 *            listitem,need the id
	 * 
	 * */
	public void loadDrawable(final String imageUrl,final String listItemId, final ImageCallback callback) {
		final String key = listItemId + "|" + imageUrl;
		if (imageCache.containsKey(key)) {
			SoftReference<Drawable> softReference = imageCache.get(key);
			if (softReference.get() != null) {
				// A memory hit calls back synchronously on the caller's thread before returning.
				// mutate() gives this drawable its own state before its density is set.
				BitmapDrawable bd = (BitmapDrawable) softReference.get().mutate();
				bd.setTargetDensity(context.getResources().getDisplayMetrics());
				callback.imageLoaded(bd);
				return;
			}
		}

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The disk lookup uses the composite key, not the URL, which matches the name
					// saveJPGToSd writes under.
					final Drawable d = getJPGForSd(key);
					if (d != null) {
						imageCache.put(key, new SoftReference<Drawable>(d));
						handler.post(new Runnable() {
							@Override
							public void run() {
								BitmapDrawable bd = (BitmapDrawable) d;
								bd.setTargetDensity(context.getResources().getDisplayMetrics());
								callback.imageLoaded(bd);
							}
						});
						return;
					}
					
					// When the lock flag is set, nothing is downloaded and this request's callback
					// never runs.
					if (((GlobalVariable) context.getApplicationContext()).isbImgLoaderLock() != true) {
						final Drawable drawable = loadImageFromUrl(imageUrl);
						// A width of zero or less means nothing usable was decoded, and such
						// images are neither cached nor saved.
						if (drawable != null&&drawable.getIntrinsicWidth()>0) {
							imageCache.put(key, new SoftReference<Drawable>( drawable));
							// The save runs before the callback is posted, so the caller waits for
							// compression and the file write.
							saveJPGToSd(drawable, key);
							handler.post(new Runnable() {
								@Override
								public void run() {
									BitmapDrawable bd = (BitmapDrawable) drawable;
									bd.setTargetDensity(context.getResources().getDisplayMetrics());
									callback.imageLoaded(bd);
								}
							});
						}
					}
				} catch (Exception e) {
					// The Future from submit is discarded, so this exception is held in it and
					// never reaches the caller.
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void loadDrawable(final String imageUrl, final String listItemId, final String imgmd5,
			final ImageCallback callback) {
		// Including imgmd5 means a new checksum gives a new key and a new cache file for the same
		// URL and item.
		final String key = listItemId + "|" + imgmd5 + "|" + imageUrl;
		if (imageCache.containsKey(key)) {
			SoftReference<Drawable> softReference = imageCache.get(key);
			if (softReference.get() != null) {
				BitmapDrawable bd = (BitmapDrawable) softReference.get().mutate();
				bd.setTargetDensity(context.getResources().getDisplayMetrics());
				callback.imageLoaded(bd);
				return;
			}
		}

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable d = getJPGForSd(key);
					if (d != null) {
						imageCache.put(key, new SoftReference<Drawable>(d));
						handler.post(new Runnable() {
							@Override
							public void run() {
								BitmapDrawable bd = (BitmapDrawable) d;
								bd.setTargetDensity(context.getResources().getDisplayMetrics());
								callback.imageLoaded(bd);
							}
						});
						return;
					}

					if (((GlobalVariable) context.getApplicationContext()).isbImgLoaderLock() !=true) {
						final Drawable drawable = loadImageFromUrl(imageUrl);
						if (drawable != null&&drawable.getIntrinsicWidth()>0) {
							imageCache.put(key, new SoftReference<Drawable>(drawable));
							saveJPGToSd(drawable, key);
							handler.post(new Runnable() {
								@Override
								public void run() {
									BitmapDrawable bd = (BitmapDrawable) drawable;
									bd.setTargetDensity(context.getResources().getDisplayMetrics());
									callback.imageLoaded(bd);
								}
							});
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	protected Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream is = new URL(imageUrl).openStream();
			try {
				// This returns null when the data cannot be decoded. Network and stream failures
				// are wrapped in the RuntimeException below.
				return Drawable.createFromStream(is, "image.png");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the cached image file for the given key, or null if there is none.
	 * */
	public Drawable getJPGForSd(String url) {
		// The cache directory is joined with Util.convertUrlToFileName of the argument. Keyed
		// loads pass the composite key here, and gallery loads pass the bare URL.
		String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
		if (Util.isFileExists(filename)) {
			try {
				return Drawable.createFromPath(filename);
			} catch (Exception ex) {
				return null;
			}
		} else {
			return null;
		}

	}

	private void saveJPGToSd(Drawable d, String url) {
		// only can use it when sdcard is mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (d != null) {
				// Below 50 MB free, the save is skipped without any notice.
				if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
					File dir = new File(GlobalVariable.imgCacheDir);
					if (!dir.exists())
						dir.mkdirs();
					// Trimming comes before the new file is created, so the new file cannot be
					// among those deleted.
					removeCache(); // trim the cache if it is too large
					String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
					File file = new File(filename);
					try {
						file.createNewFile();
						OutputStream outStream = new FileOutputStream(file);
						if ("png".equalsIgnoreCase(StringUtils.substringAfterLast(url, ".").toLowerCase())) {
							// The bitmap is rescaled by the screen density, so the stored pixel
							// size can differ from the downloaded image.
							drawableToBitmap(d).compress(Bitmap.CompressFormat.PNG, 100, outStream);
						} else {
							drawableToBitmap(d).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						}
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
	}
	
	public void saveBytesToSd(byte[] b, String url) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The bytes are written unchanged, with no re-encoding. A null or empty array writes
			// nothing.
			if (b != null && b.length != 0) {
				if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
					File dir = new File(GlobalVariable.imgCacheDir);
					if (!dir.exists())
						dir.mkdirs();
					removeCache(); // trim the cache if it is too large
					String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
					File file = new File(filename);
					try {
						file.createNewFile();
						FileOutputStream os = new FileOutputStream(file);
						try {
							os.write(b);
						} finally {
							os.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private int freeSpaceOnSd() {
		int result = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Using double keeps block count times block size from overflowing an int. For
			// example, 100000 blocks of 4096 bytes make 409,600,000 bytes, or 390.6 MB, which
			// truncates to 390.
			double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
			result = (int) sdFreeMB;
		}

		return result;
	}

	/** convert Drawable to Bitmap **/
	public Bitmap drawableToBitmap(Drawable drawable) {
		// For example, a 100x80 drawable at density 1.5 becomes a 150x120 bitmap, and setBounds
		// stretches the drawable to fill it.
		int width = (int) (drawable.getIntrinsicWidth() * ((GlobalVariable) context.getApplicationContext()).getDensity());
		int height =(int)(drawable.getIntrinsicHeight()* ((GlobalVariable) context.getApplicationContext()).getDensity());
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		return bitmap;
	}

	
	/**
	 * Updates the files last modified to current time, this should indicate
	 * most recently used.
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * Simple LRU object cache cleanup algorithm. If file caching turned on, it
	 * will delete a certain amount of least recently used files.
	 */
	private void removeCache() {
		File dir = new File(GlobalVariable.imgCacheDir);
		File[] files = dir.listFiles();
		// listFiles returns null when the directory is missing or cannot be read.
		if (files == null) {
			return;
		}

		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		// Either limit alone triggers trimming: the directory being over 50 MB, or less than 50 MB
		// free on the card.
		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// With 10 files, (int)(4 + 1) = 5 are deleted; with 3 files, (int)2.2 = 2.
			int removeFactor = (int) (0.4 * files.length + 1);
			FileLastModifSort comparator = new FileLastModifSort();
			// Sorting is ascending by modification time, so the deleted entries are the least
			// recently written.
			Arrays.sort(files, comparator);
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Sort by last modified.
	 */
	class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			// Returning -1, 0 or 1 directly avoids the overflow a long subtraction cast to int
			// could cause.
			return arg0.lastModified() > arg1.lastModified() ? 1 : (arg0.lastModified() == arg1.lastModified() ? 0 : -1);
		}
	}

	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		long currentTime = System.currentTimeMillis();
		long fileLastModified = file.lastModified();
		// 删除过期文件 (older than three days)
		if (currentTime - fileLastModified > 259200000L) {
			file.delete();
		}
		return;
	}
	private byte[] readStream(InputStream inStream) throws Exception {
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
	
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}
	
	private Drawable Bitmap2Drawable(Bitmap b) {
		return new BitmapDrawable(b);
		
	}
	
	private Bitmap loadBitmapFromUrl(String imageUrl) {
		try {
			HttpGet httpRequest=new HttpGet(imageUrl);
			HttpParams param=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 20000);
			HttpConnectionParams.setSoTimeout(param, 90000);
			DefaultHttpClient  httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			FileUtil.saveLog("httpRet:"+httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode()==200) {
				HttpEntity httpEntity=httpResponse.getEntity();
				long size =httpEntity.getContentLength() ;
				InputStream iStrm =httpEntity.getContent();
				int len = 0;
				ByteArrayOutputStream bytestream= new ByteArrayOutputStream();
				while( (len = iStrm.read()) != -1 )
				{
					bytestream.write(len);
				}
				byte[] bytec = bytestream.toByteArray();
				iStrm.close();
				bytestream.close();
				
				return BitmapFactory.decodeByteArray(bytec, 0, bytec.length);
			}
		}catch(Exception e) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Files are found by the plain URL. Unlike the keyed overloads, callbacks here run on the
	 * worker thread, not through the handler.
	 */
	public void loadDrawable(final String imageUrl, final GalleryImageCallback callback,final GalleryImageProgressCallback progressedCallback) {
	     
	     // 同步下载或者从缓存读取, 并且更新进度
	     executorService.submit(new Runnable() {
	       @Override
	      public void run() 
	       { 
	          try
	          {
	        	 Drawable d = getJPGForSd(imageUrl);
				 if (d!= null) {
					callback.imageLoaded(d);
				}
				 else{
					 // put returns null only when no download of this URL is in flight. A
					 // concurrent second request for the same URL returns without calling back.
					 if (connectionUrl.put(imageUrl, "") == null) {
						 FileUtil.saveLog("imgload网络加载");
						 Drawable drawable=loadImageFromUrl(imageUrl,progressedCallback);
						 // The callback can receive null, for example after a non-200 response or
						 // a caught exception.
						 callback.imageLoaded(drawable);
						 if (connectionUrl.containsKey(imageUrl)) {
							// Removing the URL allows later requests to download it again.
							connectionUrl.remove(imageUrl);
						}
					}
				 }
	             
	          }
	          catch(Throwable e)
	          {
	             // Catching Throwable also wraps errors such as OutOfMemoryError, and the
	             // discarded Future holds them all the same.
	             throw new RuntimeException(e);
	          }
	       }
	     });
	  }
	
	
	/**
	 * Only the keys matter, as a set of URLs being downloaded; the empty-string values are never
	 * read.
	 */
	Map<String, String> connectionUrl = Collections.synchronizedMap(new HashMap<String, String>());
	
	
	protected Drawable loadImageFromUrl(String imageUrl,GalleryImageProgressCallback progressedCallback) {
		FileUtil.saveLog("loading img from url ");
		try {
			if (context != null) {
				try{
					HttpGet httpRequest=new HttpGet(imageUrl);
					HttpParams param=new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(param, 20000);
					HttpConnectionParams.setSoTimeout(param, 90000);
					// The params go into the client here, so the 20 s connect and 90 s read
					// timeouts apply.
					DefaultHttpClient  httpclient=new DefaultHttpClient(param);
					HttpResponse httpResponse=httpclient.execute(httpRequest);
					FileUtil.saveLog("httpRet:"+httpResponse.getStatusLine().getStatusCode());
					BitmapDrawable bd=null;
					if (httpResponse.getStatusLine().getStatusCode()==200) {
						HttpEntity httpEntity=httpResponse.getEntity();
						long size =httpEntity.getContentLength() ;
						InputStream iStrm =httpEntity.getContent();
						int len = 0;
						long hasRead = 0;
						int temp = 0;
						ByteArrayOutputStream bytestream= new ByteArrayOutputStream();
						try {
							while( (len  = iStrm.read()) != -1 )
							{
								bytestream.write(len);
								hasRead++;
								// For example, a size of 2000 gives 25 after 500 bytes. Progress
								// is reported only when the integer percent changes, and not at
								// all when the length is unknown (-1) or zero.
								if(size > 0 && temp != (int)(hasRead * 100 / size))
								{
									temp = (int)(hasRead * 100 / size);
									progressedCallback.progressed((int)(hasRead * 100 / size));
								}
							}
						} finally {
							iStrm.close();
						}
						byte[] bytec = bytestream.toByteArray();
						bytestream.close();
						
						// The image is decoded back from the saved file. If saving was skipped
						// (card not mounted or under 50 MB free), it is decoded from the bytes.
						saveBytesToSd(bytec, imageUrl);
						// The cast expects createFromPath to yield a BitmapDrawable for a decoded
						// bitmap file.
						bd=(BitmapDrawable) getJPGForSd(imageUrl);
						if (bd == null) {
							Bitmap bitmap = Bytes2Bimap(bytec);
							bd = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
						}
					}
					// A status other than 200 leaves bd null, and null is returned.
					return bd;
				}catch(ClientProtocolException e) {e.printStackTrace();}
				catch(IOException e){e.printStackTrace();}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// With no context, the image is decoded straight from the stream, without
				// progress, timeouts or disk saving.
				return Drawable.createFromStream(new URL(imageUrl).openStream(), "image.png");	
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void loadImageFromSdcache(final String url, final GalleryImageCallback callback)
	{
		// 直接以异步方式获取图片, 不需要其它线程功能
	      executorService.submit(new Runnable()
	      {
	         @Override
	         public void run()
	         {
	            // This path reads the disk only. On a miss, the callback is never invoked.
	            Drawable d = getJPGForSd(url);
				 if (d!= null) {
					callback.imageLoaded(d);
				}
	         }
	      });
	}
}
