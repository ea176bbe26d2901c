/*
 * Extends BaseJsonBean with a getter-only list of ContrastCarNewBean entries.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class ContrastCarDataBean extends BaseJsonBean {

    private List<ContrastCarNewBean> data;

    public List<ContrastCarNewBean> getData() {
        return data;
    }

}
