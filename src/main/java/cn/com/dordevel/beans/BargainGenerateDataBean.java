/*
 * Carries a BargainGenerateBean as the read-only data payload.
 */
package cn.com.dordevel.beans;

public class BargainGenerateDataBean extends BaseJsonBean {

    private BargainGenerateBean data;

    public BargainGenerateBean getData() {
        return data;
    }

}
