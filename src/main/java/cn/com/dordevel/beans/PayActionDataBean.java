/*
 * Holds the result of a pay-action request: the inherited base fields plus one nested data object.
 * Its fields have getters but no setters, so they are only filled by something writing the private
 * fields directly.
 */
package cn.com.dordevel.beans;

public class PayActionDataBean extends BaseJsonBean {

	private PayActionBean data;

	public PayActionBean getData() {
		return data;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing PayActionDataBean.
	 */
	public class PayActionBean {
		private String order_id;
		/**
		 * Primitive boolean, so it reads false whenever the value was never filled in.
		 */
		private boolean ispay;
		private String sn;
		private String alipay_notify_url;
		private String product_name;
		private String product_detail;

		/** 订单id */
		public String getOrder_id() {
			return order_id;
		}

		/** 是否支付 */
		public boolean isIspay() {
			return ispay;
		}

		/** 支付销售单号 */
		public String getSn() {
			return sn;
		}

		/** 支付宝通知地址 */
		public String getAlipay_notify_url() {
			return alipay_notify_url;
		}

		/** 支付宝描述 商品名称 */
		public String getProduct_name() {
			return product_name;
		}

		/** 支付宝描述 描述 */
		public String getProduct_detail() {
			return product_detail;
		}

	}
}
