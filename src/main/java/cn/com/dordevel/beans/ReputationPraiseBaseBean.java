/*
 * Wraps the data of a like response, which holds only a like count kept as a string.
 */
package cn.com.dordevel.beans;

public class ReputationPraiseBaseBean extends BaseJsonBean {
	private ReputationPraiseBean data;

	public ReputationPraiseBean getData() {
		return data;
	}

	public class ReputationPraiseBean {
		private String like_cnt;

		public String getLike_cnt() {
			return like_cnt;
		}

		public void setLike_cnt(String like_cnt) {
			this.like_cnt = like_cnt;
		}
	}
}
