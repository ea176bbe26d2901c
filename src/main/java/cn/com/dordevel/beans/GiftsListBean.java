/*
 * Holds the parsed gift-coupon response. getData returns a GiftsListDataBean whose available and
 * unavailable fields each hold a GiftDetailBean. Each of those carries a count plus a list of
 * GiftDetailItemBean entries with an optional status text. Every member is a private field read
 * through a getter, with no setters.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 我的礼券：data 下分可使用(available)和已使用/已过期(unavailable)两组。
 */
public class GiftsListBean extends BaseJsonBean {

	private GiftsListDataBean data;

	public GiftsListDataBean getData() {
		return data;
	}

	/**
	 * Non-static, so each instance keeps a hidden reference to its enclosing GiftsListBean and
	 * cannot be created without one.
	 */
	public class GiftsListDataBean {
		private GiftDetailBean available;
		private GiftDetailBean unavailable;

		public GiftDetailBean getAvailable() {
			return available;
		}
		public GiftDetailBean getUnavailable() {
			return unavailable;
		}
	}

	public class GiftDetailBean {
		/**
		 * count is stored separately and is not derived from coupons, so nothing here keeps it
		 * equal to coupons.size().
		 */
		private int count;
		private ArrayList<GiftDetailItemBean> coupons;

		public int getCount() {
			return count;
		}
		public ArrayList<GiftDetailItemBean> getCoupons() {
			return coupons;
		}
	}

	public class GiftDetailItemBean {
		private String name;
		/**
		 * amount is a String, so any arithmetic on it needs parsing by the caller.
		 */
		private String amount;
		private String title;
		private String info;
		private String begin_at;
		private String expired_at;
		private String donor;
		private StatusBean status;

		public String getName() {
			return name;
		}
		public String getAmount() {
			return amount;
		}
		public String getTitle() {
			return title;
		}
		public String getInfo() {
			return info;
		}
		public String getBegin_at() {
			return begin_at;
		}
		public String getExpired_at() {
			return expired_at;
		}
		public String getDonor() {
			return donor;
		}
		public StatusBean getStatus() {
			return status;
		}
	}

	public class StatusBean {
		private String status_desc;

		public String getStatus_desc() {
			return status_desc;
		}
	}
}
