/*
 * Wraps a response whose data is a flat list of HotBrandBean items, each holding an id, name and
 * logo. The items implement Serializable with a fixed serialVersionUID so the list survives a
 * write and read of a cache file.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 热门品牌，列表缓存在 hotBrandList.ser 中
 */
public class HotBrandBaseBean extends BaseJsonBean {

	private ArrayList<HotBrandBean> data;

	public ArrayList<HotBrandBean> getData() {
		return data;
	}

	public static class HotBrandBean implements Serializable {
		/**
		 * Kept at 1L so old cached lists stay readable after compatible field additions.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String logo;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getLogo() {
			return logo;
		}
	}
}
