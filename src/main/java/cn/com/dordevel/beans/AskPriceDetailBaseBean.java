/*
 * Carries one AskPriceDetailBean as its read-only data payload.
 */
package cn.com.dordevel.beans;

public class AskPriceDetailBaseBean extends BaseJsonBean {
    private AskPriceDetailBean data;

    public AskPriceDetailBean getData() {
        return data;
    }
}
