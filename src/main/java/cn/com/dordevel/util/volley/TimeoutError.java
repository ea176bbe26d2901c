package cn.com.dordevel.util.volley;

/***
 * Indicate the connection or read time out
 */
public class TimeoutError extends VolleyError {
}
