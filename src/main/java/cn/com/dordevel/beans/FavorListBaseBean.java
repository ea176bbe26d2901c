/*
 * Holds, in data, three lists: regions and brands, both of RegionOrBrandBean, and promotions of
 * FavorListContentBean; data has no setter, so it is filled only from inside the class or by
 * reflection.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class FavorListBaseBean extends BaseJsonBean {
	private FavorListDataBean data;

	public FavorListDataBean getData() {
		return data;
	}
	
	/**
	 * A non-static inner class, so code outside must create it through an enclosing instance, as
	 * in outer.new FavorListDataBean().
	 */
	public class FavorListDataBean{
		private ArrayList<RegionOrBrandBean> regions;
		private ArrayList<RegionOrBrandBean> brands;
		private ArrayList<FavorListContentBean> promotions;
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
		public ArrayList<FavorListContentBean> getPromotions() {
			return promotions;
		}
		public void setPromotions(ArrayList<FavorListContentBean> promotions) {
			this.promotions = promotions;
		}
	}
	
	/**
	 * One entry type serves both the regions and the brands lists; default_show reads false until
	 * set.
	 */
	public class RegionOrBrandBean{
		private String id;
		private String name;
		private boolean default_show;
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
	}

	
}
