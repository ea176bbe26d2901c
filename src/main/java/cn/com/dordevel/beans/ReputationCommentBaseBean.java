/*
 * Wraps the data of a comment response, which holds only a review count.
 */
package cn.com.dordevel.beans;

public class ReputationCommentBaseBean extends BaseJsonBean {
	private ReputationCommentBean data;

	public ReputationCommentBean getData() {
		return data;
	}

	public class ReputationCommentBean {
		/**
		 * Held as a string, so callers must parse it before any arithmetic.
		 */
		private String review_cnt;

		public String getReview_cnt() {
			return review_cnt;
		}

		public void setReview_cnt(String review_cnt) {
			this.review_cnt = review_cnt;
		}
	}
}
