/*
 * Shared status header: success flag, numeric error code and message; getErrcode and getErrmsg
 * read error_code and message.
 */
package cn.com.dordevel.beans;

public class BaseJsonBean {

    private boolean result;
    private int error_code;
    private String message;

    public boolean isResult() {
        return result;
    }

    public int getErrcode() {
        return error_code;
    }

    public String getErrmsg() {
        return message;
    }


}
