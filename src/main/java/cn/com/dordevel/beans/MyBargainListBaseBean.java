/*
 * Wraps one page of MyBargainListBean entries, each a bargain with series, model, price and status
 * fields.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 我的砍价列表的一页。buyer_read 为 0 表示有未读。
 */
public class MyBargainListBaseBean extends BaseJsonBean {

	private List<MyBargainListBean> data;

	public List<MyBargainListBean> getData() {
		return data;
	}

	public class MyBargainListBean {
		private String id;
		/**
		 * Has a setter, so the list can be marked read locally, for example by setting 1, without
		 * reloading the page.
		 */
		private int buyer_read;
		private String series_name;
		private String model_name;
		/**
		 * An int price, unlike MyOrderListBean's String price.
		 */
		private int price;
		/**
		 * status and status_name are separate fields; nothing here keeps them in sync.
		 */
		private int status;
		private String status_name;

		public String getId() {
			return id;
		}
		public int getBuyer_read() {
			return buyer_read;
		}
		public void setBuyer_read(int buyer_read) {
			this.buyer_read = buyer_read;
		}
		public String getSeries_name() {
			return series_name;
		}
		public String getModel_name() {
			return model_name;
		}
		public int getPrice() {
			return price;
		}
		public int getStatus() {
			return status;
		}
		public String getStatus_name() {
			return status_name;
		}
	}
}
