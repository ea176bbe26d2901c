/*
 * Extends BaseJsonBean with a list of DiscussQueryItemBean entries that can be read and replaced
 * through plain accessors.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class DiscussQueryBean extends BaseJsonBean {

    private List<DiscussQueryItemBean> data;

    public List<DiscussQueryItemBean> getData() {
        return data;
    }

    public void setData(List<DiscussQueryItemBean> data) {
        this.data = data;
    }

}
