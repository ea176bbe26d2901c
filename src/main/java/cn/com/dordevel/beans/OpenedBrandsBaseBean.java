/*
 * Holds brands grouped under a key, one OpenedBrandBean per group with its CarBrandBean list; the
 * inner group class needs an enclosing OpenedBrandsBaseBean to be built.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class OpenedBrandsBaseBean extends BaseJsonBean {

	private ArrayList<OpenedBrandBean> data;

	public ArrayList<OpenedBrandBean> getData() {
		return data;
	}
	
	public class OpenedBrandBean {
		
		private String key; //车品牌的首字母
		private ArrayList<CarBrandBean> list;
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public ArrayList<CarBrandBean> getList() {
			return list;
		}
		public void setList(ArrayList<CarBrandBean> list) {
			this.list = list;
		}
		
	}
	
}
