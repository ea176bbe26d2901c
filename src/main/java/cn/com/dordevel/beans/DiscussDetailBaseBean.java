/*
 * Extends BaseJsonBean with one DiscussDetailBean, readable only through getData.
 */
package cn.com.dordevel.beans;

public class DiscussDetailBaseBean extends BaseJsonBean {

    private DiscussDetailBean data;

    public DiscussDetailBean getData() {
        return data;
    }

}
