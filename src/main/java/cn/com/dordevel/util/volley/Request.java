/*
 * Base for a request: holds the method, URL, error listener, tag, retry policy and a cancel flag,
 * and builds a form-encoded body from getParams. Subclasses implement parseNetworkResponse to turn
 * raw bytes into a Response, and deliverResponse to hand over the result. Errors go to the
 * listener given at construction. The timeout is read from the retry policy, so replacing the
 * policy also changes the timeout.
 */
package cn.com.dordevel.util.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * 网络请求的基类，子类负责解析响应和分发结果
 * @param <T> 解析后的结果类型
 */
public abstract class Request<T> {

    /** 请求方式 */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    /**
     * Each request gets its own policy instance, because the policy counts retries.
     */
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    /**
     * volatile so that a cancel made on one thread is seen by another thread calling isCanceled.
     */
    private volatile boolean mCanceled = false;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** 设置标记，用于RequestQueue.cancelAll(tag) */
    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** 当前超时（毫秒） */
    public final int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    /** 取消请求，取消后不再分发结果 */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** 请求头 */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** POST/PUT的表单参数，没有时返回null */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return "UTF-8";
    }

    public String getBodyContentType() {
        // Overriding getParamsEncoding changes both this header and the body bytes, keeping the
        // two in step.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** 请求体，默认是getParams()的表单编码 */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // null or empty params mean no body at all, rather than an empty one.
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns spaces into + and escapes & and =. For example, a="x y" and
                // b="1&2" give a=x+y&b=1%262, in the map's iteration order. A null value makes
                // encode throw NullPointerException.
                sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            }
            return sb.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name is rethrown as an unchecked exception.
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    /** 在工作线程中解析服务器响应 */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** 在主线程中分发解析结果 */
    protected abstract void deliverResponse(T response);

    /** 在主线程中分发错误 */
    public void deliverError(VolleyError error) {
        // With a null listener, errors are silently dropped.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
