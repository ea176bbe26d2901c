/*
 * Holds no state; its only member is an empty public constructor.
 */
package cn.com.dordevel.util;

/**
 * HTTP连接工具（MessageService持有其实例，目前没有调用的方法）
 */
public class HttpConnectionUtil {

	public HttpConnectionUtil() {
	}
}
