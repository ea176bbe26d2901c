package cn.com.dordevel.util.volley;

/**
 * 封装响应或错误
 * @param <T> 由缓存处理后的解析响应类型
 */
public class Response<T> {

    /**请求正常返回的回调接口*/
    public interface Listener<T> {
        /** 调用成功交付请求结果。*/
        public void onResponse(T response);
    }

    /**请求返回错误的回调接口*/
    public interface ErrorListener {
        /**错误信息回掉 */
        public void onErrorResponse(VolleyError error);
    }

    /**
     * 创建一个成功的响应。
     * @param result 返回的结果
     * @param cacheEntry 要缓存的数据
     * @return 成功的响应
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 创建一个失败的响应。
     * @param error 返回的结果对象想要满足Request。
     * @return 失败的响应
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** 解析后的结果，出错时为null。*/
    public final T result;

    /** 缓存元数据发送回来。*/
    public final Cache.Entry cacheEntry;

    /** 详细的错误 (如果有错误)。 */
    public final VolleyError error;

    /**当这个响应标志着一个中间响应，这是中间结果将跟随一个最终的。*/
    public boolean intermediate = false;

    /** return 返回此回应是否成功 */
     
    public boolean isSuccess() {
        // Success depends only on error. A success response may still carry a null result.
        return error == null;
    }


    /**
     * Success path. error is null here, so isSuccess() holds even when result is null.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * Failure path. result and cacheEntry are null, so a failed response carries no cache entry.
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
