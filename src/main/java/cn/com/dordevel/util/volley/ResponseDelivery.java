package cn.com.dordevel.util.volley;

/**
 * 将交付封装到调用线程（通常是主线程）的响应结果和错误。
 */
public interface ResponseDelivery {
    /**
     * 解析和发送交付。
     * @param request 请求发出
     * @param response 解析响应来自网络
     * @param runnable 替代执行交付正常的行动，或者空
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * 解析和发送正常响应。
     * @param request 请求发出
     * @param response 解析响应来自网络
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * 分析或者解析time-out /取消/失败，交付正常的反应或者。
     * @param request 请求发出
     * @param error 错误下
     */
    public void postError(Request<?> request, VolleyError error);
}
