/*
 * Wraps the data of a payment-voucher response: a voucher number, dealer name, expiry text,
 * explanatory text and amount, each read through a getter only.
 */
package cn.com.dordevel.beans;

public class PaymentVoucherDataBean extends BaseJsonBean {

	private PaymentVoucherBean data;

	public PaymentVoucherBean getData() {
		return data;
	}

	public class PaymentVoucherBean {
		private String payment_voucher;
		private String dealer_name;
		/**
		 * Kept as a plain string; nothing here parses or compares it as a date.
		 */
		private String expired_date;
		private String text;
		/**
		 * Primitive double, so it reads 0.0 when the value was never filled in.
		 */
		private double money;

		/** 经销商名称 */
		public String getDealer_name() {
			return dealer_name;
		}

		/** 到店领取银行汇票到期时间 */
		public String getExpired_date() {
			return expired_date;
		}

		/** 到店领取银行汇票的说明性文字 */
		public String getText() {
			return text;
		}

		/** 到店领取银行汇票的金额 */
		public double getMoney() {
			return money;
		}

		/** 到店领取银行汇票号 */
		public String getPayment_voucher() {
			return payment_voucher;
		}
	}
}
