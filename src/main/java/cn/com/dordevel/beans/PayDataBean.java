/*
 * Wraps the data of a payment response describing a car deal: names, several prices, a bargain
 * amount, a balance and a car-gold amount. Every field is private and read-only through a getter,
 * and the numeric fields are primitives that read 0 when never filled.
 */
package cn.com.dordevel.beans;

public class PayDataBean extends BaseJsonBean {

	private PayBean data;

	public PayBean getData() {
		return data;
	}

	public class PayBean {

		/** 状态 */
		private int status;

		/** 内容 */
		private String content;

		/** 品牌名称 */
		private String brand_name;

		/** 车系名称 */
		private String series_name;

		/** 车系款名 */
		private String model_name;

		/** 特价 */
		private double special_price;

		/** 官方价 */
		private double guide_price;

		/** 砍价金额 */
		private double bargain_money;

		/** 余额 */
		private double arrived_balance;

		/** 车金 */
		private double model_cashes;

		/** 车金 */
		public double getCar_gold() {
			return model_cashes;
		}

		/** 状态 */
		public int getStatus() {
			return status;
		}

		/** 内容 */
		public String getContent() {
			return content;
		}

		/** 品牌名称 */
		public String getBrand_name() {
			return brand_name;
		}

		/** 车系名称 */
		public String getSeries_name() {
			return series_name;
		}

		/** 车系款名 */
		public String getModel_name() {
			return model_name;
		}

		/** 特价 */
		public double getSpecial_price() {
			return special_price;
		}

		/** 官方价 */
		public double getGuide_price() {
			return guide_price;
		}

		/** 砍价金额 */
		public double getBargain_money() {
			return bargain_money;
		}

		/** 余额 */
		public double getArrived_balance() {
			return arrived_balance;
		}

	}
}
