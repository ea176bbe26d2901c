/*
 * Extends BaseJsonBean with a getter-only list of DealerListBean entries.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class DealerListBaseBean extends BaseJsonBean {

    private List<DealerListBean> data;

    public List<DealerListBean> getData() {
        return data;
    }
}
