/*
 * Background service started with onStart. It resets the static serviceTime, creates an HTTP
 * helper, fetches the activity and notification managers, and posts getDataTask on its handler
 * after a delay. onDestroy removes that pending task.
 */
package cn.com.dordevel;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.HttpConnectionUtil;

public class MessageService extends Service {
	private HttpConnectionUtil httpConnection;
	private static final String TAG = "cn.com.dordevel.message.MessageService.";
	private static final String PACKAGE_NAME = "cn.com.dordevel";
	private ActivityManager amr = null;
	private NotificationManager nm = null;
	/**
	 * Chooses the delay: 10 s when true, otherwise two minutes.
	 */
	private boolean test_mode = false;
	public static long serviceTime = 0;

	@Override
	public void onStart(Intent intent, int startId) {
		FileUtil.saveLog(TAG + "服务开始");
		serviceTime = 0;
		getInstance();
	}

	private void getInstance() {
		httpConnection = new HttpConnectionUtil();
		amr = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		nm = ((GlobalVariable) getApplication()).getNm();
		if (test_mode) {
			handler.postDelayed(getDataTask, 10000);

		} else {
			// 60 * 2 * 1000 = 120000 ms.
			handler.postDelayed(getDataTask, 60 * 2 * 1000);
		}

	}

	private Runnable getDataTask = new Runnable() {
		public void run() {
		}

	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes the delayed task so it does not run after the service is gone.
		handler.removeCallbacks(getDataTask);
		FileUtil.saveLog(TAG + "Server destory");
		super.onDestroy();
	}

}
