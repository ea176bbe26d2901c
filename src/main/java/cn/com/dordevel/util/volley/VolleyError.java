/*
 * Base exception for request failures, optionally carrying the server's NetworkResponse. Only the
 * constructor that takes a NetworkResponse sets it; every other constructor leaves it null and
 * passes its message or cause to Exception.
 */
package cn.com.dordevel.util.volley;

/**
 * 所有请求错误的基类
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /** 服务器的响应，没有响应时为null */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
