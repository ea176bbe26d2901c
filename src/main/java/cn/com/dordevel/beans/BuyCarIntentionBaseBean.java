/*
 * Holds a buyer's purchase intention: the model, the cities, the price, the colours, the deadline,
 * a remark and extra options. The data bean and its Model are static and Serializable with fixed
 * version ids. They can be written to a file without pulling in the enclosing BaseJsonBean.
 * Everything is read through getters only.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 购车意向。BuyCarIntentionBean 会被序列化到文件中保存。
 */
public class BuyCarIntentionBaseBean extends BaseJsonBean {

	private BuyCarIntentionBean data;

	public BuyCarIntentionBean getData() {
		return data;
	}

	/**
	 * Being static lets this bean be created and deserialized without an outer instance. An inner
	 * class would drag its enclosing bean into serialization.
	 */
	public static class BuyCarIntentionBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private Model model;
		private String city_name;
		/**
		 * price is an int here, while Model.price is a String. The two are not interchangeable
		 * without parsing.
		 */
		private int price;
		private String license_city_name;
		private String outer_color_name;
		private String inner_color_name;
		private String deadline_days;
		private String remark;
		/**
		 * getAll_extends returns the array itself, so changes a caller makes to its elements also
		 * change this bean.
		 */
		private String[] all_extends;

		public Model getModel() {
			return model;
		}
		public String getCity_name() {
			return city_name;
		}
		public int getPrice() {
			return price;
		}
		public String getLicense_city_name() {
			return license_city_name;
		}
		public String getOuter_color_name() {
			return outer_color_name;
		}
		public String getInner_color_name() {
			return inner_color_name;
		}
		public String getDeadline_days() {
			return deadline_days;
		}
		public String getRemark() {
			return remark;
		}
		public String[] getAll_extends() {
			return all_extends;
		}
	}

	/**
	 * Model must stay Serializable, because the model field is written along with
	 * BuyCarIntentionBean.
	 */
	public static class Model implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String pic;
		private String series_name;
		private String model_name;
		private String price;

		public String getId() {
			return id;
		}
		public String getPic() {
			return pic;
		}
		public String getSeries_name() {
			return series_name;
		}
		public String getModel_name() {
			return model_name;
		}
		public String getPrice() {
			return price;
		}
	}
}
