/*
 * Wraps a list of AppointMaintainDealerBean entries as the data field of a BaseJsonBean subclass,
 * with a plain getter and setter.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class AppointMaintainDealerBaseBean extends BaseJsonBean {
    private List<AppointMaintainDealerBean> data;

    public List<AppointMaintainDealerBean> getData() {
        return data;
    }

    public void setData(List<AppointMaintainDealerBean> data) {
        this.data = data;
    }

}
