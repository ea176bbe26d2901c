/*
 * Response holder for a usage review. data gives counts, a like flag, share data borrowed from
 * BuyCarReputationBaseBean, the mixed text and picture content list, and running-cost figures.
 * review_cnt is the only field with a setter, so that count can change in place. like_cnt is an
 * int, while the other counts are text.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 用车口碑
 */
public class UseCarReputationBaseBean extends BaseJsonBean {
	private UseCarReputationBean data;

	public UseCarReputationBean getData() {
		return data;
	}

	public class UseCarReputationBean {
		private String id;
		private String user_name;
		private String browse_cnt;
		private String review_cnt;
		private int like_cnt;
		private boolean can_zan;
		/**
		 * Reuses the nested ShareBean type of BuyCarReputationBaseBean, so any change to that type
		 * also reaches this bean.
		 */
		private BuyCarReputationBaseBean.ShareBean share;
		/**
		 * Each ReputationContentBean uses its type to choose between text and picture.
		 */
		private List<ReputationContentBean> content;
		/**
		 * The usage and cost figures are text, with no unit stated here.
		 */
		private String mileage;
		private String average_oil;
		private String free_maintenance_cnt;
		private String toll_maintenance_cnt;
		private String total_cost;

		public String getId() {
			return id;
		}
		public String getUser_name() {
			return user_name;
		}
		public String getBrowse_cnt() {
			return browse_cnt;
		}
		public String getReview_cnt() {
			return review_cnt;
		}
		public void setReview_cnt(String review_cnt) {
			this.review_cnt = review_cnt;
		}
		public int getLike_cnt() {
			return like_cnt;
		}
		public boolean isCan_zan() {
			return can_zan;
		}
		public BuyCarReputationBaseBean.ShareBean getShare() {
			return share;
		}
		public List<ReputationContentBean> getContent() {
			return content;
		}
		public String getMileage() {
			return mileage;
		}
		public String getAverage_oil() {
			return average_oil;
		}
		public String getFree_maintenance_cnt() {
			return free_maintenance_cnt;
		}
		public String getToll_maintenance_cnt() {
			return toll_maintenance_cnt;
		}
		public String getTotal_cost() {
			return total_cost;
		}
	}
}
