/*
 * Wraps the data of a red-packet payment response: order id, paid flag, a prepay id, a serial
 * number and the texts used for an Alipay payment. Each field has a plain getter and setter.
 */
package cn.com.dordevel.beans;

public class RedPacketPayBaseBean extends BaseJsonBean {
	private RedPacketPayBean data;

	public RedPacketPayBean getData() {
		return data;
	}

	public class RedPacketPayBean {
		private String order_id;
		/**
		 * Kept as a string, unlike the boolean flag of PayActionBean, so callers compare text;
		 * this class does not interpret it.
		 */
		private String ispay;// 是否支付成功
		private String prepay_id;// 得到prepay_id，之后用于微信发起第三方调用
		private String sn;
		private String alipay_notify_url;// 支付宝支付地址
		private String product_name;// 支付宝描述 商品名称
		private String product_detail;// 支付宝描述 描述

		public String getOrder_id() {
			return order_id;
		}

		/**
		 * Setters change only this object; nothing here validates or formats the values.
		 */
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public String getIspay() {
			return ispay;
		}

		public void setIspay(String ispay) {
			this.ispay = ispay;
		}

		public String getPrepay_id() {
			return prepay_id;
		}

		public void setPrepay_id(String prepay_id) {
			this.prepay_id = prepay_id;
		}

		public String getSn() {
			return sn;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public String getAlipay_notify_url() {
			return alipay_notify_url;
		}

		public void setAlipay_notify_url(String alipay_notify_url) {
			this.alipay_notify_url = alipay_notify_url;
		}

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getProduct_detail() {
			return product_detail;
		}

		public void setProduct_detail(String product_detail) {
			this.product_detail = product_detail;
		}

	}

}
