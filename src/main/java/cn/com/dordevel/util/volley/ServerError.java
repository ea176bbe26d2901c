package cn.com.dordevel.util.volley;

/**
 * Indicates that the server responded with an error response.
 */
public class ServerError extends VolleyError {
    /**
     * Passes the server's response to VolleyError. The no-arg form carries none.
     */
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
