/*
 * Response holder for a special-car order. data is an OrderDetailBean that links the model, the
 * ordered status progress list, the salesperson and that salesperson's dealer. Each nested type is
 * a non-static inner class, so creating one with plain new needs an enclosing OrderDetailDataBean
 * instance. Every member in the file is a getter; none has a setter.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 特价车订单详情：data 为 OrderDetailBean
 */
public class OrderDetailDataBean extends BaseJsonBean {
	private OrderDetailBean data;

	public OrderDetailBean getData() {
		return data;
	}

	public class OrderDetailBean {
		private String sn;
		private String status;
		private ModelBean model;
		/**
		 * Progress steps in the order received; null when never filled.
		 */
		private List<StatusDetailBean> status_detail;
		private SalesBean sales;
		/**
		 * Expiry kept as raw text, so any parsing happens in the caller.
		 */
		private String expired_at;
		private double money;
		private String special_models_id;

		public String getSn() {
			return sn;
		}
		public String getStatus() {
			return status;
		}
		public ModelBean getModel() {
			return model;
		}
		public List<StatusDetailBean> getStatus_detail() {
			return status_detail;
		}
		public SalesBean getSales() {
			return sales;
		}
		public String getExpired_at() {
			return expired_at;
		}
		public double getMoney() {
			return money;
		}
		public String getSpecial_models_id() {
			return special_models_id;
		}
	}

	public class ModelBean {
		private String pic;
		private String name;
		private double price;

		public String getPic() {
			return pic;
		}
		public String getName() {
			return name;
		}
		public double getPrice() {
			return price;
		}
	}

	/** 订单状态进度 */
	public class StatusDetailBean {
		private String status;
		private String text;
		private String date;

		public String getStatus() {
			return status;
		}
		public String getText() {
			return text;
		}
		public String getDate() {
			return date;
		}
	}

	public class SalesBean {
		private String avatar;
		private String name;
		private String user_id;
		private String phone;
		private DealerBean dealer;

		public String getAvatar() {
			return avatar;
		}
		public String getName() {
			return name;
		}
		public String getUser_id() {
			return user_id;
		}
		public String getPhone() {
			return phone;
		}
		public DealerBean getDealer() {
			return dealer;
		}

		/**
		 * Declared after the getters but still part of this bean; its getter is is_star() rather
		 * than isIs_star().
		 */
		private boolean is_star;

		public boolean is_star() {
			return is_star;
		}
	}

	public class DealerBean {
		private String id;
		private String name;
		private String address;
		/**
		 * Read through isTrust(); false when never filled.
		 */
		private boolean trust;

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
	}
}
