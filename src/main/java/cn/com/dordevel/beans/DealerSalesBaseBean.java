/*
 * Wraps one dealer's sales response: getData returns dealer-level fields together with the list of
 * its advisers. DealerSalesListBean is an inner class tied to the outer instance, while
 * DealerSalesBean is static and can be created or passed on alone.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 经销商的销售顾问: data{sales[...], brand_name, distance, trust, apply_cnt, can_apply, phone}
 */
public class DealerSalesBaseBean extends BaseJsonBean {

	private DealerSalesListBean data;

	public DealerSalesListBean getData() {
		return data;
	}

	public class DealerSalesListBean {
		private ArrayList<DealerSalesBean> sales;
		private String brand_name;
		private String distance;
		private boolean trust;
		/**
		 * apply_cnt and can_apply are separate fields; nothing here derives one from the other.
		 */
		private int apply_cnt;
		private boolean can_apply;
		private String phone;

		public ArrayList<DealerSalesBean> getSales() {
			return sales;
		}
		public String getBrand_name() {
			return brand_name;
		}
		public String getDistance() {
			return distance;
		}
		public boolean isTrust() {
			return trust;
		}
		public int getApply_cnt() {
			return apply_cnt;
		}
		public boolean isCan_apply() {
			return can_apply;
		}
		public String getPhone() {
			return phone;
		}
	}

	public static class DealerSalesBean {
		/**
		 * An int, unlike the String user_id of DealerListBean.SalesBean.
		 */
		private int id;
		private String name;
		private String avatar;
		private String phone;
		private float satisfaction;
		private boolean is_star;

		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getPhone() {
			return phone;
		}
		public float getSatisfaction() {
			return satisfaction;
		}
		public boolean isIs_star() {
			return is_star;
		}
	}
}
