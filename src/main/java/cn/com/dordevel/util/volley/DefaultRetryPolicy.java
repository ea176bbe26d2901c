/*
 * Tracks the retry count and the timeout for one request. Each retry call either rethrows the
 * error once the limit is reached, or counts the attempt and grows the timeout. The state changes
 * with every retry, so each policy instance belongs to a single request.
 */
package cn.com.dordevel.util.volley;

/**
 * 默认重试策略：每次重试超时时间按倍数增加
 */
public class DefaultRetryPolicy implements RetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * @param initialTimeoutMs 初始超时（毫秒）
     * @param maxNumRetries 最大重试次数
     * @param backoffMultiplier 超时增长倍数
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        if (mCurrentRetryCount >= mMaxNumRetries) {
            throw error;
        }
        mCurrentRetryCount++;
        // Adds the timeout times the multiplier. With the defaults of 2500 ms and 1.0, the one
        // allowed retry raises the timeout to 5000 ms, and a second retry call rethrows.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
    }
}
