package cn.com.dordevel.util.volley;

/**
 * 网络处理一个Request.java
 */
public interface Network {
    /**
     * 同步执行服务器请求
     * @param request 来执行的请求
     * @return 指定的服务器的响应数据
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;

}
