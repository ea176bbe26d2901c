package cn.nordedor.tapsterlib.api.model;

/**
 * RESTFul API Server统一返回格式
 *  {"data":{},"result":true}
 */
public class ApiModel<T> {
    /**
     * 返回结果代码
     * true：成功
     * false：失败
     */
    public boolean result;

    /**
     * 数据,如果没有则为null
     */
    public T data;
}
