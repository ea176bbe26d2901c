/*
 * Backs one home-page bargain status card. The top-level class and both nested beans are
 * Serializable, with fixed version ids. The nested beans are static, so they serialize without an
 * enclosing instance.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 首页砍价状态页。type 只在客户端使用：1 内置引导页、2 发起砍价页、3 服务器引导页，其他为订单。
 */
public class BargainStatusBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String order_id;
	private String price;
	private String pic;
	private StatusModelBean model;
	private StatusDetailBean status_detail;

	public int getType() {
		return type;
	}
	/**
	 * setType is the only setter, so the client-side type code can be assigned after the rest has
	 * been filled.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getPrice() {
		return price;
	}
	public String getPic() {
		return pic;
	}
	public StatusModelBean getModel() {
		return model;
	}
	public StatusDetailBean getStatus_detail() {
		return status_detail;
	}

	public static class StatusModelBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String year;
		private String name;

		public String getYear() {
			return year;
		}
		public String getName() {
			return name;
		}
	}

	public static class StatusDetailBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private int order_status;
		/**
		 * Serializing a status whose pay_param is not null also requires BargainGenerateBean to be
		 * Serializable. Otherwise writing fails with NotSerializableException.
		 */
		private BargainGenerateBean pay_param;
		/**
		 * button_content and prompt_content are ready-made display strings, not codes.
		 */
		private String button_content;
		private String prompt_content;

		public int getOrder_status() {
			return order_status;
		}
		public BargainGenerateBean getPay_param() {
			return pay_param;
		}
		public String getButton_content() {
			return button_content;
		}
		public String getPrompt_content() {
			return prompt_content;
		}
	}
}
