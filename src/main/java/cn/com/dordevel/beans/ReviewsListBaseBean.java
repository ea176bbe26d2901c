/*
 * Response holder for one page of reviews: data pairs a long lasttime with the list of reviews.
 * Each review has a title, an image src, a source, a long publish_at and a wap_url.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 车系评测列表；lasttime 是下一页的游标
 */
public class ReviewsListBaseBean extends BaseJsonBean {

	private ReviewsListDataBean data;

	public ReviewsListDataBean getData() {
		return data;
	}

	public class ReviewsListDataBean {
		/**
		 * A long, like publish_at, so both are numbers rather than text; no unit is stated for
		 * either here.
		 */
		private long lasttime;
		private List<ReviewsBean> list;

		public long getLasttime() {
			return lasttime;
		}
		public List<ReviewsBean> getList() {
			return list;
		}
	}

	public class ReviewsBean {
		private String title;
		private String src;
		private String source;
		private long publish_at;
		private String wap_url;

		public String getTitle() {
			return title;
		}
		public String getSrc() {
			return src;
		}
		public String getSource() {
			return source;
		}
		public long getPublish_at() {
			return publish_at;
		}
		public String getWap_url() {
			return wap_url;
		}
	}
}
