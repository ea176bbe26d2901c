/*
 * Extends BaseJsonBean with a getter-only list of DiscussMainBean entries.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class DiscussMainBaseBean extends BaseJsonBean {

    private List<DiscussMainBean> data;

    public List<DiscussMainBean> getData() {
        return data;
    }

}
