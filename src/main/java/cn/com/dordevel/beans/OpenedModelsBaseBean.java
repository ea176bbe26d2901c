/*
 * Holds car models grouped by volume, one OpenedCarModelsBean per group with its list of
 * OpenedModelBean; the group class is inner, so it is created only through an enclosing
 * OpenedModelsBaseBean.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class OpenedModelsBaseBean extends BaseJsonBean {
	
	private ArrayList<OpenedCarModelsBean> data;
	
	public ArrayList<OpenedCarModelsBean> getData() {
		return data;
	}
	
	public class OpenedCarModelsBean {
		
		private String volume; //对应series_line视为key，下同
		private ArrayList<OpenedModelBean> list;
		
		public String getVolume() {
			return volume;
		}
		public void setVolume(String volume) {
			this.volume = volume;
		}
		public ArrayList<OpenedModelBean> getList() {
			return list;
		}
		public void setList(ArrayList<OpenedModelBean> list) {
			this.list = list;
		}
		
	}

}
