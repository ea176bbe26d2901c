/*
 * Carries a BalanceDataBean as the read-only data payload.
 */
package cn.com.dordevel.beans;

public class BalanceDataBaseBean extends BaseJsonBean {

    private BalanceDataBean data;

    public BalanceDataBean getData() {
        return data;
    }

}
