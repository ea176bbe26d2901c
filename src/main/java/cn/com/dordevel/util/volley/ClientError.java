/*
 * A ServerError subtype, built with or without the NetworkResponse it carries.
 */
package cn.com.dordevel.util.volley;

/**
 * 客户端错误.java
 */
public class ClientError extends ServerError {
    public ClientError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ClientError() {
        super();
    }
}
