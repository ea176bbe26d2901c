/*
 * Wraps a page of comments: getData returns a count and the comment items as nested read-only
 * beans.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 口碑评论列表
 */
public class CommentListBean extends BaseJsonBean {
	private CommentDataBean data;

	public CommentDataBean getData() {
		return data;
	}

	public class CommentDataBean {
		/**
		 * cnt is held apart from list, so nothing here makes it equal list.size().
		 */
		private int cnt;
		private List<CommentItemBean> list;

		public int getCnt() {
			return cnt;
		}
		public List<CommentItemBean> getList() {
			return list;
		}
	}

	public class CommentItemBean {
		private String avatar;
		private String name;
		private String created_at;
		private String content;

		public String getAvatar() {
			return avatar;
		}
		public String getName() {
			return name;
		}
		public String getCreated_at() {
			return created_at;
		}
		public String getContent() {
			return content;
		}
	}
}
