/*
 * Read-only dealer with its sales people nested as a list, so one object yields both a group row
 * and its child rows.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 经销商及其销售顾问（DealerListActivity 的分组列表）: {id, name, address, trust, sales[...]}
 */
public class DealerListBean {
	private String id;
	private String name;
	private String address;
	private boolean trust;
	private List<SalesBean> sales;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public boolean isTrust() {
		return trust;
	}
	public List<SalesBean> getSales() {
		return sales;
	}

	/**
	 * Static, so a SalesBean can exist without a DealerListBean and holds no reference to one.
	 */
	public static class SalesBean {
		private String user_id;
		private String avatar;
		private boolean is_star;
		private String name;
		private String distance;
		/**
		 * An int here, whereas DealerSalesBean and DealerSalerInfoBean use float, so fractional
		 * scores cannot be kept.
		 */
		private int satisfaction;
		private String phone;

		public String getUser_id() {
			return user_id;
		}
		public String getAvatar() {
			return avatar;
		}
		public boolean isIs_star() {
			return is_star;
		}
		public String getName() {
			return name;
		}
		public String getDistance() {
			return distance;
		}
		public int getSatisfaction() {
			return satisfaction;
		}
		public String getPhone() {
			return phone;
		}
	}
}
