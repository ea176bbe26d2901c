/*
 * Wraps a response whose data is a list of WithMeListBean entries.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class WithMeBaseBean extends BaseJsonBean {
    private List<WithMeListBean> data;
    public List<WithMeListBean> getData() {
        return data;
    }
}
