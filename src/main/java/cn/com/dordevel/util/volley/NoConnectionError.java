/*
 * A NetworkError subtype, built bare or wrapping the Throwable that caused it.
 */
package cn.com.dordevel.util.volley;

/**
 * 表示网络已关闭或重试之前所有路由的显示和消耗。
 */
public class NoConnectionError extends NetworkError {
	public NoConnectionError() {
		super();
	}

	public NoConnectionError(Throwable reason) {
		super(reason);
	}
}
