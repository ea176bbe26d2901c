/*
 * Response holder whose data is an ArrayList of discussion entries. Each entry has an id, a time,
 * a DiscussUserBean author, a count and content.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 车系相关讨论
 */
public class RelatedDiscussionBaseBean extends BaseJsonBean {
	private ArrayList<RelatedDiscussionBean> data;

	public ArrayList<RelatedDiscussionBean> getData() {
		return data;
	}

	public class RelatedDiscussionBean {
		private String id;
		private String time;
		private DiscussUserBean user;
		/**
		 * Kept as text, so any counting or parsing is left to the caller.
		 */
		private String in_user_cnt;
		private String content;

		public String getId() {
			return id;
		}
		public String getTime() {
			return time;
		}
		public DiscussUserBean getUser() {
			return user;
		}
		public String getIn_user_cnt() {
			return in_user_cnt;
		}
		public String getContent() {
			return content;
		}
	}
}
