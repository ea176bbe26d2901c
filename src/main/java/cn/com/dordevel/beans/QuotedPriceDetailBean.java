/*
 * Response holder for one quote. getData() gives a non-static inner bean with the quoter's
 * identity, dealer and location fields, the quoted price, rating and report state, a formula, two
 * content and time pairs and the sales terms. Most fields are read-only; report_status and
 * satisfaction have setters, so those two can change in place after loading. getSales_terms()
 * turns the stored list into one string.
 */
package cn.com.dordevel.beans;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 单条报价详情（旧版报价页）。type 1 是销售顾问，其他是经销商；reply_price 单位万元。
 */
public class QuotedPriceDetailBean extends BaseJsonBean {

	private QuotedPriceDetailDataBean data;

	public QuotedPriceDetailDataBean getData() {
		return data;
	}

	public class QuotedPriceDetailDataBean {
		private String id;
		private int type;
		private String name;
		private String avatar;
		private String company;
		private String dealer_category;
		private String address;
		private String city;
		private String distance;
		private double reply_price;
		private String phone;
		/**
		 * Its getter is getIs_star(), not isIs_star() as in the other beans.
		 */
		private boolean is_star;
		/**
		 * One of only two fields with a setter, so its value may differ from what was first
		 * loaded.
		 */
		private int report_status;
		private int satisfaction;
		/**
		 * FormulaBean is referenced by name only; it is a separate type in this package.
		 */
		private FormulaBean formula;
		private String first_content;
		private String first_time;
		private String second_content;
		private String second_time;
		private String reply_buycar_demand;
		private String reply_overtime;
		// 与新版报价页同一接口，是列表；本页按逗号分隔的文字显示
		private List<String> sales_terms;

		public String getId() {
			return id;
		}
		public int getType() {
			return type;
		}
		public String getName() {
			return name;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getCompany() {
			return company;
		}
		public String getDealer_category() {
			return dealer_category;
		}
		public String getAddress() {
			return address;
		}
		public String getCity() {
			return city;
		}
		public String getDistance() {
			return distance;
		}
		public double getReply_price() {
			return reply_price;
		}
		public String getPhone() {
			return phone;
		}
		public boolean getIs_star() {
			return is_star;
		}
		public int getReport_status() {
			return report_status;
		}
		public void setReport_status(int report_status) {
			this.report_status = report_status;
		}
		public int getSatisfaction() {
			return satisfaction;
		}
		public void setSatisfaction(int satisfaction) {
			this.satisfaction = satisfaction;
		}
		public FormulaBean getFormula() {
			return formula;
		}
		public String getFirst_content() {
			return first_content;
		}
		public String getFirst_time() {
			return first_time;
		}
		public String getSecond_content() {
			return second_content;
		}
		public String getSecond_time() {
			return second_time;
		}
		public String getReply_buycar_demand() {
			return reply_buycar_demand;
		}
		public String getReply_overtime() {
			return reply_overtime;
		}
		public String getSales_terms() {
			// Returns null when the list is null; otherwise StringUtils.join puts a comma between
			// elements with no spaces, so ["A","B"] gives "A,B" and an empty list gives an empty
			// string. Commons Lang join writes a null element as an empty string, so [null,"B"]
			// gives ",B".
			return sales_terms == null ? null : StringUtils.join(sales_terms, ",");
		}
	}
}
