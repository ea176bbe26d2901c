/*
 * Holds one appointment's details: the dealer, the date and hour, the car, the contact, the
 * amounts and the parts. This DealerBean, NameBean and PartBean are separate classes from the
 * beans of the same names in AppointMaintainBaseBean. Code that handles both responses cannot pass
 * one type where the other is expected.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class AppointMaintainDetailBaseBean extends BaseJsonBean {
	private AppointMaintainDetailBean data;

	public AppointMaintainDetailBean getData() {
		return data;
	}

	/**
	 * pay_status：0 未支付，1 已支付，2 已退款
	 */
	public class AppointMaintainDetailBean {
		private DealerBean dealer;
		private String date;
		private String hour;
		/**
		 * series and model share one NameBean type. The existing note says which of its two fields
		 * applies to each, so the other field is expected to stay null.
		 */
		private NameBean series;
		private NameBean model;
		private String license;
		private String phone;
		private String name;
		/**
		 * money and savings are floats. Sums and differences of them can pick up rounding errors
		 * in the last digits.
		 */
		private float money;
		private float savings;
		/**
		 * pay_status is a plain int. Any value other than 0, 1 or 2 has no meaning given here.
		 */
		private int pay_status;
		private List<PartBean> parts;

		public DealerBean getDealer() {
			return dealer;
		}
		public String getDate() {
			return date;
		}
		public String getHour() {
			return hour;
		}
		public NameBean getSeries() {
			return series;
		}
		public NameBean getModel() {
			return model;
		}
		public String getLicense() {
			return license;
		}
		public String getPhone() {
			return phone;
		}
		public String getName() {
			return name;
		}
		public float getMoney() {
			return money;
		}
		public float getSavings() {
			return savings;
		}
		public int getPay_status() {
			return pay_status;
		}
		public List<PartBean> getParts() {
			return parts;
		}
	}

	public class DealerBean {
		private String id;
		private String name;
		/**
		 * am_hours and pm_hours are two separate strings, one for the morning and one for the
		 * afternoon, with no combined opening-hours field.
		 */
		private String am_hours;
		private String pm_hours;
		private String address;
		private String tel_400;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getAm_hours() {
			return am_hours;
		}
		public String getPm_hours() {
			return pm_hours;
		}
		public String getAddress() {
			return address;
		}
		public String getTel_400() {
			return tel_400;
		}
	}

	/** series 取 name，model 取 full_name */
	public class NameBean {
		private String name;
		private String full_name;

		public String getName() {
			return name;
		}
		public String getFull_name() {
			return full_name;
		}
	}

	public class PartBean {
		private String name;
		private String desc;
		/**
		 * promotion_price is a String here, while AppointMaintainItemBean holds it as an int. It
		 * must be parsed before it can be used in arithmetic.
		 */
		private String promotion_price;

		public String getName() {
			return name;
		}
		public String getDesc() {
			return desc;
		}
		public String getPromotion_price() {
			return promotion_price;
		}
	}
}
