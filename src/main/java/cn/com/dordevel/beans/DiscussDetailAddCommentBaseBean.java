/*
 * Extends BaseJsonBean and unwraps the comment held by an inner wrapper bean.
 */
package cn.com.dordevel.beans;

public class DiscussDetailAddCommentBaseBean extends BaseJsonBean {

	private AddCommentVoteBean data;

	/**
	 * Throws NullPointerException when data is null.
	 */
	public DiscussDetailBean.CommentVoteBean getData() {
		return data.getBean();
	}

	public class AddCommentVoteBean {
		DiscussDetailBean.CommentVoteBean comment;

		public DiscussDetailBean.CommentVoteBean getBean() {
			return comment;
		}

	}
}
