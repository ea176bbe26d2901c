/*
 * VolleyError subtype that GsonRequest uses for undecodable responses and server-reported errors;
 * each constructor passes straight to VolleyError.
 */
package cn.com.dordevel.util.http;

import cn.com.dordevel.util.volley.NetworkResponse;
import cn.com.dordevel.util.volley.VolleyError;

/**
 * json转换错误
 *
 */
public class GsonParseError extends VolleyError {

	public GsonParseError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public GsonParseError(Throwable cause) {
		super(cause);
	}

	public GsonParseError(String exceptionMessage) {
		super(exceptionMessage);
	}

}
