/*
 * Extends BaseJsonBean with a list of CheapCarBean that has a getter but no setter.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class CheapCarListBaseBean extends BaseJsonBean {
    private ArrayList<CheapCarBean> data;

    public ArrayList<CheapCarBean> getData() {
        return data;
    }
}
