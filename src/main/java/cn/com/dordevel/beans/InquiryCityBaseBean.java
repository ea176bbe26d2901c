/*
 * Carries price-comparison cities. getData gives CityBean entries, each with an id, name, an ask
 * description and two lists: SalesBean for individual consultants and DealerBean for dealers. All
 * three classes are Serializable, so a CityBean can travel whole as a serialized extra.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 比价城市及其销售顾问或经销商: data[{city_id, city, ask_des, sales[...], dealers[...]}]
 */
public class InquiryCityBaseBean extends BaseJsonBean {

	private List<CityBean> data;

	public List<CityBean> getData() {
		return data;
	}

	/**
	 * No explicit serialVersionUID, so Java computes one from the class shape; any field change
	 * makes instances serialized before the change unreadable.
	 */
	public static class CityBean implements Serializable {
		private String city_id;
		private String city;
		private String ask_des;
		/**
		 * Declared as List, so serializing a CityBean succeeds only if the concrete list placed
		 * here is itself Serializable, as ArrayList is.
		 */
		private List<SalesBean> sales;
		private List<DealerBean> dealers;

		public String getCity_id() {
			return city_id;
		}
		public String getCity() {
			return city;
		}
		public String getAsk_des() {
			return ask_des;
		}
		public List<SalesBean> getSales() {
			return sales;
		}
		public List<DealerBean> getDealers() {
			return dealers;
		}
	}

	public static class SalesBean implements Serializable {
		private String avatar;
		private String name;
		private String distance;
		/**
		 * A float, so ratings such as 4.5 keep their fraction; unset reads as 0.0.
		 */
		private float satisfaction;
		private String category;
		private String company;
		/**
		 * Defaults to false when unset.
		 */
		private boolean is_star;

		public String getAvatar() {
			return avatar;
		}
		public String getName() {
			return name;
		}
		public String getDistance() {
			return distance;
		}
		public float getSatisfaction() {
			return satisfaction;
		}
		public String getCategory() {
			return category;
		}
		public String getCompany() {
			return company;
		}
		public boolean isIs_star() {
			return is_star;
		}
	}

	public static class DealerBean implements Serializable {
		/**
		 * A separate class from the DealerBean types nested in other beans; only the enclosing
		 * class tells them apart.
		 */
		private String company;
		private String category;
		private String distance;

		public String getCompany() {
			return company;
		}
		public String getCategory() {
			return category;
		}
		public String getDistance() {
			return distance;
		}
	}
}
