/*
 * Extends BaseJsonBean with a list of groups, each pairing a string key with its list of
 * ChooseMyCarBrandBean; the outer list has only a getter.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class ChooseMyCarBrandBaseBean extends BaseJsonBean {
    private ArrayList<ChooseMyCarBrandDataBean> data;

    public ArrayList<ChooseMyCarBrandDataBean> getData() {
        return data;
    }

    /**
     * Inner class, so instances need an enclosing ChooseMyCarBrandBaseBean.
     */
    public class ChooseMyCarBrandDataBean {
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ArrayList<ChooseMyCarBrandBean> getBrands() {
            return brands;
        }

        public void setBrands(ArrayList<ChooseMyCarBrandBean> brands) {
            this.brands = brands;
        }

        private String key;
        private ArrayList<ChooseMyCarBrandBean> brands;
    }
}
