package cn.com.dordevel.util.volley.toolbox;

import cn.com.dordevel.util.volley.AuthFailureError;

/**
 * 一个接口进行身份验证.java
 */
public interface Authenticator {

    /**
     * 同步检索授权令牌。 
     */
    public String getAuthToken() throws AuthFailureError;

    /** 通过提供的身份验证令牌的调用以使它无效。 */
    public void invalidateAuthToken(String token);
}
