/*
 * Holds car series grouped by brand name, one OpenedCarSeriesBean per brand with its
 * OpenedSeriesBean list. The group class is inner, so each instance needs an enclosing
 * OpenedSeriesBaseBean, and its setters allow changing a group in place.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class OpenedSeriesBaseBean extends BaseJsonBean {

	private ArrayList<OpenedCarSeriesBean> data; //车系

	public ArrayList<OpenedCarSeriesBean> getData() {
		return data;
	}
	
	public class OpenedCarSeriesBean {
		
		private String brand_name;
		private ArrayList<OpenedSeriesBean> series;
		
		public String getBrand_name() {
			return brand_name;
		}
		public void setBrand_name(String brand_name) {
			this.brand_name = brand_name;
		}
		public ArrayList<OpenedSeriesBean> getSeries() {
			return series;
		}
		public void setSeries(ArrayList<OpenedSeriesBean> series) {
			this.series = series;
		}
	
	}
	
}
