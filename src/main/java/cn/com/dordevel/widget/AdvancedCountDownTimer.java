/*
 * Counts elapsed time in fixed steps and reports it through overridable callbacks, with pause,
 * resume, cancel and seek. Public methods change state under the object's lock and post messages
 * to an inner Handler. The Handler takes the same lock and runs executeRun, executePause or
 * executeCancel, and executeRun schedules the next step, so ticks form a chain of delayed
 * messages. A total of zero runs untimed, ticking with percentage 0 until paused or cancelled. The
 * Handler binds to the Looper of the thread that builds the timer, and its callbacks run there.
 */
package cn.com.dordevel.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * 自定义的计时器抽象类，比原Android系统的更强大，因为它支持pause，resume，seek等操作
 * 
 */
public class AdvancedCountDownTimer {
	public static final String TAG = AdvancedCountDownTimer.class
			.getSimpleName();

	private static final int MESSAGE_RUN = 1;

	private static final int MESSAGE_PAUSE = 2;

	private static final int MESSAGE_CANCEL = 3;

	/**
	 * 计次数据（总长度，单位为毫秒）
	 */
	private final long mTotalMillis;

	/**
	 * 取样间隔
	 */
	private final long mIntervalMillis;

	/**
	 * 标志计时器是否运行
	 */
	private boolean isRunning;

	/**
	 * 标志计时器是否已开始
	 */
	private boolean isLaunched;

	/**
	 * 计次内部句柄
	 */
	private Handler mHandler;

	/**
	 * 标注已经跑了多长的时间（单位为毫秒）
	 */
	private long mElapsedMillis;

	/**
	 * 标注包括暂停在内的真实的时间（绝对值，单位为毫秒）
	 */
	private long mRealElapsedMillis;

	/**
	 * 计次开始的时间
	 */
	private long mStartTime;

	/**
	 * 
	 * @param millisInFuture
	 *            计次数据（总长度，单位为毫秒）
	 * @param countDownInterval
	 *            取样间隔
	 */
	public AdvancedCountDownTimer(long millisInFuture, long countDownInterval) {
		mTotalMillis = millisInFuture;
		mIntervalMillis = countDownInterval;
		mHandler = new HandlerExt(this);
	}

	/**
	 * 开始计时器，直到所有的时间计完
	 */
	public final synchronized void start() {
		// A negative total reports onFinish right away. The timer is not launched.
		if (mTotalMillis < 0) {
			onFinish();
			return;
		}
		isLaunched = true;
		isRunning = true;
		mElapsedMillis = 0;
		mRealElapsedMillis = 0;
		// Marks the start of the current running stretch. pause and cancel add the time since this
		// point to mRealElapsedMillis.
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_RUN),
				mIntervalMillis);
	}

	/**
	 * 暂停计时器
	 */
	public final synchronized void pause() {
		if (isLaunched && isRunning) {
			mHandler.removeMessages(MESSAGE_RUN);
			isRunning = false;
			// Real elapsed time counts only running stretches. Zeroing mStartTime marks that no
			// stretch is open.
			mRealElapsedMillis += SystemClock.elapsedRealtime() - mStartTime;
			mStartTime = 0;
			// Posted at the front of the queue so that onPause is reported before anything else
			// still queued.
			mHandler.sendMessageAtFrontOfQueue(mHandler
					.obtainMessage(MESSAGE_PAUSE));
		}
	}

	/**
	 * 恢复计时器
	 */
	public final synchronized void resume() {
		if (isLaunched && !isRunning) {
			mHandler.removeMessages(MESSAGE_PAUSE);
			isRunning = true;
			mStartTime = SystemClock.elapsedRealtime();
			// RUN goes to the front, so executeRun runs right away and adds one interval to
			// mElapsedMillis before the regular delays resume.
			mHandler.sendMessageAtFrontOfQueue(mHandler
					.obtainMessage(MESSAGE_RUN));
		}
	}

	/**
	 * 取消计时器
	 */
	public final synchronized void cancel() {
		if (isLaunched) {
			mHandler.removeMessages(MESSAGE_RUN);
			mHandler.removeMessages(MESSAGE_PAUSE);
			isLaunched = false;
			// A paused timer already added its last stretch in pause, so adding it here again
			// would count it twice.
			if (isRunning) {
				mRealElapsedMillis += SystemClock.elapsedRealtime() - mStartTime;
			}
			isRunning = false;
			mStartTime = 0;
			mHandler.sendMessageAtFrontOfQueue(mHandler
					.obtainMessage(MESSAGE_CANCEL));
		}
	}

	/**
	 * 设置当前的时间节点为总时长的百分比(不适用于未计次数据)
	 * 
	 * @param value
	 *            百分比0-100
	 */
	public final synchronized void seek(int value) {
		if (mTotalMillis > 0) {
			// Example: value 50 with a 10000 ms total sets both counts to 5000 ms. A zero or
			// negative total leaves everything unchanged.
			mElapsedMillis = value * mTotalMillis / 100;
			mRealElapsedMillis = mElapsedMillis;
			if (isLaunched && isRunning) {
				// Restarts the measurement from the seek point, which is already counted above.
				mStartTime = SystemClock.elapsedRealtime();
			}
		}
	}

	/**
	 * 计时器是否被开始启动
	 * 
	 * @return
	 */
	public boolean isLaunched() {
		return isLaunched;
	}

	/**
	 * 判断计次器是否在运行中
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return isRunning;
	}

	private void executeRun() {
		mElapsedMillis += mIntervalMillis;
		if (mTotalMillis == 0) {
			long tickStartTime = SystemClock.elapsedRealtime();
			// 总的时长为0，表示为未计次数据
			onTick(mTotalMillis, mElapsedMillis, 0);
			long tickElapsedMillis = SystemClock.elapsedRealtime()
					- tickStartTime;
			// Subtracting the time onTick took keeps steps on the interval grid. If onTick ran
			// past the interval, whole intervals are added back: interval 1000 and a 1300 ms tick
			// give a delay of 700.
			long delay = mIntervalMillis - tickElapsedMillis;
			while (delay < 0)
				delay += mIntervalMillis;

			mHandler.sendEmptyMessageDelayed(MESSAGE_RUN, delay);
		} else {
			if (mTotalMillis > mElapsedMillis) {
				if (mTotalMillis - mElapsedMillis >= mIntervalMillis) {
					long tickStartTime = SystemClock.elapsedRealtime();
					// The percentage uses integer division, so 3000 of 10000 ms gives 30.
					onTick(mTotalMillis, mElapsedMillis, Long
							.valueOf(
									(100L * mElapsedMillis / mTotalMillis))
							.intValue());
					long tickElapsedMillis = SystemClock.elapsedRealtime()
							- tickStartTime;
					long delay = mIntervalMillis - tickElapsedMillis;
					while (delay < 0)
						delay += mIntervalMillis;

					mHandler.sendEmptyMessageDelayed(MESSAGE_RUN, delay);
				} else {
					// Less than one interval remains, so the next step waits only for that
					// remainder. With a total of 10000 and 9500 elapsed it waits 500 ms, and the
					// next run passes the total and calls onFinish.
					long delay = mTotalMillis - mElapsedMillis;
					mHandler.sendEmptyMessageDelayed(MESSAGE_RUN, delay);
				}
			} else {
				onFinish();
			}
		}
	}

	private void executePause() {
		onPause(mTotalMillis, mElapsedMillis, mRealElapsedMillis);
	}
	
	private void executeCancel() {
		onCancel(mTotalMillis, mElapsedMillis, mRealElapsedMillis);
	}

	/**
	 * 设置每个“节拍”后的回调.
	 * 
	 * @param millisUntilFinished
	 *            倒计时的总长度
	 * @param elapsedMillis
	 *            已经历的时间
	 * @param percentage
	 *            当前已经历的时间节点的整体百分比
	 */
	public void onTick(long millisUntilFinished, long elapsedMillis,
			int percentage) {
	}

	/**
	 * 暂停计次后的回调
	 * 
	 * @param millisUntilFinished
	 * @param elapsedMillis
	 * @param realElapsedMillis
	 */
	public void onPause(long millisUntilFinished, long elapsedMillis, long realElapsedMillis) {
	}

	/**
	 * 取消计次后的回调
	 * @param millisUntilFinished
	 * @param elapsedMillis
	 * @param realElapsedMillis
	 */
	public void onCancel(long millisUntilFinished, long elapsedMillis, long realElapsedMillis) {
	}
	
	/**
	 * 计次完成后的回调
	 */
	public void onFinish() {
	}

	/**
	 * Holds the timer through a WeakReference, so pending messages do not keep it alive, and once
	 * it is collected its messages are dropped. Locking on the timer matches the lock taken by its
	 * synchronized methods.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<AdvancedCountDownTimer> timerWeakReference;

		public HandlerExt(AdvancedCountDownTimer countDownTimer) {
			super();
			timerWeakReference = new WeakReference<AdvancedCountDownTimer>(
					countDownTimer);
		}

		@Override
		public void handleMessage(Message msg) {
			AdvancedCountDownTimer countDownTimer = timerWeakReference.get();
			if (countDownTimer != null) {
				synchronized (countDownTimer) {
					switch (msg.what) {
					case MESSAGE_RUN:
						countDownTimer.executeRun();
						break;
					case MESSAGE_PAUSE:
						countDownTimer.executePause();
						break;
					case MESSAGE_CANCEL:
						countDownTimer.executeCancel();
					default:
						break;
					}
				}
			}
		}
	}
}
