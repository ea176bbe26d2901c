/*
 * Creates a request queue whose requests go out through HurlNetwork and whose results arrive on
 * the main thread.
 */
package cn.com.dordevel.util.volley.toolbox;

import android.content.Context;

import cn.com.dordevel.util.volley.RequestQueue;

public class Volley {
    /**
     * 创建一个请求队列，请求通过HttpURLConnection发出
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new HurlNetwork());
    }
}
