/*
 * Response holder for the special-car home page. data holds two filter lists that share the
 * RegionOrBrandBean type, and the list of SpecialModelBean cars, all as ArrayList.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 特价车首页：data 含可选地区、品牌和特价车列表
 */
public class SpecialCarListBaseBean extends BaseJsonBean {
	private SpecialCarListBean data;

	public SpecialCarListBean getData() {
		return data;
	}

	public class SpecialCarListBean {
		private ArrayList<RegionOrBrandBean> regions;
		private ArrayList<RegionOrBrandBean> brands;
		private ArrayList<SpecialModelBean> special_models;

		public ArrayList<RegionOrBrandBean> getRegions() {
			return regions;
		}
		public ArrayList<RegionOrBrandBean> getBrands() {
			return brands;
		}
		public ArrayList<SpecialModelBean> getSpecial_models() {
			return special_models;
		}
	}

	/** 地区或品牌筛选项 */
	public class RegionOrBrandBean {
		private String id;
		private String name;
		/**
		 * A flag on each option; nothing in this class limits how many options in one list can set
		 * it.
		 */
		private boolean default_show;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public boolean isDefault_show() {
			return default_show;
		}
	}
}
