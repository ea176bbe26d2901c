/*
 * Marks a request that failed authentication, optionally carrying the server response, or a
 * message and cause, up to VolleyError.
 */
package cn.com.dordevel.util.volley;

/**
 * 身份验证失败（服务器返回401或403）
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
        super();
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(String message, Throwable reason) {
        super(message, reason);
    }
}
