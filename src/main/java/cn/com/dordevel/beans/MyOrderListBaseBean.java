/*
 * Holds one page of the user's order list. getData yields a MyOrderListDataBean with the orders,
 * the page number and one SalesBean consultant. Orders carry a type code, read state, display
 * fields and a reservation time.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 我的订单列表：data 含订单（orders）、当前页（page）和专属购车顾问（sales）
 */
public class MyOrderListBaseBean extends BaseJsonBean {
	private MyOrderListDataBean data;

	public MyOrderListDataBean getData() {
		return data;
	}

	public class MyOrderListDataBean {
		private List<MyOrderListBean> orders;
		/**
		 * The current page number as an int; unset reads as 0.
		 */
		private int page;
		private SalesBean sales;

		public List<MyOrderListBean> getOrders() {
			return orders;
		}
		public int getPage() {
			return page;
		}
		public SalesBean getSales() {
			return sales;
		}
	}

	/** 订单：type 1特价车 2砍价 3尾款 4保养 */
	public class MyOrderListBean {
		private String id;
		/**
		 * Read as an int code under the mapping above; an unset value reads as 0, which the
		 * mapping does not cover.
		 */
		private int type;
		/**
		 * buyer_read and buyer_unread_cnt both have setters and are independent, so updating one
		 * does not change the other.
		 */
		private int buyer_read;
		private int buyer_unread_cnt;
		private String sn;
		private String status_name;
		private String pic;
		private String series_name;
		private String model_name;
		/**
		 * A String here, unlike MyBargainListBean's int price.
		 */
		private String price;
		private String reserved_at;

		public String getId() {
			return id;
		}
		public int getType() {
			return type;
		}
		public int getBuyer_read() {
			return buyer_read;
		}
		public void setBuyer_read(int buyer_read) {
			this.buyer_read = buyer_read;
		}
		public int getBuyer_unread_cnt() {
			return buyer_unread_cnt;
		}
		public void setBuyer_unread_cnt(int buyer_unread_cnt) {
			this.buyer_unread_cnt = buyer_unread_cnt;
		}
		public String getSn() {
			return sn;
		}
		public String getStatus_name() {
			return status_name;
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
		public String getReserved_at() {
			return reserved_at;
		}
	}

	/**
	 * A single consultant per page; may be null when none was supplied.
	 */
	public class SalesBean {
		private String name;
		private String avatar;
		private String phone;

		public String getName() {
			return name;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getPhone() {
			return phone;
		}
	}
}
