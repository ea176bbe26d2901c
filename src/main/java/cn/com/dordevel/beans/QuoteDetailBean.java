/*
 * Holds one quote's detail and turns it into the ordered row list a quote-detail adapter renders.
 * getListData reads the nested DetailBean and emits one map per row, each tagged under "itemType"
 * with a QuoteDetailAdapter.QuoteDetailItemType value plus the fields that row needs. Some rows
 * are always present, while the reply-content, additional-content and report rows appear only when
 * type is 1, and the loan row only when a project list is non-empty. The outer getters and the
 * report-status setter all delegate to data, so data must be non-null before any of them is
 * called.
 */
package cn.com.dordevel.beans;

import cn.com.dordevel.choosecar.QuoteDetailAdapter;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QuoteDetailBean extends BaseJsonBean {
	/**
	 * Nested payload; every outer accessor dereferences it with no null check and throws
	 * NullPointerException if it is missing.
	 */
	private DetailBean data;

	/**
	 * Called several times in getListData to decide which conditional rows are added.
	 */
	public int getType() {
		return data.getType();
	}


	public DetailBean getData() {
		return data;
	}

	/**
	 * Builds the rows in display order; for example type 2 with no project gives five rows (model,
	 * replyPirce, calculator, satisfaction, company), while type 1 with a project, first content,
	 * sales terms and a second time gives nine.
	 */
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.model);
		map.put("model_des", data.getModel_des());
		listData.add(map);
		// A fresh map is made for every row; reusing the previous one would make several list
		// entries share one map and overwrite each other's keys.
		map = new HashMap<String, Object>();
		map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.replyPirce);
		map.put("user", data.getUser());
		map.put("price", data.getPrice());
		map.put("dif_price_des", data.getDif_price_des());
		map.put("dif_price", data.getDif_price());
		map.put("droped", data.isDroped());
		map.put("reply_overtime", data.getReply_overtime());
		map.put("first_time", data.getFirst_time());
		map.put("type", getType());
		listData.add(map);
		// A null and an empty project list both skip the loan-scheme row.
		if (data.getProject() != null && !data.getProject().isEmpty()) {

			map = new HashMap<String, Object>();
			map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.loanScheme);
			map.put("project", data.getProject());
			listData.add(map);
		}
		// Because && binds tighter than ||, this reads as: type is 1 and (first_content is
		// non-blank, or sales_terms is non-null and non-empty).
		if (getType() == 1 && (StringUtils.isNotBlank(data.getFirst_content()) || (data.getSales_terms() != null) && (!data.getSales_terms().isEmpty()))) {

			map = new HashMap<String, Object>();
			map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.replyContent);
			// Each key is put only when its value has content, so a consumer of this row must
			// allow either key to be absent.
			if (StringUtils.isNotBlank(data.getFirst_content())) {
				map.put("first_content", data.getFirst_content());} 
			if (data.getSales_terms() != null && !data.getSales_terms().isEmpty()) {

				map.put("sales_terms", data.getSales_terms());
			}
			listData.add(map);
		}
		// second_content is copied even when blank; only second_time decides whether the row
		// exists.
		if (getType() == 1 && StringUtils.isNotBlank(data.getSecond_time())) {

			map = new HashMap<String, Object>();
			map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.addtionContent);
			map.put("second_time", data.getSecond_time());
			map.put("second_content", data.getSecond_content());
			listData.add(map);
		}
		// The calculator, satisfaction and company rows are always added, even when formula or
		// dealer is null.
		map = new HashMap<String, Object>();
		map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.calculator);
		map.put("formula", data.getFormula());
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.satisfaction);
		map.put("satisfaction", data.getSatisfaction());
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.company);
		map.put("dealer", data.getDealer());
		listData.add(map);
		// The report row carries nothing besides its itemType.
		if (getType() == 1) {
			map = new HashMap<String, Object>();
			map.put("itemType", QuoteDetailAdapter.QuoteDetailItemType.report);
			listData.add(map);
		}
		return listData;
	}

	public int getReport_status() {
		return data.getReport_status();
	}

	/**
	 * Writes through to the nested bean, so later reads through getReport_status or getData see
	 * the new value.
	 */
	public void setReport_status(int report_status) {
		data.setReport_status(report_status);
	}

	/**
	 * Non-static inner class; each instance belongs to an enclosing QuoteDetailBean.
	 */
	public class DetailBean {
		private int report_status;
		private User user;
		/**
		 * Only the value 1 is tested in getListData; any other value drops the type-1-only rows.
		 */
		private int type;//1：PC 2：APP
		private Dealer dealer;
		private String dif_price;// 最低价比较，低时为＋，高时为－
		private String model_des;// 车型描述
		public String getModel_des() {
			return model_des;
		}

		/**
		 * model_id is exposed here but getListData places it in no row.
		 */
		public String getModel_id() {
			return model_id;
		}

		public String getPrice() {
			return price;
		}

		public String getDif_price_des() {
			return dif_price_des;
		}

		public boolean isDroped() {
			return droped;
		}

		public String getReply_overtime() {
			return reply_overtime;
		}

		public String getFirst_time() {
			return first_time;
		}

		private String model_id;// 车型ID
		private String price;// 出价
		private String dif_price_des;// 最低价比较，低时为＋，高时为－，按钮文字
		private boolean droped;
		private String reply_overtime;// 相应超时描述
		private String first_time;// 报价时间
		/**
		 * project and sales_terms are tested for both null and empty before use; formula is copied
		 * into its row even when null.
		 */
		private List<ProjectBean> project;
		private FormulaBean formula;
		private int satisfaction;// 用户满意度，1~5整数
		private String first_content;
		private String second_content;// 延长回复的回复内容描述
		private String second_time;// 延长回复的回复时间
		private List<String> sales_terms;

		// 按钮数组
		private List<AutoWeightItemDataBean> btn_list;

		public String getSecond_time() {
			return second_time;
		}

		public String getFirst_content() {
			return first_content;
		}

		public String getSecond_content() {
			return second_content;
		}

		public List<String> getSales_terms() {
			return sales_terms;
		}

		public User getUser() {
			return user;
		}

		public Dealer getDealer() {
			return dealer;
		}

		public int getSatisfaction() {
			return satisfaction;
		}

		/**
		 * getListData copies satisfaction into its row as a boxed value, so changing it here does
		 * not alter rows already built.
		 */
		public void setSatisfaction(int satisfaction) {
			this.satisfaction = satisfaction;
		}

		public int getReport_status() {
			return report_status;
		}

		public void setReport_status(int report_status) {
			this.report_status = report_status;
		}

		public int getType() {
			return type;
		}

		public FormulaBean getFormula() {
			return formula;
		}

		public String getDif_price() {
			return dif_price;
		}

		public List<ProjectBean> getProject() {
			return project;
		}

		public List<AutoWeightItemDataBean> getBtn_list() {
			return btn_list;
		}
	}

	/**
	 * Person who replied with the quote; the whole object goes under the "user" key of the price
	 * row.
	 */
	public class User {
		private String user_name;
		private String avatar;
		private String phone;
		private String gender;
		private boolean is_star;
		private boolean is_service;
		private String user_id;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getPhone() {
			return phone;
		}

		public boolean isIs_star() {
			return is_star;
		}

		public boolean isIs_service() {
			return is_service;
		}

		public String getGender() {
			return gender;
		}

	}

	/**
	 * One loan scheme; the whole list goes under the "project" key of the loan-scheme row.
	 */
	public class ProjectBean {
		private String id;
		private String title;
		private List<ProjectTagBean> tags;
		private String min_d;
		private String acr;

		public String getTitle() {
			return title;
		}

		public String getId() {
			return id;
		}

		public List<ProjectTagBean> getTags() {
			return tags;
		}

		public String getMin_d() {
			return min_d;
		}

		public String getAcr() {
			return acr;
		}
	}

	public class ProjectTagBean {
		private int type;// 0--蓝色，1--灰色,3绿色
		private String text;

		public int getType() {
			return type;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Stored whole under the company row's "dealer" key; lat and lon are strings, so any map use
	 * must parse them first.
	 */
	public class Dealer {
		private String address;
		private String id;
		private String name;
		private String lat;// 纬度
		private String lon;// 经度
		private boolean is_service;// 店面坐标是否是虚拟的
		private boolean is_star;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getLon() {
			return lon;
		}

		public String getLat() {
			return lat;
		}

		public boolean isIs_service() {
			return is_service;
		}

		public boolean isIs_star() {
			return is_star;
		}

	}

}
