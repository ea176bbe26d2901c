/*
 * Signals a request that got no server response, optionally wrapping the cause.
 */
package cn.com.dordevel.util.volley;

/**
 * 网络连接出错（没有得到服务器的响应）
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
