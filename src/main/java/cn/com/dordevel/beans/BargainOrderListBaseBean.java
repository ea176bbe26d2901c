/*
 * Holds one page of bargain orders under data.lists. Each entry carries the order id, the status
 * text and code, the car's picture, series and model names, a price string and the buyer's unread
 * count.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 我的砍价订单列表的一页。
 */
public class BargainOrderListBaseBean extends BaseJsonBean {

	private BargainOrderListDataBean data;

	public BargainOrderListDataBean getData() {
		return data;
	}

	public class BargainOrderListDataBean {
		/**
		 * lists is null until it is set. An empty page and an absent page look different to
		 * callers.
		 */
		private List<BargainOrderListBean> lists;

		public List<BargainOrderListBean> getLists() {
			return lists;
		}
	}

	public class BargainOrderListBean {
		private String order_id;
		private String updated_time;
		private String status_name;
		private int order_status;
		private String pic;
		private String series_name;
		private String model_name;
		/**
		 * price is kept as a String, so it must be parsed before any numeric use.
		 */
		private String price;
		/**
		 * buyer_unread_cnt is the only mutable field. Its setter lets the list update the count
		 * locally, for example resetting it to 0 after the order is opened, without reloading the
		 * page.
		 */
		private int buyer_unread_cnt;

		public String getOrder_id() {
			return order_id;
		}
		public String getUpdated_time() {
			return updated_time;
		}
		public String getStatus_name() {
			return status_name;
		}
		public int getOrder_status() {
			return order_status;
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
		public int getBuyer_unread_cnt() {
			return buyer_unread_cnt;
		}
		public void setBuyer_unread_cnt(int buyer_unread_cnt) {
			this.buyer_unread_cnt = buyer_unread_cnt;
		}
	}
}
