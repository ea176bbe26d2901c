/*
 * Carries a BargainDemandDataBean as its read-only data payload.
 */
package cn.com.dordevel.beans;

public class BargainDemandBean extends BaseJsonBean {
    private BargainDemandDataBean data;

    public BargainDemandDataBean getData() {
        return data;
    }
}
