/*
 * Wraps the list of activity entries. Each AdBean carries a title, a link, an image link, body
 * text and two flags for login and sharing.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 最新活动列表
 */
public class AdBeans extends BaseJsonBean {

	private ArrayList<AdBean> data;

	public ArrayList<AdBean> getData() {
		return data;
	}

	/**
	 * AdBean is an inner class, not a static one, so each instance needs an enclosing AdBeans
	 * instance.
	 */
	public class AdBean {
		private String title;
		private String url;
		private String img_url;
		private String content;
		private boolean need_login;
		private boolean need_share;

		public String getTitle() {
			return title;
		}
		public String getUrl() {
			return url;
		}
		public String getImg_url() {
			return img_url;
		}
		public String getContent() {
			return content;
		}
		public boolean isNeed_login() {
			return need_login;
		}
		public boolean isNeed_share() {
			return need_share;
		}
	}
}
