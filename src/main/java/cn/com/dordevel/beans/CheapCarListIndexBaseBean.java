/*
 * Extends BaseJsonBean with one CheapCarListBean, which groups region and brand filter entries
 * with a list of CheapCarBean. Regions and brands share the RegionOrBrandBean shape of id, name
 * and default_show flag.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class CheapCarListIndexBaseBean extends BaseJsonBean {

    /**
     * Has no setter, so it is null unless written directly.
     */
    private CheapCarListBean data;

    public CheapCarListBean getData() {
        return data;
    }

    /**
     * Inner class, so each instance is tied to an enclosing CheapCarListIndexBaseBean; the same
     * type serves both the region and the brand lists.
     */
    public class RegionOrBrandBean {
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDefault_show() {
            return default_show;
        }

        public void setDefault_show(boolean default_show) {
            this.default_show = default_show;
        }

        private String id;
        private String name;
        private boolean default_show;
    }

    /**
     * Its three lists are independent; nothing here keeps them in step or checks them for null.
     */
    public class CheapCarListBean {
        public ArrayList<RegionOrBrandBean> getRegions() {
            return regions;
        }

        public void setRegions(ArrayList<RegionOrBrandBean> regions) {
            this.regions = regions;
        }

        public ArrayList<RegionOrBrandBean> getBrands() {
            return brands;
        }

        public void setBrands(ArrayList<RegionOrBrandBean> brands) {
            this.brands = brands;
        }

        public ArrayList<CheapCarBean> getCheap_cars() {
            return cheap_cars;
        }

        public void setCheap_cars(ArrayList<CheapCarBean> cheap_cars) {
            this.cheap_cars = cheap_cars;
        }

        private ArrayList<RegionOrBrandBean> regions;
        private ArrayList<RegionOrBrandBean> brands;
        private ArrayList<CheapCarBean> cheap_cars;
    }
}
