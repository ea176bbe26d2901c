package cn.com.dordevel.util.volley.toolbox;

import cn.com.dordevel.util.volley.AuthFailureError;
import cn.com.dordevel.util.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 抽象一个HTTP堆栈.java
 */
public interface HttpStack {
    /**
     * 当前请求处理
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
