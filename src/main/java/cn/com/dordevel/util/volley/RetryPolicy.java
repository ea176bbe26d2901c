package cn.com.dordevel.util.volley;

/**
 * 重试策略.java
 */
public interface RetryPolicy {
    /**
     * 返回的当前超时（用于日志）。
     */
    public int getCurrentTimeout();

    /**返回当前重试次数 */
    public int getCurrentRetryCount();

    /** 试图重试请求，首先检查是否达到了最大重试次数 */
	public void retry(VolleyError error) throws VolleyError;
}
