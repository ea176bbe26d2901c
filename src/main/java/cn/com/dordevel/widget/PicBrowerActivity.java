/*
 * Shows one image full screen from a local file path passed in the intent extras. A background
 * thread decodes the file and posts to a main-thread handler: what 1 shows the bitmap, and what 2
 * either loads the same string through the shared AsyncImageLoader or shows an error and closes.
 * finish and onDestroy recycle the bitmap and set isFinish while holding the activity's lock. The
 * worker checks the same flag under that lock, so a bitmap decoded after closing is recycled
 * rather than shown. Tapping the image closes the screen.
 */
package cn.com.dordevel.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.photoview.PhotoView;
import cn.com.dordevel.widget.photoview.PhotoViewAttacher;

import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class PicBrowerActivity extends Activity {
    private PhotoView img;
    private Handler handler;
    private Bitmap bitmap;
    private ProgressBar progressBarLoad;

    private String realUrl;
    /**
     * Set once the screen is closing. It is read by the worker and the decoder so that late
     * results are thrown away.
     */
    private boolean isFinish = false;

    /**
     * When true, a missing or unreadable file falls back to network loading instead of a toast and
     * finish.
     */
    private boolean load_http_url = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "operationdetailtoimage");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_brower);
        Bundle bundle = this.getIntent().getExtras();
        // Assumes the intent has extras. getJPGForSd treats realUrl as a file path, and loadImage
        // treats it as an address.
        realUrl = bundle.getString("realUrl");
        load_http_url = bundle.getBoolean("load_http_url", false);

        // Created on the main thread, so its messages run there, where views may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://图片并成功获取
                        try {
                            img.setImageBitmap(bitmap);
                            img.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://图片不存在或图片读取失败
                        // The fallback draws into the same PhotoView but never sets the bitmap
                        // field, so finish does not recycle that image.
                        if (load_http_url) {
                            loadImage(realUrl, img);
                        } else {
                            Toast.makeText(PicBrowerActivity.this, "图片读取失败", Toast.LENGTH_LONG).show();
                            PicBrowerActivity.this.finish();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        // The decoding thread that init starts answers through the handler, so it comes after it.
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the decoded bitmap again after a configuration change, unless a visible progress
        // bar shows that loading is still under way.
        if (progressBarLoad == null || progressBarLoad.getVisibility() != View.VISIBLE) {
            if (bitmap != null) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    private void init() {
        img = (PhotoView) this.findViewById(R.id.img);

        img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                finish();

            }
        });

        // Decoding runs here to keep file reading off the main thread.
        new Thread() {
            @Override
            public void run() {
                Bitmap decoded = getJPGForSd(realUrl);
                // If finish already ran, the result is recycled and dropped. Otherwise it is
                // stored so that finish or onDestroy can recycle it later.
                synchronized (PicBrowerActivity.this) {
                    if (isFinish) {
                        if (decoded != null) {
                            decoded.recycle();
                        }
                        return;
                    }
                    bitmap = decoded;
                }
                if (decoded != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    if (bitmap == null) {
                        // Sends the failure message only while the screen is still open, so the
                        // fallback or toast does not run after closing.
                        if (!isFinish) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }

            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns null for an empty url, a missing file, any Throwable while decoding (including
     * OutOfMemoryError), or a screen that closed during the decode.
     */
    private Bitmap getJPGForSd(String url) {
        Bitmap bitmapimg = null;

        if (StringUtils.isEmpty(url)) {
            FileUtil.saveLog("url is null");
        } else {
            String cache = url;
            if (!Util.isFileExists(cache)) {
                FileUtil.saveLog("cache is not exist");

            } else {
                FileInputStream is = null;
                try {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // Purgeable, shareable decoding lets pixel memory be reclaimed on older
                    // platforms, which lowers the risk of running out of memory on large images.
                    op.inPurgeable = true;//防止空间报异常
                    op.inInputShareable = true;
                    is = new FileInputStream(cache);
                    bitmapimg = BitmapFactory.decodeStream(is, null, op);
                    // Closing during a long decode frees the new bitmap at once instead of handing
                    // it back.
                    if (isFinish) {
                        if (bitmapimg != null) {
                            bitmapimg.recycle();
                        }
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome: it asks for garbage collection and closes the stream
                    // if it was opened.
                    System.gc();
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmapimg;
    }

    @Override
    public void finish() {
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            isFinish = true;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers a destroy that did not go through finish. After finish has run, bitmap is already
        // null, so nothing is recycled twice.
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            isFinish = true;
        }

    }

    /**
     * Uses the application-wide loader from GlobalVariable, tagging the request with this class's
     * name. The callback makes the view visible and sets the loaded drawable.
     */
    private void loadImage(String url, final ImageView imageView) {
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) getApplication()).getAsyncImageLoader();

        asyncImageLoader.loadDrawable(url, this.getClass().getName(),
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }
}
