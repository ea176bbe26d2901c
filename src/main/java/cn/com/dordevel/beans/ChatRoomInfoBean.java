/*
 * Carries an InfoBean with a city name, a sales count and a list of SaleBean entries, each holding
 * a brand name, an avatar string and a service flag; every accessor only reads or writes a field.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class ChatRoomInfoBean extends BaseJsonBean {

	private InfoBean data;

	public InfoBean getData() {
		return data;
	}

	public void setData(InfoBean data) {
		this.data = data;
	}
	
	/**
	 * An inner (non-static) class, so creating one needs an enclosing ChatRoomInfoBean instance.
	 */
	public class SaleBean {
		
		private String brand_name;
		private boolean is_service;
		private String sale_avatar;
		public String getSale_avatar() {
			return sale_avatar;
		}
		public void setSale_avatar(String sale_avatar) {
			this.sale_avatar = sale_avatar;
		}
		public String getBrand_name() {
			return brand_name;
		}
		public void setBrand_name(String brand_name) {
			this.brand_name = brand_name;
		}
		/**
		 * No setter exists for this flag, so it stays false unless something writes the field
		 * directly.
		 */
		public boolean is_service() {
			return is_service;
		}
	}
	
	public class InfoBean {

		private String city_name;
		private String sales_count;
		private List<SaleBean> sales_list;
		public List<SaleBean> getSales_list() {
			return sales_list;
		}
		public void setSales_list(List<SaleBean> sales_list) {
			this.sales_list = sales_list;
		}
		public String getCity_name() {
			return city_name;
		}
		public void setCity_name(String city_name) {
			this.city_name = city_name;
		}
		public String getSales_count() {
			return sales_count;
		}
		public void setSales_count(String sales_count) {
			this.sales_count = sales_count;
		}
		
	}

}
