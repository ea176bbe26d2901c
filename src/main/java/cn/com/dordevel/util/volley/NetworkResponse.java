/*
 * Holds a response's status code, body bytes and headers in final fields.
 */
package cn.com.dordevel.util.volley;

import java.util.Collections;
import java.util.Map;

/**
 * 服务器返回的原始响应
 */
public class NetworkResponse {
    /** HTTP状态码 */
    public final int statusCode;

    /** 响应体 */
    public final byte[] data;

    /** 响应头 */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        // null headers become a shared empty map that rejects changes, so readers need no null
        // check.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }
}
