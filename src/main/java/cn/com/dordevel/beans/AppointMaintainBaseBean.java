/*
 * Holds the data for an appointment-maintenance screen: the dealer, the series, the model and two
 * lists of maintenance items. All values are read through getters only, so nothing in these
 * classes changes them after they are filled. Each nested bean is an inner class, so it is tied to
 * an enclosing AppointMaintainBaseBean instance.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class AppointMaintainBaseBean extends BaseJsonBean {
	private AppointMaintainDataBean data;

	public AppointMaintainDataBean getData() {
		return data;
	}

	public class AppointMaintainDataBean {
		private DealerBean dealer;
		private SeriesBean series;
		private ModelBean model;
		/**
		 * recommend_parts and optional_parts hold the same element type that
		 * AppointMaintainItemTypeBean groups. Either list is null until it is set.
		 */
		private List<AppointMaintainItemBean> recommend_parts;
		private List<AppointMaintainItemBean> optional_parts;

		public DealerBean getDealer() {
			return dealer;
		}
		public SeriesBean getSeries() {
			return series;
		}
		public ModelBean getModel() {
			return model;
		}
		public List<AppointMaintainItemBean> getRecommend_parts() {
			return recommend_parts;
		}
		public List<AppointMaintainItemBean> getOptional_parts() {
			return optional_parts;
		}
	}

	public class DealerBean {
		private String name;
		/**
		 * is_open is read through isIs_open(), because the accessor name is built from the field
		 * name as it stands.
		 */
		private boolean is_open;
		private String phone;

		public String getName() {
			return name;
		}
		public boolean isIs_open() {
			return is_open;
		}
		public String getPhone() {
			return phone;
		}
	}

	public class SeriesBean {
		private String name;
		private String pic;

		public String getName() {
			return name;
		}
		public String getPic() {
			return pic;
		}
	}

	public class ModelBean {
		private String full_name;
		private String license_date;

		public String getFull_name() {
			return full_name;
		}
		public String getLicense_date() {
			return license_date;
		}
	}
}
